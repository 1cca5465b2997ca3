// Stand-in for the plug-in framework's Plugin: a plug-in known by its key.
package com.atlassian.plugin;

public class Plugin {
    private final String key;

    public Plugin(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
