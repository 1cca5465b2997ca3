/*
 * Stamps a page with two long content properties holding the current variable-settings versions:
 * one is read for the page's space key, and the other is read with an empty key and stored under
 * the global property name.
 */
package eps.focuspro.variables.plugin;

import com.atlassian.confluence.pages.Page;

import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;

public class EsvContentPropertyUpdater {

    private VariableSettingsAccessor variableSettingsAccessor;

    public static String ESV_SPACE_VERSION = "esv-space";
    public static String ESV_GLOBAL_VERSION = "esv-global";

    public EsvContentPropertyUpdater(VariableSettingsAccessor variableSettingsAccessor) {
        this.variableSettingsAccessor = variableSettingsAccessor;
    }

    public void updatePageProperties(Page page) {
        String spaceKey = page.getSpace().getKey();
        long spaceVersion = variableSettingsAccessor.getCurrentVersion(spaceKey);
        long globalVersion = variableSettingsAccessor.getCurrentVersion("");
        // Each key is removed before it is set, so any earlier value under these two keys is
        // cleared before the fresh version number is written.
        page.getProperties().removeProperty(ESV_GLOBAL_VERSION);
        page.getProperties().removeProperty(ESV_SPACE_VERSION);
        page.getProperties().setLongProperty(ESV_GLOBAL_VERSION, globalVersion);
        page.getProperties().setLongProperty(ESV_SPACE_VERSION, spaceVersion);
    }

}
