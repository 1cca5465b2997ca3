/*
 * Backs a space administration screen. The view reads the current space's variables and the
 * plugin-wide settings through the two getters, while the action methods themselves do no work.
 * doDefault returns INPUT and execute returns SUCCESS, so only the result name decides which view
 * is rendered.
 */
package eps.focuspro.variables.plugin;

import com.atlassian.confluence.spaces.actions.SpaceAdminAction;

import eps.focuspro.variables.plugin.configuration.persistence.SettingsEntityAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;

import java.util.List;

public class SpaceConfigurationAction extends SpaceAdminAction {
    private VariableSettingsAccessor variableSettingsAccessor;
    private SettingsEntityAccessor settingsEntityAccessor;

    public SpaceConfigurationAction(VariableSettingsAccessor variableSettingsAccessor, SettingsEntityAccessor settingsEntityAccessor) {
        this.variableSettingsAccessor = variableSettingsAccessor;
        this.settingsEntityAccessor = settingsEntityAccessor;
    }

    public List<NewVariableObject> getVariablesList() {
        // The space field is inherited from SpaceAdminAction and must be set before this is read;
        // its key restricts the list to that space's variables.
        return this.variableSettingsAccessor.getVariables(space.getKey());
    }

    public SettingsObject getSettingsObject() {
        return this.settingsEntityAccessor.getSettings();
    }
    @Override
    public String execute() {
        return SUCCESS;
    }

    @Override
    public String doDefault() {
        return INPUT;
    }

}
