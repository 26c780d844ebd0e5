package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * This class provides a scroll bar at the top (and the bottom)
 * of a widget (canvas or similar) that can be used for scrolling.
 * </p>
 */
public final class ScrollBar
{

	/** X location of top left */
	private int posX = 0;
	/** Y location of top left */
	private int posY = 0;
	/** the bar width */
	private int width = 0;
	/** the bar height */
	private int height = 0;

	/* widget properties */
	private int topY = -1;
	private int bottomY = -1;

	private boolean upPressed = false;
	private boolean downPressed = false;

	private int mode = -1;
	private Image brush = null;
	private boolean visible = false;

	private int borderColor = 0xa6a2a2;
	
	/** the up arrow Image. */
	private Image upImage;

	/** the down arrow Image. */
	private Image downImage;

	/** the image width in pixels */
	private int upImageWidth;

	/** the image height in pixels */
	private int upImageHeight;

	private static final int MODE_CENTRED_AROUND_TOP = 10;
	private static final int MODE_AT_CORNERS = 11;

	/**
	 * Constructor.
	 * @param displayBar not used; the ScrollBar strip is always displayed.
	 * */
	public ScrollBar(boolean displayBar)
	{
		super();
		UiUtil.loadArrowImages();

		upImage = UiUtil.getUpArrowImage();
		downImage = UiUtil.getDownArrowImage();

		upImageWidth = upImage.getWidth();
		upImageHeight = upImage.getHeight();

		this.visible = true;
		// Always true here, so brush is always fetched; drawBar crops from it and needs it set.
		if(visible)
		{
			brush = UiUtil.getGreyBarImage();
		}
	}

	/**
	 * sets the bounds
	 * 
	 * @param x
	 *            the x position
	 * @param y
	 *            the y position
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	public final void setBounds(int x, int y, int width, int height)
	{
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * calculates the bounding coordinates of the arrows
	 */
	public final void setRange(final int tx, final int ty)
	{
		this.topY = this.posY;
		// Leaves a 2 px margin under the bottom bar. Example: posY 10, height 100, arrow height 12
		// gives bottomY 94, so the 14 px bar spans 94 to 108 inside a clip ending at 110.
		this.bottomY = this.posY + this.height - this.upImageHeight - 4;

		this.mode = MODE_CENTRED_AROUND_TOP;
		// The mode ends as MODE_AT_CORNERS, so paint draws a bar at both topY and bottomY
		// with centred arrows.
		mode = MODE_AT_CORNERS;
	}

	/**
	 * sets the up arrow pressed flag to true
	 */
	public final void scrollUp()
	{
		this.upPressed = true;
	}

	/**
	 * sets the down arrow pressed flag to true
	 */
	public final void scrollDown()
	{
		this.downPressed = true;
	}

	// Paints a rectangle with the bar image and a double border.
	private void drawBar(final Graphics pg, final int x, final int y, 
			final int w, final int h)
	{
		try
		{
			// remember the current gc paint color
			final int savedColor = pg.getColor();

			// paint the bar image region
			pg.drawRegion(brush, 0, 0, w, h, // image to crop from
					0, // transform
					x, y, Graphics.TOP | Graphics.LEFT);

			pg.setColor(this.borderColor);
			// drawRect covers w+1 by h+1 pixels; the second rect is inset one pixel on every side
			// to make the double border.
			pg.drawRect(x, y, w, h);
			pg.drawRect(x + 1, y + 1, w - 2, h - 2);

			// restore the color
			pg.setColor(savedColor);

		} catch (Exception e)
		{

			System.out.println("Error painting Arrow Bars: " + e.toString());
		}
	}

	/**
	 * paints the arrow bars and arrows
	 * 
	 * @param pg
	 *            the graphics
	 * @param doIt
	 *            true to do the paint, false to not
	 */
	public final void paint(final Graphics pg, final boolean doIt)
	{
		if(doIt == true)
		{
			// save the current clip area
			int clipX = pg.getClipX();
			int clipY = pg.getClipY();
			int clipWidth = pg.getClipWidth();
			int clipHeight = pg.getClipHeight();

			// set the new clip area
			pg.setClip(posX, posY, width, height);

			switch(mode)
			{
			case MODE_CENTRED_AROUND_TOP:

				/* paint the bars up/down arrow brush bar */
				if (visible)
				{
					drawBar(pg, posX, topY, width, upImageHeight + 2);
				}

				if(upPressed)
				{
					// Each flag is cleared once drawn, so an arrow shows for one paint after
					// scrollUp or scrollDown.
					upPressed = false;
					pg.drawImage(upImage, 
							(posX + ((width / 2) - upImageWidth 
									- 1)),
									(topY + 1),
									Graphics.TOP | Graphics.LEFT);
				}

				if(downPressed)
				{
					downPressed = false;
					pg.drawImage(downImage, 
							(posX + ((width / 2) + 1)),
							(topY + 1),
							Graphics.TOP | Graphics.LEFT);
				}

				break;
				
			case MODE_AT_CORNERS:

				if (visible)
				{
					/* paint the bars up/down arrow brush bar */
					drawBar(pg, posX, topY, width, upImageHeight + 2);
					drawBar(pg, posX, bottomY, width, upImageHeight + 2);
				}

				if(upPressed)
				{
					upPressed = false;
					pg.drawImage(upImage, 
							(posX + (width / 2)),
							(topY + 1),
							Graphics.TOP | Graphics.HCENTER);
				}

				if(downPressed)
				{
					downPressed = false;
					pg.drawImage(downImage, 
							(posX + (width / 2)), 
							(bottomY + 1),
							Graphics.TOP | Graphics.HCENTER);
				}

				break;
			}

			// restore the previous clip area
			pg.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Get the height (bounding) of this ScrollBar in pixels
	 * @return the total height of the ScrollBar.
	 */
	public final int getHeight()
	{
		// Matches the bar height that paint passes to drawBar.
		return upImageHeight + 2;
	}

}
