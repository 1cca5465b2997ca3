/*
 * Serializable key and value pair, equal to another by key alone.
 */
package eps.focuspro.variables.plugin.configuration;

import java.io.Serializable;

public class VariableObject implements Serializable {

    public String key;
    public String value;

    @Override
    public boolean equals(Object o) {
        if (o instanceof VariableObject) {
            VariableObject kv = (VariableObject) o;
            // A null key on the other object throws a NullPointerException.
            return kv.key.equals(this.key);
        }
        return false;
    }

}
