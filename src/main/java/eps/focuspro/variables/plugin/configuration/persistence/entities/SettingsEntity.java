/*
 * Active Objects entity for the plugin-wide settings row in table EsvSettings: marker use, silent
 * page update, variable history and the marker text, as written by the migration.
 */
package eps.focuspro.variables.plugin.configuration.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EsvSettings")
public interface SettingsEntity extends Entity {

    boolean getUseMarker();
    void setUseMarker(boolean useMarker);

    boolean getIsSilentPageUpdate();
    void setIsSilentPageUpdate(boolean isSilentPageUpdate);

    boolean getUseVariableHistory();
    void setUseVariableHistory(boolean useVariableHistory);

    String getMarker();
    void setMarker(String marker);
}
