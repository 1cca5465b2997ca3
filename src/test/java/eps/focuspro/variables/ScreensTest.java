/*
 * Renders the plug-in's screens through a ConfluenceHost and checks their HTML: the global and
 * space configuration actions, the page-version diff action, and the servlet that draws a
 * variable's placeholder image.
 */
package eps.focuspro.variables;

import static eps.focuspro.variables.PluginFixture.LICENSED;
import static eps.focuspro.variables.PluginFixture.UNLICENSED;
import static eps.focuspro.variables.PluginFixture.saveVariables;
import static eps.focuspro.variables.PluginFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.pages.Page;

import host.ConfluenceHost;
import host.ConfluenceHost.Answer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The screens: both configuration screens, the page diff and the placeholder image servlet.
 */
public class ScreensTest {

    @Test
    public void globalScreenShowsSettingsLicenceStateRowsAndScript() throws Exception {
        ConfluenceHost host = start(UNLICENSED);

        // Unlicensed hosts still show the screen, with default settings and a licence notice.
        String html = host.action("/admin/plugins/esv/configuration.action");

        assertTrue(html.contains("name=\"useMarker\" checked") && html.contains("name=\"marker\" value=\"%\""));
        assertTrue(html.contains("No valid licence"));
        // The script refers to the create endpoint that gives new rows.
        assertTrue(html.contains("<script>") && html.contains("/variable/create/"));
    }

    @Test
    public void spaceScreenShowsTheSpaceVariables() throws Exception {
        ConfluenceHost host = start(LICENSED);
        host.spaceManager.createSpace("DS");
        saveVariables(host, "", "[{\"key\":\"global\",\"value\":\"g\",\"type\":\"TEXT\"}]");
        // The USER value holds double quotes, escaped once for JSON here.
        saveVariables(host, "DS", "[{\"key\":\"owner\",\"value\":\"Jane \\\"J\\\" Doe(jdoe)\",\"type\":\"USER\"}]");

        String html = host.action("/spaces/esv/configuration.action?key=DS");

        assertTrue(html, html.contains("data-space-key=\"DS\"") && html.contains("data-index=\"1\""));
        // The quotes come back as &quot; inside the value attribute.
        assertTrue(html, html.contains("value=\"owner\"") && html.contains("value=\"Jane &quot;J&quot; Doe(jdoe)\""));
        assertTrue(html, html.contains("<option value=\"USER\" selected>"));
        // The space screen lists only the space's own variables, not the global ones.
        assertFalse(html.contains("value=\"global\""));
        assertTrue(html.contains("<script>"));
    }

    @Test
    public void diffShowsBothVersionsWithTheirVariables() throws Exception {
        ConfluenceHost host = start(LICENSED);
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"Old\",\"type\":\"TEXT\"}]");
        Page page = host.createPage("DS", "Home", "Hi %name");
        saveVariables(host, "DS", "[{\"key\":\"name\",\"value\":\"New\",\"type\":\"TEXT\"}]");

        // The versions are given newest first, yet the older one is shown as original.
        String html = host.action("/pages/diffpagesbyversion.action?pageId=" + page.getId()
                + "&selectedPageVersions=2&selectedPageVersions=1");

        assertTrue(html, html.contains("<td class=\"original\">Hi Old</td><td class=\"revised\">Hi New</td>"));
        // The diff renders values without changing the stored body.
        assertEquals("Hi %name", page.getBodyAsString());
    }

    @Test
    public void diffOfFewerThanTwoVersionsIsAnError() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        Page page = host.createPage("DS", "Home", "Hi");

        String html = host.action("/pages/diffpagesbyversion.action?pageId=" + page.getId() + "&selectedPageVersions=1");

        // One selected version gives this error block with its message key as text.
        assertEquals("<div class=\"error\">error.must.specify.two.versions</div>", html);
    }

    @Test
    public void diffOfAVersionThatDoesNotExistShowsTheOtherOne() throws Exception {
        ConfluenceHost host = start(UNLICENSED);
        Page page = host.createPage("DS", "Home", "Hi");

        String html = host.action("/pages/diffpagesbyversion.action?pageId=" + page.getId()
                + "&selectedPageVersions=1&selectedPageVersions=5");

        // Version 5 does not exist, so its cell is empty while version 1 is still shown.
        assertTrue(html, html.contains("<td class=\"original\">Hi</td><td class=\"revised\"></td>"));
    }

    @Test
    public void imageServletAnswersAPngForTheNameAndBadRequestWithout() throws Exception {
        ConfluenceHost host = start(UNLICENSED);

        // %25 is the URL encoding of "%", so the name read is "%name".
        Answer png = host.servlet("/plugins/servlet/esv/image?name=%25name");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.body()));
        BufferedImage longer = ImageIO.read(new ByteArrayInputStream(
                host.servlet("/plugins/servlet/esv/image?name=%25a_much_longer_name").body()));

        assertEquals("image/png", png.contentType());
        // The image width grows with the name, so the longer name gives a wider PNG.
        assertTrue(image.getWidth() < longer.getWidth());
        // With no name parameter the servlet answers 400.
        assertEquals(400, host.servlet("/plugins/servlet/esv/image").status());
    }
}
