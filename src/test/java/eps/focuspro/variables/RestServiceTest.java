/*
 * Checks the plug-in's REST resource under /rest/esv/1.0/space-variables through a ConfluenceHost:
 * which saves a licence and the user's administration rights allow, which pages a variable save
 * brings up to date and how, the HTML for a new configuration row, the stored settings and the
 * merged variable list. A refused save changes nothing, which the tests confirm by reading the
 * data back with GET.
 */
package eps.focuspro.variables;

import static eps.focuspro.variables.PluginFixture.EXPIRED;
import static eps.focuspro.variables.PluginFixture.LICENSED;
import static eps.focuspro.variables.PluginFixture.UNLICENSED;
import static eps.focuspro.variables.PluginFixture.saveSettings;
import static eps.focuspro.variables.PluginFixture.saveVariables;
import static eps.focuspro.variables.PluginFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import com.google.gson.JsonParser;

import host.ConfluenceHost;
import host.ConfluenceHost.Answer;

import org.junit.Test;

/**
 * The REST resource: saving variables and settings behind the licence, new rows, variables, settings.
 */
public class RestServiceTest {
    private static final String REST = "/rest/esv/1.0/space-variables";

    @Test
    public void savingVariablesIsRefusedWithoutAValidLicence() throws Exception {
        // An absent licence and an expired one are refused alike.
        for (ConfluenceHost host : new ConfluenceHost[]{start(UNLICENSED), start(EXPIRED)}) {
            Answer answer = saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"World\",\"type\":\"TEXT\"}]");

            // 403 is the answer for the licence; a missing right gives 401 in the next test.
            assertEquals(403, answer.status());
            assertTrue(answer.text(), answer.text().startsWith("{\"html\":") && answer.text().contains("No valid licence"));
            assertEquals("[]", host.rest("GET", REST + "/variable/get/DS", null).text());
        }
    }

    @Test
    public void savingIsRefusedToUsersWithoutAdministrationRights() throws Exception {
        ConfluenceHost host = start(LICENSED);
        host.permissionManager.grant("dsadmin", Permission.ADMINISTER, host.spaceManager.createSpace("DS"));
        String variables = "[{\"key\":\"name\",\"value\":\"World\",\"type\":\"TEXT\"}]";

        AuthenticatedUserThreadLocal.set(() -> "jdoe");
        // jdoe holds no administration right, so both saves give 401 and the defaults (useMarker
        // true, an empty DS list) stay.
        assertEquals(401, saveSettings(host, "{\"useMarker\":false,\"marker\":\"$\"}").status());
        assertEquals(401, saveVariables(host, "DS", variables).status());
        assertTrue(host.rest("GET", REST + "/settings", null).text().contains("\"useMarker\":true"));
        assertEquals("[]", host.rest("GET", REST + "/variable/get/DS", null).text());

        AuthenticatedUserThreadLocal.set(() -> "dsadmin");
        // Space administration on DS is enough to save that space's variables but not the global
        // ones, which "" selects.
        assertEquals(401, saveVariables(host, "", variables).status());
        assertEquals(200, saveVariables(host, "DS", variables).status());
    }

    @Test
    public void savingVariablesRefreshesThePagesThatUseAChangedOne() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"a\",\"value\":\"1\",\"type\":\"TEXT\"},{\"key\":\"b\",\"value\":\"2\",\"type\":\"TEXT\"}]");
        Page usesA = host.createPage("DS", "A", "%a");
        Page usesB = host.createPage("DS", "B", "%b");
        Page elsewhere = host.createPage("OTHER", "C", "%a");

        // Only the type of "a" changes, from TEXT to USER, and that alone counts as a change.
        assertEquals(200, saveVariables(host, "DS",
                "[{\"key\":\"a\",\"value\":\"1\",\"type\":\"USER\"},{\"key\":\"b\",\"value\":\"2\",\"type\":\"TEXT\"}]").status());

        // Only the page in DS that uses "a" gets a new version, with esv-space 2; the one using
        // "b" and the page in OTHER using "%a" keep version 1.
        assertEquals(2, usesA.getVersion());
        assertEquals(2, usesA.getProperties().getLongProperty("esv-space", -1));
        assertEquals(1, usesB.getVersion());
        assertEquals(1, elsewhere.getVersion());
    }

    @Test
    public void newAndDeletedVariablesRefreshTheirPagesToo() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"old\",\"value\":\"1\",\"type\":\"TEXT\"}]");
        Page usesOld = host.createPage("DS", "A", "%old");
        Page usesNew = host.createPage("DS", "B", "%new");

        // "old" is deleted and "new" added, and pages using either get a new version.
        saveVariables(host, "DS", "[{\"key\":\"new\",\"value\":\"2\",\"type\":\"TEXT\"}]");

        assertEquals(2, usesOld.getVersion());
        assertEquals(2, usesNew.getVersion());
        // With "old" gone the current version shows the marker text, while version 1 still shows
        // the value 1.
        assertEquals("%old", host.view(usesOld));
        assertEquals("1", host.view(host.pageManager.getOtherVersion(usesOld, 1)));
    }

    @Test
    public void silentUpdateRefreshesPropertiesAndIndexWithoutANewVersion() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveSettings(host, "{\"useMarker\":true,\"marker\":\"%\",\"silentPageUpdate\":true}");
        saveVariables(host, "", "[{\"key\":\"name\",\"value\":\"Old\",\"type\":\"TEXT\"}]");
        Page page = host.createPage("DS", "Home", "Hi %name");

        saveVariables(host, "", "[{\"key\":\"name\",\"value\":\"New\",\"type\":\"TEXT\"}]");

        // silentPageUpdate keeps the version at 1, yet the global version property moves to 2 and
        // the index text takes the new value.
        assertEquals(1, page.getVersion());
        assertEquals(2, page.getProperties().getLongProperty("esv-global", -1));
        assertEquals("Hi New", host.confluenceIndexer.getIndexedText(page));
    }

    @Test
    public void createGivesTheHtmlOfANewRow() throws Exception {
        ConfluenceHost host = start(UNLICENSED);

        // Allowed without a licence; 4 is the row index, echoed as data-index.
        String answer = host.rest("GET", REST + "/variable/create/DS/4", null).text();
        String html = JsonParser.parseString(answer).getAsJsonObject().get("html").getAsString();

        // A new row starts with the key new_variable and shows the current marker, here the
        // default "%".
        assertTrue(html, html.contains("data-index=\"4\"") && html.contains("value=\"new_variable\"")
                && html.contains("<span class=\"esv-marker\">%</span>"));
    }

    @Test
    public void savingSettingsIsRefusedWithoutALicenceAndStoredWithOne() throws Exception {
        String settings = "{\"useMarker\":false,\"silentPageUpdate\":true,\"useVariableHistory\":false,\"marker\":\"$\"}";
        ConfluenceHost unlicensed = start(UNLICENSED);
        assertEquals(403, saveSettings(unlicensed, settings).status());
        // These are the defaults a refused save leaves in place.
        assertEquals("{\"useMarker\":true,\"silentPageUpdate\":false,\"useVariableHistory\":true,\"marker\":\"%\"}",
                unlicensed.rest("GET", REST + "/settings", null).text());

        ConfluenceHost licensed = start(LICENSED);
        assertEquals(200, saveSettings(licensed, settings).status());
        // With a licence the settings come back exactly as sent.
        assertEquals(settings, licensed.rest("GET", REST + "/settings", null).text());
    }

    @Test
    public void getGivesTheSpaceVariablesAndTheGlobalOnesTheyDoNotOverride() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "", "[{\"key\":\"a\",\"value\":\"global\",\"type\":\"TEXT\"},{\"key\":\"b\",\"value\":\"global\",\"type\":\"TEXT\"}]");
        saveVariables(host, "DS", "[{\"key\":\"a\",\"value\":\"space\",\"type\":\"USER\"}]");

        // The space's "a" replaces the global "a", value and type both, and the global "b" is
        // added since DS has no "b".
        assertEquals("[{\"key\":\"a\",\"value\":\"space\",\"type\":\"USER\"},{\"key\":\"b\",\"value\":\"global\",\"type\":\"TEXT\"}]",
                host.rest("GET", REST + "/variable/get/DS", null).text());
        // An empty space key gives this plain text, not JSON.
        assertEquals("spaceKey was empty", host.rest("GET", REST + "/variable/get/", null).text());
    }
}
