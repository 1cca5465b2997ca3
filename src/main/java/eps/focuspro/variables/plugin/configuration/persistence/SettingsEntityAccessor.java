/*
 * Persists the global settings record through Active Objects and reads it back as a
 * SettingsObject. saveSettings deletes every stored settings row and writes a new one inside one
 * transaction, so the delete and the write commit together and a save leaves one row. getSettings
 * falls back to built-in defaults when no row exists.
 */
package eps.focuspro.variables.plugin.configuration.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Preconditions;

import eps.focuspro.variables.plugin.configuration.persistence.entities.SettingsEntity;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

public class SettingsEntityAccessor {
    private final ActiveObjects ao;

    public SettingsEntityAccessor(ActiveObjects ao) {
        this.ao = Preconditions.checkNotNull(ao);
    }

    public void saveSettings(SettingsObject settingsObject) {
        ao.executeInTransaction(() -> {
            this.deleteAllExistingSettingsEntities();
            // The new row is created only after the delete, so the delete cannot remove it.
            this.convertToEntity(settingsObject).save();
            return null;
        });
    }

    public SettingsObject getSettings() {
        return this.ao.executeInTransaction(() -> {
            SettingsEntity[] entities = this.ao.find(SettingsEntity.class);
            // only the first stored settings entity is used
            if (entities.length > 0) {
                return this.convertFromEntity(entities[0]);
            } else {
                return this.getDefaultSettings();
            }
        });
    }

    private SettingsObject convertFromEntity(SettingsEntity settingsEntity) {
        return new SettingsObject(settingsEntity.getUseMarker(),
                settingsEntity.getIsSilentPageUpdate(),
                settingsEntity.getUseVariableHistory(),
                settingsEntity.getMarker());
    }

    private SettingsEntity convertToEntity(SettingsObject settingsObject) {
        SettingsEntity settingsEntity = ao.create(SettingsEntity.class);
        settingsEntity.setIsSilentPageUpdate(settingsObject.isSilentPageUpdate());
        settingsEntity.setUseMarker(settingsObject.isUseMarker());
        settingsEntity.setUseVariableHistory(settingsObject.isUseVariableHistory());
        settingsEntity.setMarker(settingsObject.getMarker());
        return settingsEntity;
    }

    private void deleteAllExistingSettingsEntities() {
        for (SettingsEntity settingsEntity : ao.find(SettingsEntity.class)) {
            ao.delete(settingsEntity);
        }
    }

    private SettingsObject getDefaultSettings() {
        // Arguments follow the order used in convertFromEntity: use marker, silent update,
        // variable history, marker. The defaults are therefore marker on with "%", silent update
        // off and history on.
        return new SettingsObject(true,false,true,"%");
    }
}
