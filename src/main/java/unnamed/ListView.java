/*
 * Popup list that opens from a closed state and moves its selection with key actions. While open,
 * it paints up to five visible rows in a bevelled box whose bottom edge stays put as the box
 * grows. moveSelection toggles the selecting flag, and paint draws nothing until that flag is
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListView extends MenuList {

    private boolean selecting;

    public ListView(BaseCanvas c) {
        super(c);
    }

    public final boolean moveSelection(int direction) {

        int action;
        if (items.size() == 0) {
            return false;
        } else if ((action = Math.abs(direction)) == 0 && !selecting) {
            selecting = true;
            return selecting;
        } else if (selecting) {
            if (selectedIndex < items.size() && items.size() > 0) {
                items.elementAt(selectedIndex);
            }
            // Fire jumps to the first item, and right and left step by one within the list bounds;
            // any other action, including 0 while open, closes the list and resets the selection
            // to the first item.
            if (action == UiUtil.keyFire && items.size() > 0) {
                selectedIndex = 0;
            } else if (action == UiUtil.keyRight && items.size() > 0) {
                selectedIndex = Math.min(selectedIndex + 1, items.size() - 1);
                ensureSelectedVisible();
            } else if (action == UiUtil.keyLeft && items.size() > 0) {
                if (selectedIndex - 1 >= 0) {
                    selectedIndex = Math.max(0, selectedIndex - 1);
                    ensureSelectedVisible();
                }
            } else {
                selectedIndex = 0;
                selecting = false;
            }
            return true;
        } else {
            return false;
        }
    }

    public final void paint(Graphics g, boolean drawBackground, boolean debug, boolean drawRightIndicator) {

        if (selecting) {
            int count = Math.min(items.size(), 5);
            ScrollPosition item0 = (ScrollPosition) items.elementAt(0);
            // Example: 8 items with a 14-pixel font give min(8, 5) * 16 = 80 pixels.
            int newHeight = count * (UiUtil.getFont().getHeight() + 2);
            if (height != newHeight) {
                // originY moves by the height change, so the box grows upward: going from height 0
                // to 80 lowers originY by 80 while the bottom edge stays fixed.
                originY = originY + (height - newHeight);
                height = newHeight;
                layoutMode = -1;
                layoutContent(height);
                int savedIndex = selectedIndex;
                // After relayout, scrolls to the last item and then back to the saved selection.
                selectedIndex = items.size() - 1;
                ensureSelectedVisible();
                selectedIndex = savedIndex;
                ensureSelectedVisible();
            }
            // The caller's clip is saved here and restored once the items have been drawn inside
            // the box.
            int prevClipX = g.getClipX();
            int prevClipY = g.getClipY();
            int prevClipW = g.getClipWidth();
            int prevClipH = g.getClipHeight();
            g.setColor(0xAAAAAA);
            g.fillRect(originX - 2, originY - 1, maxWidth + 3, height + 2);
            g.setClip(clipX, originY, width - 2, height);
            for (int i = 0; i < items.size(); i++) {
                ScrollPosition currentItem = (ScrollPosition) items.elementAt(i);
                currentItem.paint(g, i == selectedIndex, width);
                // Scrolls when an item falls outside the visible band; the top margin is the line
                // height when downward is set, and textY otherwise.
                if (downward) {
                    if (currentItem.getOffset() < UiUtil.getLineHeight()) {
                        scrollUp();
                    } else if (currentItem.getOffset() + UiUtil.getFont().getHeight() > contentHeight + UiUtil.getLineHeight()) {
                        scrollDown();
                    }
                } else if (currentItem.getOffset() < textY) {
                    scrollUp();
                } else if (currentItem.getOffset() + UiUtil.getFont().getHeight() > contentHeight + textY) {
                    scrollDown();
                }
                // The first item gets a black line with a white line just below it, above its
                // text.
                if (0 == i) {
                    int prevColor = g.getColor();
                    g.setColor(0);
                    g.drawLine(currentItem.getAnchor(), currentItem.getOffset() - 2,
                            currentItem.getAnchor() + maxWidth, currentItem.getOffset() - 3);
                    g.setColor(0xFFFFFF);
                    g.drawLine(currentItem.getAnchor(), currentItem.getOffset() - 1,
                            currentItem.getAnchor() + maxWidth, currentItem.getOffset() - 2);
                    g.setColor(prevColor);
                }
            }
            g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
            g.setColor(0);
            // A black outline, then white left and top edges, gives the box a raised border.
            g.drawRect(originX - 2, originY - 1, maxWidth + 3, height + 2);
            g.setColor(0xffffff);
            g.drawLine(originX - 2, originY - 1, originX - 2, originY - 1 + height + 2);
            g.drawLine(originX - 2, originY - 1, originX - 2 + (maxWidth + 3), originY - 1);
            // The scroll bar is skipped while layoutMode still holds -1, the value assigned before
            // layoutContent.
            if (layoutMode != -1) {
                scrollBar.paint(g, false);
            }
        }
    }
}
