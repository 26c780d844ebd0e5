package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Utility class with general purpose UI methods
* such as image loading, resource loading
*/

public final class UiUtil  {
	
	/**
	 * While null, getFont() falls back to the device default font, so setFont(null) restores the
	 * default.
	 */
	private static Font font =null;
	public static int bgColor = 0x8CBB9A;
	/**
	 * String storing the path of images	
	 */
	public static String imageBasePath = "";
	
	// Cursor and key data
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int cursorWidth = 0;	
	public static int keyLeft = 0;
	public static int keyUp = 0;
	public static int keyDown = 0;
	public static int keyRight = 0;	
	public static int keyFire = 0;
	public static int cursorHeight= 0;
	/**
	 * Holds the up arrow, down arrow and grey bar at indices 0, 1 and 2. The getters depend on
	 * this order.
	 */
	private static Vector arrowImages = new Vector();
	/**
	 * Set from the first character of the first string passed to drawWrappedChars and reused for
	 * every later call, so every character is counted at that width.
	 */
	private static int charWidthCache = 0;
	
	/**
	 * Private constructor - Use only static methods!!
	 */
	private UiUtil() {		
	}
	
	
	/** 
	* Stores the absolute values of the given key codes
	*/
	public static void setKeyCodes(int leftKey, int rightKey, int upKey, int downKey, int fireKey)
	{
		// Stored as absolute values because BaseCanvas compares Math.abs(keyCode) against these
		// fields.
		keyLeft = Math.abs(leftKey);
		keyUp = Math.abs(upKey);
		keyDown = Math.abs(downKey); 
		keyRight = Math.abs(rightKey);
		keyFire = Math.abs(fireKey);
	}
	
	/**
	 * Loads the three arrow images on the first call only. Returns false when they are already
	 * loaded or an exception escapes. loadKCImage returns null instead of throwing, so a missing
	 * file adds a null entry and still returns true.
	 */
	public static boolean loadArrowImages(){
		try {
			if(!arrowImages.isEmpty()){
				return false;				
			}			
			// Insertion order fixes the indices read by getUpArrowImage, getDownArrowImage and
			// getGreyBarImage.
			arrowImages.addElement(loadKCImage("imgUpArrow.png"));			
			arrowImages.addElement(loadKCImage("imgDownArrow.png"));
			arrowImages.addElement(loadKCImage("ArrowBarGrey.png"));			
			return true;
		} catch (Exception e) {
			System.out.println("Failed to load arrows: "+e.toString());
			return false;
		}
		
	}
	
	public static Image getUpArrowImage(){
		// Returns null until loadArrowImages has run.
		if(!arrowImages.isEmpty()){
			return (Image)(arrowImages.elementAt(0));
		}
		return null;
	}
	
	public static Image getDownArrowImage(){
		if(!arrowImages.isEmpty()){
			return (Image)(arrowImages.elementAt(1));
		}
		return null;
	}
	
	public static Image getGreyBarImage(){
		if(!arrowImages.isEmpty()){
			return (Image)(arrowImages.elementAt(2));
		}
		return null;
	}
	
	
	/**
	 * Calculate the number of characters that fit the screen width	
	 * @param g
	 * @param screenWidth
	 * @param stringToFit
	 * @return -1 if the whole string fits, 0 for a null string
	 */	
	public static int fitStringLength(Graphics g, int screenWidth, String stringToFit){
		int lastCharPos = screenWidth;
		int totalLength=0;
		int ellipsisLength;
		Font currentFont = g.getFont();
		if(stringToFit != null){
			totalLength=currentFont.stringWidth(stringToFit);
			// The test is strict, so a string exactly screenWidth wide goes on to be truncated.
			if(totalLength < lastCharPos){
				//All text fits easily
				return -1;
			}
		}else{
			return 0; //nothing to fit
		}
		try{
			String ellipsis = stringToFit+"..";
			ellipsisLength=ellipsis.length();
			//Assume string is larger than screen width, model using the ellipsis
			int extraOffsetSpace = currentFont.stringWidth(ellipsis) - totalLength;
			int stepping=ellipsisLength-2;
			// Measures prefixes from the full length downwards until the prefix plus ".." fits.
			// For a 10-character string, if the 9-character prefix fits, the loop exits with
			// stepping 8 and the method returns 9. It never returns less than 1 for a non-null
			// string.
			while(stepping>0 && (totalLength+extraOffsetSpace)>screenWidth){
				totalLength=currentFont.stringWidth(ellipsis.substring(0, stepping));
				stepping--;
			}
			lastCharPos=stepping+1;
		}catch(Exception e){
			System.out.println("OptimumStringCharacters ERROR ::::: "+e.toString());
			return totalLength;
		}
		return lastCharPos;
	}
	

