package eps.focuspro.variables.plugin.model;

import java.io.Serializable;

public class KeyValueModel implements Serializable {

    public String key;
    public String value;

    @Override
    public boolean equals(Object o) {
        if (o instanceof KeyValueModel) {
            KeyValueModel kv = (KeyValueModel) o;
            return kv.key.equals(this.key);
        }
        return false;
    }

}
