/*
 * Active Objects entity for one version of a space's variable set, keyed by space key and version
 * number.
 */
package eps.focuspro.variables.plugin.configuration.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EsvVarSettings")
public interface VariableSettingsEntity extends Entity {

    String getSpaceKey();
    void setSpaceKey(String spaceKey);

    int getVersion();
    void setVersion(int version);

    /**
     * Returns the VariableEntity rows whose variable-settings link points at this row.
     */
    @OneToMany
    VariableEntity[] getVariablesArray();

}
