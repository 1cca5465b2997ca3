// Stand-in for Confluence's ImageRenderUtils: writes an image to a response as PNG.
package com.atlassian.confluence.content.render.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class ImageRenderUtils {
    public static void writePngToStream(BufferedImage image, HttpServletResponse response) throws IOException {
        response.setContentType("image/png");
        ImageIO.write(image, "png", response.getOutputStream());
    }
}
