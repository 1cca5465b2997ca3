/*
 * Carries the global settings posted as JSON to the configuration save endpoint, which hands them
 * straight to the settings accessor.
 */
package eps.focuspro.variables.plugin.rest.dtos;

import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GlobalConfigurationDto {
    @XmlElement
    public SettingsObject settings;
}
