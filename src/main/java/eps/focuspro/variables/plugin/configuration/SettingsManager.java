/*
 * Keeps plugin settings as one string map under a single key in the global Bandana context, with a
 * default for each key. The first read loads the map and caches it in the instance, and later
 * reads never go back to Bandana. save replaces both the cache and the stored map. Boolean
 * settings are stored as strings, and only the exact value "true" reads as true.
 */
package eps.focuspro.variables.plugin.configuration;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

public class SettingsManager {

    private static final String ESV_BANDANA_KEY = "esv-settings";
    private static final String USE_MARKER_KEY = "esv-use-marker";
    private static final String MARKER_KEY = "esv-marker";
    private static final String SILENT_PAGE_UPDATE = "silent-page-update";
    private static final String VARIABLES_HISTORY = "esv-variables-history";

    private static final String DEFAULT_USE_MARKER = "true";
    private static final String DEFAULT_MARKER = "%";
    private static final String DEFAULT_SILENT_UPDATE = "false";
    private static final String DEFAULT_USE_VARIABLES_HISTORY = "true";

    private BandanaManager bandanaManager;
    private Map<String,String> settings;
    /**
     * Serves as the fallback for each key the loaded map lacks, and as the whole map when nothing
     * is stored.
     */
    private Map<String,String> defaultSettings = new HashMap<String,String>();

    public SettingsManager(BandanaManager bandanaManager){
        this.bandanaManager = bandanaManager;
        defaultSettings.put(USE_MARKER_KEY,DEFAULT_USE_MARKER);
        defaultSettings.put(MARKER_KEY,DEFAULT_MARKER);
        defaultSettings.put(SILENT_PAGE_UPDATE,DEFAULT_SILENT_UPDATE);
        defaultSettings.put(VARIABLES_HISTORY,DEFAULT_USE_VARIABLES_HISTORY);
    }

    public void save(Map<String,String> settings){
        // The cache keeps the caller's map by reference, so later changes the caller makes to that
        // map show in this cache.
        this.settings = settings;
        bandanaManager.setValue(new ConfluenceBandanaContext(), ESV_BANDANA_KEY, settings );
    }

    public boolean useVariablesHistory(){
        this.load();
        return this.getValue(VARIABLES_HISTORY).equals("true");
    }

    public boolean exerciseSilentUpdate(){
        this.load();
        return this.getValue(SILENT_PAGE_UPDATE).equals("true");
    }

    public boolean useMarker(){
        this.load();
        return this.getValue(USE_MARKER_KEY).equals("true");
    }

    public String getMarker(){
        this.load();
        return this.getValue(MARKER_KEY);
    }

    /**
     * The key getters let callers build the map passed to save with the same names this class
     * reads.
     */
    public String markerKey(){
        return MARKER_KEY;
    }

    public String useMarkerKey(){
        return USE_MARKER_KEY;
    }

    public String useVariablesHistoryKey() {
        return VARIABLES_HISTORY;
    }

    public String useSilentUpdateKey(){
        return SILENT_PAGE_UPDATE;
    }

    private String getValue(String key){
        String value = settings.get(key);
        // Missing keys fall back one at a time. For example, a stored map holding only esv-marker
        // set to "#" gives getMarker "#", while useMarker still reads the default "true".
        return (value != null) ? value : defaultSettings.get(key);
    }

    private void load(){
        if (this.settings == null) {
            try {
                this.settings = (Map<String, String>) this.bandanaManager.getValue(new ConfluenceBandanaContext(), ESV_BANDANA_KEY);
            } finally {
                // This runs even if the Bandana read throws, so the cache holds the defaults
                // before the exception propagates. A missing entry also leaves the defaults.
                if (this.settings == null) {
                    this.settings = defaultSettings;
                }
            }
        }
    }
}
