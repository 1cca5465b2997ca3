// Stand-in for Confluence's Bandana store: values kept per context and key, for as long as the
// host runs.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BandanaManager {
    private final Map<Object, Object> values = new HashMap<>();

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.put(Arrays.asList(context.getSpaceKey(), key), value);
    }

    public Object getValue(ConfluenceBandanaContext context, String key) {
        return values.get(Arrays.asList(context.getSpaceKey(), key));
    }
}
