// Stand-in for Confluence's content properties: long values kept on one version of a page.
package com.atlassian.confluence.content;

import java.util.HashMap;
import java.util.Map;

public class ContentProperties {
    private final Map<String, Long> values;

    public ContentProperties() {
        this.values = new HashMap<>();
    }

    public ContentProperties(ContentProperties other) {
        this.values = new HashMap<>(other.values);
    }

    public long getLongProperty(String key, long defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public void setLongProperty(String key, long value) {
        values.put(key, value);
    }

    public void removeProperty(String key) {
        values.remove(key);
    }
}
