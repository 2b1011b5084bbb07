import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text and image helpers shared by the scenes: fonts, the scrolling text box, plain strings, the
 * soft-key labels, translucent fills, named images and digit strips.
 */
public final class ScreenPainter
{
    static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font dialogFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Set when the text box's text changed, so drawTextBox wraps it again.
     */
    static boolean textDirty = true;
    /**
     * The first line drawTextBox shows, and the largest value that still fills the box.
     */
    static int scrollLine;
    static int maxScrollLine;
    private static String[] boxLines;

    /**
     * Wraps text to the box width ('|' forces a break), clips to the box and draws the lines from
     * scrollLine on. The style byte is not used.
     */
    static void drawTextBox(Graphics g, String text, int x, int y, int width, int height, byte style, int color)
    {
        // The wrapped lines are cached. A caller who changes the text must set textDirty, or the
        // lines of the earlier text are drawn.
        if (textDirty || boxLines == null)
        {
            boxLines = splitLines(text, defaultFont, width);
            textDirty = false;
        }

        int lineHeight = defaultFont.getHeight();
        // For example, a 120-pixel box with 15-pixel lines shows 8 lines, so a 20-line text gives
        // maxScrollLine 12.
        int visible = height / lineHeight;
        maxScrollLine = boxLines.length > visible ? boxLines.length - visible : 0;

        // Pulls back a scroll position left over from a longer text, so the last page still fills
        // the box.
        if (scrollLine > maxScrollLine)
        {
            scrollLine = maxScrollLine;
        }

        g.setFont(defaultFont);
        g.setClip(x, y, width, height);
        g.setColor(color);

        // A line that starts inside the box is drawn even when it reaches past the bottom; the
        // clip cuts it off.
        for (int i = scrollLine; i < boxLines.length && (i - scrollLine) * lineHeight < height; ++i)
        {
            g.drawString(boxLines[i], x, y + (i - scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // Puts back the full-screen clip for later drawing, not the clip that was set before.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * GameState.wrapText, with no lines for empty text.
     */
    static String[] splitLines(String text, Font font, int width)
    {
        String[] lines = GameState.wrapText(text, font, width);
        return lines == null ? new String[0] : lines;
    }

    static void drawPlainString(Graphics g, String text, int x, int y, int color)
    {
        g.setFont(defaultFont);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The soft-key labels in the bottom corners, yes on the left and no on the right, drawn by
     * GameState.drawSoftKeys on the Graphics of the paint in progress.
     */
    static void drawYesNoKeys(Graphics g, boolean left, boolean right)
    {
        // The g argument is not used. A false flag passes null for that side instead of a label.
        GameState.drawSoftKeys(left ? "\u662f" : null, right ? "\u5426" : null);
    }

    /**
     * Blends the ARGB colour over the rectangle, one row at a time.
     */
    static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int argb)
    {
        // One row buffer is reused for every line, so the array holds width ints rather than width
        // times height.
        int[] row = new int[width];

        for (int i = 0; i < width; ++i)
        {
            row[i] = argb;
        }

        for (int i = 0; i < height; ++i)
        {
            // processAlpha true makes drawRGB blend by the alpha byte; with false the colour would
            // be drawn opaque.
            g.drawRGB(row, 0, width, x, y + i, width, 1, true);
        }
    }

    /**
     * Loads /bin/name.png, or returns null when it cannot be read.
     */
    static Image loadNamedImage(String name)
    {
        return GameState.loadImage("/bin/" + name + ".png");
    }

    /**
     * Draws cell n of a strip of cellWidth-wide cells, whose top is at srcY, at (x, y).
     */
    static void drawImageCell(Graphics g, Image strip, int n, int x, int y, int cellWidth, int srcY, int anchor, boolean mirror)
    {
        // An anchor of 0 means TOP|LEFT.
        if (anchor == 0)
        {
            anchor = Graphics.TOP | Graphics.LEFT;
        }

        // The region runs from srcY down to the strip's bottom, and transform 2 is
        // Sprite.TRANS_MIRROR. With 16-pixel cells, cell 3 starts at x 48.
        g.drawRegion(strip, n * cellWidth, srcY, cellWidth, strip.getHeight() - srcY, mirror ? 2 : 0, x, y, anchor);
    }
}
