/*
 * Serializable value object holding the same four settings as SettingsEntity, filled only through
 * the constructor and read-only afterwards.
 */
package eps.focuspro.variables.plugin.configuration.persistence.objects;

import java.io.Serializable;

public class SettingsObject implements Serializable {

    private boolean useMarker;
    private boolean silentPageUpdate;
    private boolean useVariableHistory;
    private String marker;

    public SettingsObject() {
    }

    public SettingsObject(boolean useMarker, boolean silentPageUpdate, boolean useVariableHistory, String marker) {
        this.useMarker = useMarker;
        this.silentPageUpdate = silentPageUpdate;
        this.useVariableHistory = useVariableHistory;
        this.marker = marker;
    }

    public boolean isUseMarker() {
        return useMarker;
    }

    public boolean isSilentPageUpdate() {
        return silentPageUpdate;
    }

    public boolean isUseVariableHistory() {
        return useVariableHistory;
    }

    /**
     * A null marker, whether from the no-argument constructor or passed in explicitly, is reported
     * as "%", so callers never receive null here.
     */
    public String getMarker() {
        if(marker == null) {
            return "%";
        }
        else {
            return marker;
        }
    }
}
