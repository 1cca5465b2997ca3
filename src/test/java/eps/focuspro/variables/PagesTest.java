/*
 * Drives the plug-in through a ConfluenceHost and checks what pages store and show: moving older
 * Bandana settings and variables on the plug-in's own enable event, the esv-global and esv-space
 * version properties, rendering of variables, older versions, search-index text and the editor's
 * variable images. Most tests start through PluginFixture.start, which makes an application
 * administrator the current user. Each test builds its own host, so the thread's current user is
 * the only state that noUser must reset.
 */
package eps.focuspro.variables;

import static eps.focuspro.variables.PluginFixture.LICENSED;
import static eps.focuspro.variables.PluginFixture.UNLICENSED;
import static eps.focuspro.variables.PluginFixture.saveSettings;
import static eps.focuspro.variables.PluginFixture.saveVariables;
import static eps.focuspro.variables.PluginFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import eps.focuspro.variables.plugin.VariableReplacer;
import eps.focuspro.variables.plugin.configuration.SettingsManager;
import eps.focuspro.variables.plugin.configuration.VariablesDatabaseManager;
import eps.focuspro.variables.plugin.editor.transformers.ImageToTextFragment;

import host.ConfluenceHost;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.ahocorasick.trie.Emit;
import org.junit.After;
import org.junit.Test;

/**
 * Pages: start and migration, page properties, view, older versions, index, editor.
 */
public class PagesTest {

    @After
    public void noUser() {
        // The current user is held per thread and tests set it, so it is cleared to keep it from
        // reaching the next test on this thread.
        AuthenticatedUserThreadLocal.set(null);
    }

    @Test
    public void enablingMovesLegacySettingsAndVariablesOverOnce() throws Exception {
        // Built without PluginFixture.start, so no administrator is granted or made the current
        // user.
        ConfluenceHost host = new ConfluenceHost(UNLICENSED);
        host.spaceManager.createSpace("DS");
        new SettingsManager(host.bandanaManager).save(Map.of("esv-marker", "$"));
        new VariablesDatabaseManager(host.bandanaManager).save("global-esv", Map.of("product", "Focus", "name", "Global"));
        new VariablesDatabaseManager(host.bandanaManager).save("DS", Map.of("name", "World"));
        host.enable();
        host.pluginEventManager.broadcast(new PluginEnabledEvent(new Plugin("eps.focuspro.variables")));

        Page page = host.createPage("DS", "Home", "$name uses $product, not %name");

        // Trace: the migrated marker is "$", so "$name" gets the space value World over the global
        // Global, "$product" exists only globally and gives Focus, and "%name" is no longer marked
        // and stays as written.
        assertEquals("World uses Focus, not %name", host.view(page));
        assertEquals(1, page.getProperties().getLongProperty("esv-global", -1));
        assertEquals(1, page.getProperties().getLongProperty("esv-space", -1));
    }

    @Test
    public void enableEventsOfOtherPluginsStartNoMigration() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        host.spaceManager.createSpace("DS");
        new VariablesDatabaseManager(host.bandanaManager).save("DS", Map.of("name", "World"));
        // The DS variables sit only in the older store, so with no migration "%name" has nothing
        // to match and renders unchanged.
        host.pluginEventManager.broadcast(new PluginEnabledEvent(new Plugin("another.plugin")));

