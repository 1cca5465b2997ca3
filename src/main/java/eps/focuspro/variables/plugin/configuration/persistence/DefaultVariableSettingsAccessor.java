/*
 * Stores variable lists through Active Objects as numbered versions per space. Each save adds a
 * settings row with the next number and one child row per variable, and this class never changes
 * or deletes a row afterwards. Reads load the settings rows of all spaces, keep those of the
 * requested space, and pick either the highest number or the one asked for. They then turn its
 * child rows into NewVariableObject instances. The marker comes from the separate settings
 * accessor.
 */
package eps.focuspro.variables.plugin.configuration.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Preconditions;

import eps.focuspro.variables.plugin.configuration.persistence.entities.VariableEntity;
import eps.focuspro.variables.plugin.configuration.persistence.entities.VariableSettingsEntity;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultVariableSettingsAccessor implements VariableSettingsAccessor {

    private final ActiveObjects ao;
    private final SettingsEntityAccessor settingsEntityAccessor;

    public DefaultVariableSettingsAccessor(ActiveObjects ao,
                                           SettingsEntityAccessor settingsEntityAccessor) {
        this.ao = Preconditions.checkNotNull(ao);
        this.settingsEntityAccessor = settingsEntityAccessor;
    }

    @Override
    public List<NewVariableObject> getVariables(String spaceKey) {
        // A null version selects the newest version of that space.
        return getVariables(spaceKey, null);
    }

    @Override
    public List<NewVariableObject> getVariables(String spaceKey, Long version) {
        List<VariableSettingsEntity> allVariableSettingsEntities = getAllVariableSettingsEntities();
        List<VariableEntity> entityList = loadVariables(allVariableSettingsEntities,spaceKey,version);
        return convertFromEntity(entityList);
    }

    @Override
    public String getVariableMarker() {
        return this.settingsEntityAccessor.getSettings().getMarker();
    }

    @Override
    public long getCurrentVersion(String spaceKey) {
        // Returns 0 when the space has no saved version.
        return this.getNewestVersion(spaceKey);
    }

    @Override
    public synchronized int saveNewSettingsVersion(List<NewVariableObject> variablesList, String spaceKey) {
        // Numbers count per space from 1, e.g. existing 1 and 2 give 3. Saves run one at a time,
        // so two of them never take the same number.
        int version = getNewestVersion(spaceKey) + 1;
        // The settings row is created first so that each variable row can point at it. Its space
        // key and version are written by its own save after the children are saved.
        VariableSettingsEntity settingsEntity = ao.create(VariableSettingsEntity.class);
        settingsEntity.setSpaceKey(spaceKey);
        settingsEntity.setVersion(version);
        // An empty list stores a version with no variables, which later reads return as an empty
        // list.
        saveVariableEntities(variablesList,settingsEntity);
        settingsEntity.save();
        return version;
    }

    private void saveVariableEntities(List<NewVariableObject> variablesList, VariableSettingsEntity settingsEntity) {
        for (NewVariableObject newVariableObject : variablesList) {
            VariableEntity variableEntity = ao.create(VariableEntity.class);
            variableEntity.setType(newVariableObject.getType());
            variableEntity.setKey(newVariableObject.getKey());
            variableEntity.setValue(newVariableObject.getValue());
            variableEntity.setVariableSettings(settingsEntity);
            variableEntity.save();
        }
    }

    private int getNewestVersion(String spaceKey) {
        // A null spaceKey throws from equals. The result is 0 when the space has none, so the
        // first save gets 1.
        return getAllVariableSettingsEntities().stream()
                .filter(entity -> spaceKey.equals(entity.getSpaceKey()))
                .max(Comparator.comparingInt(VariableSettingsEntity::getVersion))
                .map(VariableSettingsEntity::getVersion)
                .orElse(0);
    }

    private List<VariableSettingsEntity> getAllVariableSettingsEntities() {
        return new ArrayList<>(Arrays.asList(ao.find(VariableSettingsEntity.class)));
    }

    private List<VariableEntity> loadVariables(List<VariableSettingsEntity> variableSettingsEntityList,String spaceKey,Long version) {
        Stream<VariableSettingsEntity> variableSettingsEntityStream = variableSettingsEntityList.stream()
                .filter(entity -> spaceKey.equals(entity.getSpaceKey()));
        Optional<VariableSettingsEntity> newestVariablesFromStream = getVariablesEntity(version, variableSettingsEntityStream);
        // When no row matches, the result is an empty list rather than an exception.
        return newestVariablesFromStream
                .map(variableSettingsEntity -> Arrays.asList(variableSettingsEntity.getVariablesArray()))
                .orElseGet(ArrayList::new);
    }

    private Optional<VariableSettingsEntity> getVariablesEntity(Long version, Stream<VariableSettingsEntity> variableSettingsEntityStream) {
        if (version == null) {
            return getNewestVariablesFromStream(variableSettingsEntityStream);
        } else {
            return getSpecificVariablesFromStream(variableSettingsEntityStream,version);
        }
    }

    private Optional<VariableSettingsEntity> getSpecificVariablesFromStream(Stream<VariableSettingsEntity> variableSettingsEntityStream,Long version) {
        return variableSettingsEntityStream
                .filter(entity -> version == entity.getVersion())
                .findFirst();
    }

    private Optional<VariableSettingsEntity> getNewestVariablesFromStream(Stream<VariableSettingsEntity> variableSettingsEntityStream) {
        // Uses the same ordering as getNewestVersion, so a read without a version and the next
        // save number agree: a newest version of 3 means the next save is 4.
        return variableSettingsEntityStream.max(Comparator.comparing(VariableSettingsEntity::getVersion));
    }

    private List<NewVariableObject> convertFromEntity(List<VariableEntity> entities) {
        return entities.stream()
                .map(entity -> new NewVariableObject(entity.getKey(),entity.getValue(),entity.getType()))
                .collect(Collectors.toList());
    }

}
