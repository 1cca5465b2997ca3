package eps.focuspro.variables;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import host.ConfluenceHost;

/**
 * Starts the plug-in in the stand-in host, with an administrator of the application as the current
 * user. The licence managers here are the tests' own: the host itself has no licence.
 */
final class PluginFixture {
    static final PluginLicenseManager UNLICENSED = Option::none;
    static final PluginLicenseManager LICENSED = () -> Option.<PluginLicense>some(Option::none);
    static final PluginLicenseManager EXPIRED = () -> Option.<PluginLicense>some(() -> Option.some(LicenseError.EXPIRED));

    private PluginFixture() {
    }

    static ConfluenceHost start(PluginLicenseManager licenseManager) throws Exception {
        ConfluenceHost host = new ConfluenceHost(licenseManager);
        host.permissionManager.grant("admin", Permission.ADMINISTER, PermissionManager.TARGET_APPLICATION);
        AuthenticatedUserThreadLocal.set(() -> "admin");
        host.enable();
        return host;
    }

    /** Saves a space's (or, for "", the global) variables as the configuration screen does. */
    static ConfluenceHost.Answer saveVariables(ConfluenceHost host, String spaceKey, String variablesJson) throws Exception {
        return host.rest("POST", "/rest/esv/1.0/space-variables/variable/save?spaceKey=" + spaceKey,
                "{\"variables\":" + variablesJson + "}");
    }

    static ConfluenceHost.Answer saveSettings(ConfluenceHost host, String settingsJson) throws Exception {
        return host.rest("POST", "/rest/esv/1.0/space-variables/configuration/save", "{\"settings\":" + settingsJson + "}");
    }
}
