/*
 * One-time migration of the old variable data into the Active Objects schema, triggered by
 * migrate. The global setting "esv-schema-version" decides whether to run: its absence means
 * migration is needed. A run first creates a SettingsEntity from the current marker, then copies
 * the global and per-space variables into new settings versions through VariableSettingsAccessor.
 * Finally it writes "0" to that setting so later runs are skipped.
 */
package eps.focuspro.variables.plugin.migration;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.base.Preconditions;

import eps.focuspro.variables.plugin.VariablesAccesor;
import eps.focuspro.variables.plugin.configuration.SettingsManager;
import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.entities.SettingsEntity;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsvMigrater {

    private final VariableSettingsAccessor variableSettingsAccessor;
    private final SettingsManager settingsManager;
    private final ActiveObjects ao;
    private final VariablesAccesor variablesAccesor;
    private final SpaceManager spaceManager;
    private final PluginSettingsFactory pluginSettingsFactory;
    private final static Logger log = LoggerFactory.getLogger( EsvMigrater.class );

    public EsvMigrater(VariableSettingsAccessor variableSettingsAccessor, SettingsManager settingsManager, ActiveObjects ao,
                       VariablesAccesor variablesAccesor, SpaceManager spaceManager,
                       PluginSettingsFactory pluginSettingsFactory) {
        // Only the ActiveObjects dependency is null-checked; the other collaborators are stored as
        // given.
        this.ao = Preconditions.checkNotNull(ao);
        this.variableSettingsAccessor = variableSettingsAccessor;
        this.settingsManager = settingsManager;
        this.variablesAccesor = variablesAccesor;
        this.spaceManager = spaceManager;
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    void migrate() {
        boolean isMigrationNeeded = checkIfMigrationNeeded();

        if(isMigrationNeeded) {
            log.warn("EsvMigration is needed, starting migration now");
            startMigration();
        }
        else {
            log.warn("EsvMigration was not needed, leaving data as it is");
        }
    }

    /**
     * Any stored value, even an empty string, counts as already migrated; only a missing key
     * triggers a run.
     */
    private boolean checkIfMigrationNeeded(){
        Object object = pluginSettingsFactory.createGlobalSettings().get("esv-schema-version");
        return object == null;
    }

    /**
     * The schema version is written only when migrateSettings and migrateAllVariables both return
     * normally. The variable steps catch their own exceptions per scope, so a failing space does
     * not block it. A failure in migrateSettings does, and that leaves the key unset so the whole
     * migration runs again on the next enable.
     */
    private void startMigration() {
        try {
            this.migrateSettings();
            this.migrateAllVariables();
            log.warn("Migration successfull");

            setSchemaVersion();
        } catch(Exception e) {
            log.warn("There was an exception migrating the easy space variables settings");
            e.printStackTrace();
        }
    }

    private void migrateAllVariables() {
        migrateGlobalVariables();
        migrateSpaceVariables();
    }

    /**
     * Old global variables are read under the key "global-esv" and saved under the empty space key
     * "".
     */
    private void migrateGlobalVariables() {
        try {
            Map<String, String> databaseVariables = this.variablesAccesor.getDatabaseVariables("global-esv");
            this.migrateVariables(databaseVariables, "");
        } catch(Exception e) {
            log.warn("There was an exception migrating global-variable-settings");
            e.printStackTrace();
        }
    }

    private void migrateSpaceVariables() {
        List<Space> spaces = spaceManager.getAllSpaces();

        for(Space space : spaces) {
            try {
                Map<String, String> databaseVariables = getOldDatabaseVariablesFromSpace(space);
                // Spaces with no old variables are skipped, so no empty settings version is
                // created for them; each space has its own try so one failure does not stop the
                // rest.
                if(!databaseVariables.isEmpty()) {
                    migrateVariables(databaseVariables, space.getKey());
                }
            } catch (Exception e) {
                log.warn("There was an error when migration space-variable-settings");
                e.printStackTrace();
            }
        }
    }

    private Map<String, String> getOldDatabaseVariablesFromSpace(Space space) {
        return variablesAccesor.getDatabaseVariables(space.getKey());
    }

    /**
     * An empty map yields an empty list and no save, so no new version is written.
     */
    private void migrateVariables(Map<String, String> variables, String spaceKey) {
        List<NewVariableObject> newVariableObjectList = createNewVariableObjectList(variables);
        if(!newVariableObjectList.isEmpty()) {
            variableSettingsAccessor.saveNewSettingsVersion(newVariableObjectList, spaceKey);
        }
    }

    /**
     * Every migrated entry becomes a TEXT variable with its old key and value unchanged; the map's
     * iteration order decides the list order.
     */
    private List<NewVariableObject> createNewVariableObjectList(Map<String, String> variables) {
        return variables.entrySet().stream().map((entry) ->
                new NewVariableObject(entry.getKey(), entry.getValue(), NewVariableObject.VariableType.TEXT)
        ).collect(Collectors.toList());
    }

    /**
     * Creates a new settings row each time it runs, in a transaction. The marker is copied from
     * SettingsManager, history and marker use are set to true, and silent page update is set to
     * false.
     */
    private void migrateSettings() {
        this.ao.executeInTransaction(new TransactionCallback<Object>() {
            public Object doInTransaction() {
                SettingsEntity settingsEntity = ao.create(SettingsEntity.class);
                settingsEntity.setMarker(settingsManager.getMarker());
                settingsEntity.setUseVariableHistory(true);
                settingsEntity.setUseMarker(true);
                settingsEntity.setIsSilentPageUpdate(false);
                settingsEntity.save();
                return null;
            }
        });
    }

    /**
     * Setting this key makes checkIfMigrationNeeded return false from then on.
     */
    private void setSchemaVersion() {
        pluginSettingsFactory.createGlobalSettings().put("esv-schema-version", "0");
        log.warn("Easy Space Variables Schema Version was set to 0 after a successfull migration");
    }

}
