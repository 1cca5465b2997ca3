/*
 * Backs the global configuration screen. execute does no work and always returns SUCCESS, while
 * the view reads the stored settings, the license state and the variable list through the getters.
 * Each getter queries its accessor again on every call.
 */
package eps.focuspro.variables.plugin.configuration;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.upm.api.license.PluginLicenseManager;

import eps.focuspro.variables.plugin.configuration.persistence.SettingsEntityAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

import java.util.List;

public class GlobalConfigurationAction extends ConfluenceActionSupport {

    private SettingsEntityAccessor settingsEntityAccessor;
    private PluginLicenseManager pluginLicenseManager;
    private VariableSettingsAccessor variableSettingsAccessor;

    public GlobalConfigurationAction(SettingsEntityAccessor settingsEntityAccessor,
                                     PluginLicenseManager pluginLicenseManager,
                                     VariableSettingsAccessor variableSettingsAccessor) {
        this.settingsEntityAccessor = settingsEntityAccessor;
        this.pluginLicenseManager = pluginLicenseManager;
        this.variableSettingsAccessor = variableSettingsAccessor;
    }

    public SettingsObject getSettingsObject() {
        return settingsEntityAccessor.getSettings();
    }

    public boolean isLicensed() {
        // True when the license manager reports a defined license; no other check is made here.
        return pluginLicenseManager.getLicense().isDefined();
    }

    public List<NewVariableObject> getVariablesList() {
        // Reads the newest list stored under an empty space key, the same key VariablesCombinater
        // reads as its global list.
        return variableSettingsAccessor.getVariables("");
    }

    public String execute() {
        return SUCCESS;
    }
}
