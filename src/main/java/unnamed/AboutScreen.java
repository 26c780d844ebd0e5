/*
 * Shows text lines centred on the canvas that slide up into place. The offset starts at half the
 * free vertical space. Each paint draws every line with an outline, then lowers the offset by 4
 * until it reaches zero or just below. Every key handler returns false and changes nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Widget {
    private String[] lines;
    private int scrollOffset = 0;
    private int width;
    private int height;
    private int lineOffset = 0;
    private int textColor;

    public AboutScreen(String[] linesOfText, BaseCanvas parentCanvas, int scrollChunkSize) {
        super(parentCanvas, parentCanvas.getWidth(), 0);
        this.textColor = 16777215;
        this.width = parentCanvas.getWidth();
        this.height = parentCanvas.getHeight();
        this.lines = linesOfText;
        // Shift binds looser than minus, so this is half the space left around the text. For
        // example, height 320 and ten lines of a 16 px font give (320 - 160) >> 1 = 80.
        this.scrollOffset = parentCanvas.getHeight() - this.lines.length * Font.getDefaultFont().getHeight() >> 1;
    }

    @Override
    public final void paint(Graphics graphics) {
        // With those numbers the rest position is (320 - 176) >> 1 = 72. The first frame draws the
        // top line at 152, and it settles at 72 after twenty paints. An offset of 6 would step to
        // 2, then to -2, and stop there.
        int centeredY = this.height - (this.lines.length + 1) * Font.getDefaultFont().getHeight() >> 1;
        for (int i = 0; i < this.lines.length; ++i) {
            int centeredX = this.width - Font.getDefaultFont().stringWidth(this.lines[i]) >> 1;
            UiUtil.drawOutlinedString(graphics, this.lines[i], centeredX, centeredY + this.scrollOffset + i * Font.getDefaultFont().getHeight(), 0, this.textColor, Graphics.LEFT | Graphics.TOP);
        }
        if (this.scrollOffset > 0) {
            this.scrollOffset -= 4;
        }
    }

    @Override
    protected final boolean onFire() {
        return false;
    }

    @Override
    protected final boolean onLeft() {
        return false;
    }

    @Override
    protected final boolean onRight() {
        return false;
    }

    @Override
    protected final boolean onDown() {
        return false;
    }

    @Override
    protected final boolean onUp() {
        return false;
    }

    @Override
    public final String toString() {
        return "AboutScreen";
    }

    @Override
    protected final boolean onOther() {
        return false;
    }
}
