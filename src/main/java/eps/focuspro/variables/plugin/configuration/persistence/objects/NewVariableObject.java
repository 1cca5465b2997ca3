package eps.focuspro.variables.plugin.configuration.persistence.objects;

import java.io.Serializable;
import java.util.Objects;

/**
 * One text or user variable. Two variables are equal when their keys are equal, so a space
 * variable takes the place of the global one with the same key.
 */
public class NewVariableObject implements Serializable {

    public enum VariableType { TEXT, USER }

    private String key;
    private String value;
    private VariableType type;

    public NewVariableObject() {
    }

    public NewVariableObject(String key, String value, VariableType type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public VariableType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewVariableObject && Objects.equals(((NewVariableObject) o).key, key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
