package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A question box: the title on a bar, the wrapped message below it and the two soft-key labels
 * in the bottom corners. It only draws; the owner handles the keys.
 */
public final class MessageBox
{
	private BaseCanvas owner;
	private String title;
	private String message;
	private String leftLabel = null;
	private String rightLabel = null;

	/**
	 * The two ints and the flag are not read.
	 */
	public MessageBox(BaseCanvas owner, String title, int unusedA, int unusedB, String message, boolean unusedC)
	{
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	/**
	 * leftSoft is drawn bottom left and rightSoft bottom right.
	 */
	public void setLabels(String leftSoft, String rightSoft)
	{
		leftLabel = leftSoft;
		rightLabel = rightSoft;
	}

	public void paint(Graphics g)
	{
		int width = owner.getWidth();
		int height = owner.getHeight();
		int lineHeight = g.getFont().getHeight();
		int boxY = height >> 2;
		int boxHeight = height >> 1;
		// drawWordWrapped centres on half the clip width, so the clip must span the screen.
		g.setClip(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.fillRect(6, boxY, width - 12, boxHeight);
		g.setColor(0x006600);
		g.fillRect(6, boxY, width - 12, lineHeight + 4);
		g.setColor(0);
		g.drawRect(6, boxY, width - 12, boxHeight);
		g.setColor(0xFFFFFF);
		g.drawString(fit(g, title, width - 16), width >> 1, boxY + 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		UiUtil.drawWordWrapped(message, g, 6, boxY + lineHeight + 10, width - 12, boxHeight);
		if (leftLabel != null)
		{
			UiUtil.drawOutlinedString(g, fit(g, leftLabel, width >> 1), 1, height - lineHeight - 1, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		}
		if (rightLabel != null)
		{
			String label = fit(g, rightLabel, width >> 1);
			UiUtil.drawOutlinedString(g, label, width - g.getFont().stringWidth(label) - 1, height - lineHeight - 1, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Cuts text that is too wide and ends it with "..".
	 */
	private static String fit(Graphics g, String text, int width)
	{
		int length = UiUtil.fitStringLength(g, width, text);
		return (length > 0) ? text.substring(0, length) + ".." : text;
	}
}
