/*
 * Carries the complete variable array posted for a space; the save endpoint stores it as a new
 * settings version.
 */
package eps.focuspro.variables.plugin.rest.dtos;

import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SpaceConfigurationDto {
    @XmlElement
    public NewVariableObject[] variables;
}
