// Stand-in for Confluence's SpaceManager: the spaces of the host.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public Space createSpace(String key) {
        return spaces.computeIfAbsent(key, Space::new);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }

    public List<Space> getAllSpaces() {
        return new ArrayList<>(spaces.values());
    }
}
