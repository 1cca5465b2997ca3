package eps.focuspro.variables.plugin.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws the placeholder the editor shows for one variable: the variable's name on an image sized
 * to it.
 */
public class VariableImageCreater {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final int PADDING = 3;

    public BufferedImage getPlaceholderImage(String variableName) {
        Graphics2D measuring = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = measuring.getFontMetrics(FONT);
        measuring.dispose();

        // The empty name still gets an image of the padding alone.
        int width = metrics.stringWidth(variableName) + 2 * PADDING;
        int height = metrics.getHeight() + 2 * PADDING;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(new Color(0xDEEBFF));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(0x0052CC));
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.setFont(FONT);
        graphics.drawString(variableName, PADDING, PADDING + metrics.getAscent());
        graphics.dispose();
        return image;
    }
}
