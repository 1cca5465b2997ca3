// Stand-in for UPM's PluginLicense: an installed licence and its error, if it is not valid.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {
    Option<LicenseError> getError();
}