	/**
	 * Draws each character of a string and wraps it according to the width passed in 
	 * @param str
	 * @param gr
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public static int drawWrappedChars(String str, Graphics gr, int x, int y, int width, int height) {
			int i = 0;
			try {
				// Keeps 4 pixels of the given width free.
				int maxWidth = width - 4;
				if (charWidthCache == 0) {
					charWidthCache = gr.getFont().charWidth(str.charAt(0));
				}				
				// A width under 4 plus one character gives 0 here. The division below then throws,
				// the exception is caught and y comes back unchanged. An empty string throws at
				// charAt in the same way while the cache is unset.
				int charsPerLine = maxWidth / charWidthCache;
				int allChars = str.length();
				// Rounds up. For 25 characters at 10 per line, 2 full lines plus 1 partial line
				// gives 3 lines.
				int numOfLines = allChars / charsPerLine;
				if (allChars % charsPerLine != 0)
					numOfLines = numOfLines + 1;
				int startPos = 0;
				for (i = 0; i < numOfLines; i++) {
					if (allChars - startPos >= charsPerLine) {	
						// Each line is centred on half the clip width. The x argument does not
						// position it.
						gr.drawString(str.substring(startPos, startPos + charsPerLine),
								gr.getClipWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
					} else {						
						gr.drawString(str.substring(startPos), gr.getClipWidth() / 2, y,Graphics.TOP | Graphics.HCENTER);
					}
					startPos = startPos + charsPerLine;
					y = y + gr.getFont().getHeight();
				}
			} catch (Exception e) {
				System.out.println("Error in pritable chars : "+ e.toString());
			}
			// Returns the y just below the last line drawn.
			return y;
	}
		
	/**
	 * Draws the string by wrapping it according to the the width
	 * @param str
	 * @param gr
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return new Y position after the string is drawn
	 */
	public static int drawWordWrapped(String str, Graphics gr, int x,	int y, int width, int height) {
			String substr;
			int next;			
			int pos = 0, start = 0;
			int newY = y;
			boolean keepGoing = true;
			Font currentFont;
			
			String text = "";
			int maxWidth = width - 4;
			
			while (true == keepGoing) {
				text = "";
				currentFont = gr.getFont();
				pos = start;
				boolean processing = true;
				next = 0;
				substr = "";
				// Greedily adds space-separated words while text plus the next word stays under
				// maxWidth. next = pos - 1 ends the line on the space before the word that did not
				// fit. A word too wide for any line stands alone on its line.
				while (true == processing) {
					next = str.indexOf(" ", pos);
					if (next < 0) {
						// end of text!!
						processing = false;
						substr = str.substring(pos, str.length());
						if (text.length() > 0 && currentFont.stringWidth(text)+ currentFont.stringWidth(substr) > maxWidth) {
							next = pos - 1;
						}
					} else {
						substr = str.substring(pos, next);
						if (currentFont.stringWidth(text) + currentFont.stringWidth(substr) < maxWidth) {
							text = text + substr + " ";
							pos = next + 1;
						} else {
							if (text.length() > 0) {
								next = pos - 1;
							}
							processing = false;
						}
					}
				}
				// Only reached when the final word fit or stands alone, so the rest of the string is
				// drawn and the outer loop stops.
				if (next < 0) {
					next = str.length();
					keepGoing = false;
				}

				gr.drawString(str.substring(start, next), gr.getClipWidth() / 2,newY, Graphics.TOP | Graphics.HCENTER);

				// Skips the space the line broke on.
				start = next + 1;
				newY = newY + gr.getFont().getHeight();
			}
			
			return newY;
	}
	
	public static int getLineHeight(){
		// Adds 2 pixels of spacing between lines.
		return (getFont().getHeight()+2);
	}
	
	public static Font getFont(){
		if (null == font){
			return Font.getDefaultFont();
		}else{
			return font;
		}		
	}
	
	public static void setFont(Font f){
		font = f;
	}
	
	/**
	 * Loads images prefixed by UiUtil.imageBasePath
	 * @param path - path to the image
	 * @return Image loaded if lucky
	 */
	public static Image loadImage(String path){
		Image img = null;
		String actualPath=imageBasePath+"/"+path;
		try{
			// Any failure to load, including a missing resource, yields null.
			img = Image.createImage(actualPath);
		}catch(Exception e){
			img = null;
		}
		return img;		
	}

	/**
	* Loads images prefixed by /KCsdk/Images/
	* @param path - path to the image
	* @return Image loaded if lucky, else null
	*/
	private static Image loadKCImage(String path){
		Image img = null;
		String actualPath="/KCsdk/Images/"+path;
		try{
			img = Image.createImage(actualPath);
		}catch(Exception e){
			img = null;
		}
		return img;				
	}
	
	/**
	 * Draw a string with outline
	 * @param g
	 * @param text
	 * @param x
	 * @param y
	 * @param outlineColor
	 * @param textColor
	 * @param alignment
	 */
	public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor, int alignment){
		int oldColor=g.getColor();
		g.setColor(outlineColor);
		// Draws the text at all eight 1-pixel offsets in the outline colour. The centred text goes
		// last so it covers the outline.
		g.drawString(text,x,y-1, alignment);		
		g.drawString(text,x+1,y-1, alignment);
		g.drawString(text,x+1,y, alignment);
		g.drawString(text,x+1,y+1, alignment);
		g.drawString(text,x,y+1, alignment);
		g.drawString(text,x-1, y+1, alignment);
		g.drawString(text,x-1,y, alignment);
		g.drawString(text,x-1,y-1, alignment);
		g.setColor(textColor);
		g.drawString(text,x,y, alignment);
		// Restores the caller's colour.
		g.setColor(oldColor);
		
	}
}
