/*
 * HTTP servlet that answers a GET with a PNG placeholder image for the variable named in the
 * request, drawn by the injected VariableImageCreater.
 */
package eps.focuspro.variables.plugin.editor;

import com.atlassian.confluence.content.render.image.ImageRenderUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VariableImageServlet extends HttpServlet {
    private final VariableImageCreater imageCreater;

    public VariableImageServlet(VariableImageCreater imageCreater) {
        this.imageCreater = imageCreater;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        System.out.println("This is from the servlet");
        String variableName = req.getParameter("name");
        System.out.println("VariableName: " + variableName);
        // A missing "name" parameter gets a 400 response and no image; an empty name is not
        // rejected and still goes to the image creator.
        if (variableName == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Request missing variable name in path");
            return;
        }

        ImageRenderUtils.writePngToStream(imageCreater.getPlaceholderImage(variableName), resp);
    }

    /**
     * Only delegates to ImageRenderUtils.writePngToStream, the same call doGet makes directly.
     */
    @Deprecated
    final void writePngToStream(BufferedImage image, HttpServletResponse response) throws IOException {
        ImageRenderUtils.writePngToStream(image, response);
    }
}
