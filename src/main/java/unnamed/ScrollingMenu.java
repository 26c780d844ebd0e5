/*
 * Draws a horizontal carousel of menu icons, with the selected entry's label, arrow images and
 * striped edges. Entries are icon sets in icons[], and order[] is a rotation of them. buildSlots
 * maps that rotation onto seven slots of small, medium and large images, which are rendered into
 * an off-screen background. A key press only moves selectedIndex and sets a scroll flag. Each
 * paint then shifts the background 4 px; once it has moved past 38 px, order is rotated, the slots
 * are rebuilt and the background is redrawn at rest. The mode picks which icons are used and how
 * many entries there are: five, four or three.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingMenu
extends Widget
implements TextMetrics, Tickable
{
    private MemoryProfile memoryProfile = MemoryProfile.getInstance();
    private Image background = null;
    /**
     * Up to five icon sets. Modes 1 and 2 use only the first four or three.
     */
    private MenuIconSet[] icons = new MenuIconSet[5];
    /**
     * Seven slots from left to right. Slot 3 holds the large centre icon, slots 2 and 4 medium
     * icons, and the outer slots small ones. A null slot is left blank.
     */
    private Image[] slotImages = new Image[7];
    /**
     * Horizontal draw position of the background. -38 is the rest position that both scroll
     * directions return to.
     */
    private int scrollX = -38;
    private int menuY = 82;
    /**
     * The value of scrollX when the current scroll began. paint ends the scroll once scrollX is
     * more than 38 px past it.
     */
    private int prevScrollX = -38;
    private int menuWidth;
    private int menuHeight;
    private Font font;
    private BaseCanvas canvas;
    private boolean scrollingNext = false;
    private boolean scrollingPrev = false;
    private String[] labels = null;
  
    public int selectedIndex = 0;
    private long lastKeyTime = 0;
   
    private int mode = 0; // 0 = main menu, 1 = options menu, 2 = help menu
    /**
     * Static, so every menu uses the width set by the most recently constructed one. It bounds the
     * stripes and centres the label.
     */
    private static int screenWidth ;
    /**
     * A rotation of 0..n-1 over the mode's n entries. rotateOrder moves it one step forward; the
     * backward-scroll branch of paint moves it one step back.
     */
    private int[] order = {0, 1, 2, 3, 4};
    
    /**
     * While true, onDown and onRight return true without changing anything.
     */
    public boolean busy = false;

    public ScrollingMenu (int menuX, int menuY, int menuWidth, int menuHeight, Font font, BaseCanvas canvas, int numListItems, String[] menuLabels) {
        super(canvas, 392, 0);
        this.menuWidth = 392;
        this.menuHeight = 117;
        this.font = font;
        this.canvas = canvas;
        labels = menuLabels;
        selectedIndex = 0;
        canvas.getHeight();
        screenWidth = canvas.getWidth();
        mode = 0; // main menu 
        loadIcons();
        buildSlots();

        background = Image.createImage(this.menuWidth, this.menuHeight);
        Graphics menuGraphics = background.getGraphics();
        menuGraphics.setColor(0);
        menuGraphics.fillRect(0, 0, this.menuWidth, this.menuHeight);

        // In this first layout each slot advances by its image's actual width plus 8, with 2 px
        // more after slot 2. An empty slot advances by its fixed slotWidth.
        int drawX = 4;
        for (int i = 0; i < slotImages.length; ++i) {
            if (slotImages[i] != null) {
                // Centred vertically, 4 px above the middle. A 60 px icon in the 117 px strip
                // lands at 58 - 30 - 4 = 24.
                menuGraphics.drawImage(slotImages[i], drawX, this.menuHeight / 2 - slotImages[i].getHeight() / 2 - 4, Graphics.LEFT | Graphics.TOP);
                drawX += slotImages[i].getWidth() + 8;
                if (i != 2) continue;
                drawX += 2;
                continue;
            }
            drawX += ScrollingMenu.slotWidth(i) + 8;
        }
        prevScrollX = scrollX;
    }

    public final void setMode(int mode, String[] labels) {
        // Runs with the previous mode. Coming from mode 0, it recreates the five MenuIconSet
        // objects, which modes 1 and 2 only refill.
        this.loadIcons();
        if (this.background == null) {
            this.background = Image.createImage(this.menuWidth, this.menuHeight);
        }
        this.mode = mode;
        this.labels = labels;
 
        // Resets order to the identity for the mode's entry count. Any other mode value keeps the
        // current order.
        switch (mode) {
            default: {
                break;
            }
            case 0: {
                order = new int[]{0, 1, 2, 3, 4};
                break;
            }
            case 1: {
                order = new int[]{0, 1, 2, 3};
                break;
            }
            case 2: {
                order = new int[]{0, 1, 2};
            }
        }
        
        this.loadIcons();
        
        // Rotating selectedIndex times realigns the strip with the kept selection; for example,
        // mode 1 with selectedIndex 2 gives order {2, 3, 0, 1}. In modes 1 and 2 rotateOrder wraps
        // at labels.length, so labels must have as many entries as order.
        if (this.selectedIndex != 0) {
            for (int i = 0; i < this.selectedIndex; ++i) {
                this.rotateOrder();
            }
        }
        
        this.buildSlots();

        Graphics menuGraphics = this.background.getGraphics();
        menuGraphics.setColor(0);
        menuGraphics.fillRect(0, 0, this.menuWidth, this.menuHeight);
       
        int drawX = 4;
        for (int i = 0; i < this.slotImages.length; ++i) {
            if (this.slotImages[i] != null) {
                menuGraphics.drawImage(this.slotImages[i], drawX, this.menuHeight / 2 - this.slotImages[i].getHeight() / 2 - 4, Graphics.LEFT | Graphics.TOP);
                // Each slot advances by its fixed width, so the slots start at x = 4, 42, 80, 130,
                // 198, 246 and 284 whatever the image sizes.
                drawX += ScrollingMenu.slotWidth(i) + 8;
                if (i != 2) continue;
                drawX += 2;
                continue;
            }
            drawX += ScrollingMenu.slotWidth(i) + 8;
        }
        this.scrollX = (this.prevScrollX = -38);
        this.menuY = 82;
    }

    /**
     * Slot widths in order are 30, 30, 40, 60, 40, 30, 30. Index 3, the centre, falls through to
     * 60.
     */
    private static int slotWidth(int index) {
        switch (index) {
            case 0:
            case 1:
            case 5:
            case 6: {
                return 30;
            }
            case 2:
            case 4: {
                return 40;
            }
        }
        return 60;
    }

    /**
     * Paints a 5 px band in two alternating colours, in 20 px steps across screenWidth at the
     * given y. It restores the caller's colour afterwards.
     */
    private static void drawStripes(Graphics graphics, int y) {
        int color = graphics.getColor();
        boolean alternate = false;
        for (int x = 0; x < screenWidth; x += 20) {
            int stripeColor = alternate ? 29184 : 26112;
            graphics.setColor(stripeColor);
            graphics.fillRect(x, y, x + 20, 5);
            alternate =  alternate == false;
        }
        graphics.setColor(color);
    }

    /**
     * Draws the background, arrows and stripes, plus the label when idle, then advances any scroll
     * by one 4 px step. Finishing a scroll rotates order and re-renders the background. Any
     * exception is printed, and the frame stops there.
     */
    @Override
    public final void paint(Graphics graphics) {
        try {
            if (this.background != null) graphics.drawImage(this.background, this.scrollX, this.menuY, Graphics.LEFT | Graphics.TOP);
            // The label's top sits inside the strip, one font height plus 5 px above its bottom
            // edge.
            int labelY = this.menuY + this.menuHeight - Font.getDefaultFont().getHeight() - 5;
            int arrowY = 0;
            // Both branches centre the arrow image on the label line. For example, a 20 px tall
            // image with a 14 px font is drawn 3 px above labelY.
            if (ImageCache.loadImage("/rightMenuImage.png").getHeight() > Font.getDefaultFont().getHeight()) {
                arrowY = labelY - (ImageCache.loadImage("/rightMenuImage.png").getHeight() - Font.getDefaultFont().getHeight() >> 1);
            } else {
                arrowY = labelY + (Font.getDefaultFont().getHeight() - ImageCache.loadImage("/rightMenuImage.png").getHeight() >> 1);
            }
            
            graphics.drawImage(ImageCache.loadImage("/leftMenuImage.png"), 1, arrowY, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(ImageCache.loadImage("/rightMenuImage.png"), this.canvas.getWidth() - ImageCache.loadImage("/rightMenuImage.png").getWidth() - 1, arrowY, Graphics.LEFT | Graphics.TOP);
            
            // The stripes mark the top and bottom edges of the strip.
            ScrollingMenu.drawStripes(graphics, this.menuY);
            ScrollingMenu.drawStripes(graphics, this.menuY + this.menuHeight);
            if (!this.scrollingNext && !this.scrollingPrev) {
                int index = this.selectedIndex;
                // In mode 1 the label shown is the one before selectedIndex, wrapping to the last.
                // With four labels, index 0 shows labels[3].
                if (this.mode == 1 && --index < 0) {
                    index = this.labels.length - 1;
                }
                graphics.drawString(this.labels[index], screenWidth >> 1, labelY, Graphics.HCENTER | Graphics.TOP);
            }
            
            if (!this.scrollingNext) {
                if (!this.scrollingPrev) return;
                // A backward scroll moves right. Starting from -38, it takes ten frames to reach
                // 2, the first value past 0; then scrollX snaps back to -38 and order rotates one
                // step back.
                this.scrollX += 4;
                if (this.scrollX <= this.prevScrollX + 38) return;
                this.scrollX = -38;
                this.scrollingPrev = false;
                // Modes 1 and 2 step each value back by one, wrapping below 0 to the last index.
                // Mode 0 shifts the five positions right by one. Either way, one rotateOrder is
                // undone.
                if (this.mode == 1 || this.mode == 2) {
                    for (int i = 0; i < this.labels.length; ++i) {
                        this.order[i] = this.order[i] - 1;
                        if (this.order[i] >= 0) continue;
                        this.order[i] = this.labels.length - 1;
                    }
                } else {
                    int last = this.order[4];
                    this.order[4] = this.order[3];
                    this.order[3] = this.order[2];
                    this.order[2] = this.order[1];
                    this.order[1] = this.order[0];
                    this.order[0] = last;
                }
                this.buildSlots();
                Graphics menuGraphics = this.background.getGraphics();
                menuGraphics.setColor(0);
                menuGraphics.fillRect(0, 0, this.menuWidth, this.menuHeight);
                int drawX = 4;
                for (int i = 0; i < this.slotImages.length; ++i) {
                    if (this.slotImages[i] != null) {
                        menuGraphics.drawImage(this.slotImages[i], drawX, this.menuHeight / 2 - this.slotImages[i].getHeight() / 2 - 4, Graphics.LEFT | Graphics.TOP);
                        drawX += ScrollingMenu.slotWidth(i) + 8;
                        if (i != 2) continue;
                        drawX += 2;
                        continue;
                    }
                    drawX += ScrollingMenu.slotWidth(i) + 8;
                }
                return;
            }
            // A forward scroll moves left. Starting from -38, it ends after ten frames at -78, the
            // first value below -76; then scrollX resets and order rotates forward.
            this.scrollX -= 4;
            if (this.scrollX >= this.prevScrollX - 38) return;
            this.scrollX = -38;
            this.scrollingNext = false;
            this.rotateOrder();
            this.buildSlots();
            Graphics menuGraphics = this.background.getGraphics();
            menuGraphics.setColor(0);
            menuGraphics.fillRect(0, 0, this.menuWidth, this.menuHeight); 
            int drawX = 4;
            for (int i = 0; i < this.slotImages.length; ++i) {
                if (this.slotImages[i] != null) {
                    menuGraphics.drawImage(this.slotImages[i], drawX, this.menuHeight / 2 - this.slotImages[i].getHeight() / 2 - 4, Graphics.LEFT | Graphics.TOP);
                    drawX += ScrollingMenu.slotWidth(i) + 8;
                    if (i != 2) continue;
                    drawX += 2;
                    continue;
                }
                drawX += ScrollingMenu.slotWidth(i) + 8;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills icons[] and resets order for the current mode. Mode 0 creates five new icon sets,
     * while modes 1 and 2 refill the first four or three existing ones, so those entries must be
     * non-null. Any exception while loading is caught and ignored, and an unknown mode changes
     * nothing.
     */
    private void loadIcons() {
        try {
            switch (this.mode) {
                case 0: {
                    this.icons[0] = new MenuIconSet(this);
                    this.icons[0].setIcons(ImageCache.loadImage("/icon_small_help.png"), ImageCache.loadImage("/icon_medium_help.png"), ImageCache.loadImage("/icon_large_help.png"));
                    this.icons[1] = new MenuIconSet(this);
                    this.icons[1].setIcons(ImageCache.loadImage("/icon_small_about.png"), ImageCache.loadImage("/icon_medium_about.png"), ImageCache.loadImage("/icon_large_about.png"));
                    this.icons[2] = new MenuIconSet(this);
                    this.icons[2].setIcons(ImageCache.loadImage("/icon_small_friendly.png"), ImageCache.loadImage("/icon_medium_friendly.png"), ImageCache.loadImage("/icon_large_friendly.png"));
                    this.icons[3] = new MenuIconSet(this);
                    this.icons[3].setIcons(ImageCache.loadImage("/icon_small_tournament.png"), ImageCache.loadImage("/icon_medium_tournament.png"), ImageCache.loadImage("/icon_large_tournament.png"));
                    this.icons[4] = new MenuIconSet(this);
                    this.icons[4].setIcons(ImageCache.loadImage("/icon_small_options.png"), ImageCache.loadImage("/icon_medium_options.png"), ImageCache.loadImage("/icon_large_options.png"));
                    this.order = new int[]{0, 1, 2, 3, 4};
                    break;
                }
                case 1: {
                    this.icons[0].setIcons(ImageCache.loadImage("/icon_small_duration.png"), ImageCache.loadImage("/icon_medium_duration.png"), ImageCache.loadImage("/icon_large_duration.png"));
                    this.icons[1].setIcons(ImageCache.loadImage("/icon_small_sound.png"), ImageCache.loadImage("/icon_medium_sound.png"), ImageCache.loadImage("/icon_large_sound.png"));
                    this.icons[2].setIcons(ImageCache.loadImage("/icon_small_language.png"), ImageCache.loadImage("/icon_medium_language.png"), ImageCache.loadImage("/icon_large_language.png"));
                    this.icons[3].setIcons(ImageCache.loadImage("/icon_small_difficulty.png"), ImageCache.loadImage("/icon_medium_difficulty.png"), ImageCache.loadImage("/icon_large_difficulty.png"));
                    this.order = new int[]{0, 1, 2, 3};
                    break;
                }
                case 2: {
                    this.icons[0].setIcons(ImageCache.loadImage("/icon_small_started.png"), ImageCache.loadImage("/icon_medium_started.png"), ImageCache.loadImage("/icon_large_started.png"));
                    this.icons[1].setIcons(ImageCache.loadImage("/icon_small_controls.png"), ImageCache.loadImage("/icon_medium_controls.png"), ImageCache.loadImage("/icon_large_controls.png"));
                    this.icons[2].setIcons(ImageCache.loadImage("/icon_small_help_tournament.png"), ImageCache.loadImage("/icon_medium_help_tournament.png"), ImageCache.loadImage("/icon_large_help_tournament.png"));
                    this.order = new int[]{0, 1, 2};
                    break;
                }
            }
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Maps order onto the seven slots, wrapping cyclically. Mode 0 centres order[2], with order[1]
     * and order[3] beside it. Modes 1 and 2 centre order[0]. Mode 2 fills only slots 2 to 4 and
     * leaves the outer four empty.
     */
    private void buildSlots() {
    	if (mode == 2) {
    		slotImages[0] = null;
    		slotImages[1] = null;
    		slotImages[2] = icons[order[2]].getMediumIcon();
    		slotImages[3] = icons[order[0]].getLargeIcon();
    		slotImages[4] = icons[order[1]].getMediumIcon();
    		slotImages[5] = null;
    		slotImages[6] = null;
    	} else if (mode == 1) {
    		slotImages[0] = icons[order[1]].getSmallIcon();
    		slotImages[1] = icons[order[2]].getSmallIcon();
    		slotImages[2] = icons[order[3]].getMediumIcon();
    		slotImages[3] = icons[order[0]].getLargeIcon();
    		slotImages[4] = icons[order[1]].getMediumIcon();
    		slotImages[5] = icons[order[2]].getSmallIcon();
    		slotImages[6] = icons[order[3]].getSmallIcon();
    	} else {
    		slotImages[0] = icons[order[4]].getSmallIcon();
    		slotImages[1] = icons[order[0]].getSmallIcon();
    		slotImages[2] = icons[order[1]].getMediumIcon();
    		slotImages[3] = icons[order[2]].getLargeIcon();
    		slotImages[4] = icons[order[3]].getMediumIcon();
    		slotImages[5] = icons[order[4]].getSmallIcon();
    		slotImages[6] = icons[order[0]].getSmallIcon();       	
    	}
    }

    /**
     * Drops every slot image, the background and all icon sets. paint then skips the background,
     * but buildSlots needs icons[] refilled first, and loadIcons creates new sets only in mode 0.
     */
    public final void release() {
        for (int i = 0; i < this.slotImages.length; ++i) {
            this.slotImages[i] = null;
        }
        this.background = null;
        for (int i = 0; i < this.icons.length; ++i) {
            this.icons[i] = null;
        }
    }

    /**
     * Steps the carousel one entry forward. Modes 1 and 2 add 1 to each value modulo
     * labels.length; for a rotation of 0..n-1 this equals shifting it left, so {0,1,2,3} becomes
     * {1,2,3,0}. Mode 0 shifts its five positions left directly.
     */
    private void rotateOrder() {
        if (mode == 1 || mode==2) {
            for (int i = 0; i < labels.length; ++i) {
                order[i] = order[i] + 1;
                if (order[i] > labels.length-1) order[i] = 0;
            }
            return;
        }
        int first = this.order[0];
        this.order[0] = this.order[1];
        this.order[1] = this.order[2];
        this.order[2] = this.order[3];
        this.order[3] = this.order[4];
        this.order[4] = first;
    }

    @Override
    public final void update() {
    }

    @Override
    protected final boolean onFire() {
        return false;
    }

    /**
     * Starts a forward scroll and advances selectedIndex, wrapping past the last label to 0. A
     * press less than 250 ms after the last accepted one is ignored, as is any press while busy;
     * both cases still return true.
     */
    @Override
    protected final boolean onDown() {
    	if (busy) return true; // don't let them scroll if a selection was made
    	
    	long timeCheck = System.currentTimeMillis();
    	if (lastKeyTime + 250 > timeCheck) return true;
    	
    	lastKeyTime = timeCheck;
    	
        // paint measures the 38 px scroll from this position.
        prevScrollX = scrollX;
        scrollingNext = true;
        ++selectedIndex;
        if (selectedIndex > labels.length-1) selectedIndex = 0;
        
        return true;
    }

    @Override
    protected final boolean onUp() {
        return true;
    }

    /**
     * Starts a backward scroll and moves selectedIndex back, wrapping below 0 to the last label.
     * It applies the same busy and 250 ms checks as onDown.
     */
    @Override
    protected final boolean onRight() {
    	// Don't let them scroll if a selection was made.
    	if (busy) return true;
    	
    	long timeCheck = System.currentTimeMillis();
    	if (lastKeyTime + 250 > timeCheck) return true;
    	
    	lastKeyTime = timeCheck;
    	
        prevScrollX = scrollX;
        scrollingPrev = true;
        --selectedIndex;
        if (selectedIndex < 0) selectedIndex = labels.length-1;
        
        return true;
    }

    @Override
    protected final boolean onLeft() {
        return false;
    }

    @Override
    protected final boolean onOther() {
        return true;
    }

    @Override
    public final String toString() {
        return "Scrolling Menu";
    }
}
