/*
 * Stores an anchor and a vertical offset, and computes how far to scroll so the offset stays in
 * view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPosition {
    private int anchor;
    private int offset;
    private int drawn;

    public final String toString() {
        return null;
    }

    /**
     * Positive when offset is above top (offset 5, top 10 gives 5). Otherwise zero or negative,
     * enough for offset plus one font line to fit above bottom (bottom 100, offset 95, height 12
     * gives -7).
     */
    public final int computeScroll(int bottom, int top) {
        int scroll = 0;
        if (offset < top) {
            scroll = top - offset;
        } else {
            scroll = Math.min(bottom - (offset + (UiUtil.getFont()).getHeight()), 0);
        }
        return scroll;
    }

    public final int getAnchor() {
        return anchor;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setPosition(int anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public final void paint(Graphics graphics, boolean active, int width) {
        if (!active) {
            drawn = 0;
        }
    }
}
