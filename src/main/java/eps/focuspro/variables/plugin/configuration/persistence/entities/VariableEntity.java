/*
 * Active Objects entity for one stored variable: key, value, type and the VariableSettingsEntity
 * version it belongs to.
 */
package eps.focuspro.variables.plugin.configuration.persistence.entities;

import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("VarEntity")
public interface VariableEntity extends Entity {

    String getKey();
    void setKey(String key);

    String getValue();
    void setValue(String value);

    NewVariableObject.VariableType getType();
    void setType(NewVariableObject.VariableType variableType);

    VariableSettingsEntity getVariableSettings();
    void setVariableSettings(VariableSettingsEntity variableSettingsEntity);

}
