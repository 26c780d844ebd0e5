package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract canvas component that manages command bars,
 * focus and the repaint timer for menu screens.
 */
public abstract class BaseCanvas extends Canvas
		implements CommandListener {
	// vectors of command bars, images and data
	
	private Vector commandBars = new Vector();
	
	private Vector overlays = new Vector();
	private int focusIndex = 0;
	
	private int scrollX = 0;
	private Image backBuffer = null;

	// state and timer
	private int pointerState = 0;
	protected MenuList menuHandler = new MenuList(this);
	private static MessageBox defaultTheme = null;
	private static MessageBox activeTheme = null;
	private static Display sharedDisplay = null;
	private boolean repaintPending = false;
	private Timer repaintTimer = null;

	public BaseCanvas(boolean handleCursor, Display d, boolean sounds) {
		//Load the key codes once
		if((UiUtil.keyRight == 0) && (UiUtil.keyUp == 0)){
			UiUtil.setKeyCodes(getKeyCode(Canvas.UP), getKeyCode(Canvas.DOWN), getKeyCode(Canvas.LEFT), getKeyCode(Canvas.RIGHT), getKeyCode(Canvas.FIRE));
		}
		try {			
			sharedDisplay = d;
			// Full screen mode leaves paint responsible for the whole display area.
			this.setFullScreenMode(true);
			// set the command listener to self
			this.setCommandListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Add an overlay
	 * 
	 * @param t
	 */
	public final void addOverlay(Tickable t) {
		overlays.addElement(t);
	}

	/**
	 * Method invoked when a command is triggered From the CommandListener
	 * interface
	 */
	public void commandAction(Command c, Displayable s) {
		
	}

	/**
	 * Sets up a new Timer and schedules the task to repaint the screen
	 * every 50 ms
	 */
	public final void startRepaintTimer(int time, int delay) {
		// Cancels any running timer so only one repaint task runs per canvas.
		if (repaintTimer != null) {
			repaintTimer.cancel();
		}
		repaintTimer = new Timer();
		// Fires every time ms after a start delay of delay ms.
		repaintTimer.schedule(new RepaintTask(this, this), delay, time);
	}

	/**
	 * Stop repaint of the screen by stopping the timer
	 */
	public final void stopRepaintTimer() {
		// Further calls do nothing once the timer is cleared.
		if (repaintTimer != null) {
			repaintTimer.cancel();
			repaintTimer = null;
		}
	}

	/***
	 * KeyPressed
	 */
	protected void keyPressed(int keyCode) {
		if (true == consumeRepaintFlag(keyCode, false)) {
			this.repaint();
			return;
		} else {
			if (repaintPending) {
				this.repaint();
				return;
			}
			// Change the focussed bar on the way in
			boolean bConsumed = false;
			// The menu list gets the key first. Command bars see it only if the menu did not
			// consume it.
			bConsumed = menuHandler.moveSelection(keyCode);
			if ((commandBars.size() > 0) && (false == bConsumed)) {
				Widget bar = (Widget) commandBars.elementAt(focusIndex);
				int realKey = 0;
				if (false == bar.dispatchKey(keyCode)) {
					realKey = Math.abs(keyCode);
					if (realKey == UiUtil.keyRight) // focus the next bar
					{
						bConsumed = true;
						bar.setFocused(false);
						// Clamped, so right on the last bar keeps the focus there.
						focusIndex = Math.min(focusIndex + 1,
								(commandBars.size() - 1));
						bar = (Widget) commandBars.elementAt(focusIndex);
						// With more than one bar, a bar whose toString is "KCCommandBar" is never
						// focused by moving right. The focus steps back one instead.
						if((commandBars.size() > 1)&&(bar.toString().equals("KCCommandBar"))) //Check if the next command bar is focussable
						{
							focusIndex=focusIndex - 1;
							bar = (Widget) commandBars.elementAt(focusIndex);
						}
						bar.setFocused(true);

					} else if (realKey == UiUtil.keyLeft) { // focus the previous bar
						bConsumed = true;
						bar.setFocused(false);
						// Clamped at the first bar.
						focusIndex = Math.max(focusIndex - 1, 0);
						bar = (Widget) commandBars.elementAt(focusIndex);
						bar.setFocused(true);
					}
					//Check if focus has moved to a non-commandbar and scroll into position
					if ((commandBars.size() > 1)&&(!bar.toString().equals("KCCommandBar"))) {
						//Check if focus is out of bounds and scroll into position
						int ypos = bar.computeScroll(menuHandler.getContentBottom(),menuHandler.getContentTop());							
						if(ypos!=0)
						{
								for (int i = 0; i < commandBars.size(); i++) 
								{
									Widget w = (Widget) commandBars.elementAt(i);
									w.setPosition(w.getX(), w.getY()+ypos);
								}																	
						}
					}
				} else {
					// If keypress was consumed and not menulist, scroll into position
					if (menuHandler.items.size() == 0) {
						//Check if focus is out of bounds and scroll into position
						int ypos = bar.computeScroll(menuHandler.getContentBottom(),menuHandler.getContentTop());								
						if(ypos!=0)
						{
								for (int i = 0; i < commandBars.size(); i++) 
								{
									Widget w = (Widget) commandBars.elementAt(i);
									w.setPosition(w.getX(), w.getY()+ypos);
								}																	
						}
					}
					// Consumed by dispatcher - so we don't want any other
					// processing
					bConsumed = true;
				}
			}

			// The non-short-circuit | makes handleKey run on every key, even one already consumed
			// above.
			if (true ==  (bConsumed | handleKey(keyCode))) 
			{
				this.repaint();
				this.serviceRepaints();
			}
		}
	}

	/**
	 * Add a command bar for processing. Command Bars continue to process key
	 * events after the main logic Also handle focus on command bars with
	 * left/right keypresses
	 * 
	 * @param w
	 */
	public final void addCommandBar(Widget w) {
		commandBars.addElement(w);
		// The first bar added gets the focus, which matches focusIndex starting at 0.
		if (commandBars.size() == 1) {	
			w.setFocused(true);			
		} else {			
			w.setFocused(false);		
		}
	}

	/**
	 * Re-registers this canvas as its command listener when shown
	 */
	public void showNotify() {
		// When the canvas is shown, the listener is reset to the canvas itself, replacing any
		// listener set earlier.
		this.setCommandListener(this);
	}

	/**
	 * Clears the pending repaint flag
	 * 
	 * @param keyCode
	 * @param repaint
	 * @return always false
	 */
	private synchronized boolean consumeRepaintFlag(int keyCode, boolean repaint) {
		if (repaintPending) {
			repaintPending = false;
		}
		return false;
	}

	/**
	 * Handle a key press
	 * 
	 * @param keyCode
	 * 
	 *            keyCode passed in by the system
	 */
	protected abstract boolean handleKey(int keyCode);

	/**
	 * drawContent to the screen
	 * 
	 * @param g
	 * 
	 *            Graphics object passed in to perform operations (fill rect,
	 *            draw line etc)
	 */
	protected abstract boolean drawContent(Graphics g);

	/**
	 * Called whenever the size changes
	 * 
	 * @param width
	 *            Width
	 * @param height
	 *            Height
	 */
	protected abstract void sizeChanged(int width, int height);

	/**
	 * Fills the background, then draws the content, the command bars
	 * and the menu
	 */
	protected void paint(Graphics g)
	{
		// Set the font for all widgets on screen...
		UiUtil.setFont(g.getFont());
		g.getClipHeight();
		g.getClipWidth();
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		drawContent(g); 
		// If there are command bars, paint them

		int clipX, clipY, clipWidth, clipHeight;
		// Saves the clip so it can be restored after the command bars are painted.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		
		
		if (menuHandler.items.isEmpty()) {
			
			 // With no menu items, the command bars are clipped to the menu area.
			 g.setClip(menuHandler.clipX, menuHandler.originY,menuHandler.width, menuHandler.height);
		}
		for (int i = 0; i < commandBars.size(); i++) {
			Widget w = (Widget) commandBars.elementAt(i);
			w.paint(g);
		}
		if (menuHandler.items.isEmpty()) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		boolean fullScreenRefresh = (repaintPending==false);
		// The menu is painted last so it sits above the content and the bars.
		menuHandler.paint(g, false, false, fullScreenRefresh);
	}

	/**
	 * Return overlays, used as a callback by Tickable.
	 * 
	 * @param canvas
	 * @return
	 */
	static Vector getOverlays(BaseCanvas canvas) {
		// Static so Tickable can reach a canvas's overlays without a public getter.
		return canvas.overlays;
	}
}
