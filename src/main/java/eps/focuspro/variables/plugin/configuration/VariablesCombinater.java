/*
 * Builds the variable list for a piece of content by merging its space's variables with the global
 * ones. The latest version of the content uses the newest stored lists. An older version uses the
 * list versions recorded in its content properties, and falls back to the newest when none is
 * recorded.
 */
package eps.focuspro.variables.plugin.configuration;

import com.atlassian.confluence.core.ContentEntityObject;

import eps.focuspro.variables.plugin.EsvContentPropertyUpdater;
import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import java.util.ArrayList;
import java.util.List;

public class VariablesCombinater {
    private VariableSettingsAccessor variableSettingsAccessor;

    public VariablesCombinater(VariableSettingsAccessor variableSettingsAccessor) {
        this.variableSettingsAccessor = variableSettingsAccessor;
    }

    public List<NewVariableObject> compute(ContentEntityObject ceo, String spaceKey) {
        List<NewVariableObject> globalVariables;
        List<NewVariableObject> spaceVariables;
        if (ceo.isLatestVersion()) {
            globalVariables = variableSettingsAccessor.getVariables("");
            spaceVariables = variableSettingsAccessor.getVariables(spaceKey);
        } else {
            globalVariables = getVersion(ceo, "");
            spaceVariables = getVersion(ceo, spaceKey);
        }
        return new ArrayList<>(combineGlobalAndSpaceVariables(globalVariables, spaceVariables));
    }

    private List<NewVariableObject> combineGlobalAndSpaceVariables(List<NewVariableObject> globalVariables, List<NewVariableObject> spaceVariables) {
        // Globals equal to a space entry under NewVariableObject.equals are dropped, so the space
        // entry wins and appears first, and the remaining globals follow. Both lists returned by
        // the accessor are changed in place.
        globalVariables.removeAll(spaceVariables);
        spaceVariables.addAll(globalVariables);
        return spaceVariables;
    }

    private List<NewVariableObject> getVersion(ContentEntityObject ceo,String spaceKey) {
        String key;
        // The empty space key selects the property for the global list version.
        if ("".equals(spaceKey)) {
            key = EsvContentPropertyUpdater.ESV_GLOBAL_VERSION;
        } else {
            key = EsvContentPropertyUpdater.ESV_SPACE_VERSION;
        }
        // A missing property gives -1, and both it and 0 fall back to the newest list. A recorded
        // number with no stored version yields an empty list.
        long version = ceo.getProperties().getLongProperty(key,-1L);
        if (version > 0) {
            return this.variableSettingsAccessor.getVariables(spaceKey,version);
        } else {
            return this.variableSettingsAccessor.getVariables(spaceKey);
        }
    }

}