        assertEquals("%name", host.view(host.createPage("DS", "Home", "%name")));
    }

    @Test
    public void createdAndUpdatedPagesRecordTheCurrentVariableVersions() throws Exception {
        ConfluenceHost host = start(LICENSED);
        // One global save so far gives 1; no space save gives 0 rather than the default -1, so the
        // property is written even then.
        saveVariables(host, "", "[{\"key\":\"a\",\"value\":\"1\",\"type\":\"TEXT\"}]");
        Page page = host.createPage("DS", "Home", "no variables");
        assertEquals(1, page.getProperties().getLongProperty("esv-global", -1));
        assertEquals(0, page.getProperties().getLongProperty("esv-space", -1));

        saveVariables(host, "DS", "[{\"key\":\"b\",\"value\":\"2\",\"type\":\"TEXT\"}]");
        host.saveFromEditor(page, "still no variables");
        assertEquals(1, page.getProperties().getLongProperty("esv-global", -1));
        assertEquals(1, page.getProperties().getLongProperty("esv-space", -1));
    }

    @Test
    public void pagesAreNoLongerUpdatedOnceThePluginIsDestroyed() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        host.destroy();

        Page page = host.createPage("DS", "Home", "text");

        // -1 is the default passed in, so it shows that no property was written after destroy.
        assertEquals(-1, page.getProperties().getLongProperty("esv-global", -1));
    }

    @Test
    public void viewShowsValuesWithSpaceOverGlobalEncodedTextUsersAndEscapes() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "", "[{\"key\":\"name\",\"value\":\"Global\",\"type\":\"TEXT\"},"
                + "{\"key\":\"tag\",\"value\":\"<b>&\",\"type\":\"TEXT\"}]");
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"World\",\"type\":\"TEXT\"},"
                + "{\"key\":\"owner\",\"value\":\"Jane Doe(jdoe)\",\"type\":\"USER\"}]");
        // The current user is jdoe, the username inside the owner's value, as the
        // current-user-mention check below expects.
        AuthenticatedUserThreadLocal.set(() -> "jdoe");

        String view = host.view(host.createPage("DS", "Home", "%name %tag %\\name %owner"));

        // Trace: "%name" takes the space value World, "%tag" takes the global "<b>&" HTML-encoded,
        // "%\name" drops the backslash and stays the literal "%name", and "%owner" becomes a link.
        assertTrue(view, view.startsWith("World &lt;b&gt;&amp; %name <a "));
        // The USER value "Jane Doe(jdoe)" splits into the shown name before the parentheses and
        // the username inside them.
        assertTrue(view, view.contains("current-user-mention\" data-username=\"jdoe\" href=\"/display/~jdoe\">Jane Doe</a>"));
        assertEquals("Global", host.view(host.createPage("OTHER", "Home", "%name")));
    }

    @Test
    public void markerSwitchedOffMatchesBareKeys() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "", "[{\"key\":\"name\",\"value\":\"World\",\"type\":\"TEXT\"}]");
        saveSettings(host, "{\"useMarker\":false,\"marker\":\"%\"}");

        // Trace: the bare "name" becomes World; in "%name" only the key is replaced and the "%"
        // stays; "\name" loses its backslash and is not replaced.
        assertEquals("Hello World, %World, name", host.view(host.createPage("DS", "Home", "Hello name, %name, \\name")));
    }

    @Test
    public void olderVersionShowsTheVariablesOfItsTime() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"Old\",\"type\":\"TEXT\"}]");
        Page page = host.createPage("DS", "Home", "Hi %name");
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"New\",\"type\":\"TEXT\"}]");

        // The current page renders with the latest value, while version 1 renders with the
        // variable version it recorded when saved.
        assertEquals("Hi New", host.view(page));
        assertEquals("Hi Old", host.view(host.pageManager.getOtherVersion(page, 1)));
    }

    @Test
    public void searchIndexGetsTheTextWithValues() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"owner\",\"value\":\"Jane Doe(jdoe)\",\"type\":\"USER\"}]");

        Page page = host.createPage("DS", "Home", "<p>Ask %owner</p>");

        // Markup is stripped and a USER variable is indexed as its whole stored value, not as the
        // link the view shows.
        assertEquals("Ask Jane Doe(jdoe)", host.confluenceIndexer.getIndexedText(page));
    }

    @Test
    public void editorVariableImagesAreSavedAsTheirTitles() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        Page page = host.createPage("DS", "Home", "");

        host.saveFromEditor(page, "<p>Hi <img class=\"esv-variable\" title=\"%name\" src=\"x.png\"/>"
                + " <img class=\"esv-variable other\"/><img class=\"esv-variable\"/></p><p>2</p>");

        // Trace: the titled image becomes its title "%name", the image whose class is
        // "esv-variable other" is kept as an element, and the untitled one becomes the text
        // "default".
        assertEquals("<p>Hi %name <img class=\"esv-variable other\"></img>default</p><p>2</p>",
                page.getBodyAsString());
    }

    @Test
    public void editorContentThatCannotBeReadIsNotSaved() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        Page page = host.createPage("DS", "Home", "<p>kept</p>");

        // "<b>" is never closed, so the fragment is not well-formed and the save fails with
        // XhtmlException instead of storing anything.
        assertThrows(XhtmlException.class, () -> host.saveFromEditor(page, "<p>Hi <b>there</p><p>more</p>"));

        assertEquals("<p>kept</p>", page.getBodyAsString());
        assertEquals(1, page.getVersion());
    }

    @Test
    public void emitsForImageAreTheMarkedVariables() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"World\",\"type\":\"TEXT\"},"
                + "{\"key\":\"owner\",\"value\":\"Jane Doe(jdoe)\",\"type\":\"USER\"}]");
        Page page = host.createPage("DS", "Home", "");

        List<String> found = host.component(VariableReplacer.class).getEmitsForImage("%owner and %name, not name", "DS", page)
                .stream().map(Emit::getKeyword).collect(Collectors.toList());

        // Only marked keys are found, in the order they appear in the text; the bare "name" is
        // not, since the default settings use the marker.
        assertEquals(List.of("%owner", "%name"), found);
    }

    @Test
    public void imageToTextFragmentGivesItsEventsAgain() throws Exception {
        ImageToTextFragment fragment = new ImageToTextFragment(
                new XmlEventReaderFactory().createStorageXmlEventReader(new StringReader("<p>a</p><p>b</p>")), null);

        List<XMLEvent> events = fragment.events();
        // Start, text and end for each of the two paragraphs; the document events and the wrapping
        // element are left out.
        assertEquals(6, events.size());
        assertEquals(events, fragment.events());
    }

    @Test
    public void imageToTextFragmentReportsAFragmentItCannotRead() {
        // The plain reader meets the mismatched end tag while the constructor reads the events,
        // and the error comes out wrapped in a RuntimeException.
        RuntimeException error = assertThrows(RuntimeException.class, () -> new ImageToTextFragment(
                XMLInputFactory.newInstance().createXMLEventReader(new StringReader("<p>a</b>")), null));

        assertTrue(String.valueOf(error), error.getCause() instanceof XMLStreamException);
    }
}
