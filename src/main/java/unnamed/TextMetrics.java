package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text sizes taken from the default font when the interface is first used.
 */
public interface TextMetrics
{
	int lineHeight = Font.getDefaultFont().getHeight();
	int sevenLines = 7 * lineHeight;
	int negTwoLines = -2 * lineHeight;
}
