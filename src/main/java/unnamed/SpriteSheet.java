/*
 * Draws one cell of a sprite grid, chosen by a rotation row and a scale column. The cell comes
 * either from a single sheet image or from frames decoded from packed resources. The first
 * constructor loads a sheet image and takes the given size as the cell size. The second reads a
 * 22-colour palette from the named resource, then decodes a 9 by 10 grid of palette-indexed frames
 * from the resource /p. For frames, draw picks an index, mirroring some rows and columns from
 * other stored frames, and anchors the frame at its bottom centre.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import Football.MatchEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private int columns;
    private int rows;
    private int[] palette;
    private Image[] frames;
    private byte[] frameSizes;
    private int maxFrameWidth;
    private int maxFrameHeight;
    private Image image;

    /**
     * If the image fails to load, image stays null and draw falls back to frames. This constructor
     * never creates frames, so nothing is drawn.
     */
    public SpriteSheet(String name, int width, int height) {
        try {
            this.image = Image.createImage(name);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.image = null;
        }
        this.maxFrameHeight = height;
        this.maxFrameWidth = width;
    }

    /**
     * The grid is fixed at 9 columns by 10 rows with 22 palette entries. A null name leaves frames
     * null, so draw does nothing.
     */
    public SpriteSheet(int cols, int rows, String name, int palette) {
        this.columns = 9;
        this.rows = 10;
        this.palette = new int[22];
        if (name == null) return;
        this.loadSheet(name);
    }

    /**
     * Decodes frames row by row. Each frame is a width byte, a height byte, then width*height
     * palette indices. frameSizes stores the width at 2n and the height at 2n+1, and the largest
     * width and height seen become the maximum cell size.
     */
    private void loadFrames() {
        int i;
        InputStream is = this.getClass().getResourceAsStream("/p");
        DataInputStream dis = new DataInputStream(is);
        this.frames = new Image[this.columns * this.rows];
        this.frameSizes = new byte[(this.columns * this.rows) << 1];
        int frameNum = 0;
        for (int rowNum = 0; rowNum < this.rows; ++rowNum) {
            for (int colNum = 0; colNum < this.columns; ++colNum) {
                try {
                    byte frameWidth = dis.readByte();
                    byte frameHeight = dis.readByte();
                    int len = frameWidth * frameHeight;
                    this.frameSizes[frameNum << 1] = frameWidth;
                    this.frameSizes[(frameNum << 1) + 1] = frameHeight;
                    if (this.maxFrameWidth < this.frameSizes[frameNum << 1]) {
                        this.maxFrameWidth = this.frameSizes[frameNum << 1];
                    }
                    if (this.maxFrameHeight < this.frameSizes[(frameNum << 1) + 1]) {
                        this.maxFrameHeight = this.frameSizes[(frameNum << 1) + 1];
                    }
                    int[] tmp = new int[len];
                    for (i = 0; i < len; ++i) {
                        byte val = dis.readByte();
                        tmp[i] = this.palette[val];
                    }
                    // The last palette entry is the transparency key, and the true argument below
                    // makes createRGBImage honour the alpha byte.
                    int transcolor = this.palette[21];
                    for (i = 0; i < tmp.length; ++i) {
                        if (tmp[i] == transcolor) { // transparent colour: clear the alpha byte
                            tmp[i] = tmp[i] & 16777215;
                            continue;
                        }
                        tmp[i] = tmp[i] | -16777216; // every other colour is fully opaque
                    }
                    this.frames[frameNum] = Image.createRGBImage(tmp, this.frameSizes[frameNum << 1], this.frameSizes[(frameNum << 1) + 1], true);
                    ++frameNum;
                    continue;
                }
                catch (IOException ex) {
                    // The failed cell is skipped without advancing frameNum, so every later frame
                    // lands one index lower.
                    ex.printStackTrace();
                }
            }
        }
        try {
            is.close();
            dis.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the palette as 22 big-endian shorts, then loads the frames. Each short packs four
     * 4-bit values, each widened into the high nibble of one byte of an ARGB int; the top nibble
     * gives alpha. For example, 0x1234 becomes 0x10203040. On a read failure the rest of the
     * palette stays 0, but the frames are still loaded.
     */
    private void loadSheet(String name) {
        InputStream is = this.getClass().getResourceAsStream(name);
        DataInputStream dis = new DataInputStream(is);
        try {
            short color;
            for (int i = 0; i < this.palette.length; ++i) {
                color = dis.readShort();
                this.palette[i] = (color & 15) << 4 | ((color >> 4) & 15) << 12 | ((color >> 8) & 15) << 20 | ((color >> 12) & 15) << 28;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        this.loadFrames();
        try {
            is.close();
            dis.close();
        }
        catch (Exception e) {
        }
    }
    
    /**
     * rotation selects the row and scaleLevel the column; a frame's index is scaleLevel + row * 9.
     */
    public final void draw(int rotation, int scaleLevel, int x, int y, Graphics g) {
    	int rotnum = rotation;
    	
    	if (image != null) {
            // Sheet mode clips to one cell at (x, y) and offsets the whole sheet so that cell
            // lands there. With 20x30 cells, column 2 row 1 draws the sheet at (x - 40, y - 30).
            g.setClip(x, y, this.maxFrameWidth, this.maxFrameHeight);
            g.drawImage(image, x - scaleLevel * this.maxFrameWidth, y - rotnum * this.maxFrameHeight, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, MatchEngine.screenWidth, MatchEngine.screenHeight);
            return;
        }
    	if (this.frames == null) return;		

        // For columns below 8, rows 5 to 7 reuse rows 3 to 1, drawn with transform 2, which
        // mirrors the frame left to right. For example, rotation 6 at scale 2 draws frame 2 + 2*9
        // = 20 mirrored.
        if (rotnum >= 5 && rotnum <= 7 && scaleLevel < 8) {
            rotnum = 8 - rotnum;
            // A frame only 1 px wide also gets its column and row written as text where it is
            // drawn.
            if (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] == 1) {
                g.drawString("" + scaleLevel + "," + rotnum, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, MatchEngine.screenWidth, MatchEngine.screenHeight + 30);
            // The frame is anchored bottom-centre: its left edge is half its width left of x, and
            // its bottom sits 8 px below y.
            g.drawRegion(this.frames[scaleLevel + rotnum * this.columns], 0, 0, this.frameSizes[(scaleLevel + rotnum * this.columns) << 1], this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1], 2, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);

            return;
        }
        // Rows 8 and 9 draw columns 4 and 5 as mirrored copies of columns 3 and 2.
        if ((rotnum == 8 || rotnum == 9) && (scaleLevel == 4 || scaleLevel == 5)) {
            scaleLevel = 7 - scaleLevel;
            if (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] == 1) {
                g.drawString("" + scaleLevel + "," + rotnum, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, MatchEngine.screenWidth, MatchEngine.screenHeight + 30);
            g.drawRegion(this.frames[scaleLevel + rotnum * this.columns], 0, 0, this.frameSizes[(scaleLevel + rotnum * this.columns) << 1], this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1], 2, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);

            return;
        }
        // Column 8 is always drawn from row 5 without mirroring. Rows 5 to 7 reach this point for
        // column 8 because the first branch requires scaleLevel below 8.
        if (scaleLevel == 8 && rotnum != 5) {
            rotnum = 5;
        }
        if (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] == 1) {
            g.drawString("" + scaleLevel + "," + rotnum, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, MatchEngine.screenWidth, MatchEngine.screenHeight + 30);
        g.drawRegion(this.frames[scaleLevel + rotnum * this.columns], 0, 0, this.frameSizes[(scaleLevel + rotnum * this.columns) << 1], this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1], 0, x - (this.frameSizes[(scaleLevel + rotnum * this.columns) << 1] >> 1), y - this.frameSizes[((scaleLevel + rotnum * this.columns) << 1) + 1] + 8, Graphics.TOP | Graphics.LEFT);
    }
}
