/*
 * Shows a fixed list of strings as a scrollable block of lines. The constructor splits any string
 * wider than the area with wrapLine, then works out the line height and how many lines fit. paint
 * draws that many lines from scrollIndex. onFire scrolls down one line and onLeft scrolls up one,
 * keeping scrollIndex between 0 and the line count minus the visible count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableTextArea extends Widget implements Tickable {
    private String[] lines;
    private int textX = 6;
    private int topPadding = 4;
    private int width;
    private int height;
    private Font font;
    private int lineHeight;
    private int visibleLines;
    private int offsetY;
    private int scrollIndex;

    public ScrollableTextArea(String[] items, int left, int top, int width, int height, Font f,
            BaseCanvas c, int noScrollbar) {
        super(c, width, 0);
        this.scrollIndex = 0;
        this.width = width;
        this.height = height;
        this.font = f;
        Vector vector = new Vector();
        int i = 0;
        while (i < items.length) {
            if (this.font.stringWidth(items[i]) > this.width) {
                String[] wrapped = this.wrapLine(items[i]);
                int j = 0;
                while (j < wrapped.length) {
                    vector.addElement(wrapped[j]);
                    j = j + 1;
                }
            } else {
                vector.addElement(items[i]);
            }
            i = i + 1;
        }
        String[] built = new String[vector.size()];
        vector.copyInto(built);
        this.lines = built;
        // Line height is the font height plus one, rounded up to even: height 12 gives 14. A box
        // 100 tall then fits 7 lines with 2 px left over, so visibleLines is 6 and offsetY is 1.
        this.lineHeight = this.font.getHeight() + 1;
        if (this.lineHeight % 2 > 0) {
            this.lineHeight = this.lineHeight + 1;
        }
        int extra = 0;
        if (this.height % this.lineHeight > 0) {
            extra = extra + 1;
        }
        this.visibleLines = this.height / this.lineHeight - extra;
        // The cap keeps paint from reading past the last line when the text is short.
        if (this.visibleLines > this.lines.length) {
            this.visibleLines = this.lines.length;
        }
        this.offsetY = this.height % this.lineHeight / 2;
        this.scrollIndex = 0;
    }

    /**
     * Cuts trimmed text into pieces at most width pixels wide. With 6 px characters and width 40,
     * "hello world" grows to 7 characters (42 px) and backs off to 6. It finds the space at index
     * 5 and emits "hello ", and then "world" fits whole.
     */
    private final String[] wrapLine(String s) {
        Vector parts = new Vector();
        int start = 0;
        String trimmed;
        int length = (trimmed = s.trim()).length();
        while (start < length) {
            int len = 1;
            while (start + len <= length) {
                if (font.substringWidth(trimmed, start, len) > width) {
                    len = len - 1;
                    break;
                }
                len = len + 1;
            }
            // When the rest fits, the inner loop leaves len one past the end, so it is clipped
            // here.
            if (start + len > length) {
                len = length - start;
            } else if (start + len < length) {
                // prefer breaking after a space or punctuation
                int k = start + len - 1;
                // A break character stays at the end of the piece; if none lies after start, the
                // hard cut stands.
                while (k > start) {
                    boolean isBreak = -1 != " .,:;\n".indexOf(trimmed.charAt(k));
                    if (isBreak) {
                        len = k + 1 - start;
                        break;
                    }
                    k = k - 1;
                }
            }
            parts.addElement(trimmed.substring(start, start + len));
            start = start + len;
            // Spaces at the start of the next piece are skipped.
            while (start < length) {
                if (' ' != trimmed.charAt(start)) {
                    break;
                }
                start = start + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    protected final boolean onOther() {
        return true;
    }

    public final void paint(Graphics graphics) {
        System.out.println("painting text area");
        int y = this.topPadding + this.offsetY;
        int index = this.scrollIndex;
        graphics.setColor(0);
        int visible = 0;
        while (visible < this.visibleLines) {
          // Anchor 20 is TOP | LEFT, so y is the top of each line.
          graphics.drawString(this.lines[(index++)], this.textX, y, 20);
            y += this.lineHeight;
            visible = visible + 1;
        }
    }

    /**
     * Stops once the last line is on screen: 10 lines with 6 visible allow scrollIndex up to 4.
     */
    protected final boolean onFire() {
        if (this.scrollIndex < this.lines.length - this.visibleLines) {
            this.scrollIndex = this.scrollIndex + 1;
        }
        return false;
    }

    protected final boolean onLeft() {
        if (this.scrollIndex > 0) {
            this.scrollIndex = this.scrollIndex - 1;
        }
        return false;
    }

    public final void update() {
        ;
    }

    protected final boolean onRight() {
        return false;
    }

    protected final boolean onDown() {
        return false;
    }

    protected final boolean onUp() {
        return false;
    }

    public final String toString() {
        return "KCScrollableTextArea";
    }
}
