/*
 * Stores one string map of variables per space in Bandana, with one entry in each space's context
 * under a fixed key.
 */
package eps.focuspro.variables.plugin.configuration;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

public class VariablesDatabaseManager {
    private static final String BANDANA_KEY = "esv-bandana-key";
    private BandanaManager bandanaManager;


    public VariablesDatabaseManager(BandanaManager bandanaManager){
        this.bandanaManager = bandanaManager;
    }

    public void save(String spaceKey, Map<String, String> pairs) {
        // A null map is ignored, so the stored map stays as it was.
        if( pairs != null ) {
            bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey), BANDANA_KEY, pairs);
        }
    }

    public Map<String, String> get(String spaceKey) {
        try {
            Object object = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), BANDANA_KEY);
            Map<String, String> map = object != null ? (Map<String, String>) object : new HashMap();
            // A copy is returned, so edits by the caller reach storage only through save. A
            // missing entry gives an empty map.
            return new HashMap<String, String>(map);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(String.format("Couldn't load variables for space: \"%1$s\", Exception: \"%2$s\" (see logs for additional details), returning empty list", spaceKey, e));
            return new HashMap<String, String>();
        }
    }
}
