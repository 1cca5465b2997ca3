/*
 * Defines how to read a space's variable list, either the newest or a saved version number, how to
 * read the marker, and how to save a list as the space's next numbered version.
 */
package eps.focuspro.variables.plugin.configuration.persistence;

import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import java.util.List;

public interface VariableSettingsAccessor {
    List<NewVariableObject> getVariables(String spaceKey);
    /**
     * In DefaultVariableSettingsAccessor, a null version means the newest, which is what the
     * one-argument form passes.
     */
    List<NewVariableObject> getVariables(String spaceKey, Long version);
    String getVariableMarker();
    long getCurrentVersion(String spaceKey);
    int saveNewSettingsVersion(List<NewVariableObject> variablesList, String spaceKey);
}
