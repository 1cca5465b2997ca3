/*
 * Builds one flat name-to-value map out of the database variable maps of several keys.
 */
package eps.focuspro.variables.plugin;

import eps.focuspro.variables.plugin.configuration.SettingsManager;
import eps.focuspro.variables.plugin.configuration.VariablesDatabaseManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the database variables for the given keys; the first key providing a variable wins
 */
public class VariablesAccesor {
    private VariablesDatabaseManager variablesDatabaseManager;
    private SettingsManager settingsManager;

    public VariablesAccesor(VariablesDatabaseManager variablesDatabaseManager, SettingsManager settingsManager) {
        this.variablesDatabaseManager = variablesDatabaseManager;
        this.settingsManager = settingsManager;
    }

    public Map<String, String> getDatabaseVariables(final String... keys) {
        // Keys are processed in argument order, and putIfAbsent keeps the first value seen for
        // each name. For example, for keys ("A", "B") where both maps define "x", the result holds
        // A's value. Passing no keys yields an empty map, and the putAll combiner only matters for
        // a parallel stream.
        return Arrays.stream(keys).map(variablesDatabaseManager::get).flatMap(map -> map
                .entrySet().stream())
                .collect(HashMap::new, (map, entry) -> map.putIfAbsent(entry.getKey(), entry.getValue()),
                        HashMap::putAll);
    }

}
