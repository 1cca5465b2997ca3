// Stand-in for UPM's PluginLicenseManager: the plug-in's licence, if one is installed. The host
// hands the plug-in one that has no licence, always; only a test may hand in another.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {
    Option<PluginLicense> getLicense();
}
