package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList {
	protected BaseCanvas screen = null;
	public Vector items = new Vector();
	/**
	 * These start at -1 and get real values only after initLayout sets the origin and
	 * layoutContent copies it into clipX and textY.
	 */
	public int clipX = -1, textY = -1, originX = -1, originY = -1; // clip x and text y
	protected int width = 0, contentHeight = 0, maxWidth = 0, height = 0;
	protected int selectedIndex = 0;
	/**
	 * Colors are packed as 0x00RRGGBB, and colorNone uses -1 to mean no color.
	 */
	protected static int colorWhite = 0x00FFFFFF, colorRed = 0x00FF0000, colorBlack = 0x00000000, colorGray = 0x00888888,
			colorNone = -1;
	private static int colorHighlight = 0x008E9EF4, colorText = 0x00FFFFFF;
	protected static int colorDisabled = 0x00999999;
	private int padding = 8;
	private static boolean drawScrollBar = true, wrapSelection = true;
	private static int counter = 0;
	private Image arrowUpImage,arrowDownImage;
	protected boolean downward = true;

	protected ScrollBar scrollBar;
	/**
	 * hasItemsAbove and hasItemsBelow are worked out during paint by comparing item offsets with
	 * the content area.
	 */
	private boolean dirty = false,hasItemsAbove=false,hasItemsBelow=false;
	private byte mode = 0;
	private ListView editor = null;
	
	protected int layoutMode = -1;
	
	protected boolean layoutPending = false;

	private char[] lineChars = null;
	private char[] wordChars = null;
	private char[] bufferChars = null;

	
    public MenuList(BaseCanvas screen) {
        this.screen = screen;
        
        this.scrollBar = new ScrollBar(true);
        // The arrow images must be loaded before the getters below are called, or there is nothing
        // for them to return.
        UiUtil.loadArrowImages();
        arrowUpImage=UiUtil.getUpArrowImage();
        arrowDownImage=UiUtil.getDownArrowImage();
    }

    // The parameters are ignored; the list always uses a fixed 176x182 area.
    public final void initLayout(int x, int y, int w, int ht) {
        // Setting downward to false makes paint use its simpler overflow test.
        downward = false;

        originX = 0;
        originY = 0;

        // With the default layout mode contentHeight becomes 182, so the content area spans
        // y 0 to 180.
        layoutContent(182);
        
        width = 176;
        maxWidth = 176;
        height = 182;
        // The scroll bar covers the whole 176x182 list area from the origin.
        scrollBar.setBounds(originX, originY, this.maxWidth, this.height);
        scrollBar.setRange(72,80);
    }
    
    
    /**
     * Modes 10 and 11 push the text down by the scroll bar height plus 2 and shrink the extent by
     * one or two bar heights; any other mode, including the initial -1, uses the full size from the
     * origin.
     */
    protected final void layoutContent(int maxHeight) {
        switch (layoutMode) {
			case 10:
				this.textY = originY + scrollBar.getHeight()+2;
				this.contentHeight =  maxHeight-scrollBar.getHeight();
				break;
			case 11:
				this.clipX = originX ;
				this.textY = originY + scrollBar.getHeight()+2;
				this.contentHeight = maxHeight - 2 * scrollBar.getHeight();
				break;
			default:
				this.clipX = originX;
				this.textY = originY;
				this.contentHeight = maxHeight;
				break;
		}
    }
    
   

    /**
     * This only moves the scroll bar and leaves the item offsets unchanged.
     */
    public final void scrollUp() {
    	scrollBar.scrollUp();
    	    	
    }

    public final void scrollDown() {
    	scrollBar.scrollDown();
    }

    public final void ensureSelectedVisible() {
        ScrollPosition selectedItem = (ScrollPosition) items.elementAt(selectedIndex);
        int offsetDelta = 0;

        // The selected item gets the bottom limit (contentBottom) and the top limit (textY), and
        // returns how far it must shift; with textY 0 and contentHeight 182 the limits are 180 and
        // 0.
        if ((offsetDelta = selectedItem.computeScroll(this.contentHeight + this.textY-2, this.textY)) != 0) {

            // Every item moves by the same delta, so the spacing between items stays the same
            // while the selected one comes into view.
            for (int i = 0; i < items.size(); ++i) {
                ScrollPosition item = (ScrollPosition) items.elementAt(i);
                item.setPosition(item.getAnchor(), item.getOffset() + offsetDelta);
            }
        }
    }

    /**
     * @return the y-coordinate of the bottom of the content area.
     */
    public final int getContentBottom() {
        // For example, textY 0 and contentHeight 182 give 180.
        return this.contentHeight + this.textY-2;
    }

    public final int getContentTop() {
        return this.textY;
    }

    public boolean moveSelection(int keyCode) {
        boolean selectionChanged = false;

        // A key code and its negation are handled the same way.
        keyCode = Math.abs(keyCode);

        if (selectedIndex < items.size() && items.size() > 0) {
            items.elementAt(selectedIndex);
        }



        // Key code 0 selects the first item and reports a change even when the list is empty.
        if (keyCode == 0) {
            selectedIndex = 0;
            selectionChanged = true;
        } else if ( keyCode == 0) {
            selectedIndex = 0;
            selectionChanged = true;
        } else if (keyCode == UiUtil.keyFire && items.size() > 0) {
            selectedIndex = 0;
            selectionChanged = true;
        }
        	 else if  (keyCode==UiUtil.keyRight && items.size() > 0){
            // The break limits this to one step: with 5 items, index 2 becomes 3, but from index 4
            // the loop never runs and the method returns false.
            for (int i = selectedIndex + 1; i < items.size(); ++i) {
                items.elementAt(i);
                selectedIndex = i;
                selectionChanged = true;
                break;
            }
        }
        else if  (keyCode==UiUtil.keyLeft && items.size() > 0){
            // The same single step backwards, so index 0 stays put and nothing is reported.
            for (int i = selectedIndex - 1; i >= 0; --i) {
                items.elementAt(i);
                selectedIndex = i;
                selectionChanged = true;
                break;
            }
        }

        return selectionChanged;
    }

    public void paint(Graphics g, boolean paintOK, boolean parentHasFocus, boolean useFocusIfOK) {
    	
        int clip_x = g.getClipX();
        int clip_y = g.getClipY();
        int clip_w = g.getClipWidth();
        int clip_h = g.getClipHeight();

        // The list is clipped to its own area so that items scrolled beyond it are cut off.
        g.setClip(clipX, originY, width, height);

        for (int i = 0; i < items.size(); ++i) {
            ScrollPosition item = (ScrollPosition) items.elementAt(i);

            // Each item draws itself at its own offset and learns whether it is the selected one.
            item.paint(g, ((i == selectedIndex)), this.width);

            if (this.downward) {
                // In downward mode, an item starting above textY counts as overflow above only if
                // its offset minus one font height is negative.
                if (item.getOffset() < this.textY) {
                        hasItemsBelow = false;
                    if ( (item.getOffset() - UiUtil.getFont().getHeight()) < 0)
                        hasItemsAbove = true;
                } else {
                    if (  (item.getOffset() + UiUtil.getFont().getHeight() )> (this.textY + this.contentHeight ))
                        hasItemsBelow = true;
                }
            } else {
                if (item.getOffset() < this.textY) {
                        hasItemsAbove = true;
                } else {
                    // With font height 12, textY 0 and contentHeight 182, an item at offset 175
                    // reaches 187, which is past 182, so hasItemsBelow is set.
                    if (  (item.getOffset() + UiUtil.getFont().getHeight() )> (this.contentHeight + this.textY))
                        hasItemsBelow = true;
                }
            }

        }

        // Restoring the caller's clip keeps its later drawing from being limited to the list area.
        g.setClip(clip_x, clip_y, clip_w, clip_h);

        // The scroll bar is drawn after the items, outside the list clip.
        if (layoutMode != -1)
		 scrollBar.paint(g, false);
        
        
    }

}
