/*
 * Holds one menu entry's icon at small, medium and large sizes. ScrollingMenu refills it through
 * setIcons and picks one size per slot when laying out its strip.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuIconSet {
    private Image smallIcon = null;
    private Image mediumIcon = null;
    private Image largeIcon = null;

    public MenuIconSet(ScrollingMenu menu) {
    }

    public final void setIcons(Image small, Image medium, Image large) {
        this.smallIcon = small;
        this.mediumIcon = medium;
        this.largeIcon = large;
    }

    public final Image getSmallIcon() {
        return this.smallIcon;
    }

    public final Image getMediumIcon() {
        return this.mediumIcon;
    }

    public final Image getLargeIcon() {
        return this.largeIcon;
    }
}
