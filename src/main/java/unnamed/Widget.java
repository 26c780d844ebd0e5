package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the widgets a BaseCanvas holds as command bars: position, focus and key dispatch.
 */
public abstract class Widget
{
	private int x = 0;
	private int y = 0;
	private int height;
	private boolean focused = false;

	public Widget(BaseCanvas canvas, int width, int height)
	{
		this.height = height;
	}

	public abstract void paint(Graphics g);

	protected abstract boolean onUp();

	protected abstract boolean onDown();

	protected abstract boolean onLeft();

	protected abstract boolean onRight();

	protected abstract boolean onFire();

	protected abstract boolean onOther();

	/**
	 * UiUtil holds the codes in the order BaseCanvas passes them: keyLeft is UP, keyRight DOWN,
	 * keyUp LEFT and keyDown RIGHT. So RIGHT goes to onDown, LEFT to onRight, UP to onLeft, DOWN to
	 * onFire and FIRE to onUp.
	 */
	public boolean dispatchKey(int keyCode)
	{
		int key = Math.abs(keyCode);
		if (key == UiUtil.keyDown)
		{
			return onDown();
		}
		if (key == UiUtil.keyUp)
		{
			return onRight();
		}
		if (key == UiUtil.keyLeft)
		{
			return onLeft();
		}
		if (key == UiUtil.keyRight)
		{
			return onFire();
		}
		if (key == UiUtil.keyFire)
		{
			return onUp();
		}
		return onOther();
	}

	public void setFocused(boolean focused)
	{
		this.focused = focused;
	}

	/**
	 * Same contract as ScrollPosition.computeScroll, with the widget height as the item height.
	 */
	public int computeScroll(int bottom, int top)
	{
		int scroll = 0;
		if (y < top)
		{
			scroll = top - y;
		}
		else
		{
			scroll = Math.min(bottom - (y + height), 0);
		}
		return scroll;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
