/*
 * Draws one frame of a football match from a GameSession onto a MIDP Graphics: the camera follows
 * the next or selected player or the ball, then the pitch, its projected markings, players, ball
 * and selection markers are painted in layers, followed by a commentary panel and a score and
 * clock bar. Static pitch tables are projected to screen space once and then shifted by the camera
 * each frame. Per-instance state carries across paints: player animation counters, the commentary
 * text and its timer, the scroll position and the mouth-sprite frame counter. setFormIndex must
 * come before load, and load before paint, since only load allocates playerAnim. startAnimation
 * advances the counter that makes the markers bob.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pitch layout tables are static, so the projection done on the first paint of any instance is
 * reused by every later instance.
 */
public final class GameView implements TextMetrics {
    private MemoryProfile config = MemoryProfile.getInstance();
    /**
     * Built only when MemoryProfile.reducedEffects is set; it is then drawn as the background of
     * the commentary text strip.
     */
    private Image pitchBuffer;
    /**
     * Counts commentary paints between mouth frames: it climbs from 0 to 6, and the paint after
     * that shows the next frame and resets it, so the mouth changes once every seven paints.
     */
    private int spriteFrame = 0;
    /**
     * A value of -1 means no timer is running. It is set on the first paint of actions 6, 7, 9 and
     * 16 and is cleared only when the pending action is 0, so consecutive timed actions share one
     * start time.
     */
    private long commentaryStart = -1L;
    /**
     * Kept across paints. Actions 5, 8 and 13 leave the previous text in place. While it is null,
     * neither the commentary panel nor the score bar is drawn.
     */
    private String commentary = null;
    private int commentaryLimit = 150;
    /**
     * Form numbers for team 0 and team 1, used both for the form sprite paths and for the flag
     * images /f(n+1).png.
     */
    private int[] formIndices = new int[2];
    /**
     * Accumulated animation time per team (2) and player (11). It is allocated only in load, not
     * lazily like the sprite sheets.
     */
    private int[][] playerAnim;
    public SpriteSheet[] formSprites = new SpriteSheet[2];
    /**
     * The mouth image is cut into six equal-width frames that each span the full image height.
     */
    private Sprite sprite = new Sprite(ImageCache.loadImage("/mouth.png"), ImageCache.loadImage("/mouth.png").getWidth() / 6, ImageCache.loadImage("/mouth.png").getHeight());
    public SpriteSheet ballSprite;
    private int tickCount;
    /**
     * Read as frameCounter & 7, which gives the eight-step marker bob and the eight frames of the
     * se ring.
     */
    private int frameCounter;
    private Camera camera = new Camera();
    public SpriteSheet marks1;
    public SpriteSheet marks2;
    public SpriteSheet seSprite;
    // Sprite sheet cells {column, row} for each player animation state
    private static int[][][] cellTable = new int[34][][];
    /**
     * Twenty-two pitch reference points in world units. The first paint replaces these arrays with
     * screen coordinates projected at ground level.
     */
    private static int[] baseX = new int[22];
    private static int[] baseY = new int[22];
    /**
     * Eight points given in pairs with the same x and y; fieldFlags is passed to projectAll in the
     * heights position, with values of 0 or 1228. Paint reads only entries 0 and 4.
     */
    private static int[] fieldX = new int[8];
    private static int[] fieldY = new int[8];
    private static int[] fieldFlags = new int[8];
    /**
     * Static, so the one-time projection uses the width and height passed to the first paint only.
     */
    private static boolean layoutDone;
    private GameSession match;
    private int pitchWidth;
    private int commentaryHeight;
    private int screenWidth;
    private int screenHeight;
    private int scrollX = 0;
    private boolean commentaryFits;
    private boolean scrollBack = false;

    static {
        // Headings 0 to 7 each use one sheet column, taken in the order 0, 7, 6, …, 1, with rows 0
        // to 6: row 0 is the standing frame and rows 1 to 6 are the moving cycle.
        cellTable[0] = new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}};
        cellTable[1] = new int[][]{{7, 0}, {7, 1}, {7, 2}, {7, 3}, {7, 4}, {7, 5}, {7, 6}};
        cellTable[2] = new int[][]{{6, 0}, {6, 1}, {6, 2}, {6, 3}, {6, 4}, {6, 5}, {6, 6}};
        cellTable[3] = new int[][]{{5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {5, 5}, {5, 6}};
        cellTable[4] = new int[][]{{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {4, 5}, {4, 6}};
        cellTable[5] = new int[][]{{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 6}};
        cellTable[6] = new int[][]{{2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}};
        cellTable[7] = new int[][]{{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}};
        // Headings 8 and 9 begin from the standing cell of heading 0 or 4, then show two cells
        // twice each.
        cellTable[8] = new int[][]{{0, 0}, {8, 0}, {8, 0}, {8, 1}, {8, 1}};
        cellTable[9] = new int[][]{{4, 0}, {9, 0}, {9, 0}, {9, 1}, {9, 1}};
        // Headings 10 to 33 are single poses listed twice, so the moving formula, which skips cell
        // 0, still has one cell to pick.
        cellTable[10] = new int[][]{{8, 5}, {8, 5}};
        cellTable[11] = new int[][]{{8, 2}, {8, 2}};
        cellTable[12] = new int[][]{{9, 2}, {9, 2}};
        cellTable[13] = new int[][]{{9, 5}, {9, 5}};
        cellTable[16] = new int[][]{{8, 4}, {8, 4}};
        cellTable[17] = new int[][]{{8, 3}, {8, 3}};
        cellTable[15] = new int[][]{{9, 3}, {9, 3}};
        cellTable[14] = new int[][]{{9, 4}, {9, 4}};
        cellTable[30] = new int[][]{{4, 7}, {4, 7}};
        cellTable[31] = new int[][]{{3, 7}, {3, 7}};
        cellTable[32] = new int[][]{{2, 7}, {2, 7}};
        cellTable[33] = new int[][]{{1, 7}, {1, 7}};
        cellTable[26] = new int[][]{{0, 7}, {0, 7}};
        cellTable[27] = new int[][]{{7, 7}, {7, 7}};
        cellTable[28] = new int[][]{{6, 7}, {6, 7}};
        cellTable[29] = new int[][]{{5, 7}, {5, 7}};
        // Cells in row 8 are drawn shifted by drawPlayerSprites.
        cellTable[22] = new int[][]{{4, 8}, {4, 8}};
        cellTable[23] = new int[][]{{3, 8}, {3, 8}};
        cellTable[24] = new int[][]{{2, 8}, {2, 8}};
        cellTable[25] = new int[][]{{1, 8}, {1, 8}};
        cellTable[18] = new int[][]{{0, 8}, {0, 8}};
        cellTable[19] = new int[][]{{7, 8}, {7, 8}};
        cellTable[20] = new int[][]{{6, 8}, {6, 8}};
        cellTable[21] = new int[][]{{5, 8}, {5, 8}};
        // pivotX = 39424 and pivotY = 61440, which makes leftX = 38400 and topY = 58880.
        int pivotX = 308 << 7;
        int pivotY = 480 << 7;
        int leftX = pivotX - 1024;
        int topY = pivotY - 2560;
        // Indices 0 to 3 are the corners of the outer rectangle, from (1024, 2560) to (38400,
        // 58880).
        baseX[0] = 1024;
        baseY[0] = 2560;
        baseX[1] = leftX;
        baseY[1] = 2560;
        baseX[2] = 1024;
        baseY[2] = topY;
        baseX[3] = leftX;
        baseY[3] = topY;
        // Indices 4 to 7 form a box spanning x 9391 to 30034 and y 2560 to 11008. Indices 8 to 11
        // mirror it at the far end, spanning y 50432 (58880 − 8448) to 58880.
        baseX[4] = 9391;
        baseY[4] = 2560;
        baseX[5] = 30034;
        baseY[5] = 2560;
        baseX[6] = 9391;
        baseY[6] = 11008;
        baseX[7] = 30034;
        baseY[7] = 11008;
        baseX[10] = 9391;
        baseY[10] = topY;
        baseX[11] = 30034;
        baseY[11] = topY;
        baseX[8] = 9391;
        baseY[8] = topY - 8448;
        baseX[9] = 30034;
        baseY[9] = topY - 8448;
        // Indices 12 to 19 form narrower boxes spanning x 15028 to 24407, each 2816 deep: y 2560
        // to 5376 at one end and 56064 to 58880 at the other.
        baseX[12] = 15028;
        baseY[12] = 2560;
        baseX[13] = 24407;
        baseY[13] = 2560;
        baseX[14] = 15028;
        baseY[14] = 5376;
        baseX[15] = 24407;
        baseY[15] = 5376;
        baseX[18] = 15028;
        baseY[18] = topY;
        baseX[19] = 24407;
        baseY[19] = topY;
        baseX[16] = 15028;
        baseY[16] = topY - 2816;
        baseX[17] = 24407;
        baseY[17] = topY - 2816;
        // Indices 20 and 21 lie on the centre x, 19712, which is (1024 + 38400) / 2, at y 8192 and
        // y 53248.
        baseX[20] = 19712;
        baseY[20] = 8192;
        baseX[21] = 19712;
        baseY[21] = topY - 5632;
        // These points sit at x 17843 or 21580 on each end line; each pair differs only in its
        // height value, 0 or 1228.
        fieldX[0] = 17843;
        fieldY[0] = 2560;
        fieldFlags[0] = 0;
        fieldX[1] = 17843;
        fieldY[1] = 2560;
        fieldFlags[1] = 1228;
        fieldX[2] = 21580;
        fieldY[2] = 2560;
        fieldFlags[2] = 1228;
        fieldX[3] = 21580;
        fieldY[3] = 2560;
        fieldFlags[3] = 0;
        fieldX[4] = 17843;
        fieldY[4] = topY;
        fieldFlags[4] = 0;
        fieldX[5] = 17843;
        fieldY[5] = topY;
        fieldFlags[5] = 1228;
        fieldX[6] = 21580;
        fieldY[6] = topY;
        fieldFlags[6] = 1228;
        fieldX[7] = 21580;
        fieldY[7] = topY;
        fieldFlags[7] = 0;
        layoutDone = false;
    }

    public GameView(GameSession match) {
        this.match = match;
        this.screenWidth = GameScreen.instance.getWidth();
        this.screenHeight = GameScreen.instance.getHeight();
        this.pitchWidth = this.screenWidth;
        // Strip height is 104 minus one and a half font heights; for example, a font height of 16
        // gives 104 − 8 − 16 = 80.
        this.commentaryHeight = 104 - (Font.getDefaultFont().getHeight() >> 1) - Font.getDefaultFont().getHeight();
        if (MemoryProfile.reducedEffects) {
            this.pitchBuffer = Image.createImage(this.pitchWidth, this.commentaryHeight);
            Graphics graphics;
            (graphics = this.pitchBuffer.getGraphics()).setColor(16777215);
            graphics.fillRect(0, 0, this.pitchWidth, this.commentaryHeight);
            int[] pixels = new int[this.pitchWidth * this.commentaryHeight];
            this.pitchBuffer.getRGB(pixels, 0, this.pitchWidth, 0, 0, this.pitchWidth, this.commentaryHeight);

            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] &= -1426063361;
            }

            this.pitchBuffer = Image.createRGBImage(pixels, this.pitchWidth, this.commentaryHeight, true);
        }
    }

    /**
     * The team 0 sheet comes from "/form/" plus its index. If both forms have the same GameData
     * id, team 1 uses "r" plus the level of its form; otherwise it uses its own index. For
     * example, indices {3, 7} with equal ids load "/form/r" + getLevel(7).
     */
    private void loadForms() {
        this.formSprites[0] = new SpriteSheet(9, 10, "/form/" + this.formIndices[0], 22);
        GameData data;
        String suffix = (data = GameData.getInstance()).getId(this.formIndices[0]) == data.getId(this.formIndices[1]) ? "r" + data.getLevel(this.formIndices[1]) : "" + this.formIndices[1];
        this.formSprites[1] = new SpriteSheet(9, 10, "/form/" + suffix, 22);
    }

    /**
     * Any exception is swallowed, so an early failure leaves later fields null. Paint re-creates
     * the sheets lazily, but not playerAnim.
     */
    public final void load() {
        try {
            this.loadForms();
            if (MemoryProfile.fullSupport) {
                this.ballSprite = new SpriteSheet("/ball.png", 5, 5);
            }

            this.marks1 = new SpriteSheet("/marks1.png", 8, 8);
            this.marks2 = new SpriteSheet("/marks2.png", 8, 8);
            this.seSprite = new SpriteSheet("/se.png", 32, 23);
            this.playerAnim = new int[2][11];
        } catch (Exception e) {
        }

    }

    /**
     * index selects the team, 0 or 1. Call this before load, because loadForms reads both entries.
     */
    protected final void setFormIndex(int index, int formIndex) {
        this.formIndices[index] = formIndex;
    }

    public final void startAnimation() {
        ++this.tickCount;
        ++this.frameCounter;
    }

    /**
     * Drawing order sets the layering: pitch, markings, ground markers, a grounded ball, team 1,
     * team 0, the far goal image, an airborne ball, arrows, then the commentary and score
     * overlays.
     */
    public final void paint(Graphics g, int width, int height) {
        Position ballPos = new Position();
        // Only ballPos.z is used from this read; it decides whether the ball is drawn under or
        // over the players.
        this.match.readBall(ballPos);
        Position target = new Position();
        // For actions 1, 2, 3, 6, 10 and 14 the camera follows the next player, or else the
        // selected one; for all other actions it follows the ball. If nothing can be read, the
        // camera keeps its last position.
        switch (this.match.getPendingAction()) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 10:
            case 14: {
                ItemFrame player = new ItemFrame();
                if (this.match.readNext(player)) {
                    this.camera.updatePosition(new Point3(player.x, player.y));
                } else if (this.match.readSelected(player)) {
                    this.camera.updatePosition(new Point3(player.x, player.y));
                }
                break;
            }
            default:
                if (this.match.readBall(target)) {
                    this.camera.updatePosition(new Point3(target.x, target.y));
                }
        }

        g.setColor(30464);
        IntPair origin = new IntPair(0, 0);
        this.camera.projectToScreen(new Point3(0, 0), origin, width, height);
        // The tile start comes from the projected world origin; for example, an origin x of 250
        // gives 250 % 111 − 111 = −83. A negative origin can give values down to −221, because
        // Java's % keeps the sign.
        int tileX = origin.first % 111 - 111;
        int tileY = origin.second % 74 - 74;
        if (MemoryProfile.largeImages) {
            for (int row = 0; row < 7; ++row) {
                for (int col = 0; col < 6; ++col) {
                    int x = ImageCache.loadImage("/field.png").getWidth() * col + tileX - 9;
                    int y = ImageCache.loadImage("/field.png").getHeight() * row + tileY + 2;
                    if (x < width && y < height && x + ImageCache.loadImage("/field.png").getWidth() > 0) {
                        ImageCache.loadImage("/field.png").getHeight();
                    }

                    g.drawImage(ImageCache.loadImage("/field.png"), x, y, 20);
                }
            }
        } else {
            g.setColor(43520);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }

        // Pitch line coordinates are projected once, on the first paint
        if (!layoutDone) {
            // Projection uses a fresh Camera, not this.camera, and passes heights of zero. The
            // resulting screen points replace the static world tables for every later paint.
            int[] projectedX = new int[baseX.length];
            int[] projectedY = new int[baseX.length];
            layoutDone = true;
            int[] heights = new int[baseX.length];
            Camera projector;
            (projector = new Camera()).projectAll(baseX, baseY, heights, projectedX, projectedY, width, height);
            baseX = projectedX;
            baseY = projectedY;
            int[] fieldProjectedX = new int[fieldX.length];
            int[] fieldProjectedY = new int[fieldX.length];
            projector.projectAll(fieldX, fieldY, fieldFlags, fieldProjectedX, fieldProjectedY, width, height);
            fieldX = fieldProjectedX;
            fieldY = fieldProjectedY;
        }

        // Each paint shifts the pre-projected points by where this.camera places the world origin,
        // less half the screen. With a width of 240 and an origin x of 150, every point moves 30
        // px to the right.
        int[] lineX = new int[baseX.length];
        int[] lineY = new int[baseX.length];
        IntPair offset = new IntPair(0, 0);
        this.camera.projectToScreen(new Point3(0, 0), offset, width, height);

        for (int i = 0; i < baseX.length; ++i) {
            lineX[i] = baseX[i] + offset.first - (width >> 1);
            lineY[i] = baseY[i] + offset.second - (height >> 1);
        }

        // The centre spot is the midpoint of corners 0 and 3, with an 80×52 ellipse drawn around
        // it and a 4×2 dot at it.
        int centerX = lineX[0] + lineX[3] >> 1;
        int centerY = lineY[0] + lineY[3] >> 1;
        drawRing(g, centerX - 40, centerY - 27, 80, 52, 0, 360);
        drawRing(g, centerX - 2, centerY - 1, 4, 2, 0, 360);
        // At each of points 20 and 21 a dot is drawn, plus a 120×90 arc; the two arcs cover
        // 198–310° and 18–130°, so they face opposite ways.
        drawRing(g, lineX[20] - 2, lineY[20] - 1, 4, 2, 0, 360);
        drawRing(g, lineX[20] - 60, lineY[20] - 45, 120, 90, 198, 112);
        drawRing(g, lineX[21] - 2, lineY[21] - 1, 4, 2, 0, 360);
        drawRing(g, lineX[21] - 60, lineY[21] - 45, 120, 90, 18, 112);
        // The outline runs 0-1-3-2-0, and the line after it joins the midpoints of sides 0-2 and
        // 1-3.
        drawMarker(g, lineX[0], lineY[0], lineX[1], lineY[1]);
        drawMarker(g, lineX[1], lineY[1], lineX[3], lineY[3]);
        drawMarker(g, lineX[3], lineY[3], lineX[2], lineY[2]);
        drawMarker(g, lineX[2], lineY[2], lineX[0], lineY[0]);
        drawMarker(g, lineX[2] + lineX[0] >> 1, lineY[2] + lineY[0] >> 1, lineX[3] + lineX[1] >> 1, lineY[3] + lineY[1] >> 1);
        // Each end box is drawn on three sides only; the fourth side lies on the outline. For
        // example, points 4 and 5 share y 2560 with corners 0 and 1.
        drawMarker(g, lineX[5], lineY[5], lineX[7], lineY[7]);
        drawMarker(g, lineX[7], lineY[7], lineX[6], lineY[6]);
        drawMarker(g, lineX[6], lineY[6], lineX[4], lineY[4]);
        drawMarker(g, lineX[8], lineY[8], lineX[9], lineY[9]);
        drawMarker(g, lineX[9], lineY[9], lineX[11], lineY[11]);
        drawMarker(g, lineX[10], lineY[10], lineX[8], lineY[8]);
        drawMarker(g, lineX[13], lineY[13], lineX[15], lineY[15]);
        drawMarker(g, lineX[15], lineY[15], lineX[14], lineY[14]);
        drawMarker(g, lineX[14], lineY[14], lineX[12], lineY[12]);
        drawMarker(g, lineX[16], lineY[16], lineX[17], lineY[17]);
        drawMarker(g, lineX[17], lineY[17], lineX[19], lineY[19]);
        drawMarker(g, lineX[18], lineY[18], lineX[16], lineY[16]);
        // Anchor 36 is BOTTOM|LEFT. This goal image is drawn before the players and the one at
        // fieldX[4] after them, so players appear in front of the first and behind the second.
        g.drawImage(ImageCache.loadImage("/tg.png"), fieldX[0] - 25 + offset.first - (width >> 1), fieldY[0] + 30 + offset.second - (height >> 1), 36);
        // Pass 0 draws the selected player's ground wedge and ring.
        this.drawPlayers(g, width, height, this.camera, 0);
        // A ball at z 0 is drawn under the players; an airborne ball is drawn after them.
        if (ballPos.z == 0) {
            this.drawBall(g, width, height);
        }

        // Team 1 is drawn first, so team 0 is on top wherever sprites overlap.
        this.drawPlayerSprites(g, width, height, 1, this.camera);
        this.drawPlayerSprites(g, width, height, 0, this.camera);
        IntPair goalOffset = new IntPair(0, 0);
        this.camera.projectToScreen(new Point3(0, 0), goalOffset, width, height);
        g.drawImage(ImageCache.loadImage("/bg.png"), fieldX[4] - 25 + goalOffset.first - (width >> 1), fieldY[4] + 30 + goalOffset.second - (height >> 1), 36);
        if (ballPos.z != 0) {
            this.drawBall(g, width, height);
        }

        // Pass 1 draws the edge arrows over everything on the pitch.
        this.drawPlayers(g, width, height, this.camera, 1);

        Analytics.getInstance();
        LocalizedStrings strings = LocalizedStrings.current;
        // Action 0 clears both the text and the timer, which hides the commentary panel and the
        // score bar.
        if (this.match.getPendingAction() == 0) {
            this.commentaryStart = -1L;
            this.commentary = null;
        } else {
            switch (this.match.getPendingAction()) {
                case 1:
                    this.commentary = strings.getString(0);
                    break;
                case 2:
                    this.commentary = strings.getString(1);
                    break;
                case 3:
                case 14:
                    this.commentary = strings.getString(6);
                    break;
                case 4:
                    this.commentary = strings.getString(2);
                    break;
                case 5:
                case 8:
                case 13:
                default:
                    break;
                case 6:
                case 16:
                    // For the first 1000 ms the foul image is shown, unless MatchEngine.period is
                    // 4; after that the text is set. For example, with a start at 5000 ms the
                    // image shows at 5800 and the text appears after 6000.
                    if (this.commentaryStart == -1L) {
                        this.commentaryStart = System.currentTimeMillis();
                    }

                    if (this.commentaryStart + 1000L < System.currentTimeMillis()) {
                        this.commentary = strings.getString(40);
                        break;
                    }

                    if (Football.MatchEngine.period == 4) {
                        break;
                    }

                    this.drawFoulScreen(g, false);
                    break;
                case 7:
                    if (this.commentaryStart == -1L) {
                        this.commentaryStart = System.currentTimeMillis();
                    }

                    if (this.commentaryStart + 1000L < System.currentTimeMillis()) {
                        this.commentary = strings.getString(40);
                        break;
                    }

                    if (Football.MatchEngine.period == 4) {
                        break;
                    }

                    this.drawFoulScreen(g, false);
                    break;
                case 9:
                    if (this.commentaryStart == -1L) {
                        this.commentaryStart = System.currentTimeMillis();
                    }

                    if (this.commentaryStart + 1000L < System.currentTimeMillis()) {
                        this.commentary = strings.getString(4);
                        break;
                    }

                    if (Football.MatchEngine.period == 4) {
                        break;
                    }

                    this.drawFoulScreen(g, false);
                    break;
                case 10:
                    this.commentary = strings.getString(5);
                    break;
                case 11:
                    // The text depends on the match period: period 2 picks string 8, and any other
                    // period picks string 7.
                    if (this.match.getPeriod() == 2) {
                        this.commentary = strings.getString(8);
                    } else {
                        this.commentary = strings.getString(7);
                    }
                    break;
                case 12:
                    this.commentary = strings.getString(7);
                    break;
                case 15:
                    // Period 0 and period 2 each have fixed strings. Otherwise the scores pick
                    // string 13 when team 0 leads, 14 when it trails, and 15 when they are level.
                    if (this.match.getPeriod() == 0) {
                        this.commentary = strings.getString(10);
                    } else if (this.match.getPeriod() == 2) {
                        this.commentary = strings.getString(12);
                    } else {
                        int[] scores = this.match.getScores();
                        String result = "";
                        if (scores[0] > scores[1]) {
                            result = strings.getString(13);
                        } else if (scores[0] < scores[1]) {
                            result = strings.getString(14);
                        } else if (this.match.getPeriod() != 2) {
                            result = strings.getString(15);
                        }

                        this.commentary = result;
                    }
            }

            String text = this.commentary;
            // The panel also needs animationsEnabled; the score bar below depends only on the
            // commentary being non-null.
            if (text != null && MemoryProfile.animationsEnabled) {
                // Centres the commentator image in the 104-wide box that starts at x 1; for
                // example, an image width of 60 gives 1 + 22 = 23.
                int commentatorX = 1 + (104 - ImageCache.loadImage("/singleCommentator.png").getWidth() >> 1);
                int boxTop;
                // The box fills the bottom 104 rows and the strip is centred within them; for
                // example, a screen height of 320 and a strip height of 80 give boxTop 216 and
                // textY 228.
                int textY = (boxTop = this.screenHeight - 104) + (104 - this.commentaryHeight >> 1);
                // This clip is reset in the score block below, which always runs when this panel
                // was drawn because both depend on the same non-null commentary.
                g.setClip(0, boxTop, this.screenWidth, 104);
                if (MemoryProfile.reducedEffects) {
                    g.drawImage(this.pitchBuffer, 105, textY, 20);
                } else {
                    g.setColor(16777215);
                    g.fillRect(105, textY, this.screenWidth, this.commentaryHeight);
                }

                g.setColor(0);
                g.drawLine(105, textY, this.screenWidth, textY);
                g.drawLine(105, textY + this.commentaryHeight, this.screenWidth, textY + this.commentaryHeight);
                // The text gets the 104 px right of the box; for example, a screen width of 240
                // leaves 136. A 100 px string then gives centeredX 18 and is drawn at 123, while a
                // 200 px string gives −32 and scrolls.
                int stringWidth = Font.getDefaultFont().stringWidth(text);
                int available = this.screenWidth - 104;
                int centeredX;
                if ((centeredX = available - stringWidth >> 1) > 0) {
                    this.commentaryFits = true;
                } else {
                    this.commentaryFits = false;
                }

                // Text that does not fit scrolls back and forth
                if (!this.scrollBack && this.scrollX > centeredX - (stringWidth >> 2)) {
                    // The scroll moves left 1 px per paint until it reaches centeredX −
                    // stringWidth/4, then right until it passes 4, then left again. For a 200 px
                    // string it swings between −82 and 6. scrollX is not reset when the text
                    // changes.
                    --this.scrollX;
                } else {
                    if (!this.scrollBack) {
                        this.scrollBack = true;
                    }

                    if (this.scrollBack && this.scrollX > 4) {
                        this.scrollBack = false;
                    }

                    ++this.scrollX;
                }

                g.setColor(0);
                if (this.commentaryFits) {
                    g.drawString(text, centeredX + 105, textY + (this.commentaryHeight - Font.getDefaultFont().getHeight() >> 1), 20);
                } else {
                    // A scrolling string is drawn from x 114 + scrollX.
                    g.drawString(text, 104 + this.scrollX + 10, textY + (this.commentaryHeight - Font.getDefaultFont().getHeight() >> 1), 20);
                }

                // Without high-quality images, the box becomes a filled rectangle with an outline.
                if (MemoryProfile.highQualityImages) {
                    g.drawImage(ImageCache.loadImage("/commentator_box.png"), 1, boxTop, 20);
                } else {
                    g.setColor(7895160);
                    g.fillRect(1, boxTop, 104, 104);
                    g.setColor(0);
                    g.drawRect(1, boxTop, 104, 104);
                }

                g.drawImage(ImageCache.loadImage("/singleCommentator.png"), commentatorX, boxTop, 20);
                // The mouth sits 30 px right and 40 px down from the commentator image.
                this.sprite.setPosition(commentatorX + 30, boxTop + 40);
                this.sprite.paint(g);
                if (this.spriteFrame < 6) {
                    ++this.spriteFrame;
                } else {
                    this.sprite.nextFrame();
                    this.spriteFrame = 0;
                }
            }
        }

        if (this.commentary != null) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(255, 255, 255);
            // The team 0 flag is loaded even when flags are not drawn, because the score and the
            // second flag are placed by its width. Form 0 maps to /f1.png.
            int flagWidth = ImageCache.loadImage("/f" + (this.formIndices[0] + 1) + ".png").getWidth();
            if (MemoryProfile.musicEnabled) {
                g.drawImage(ImageCache.loadImage("/f" + (this.formIndices[0] + 1) + ".png"), 2, 6, 20);
                g.drawImage(ImageCache.loadImage("/f" + (this.formIndices[1] + 1) + ".png"), flagWidth + 36 + 2, 6, 20);
            }

            int[] scores = this.match.getScores();
            // Anchor 17 is TOP|HCENTER. With a 20 px flag, the score is centred at x 37 and the
            // second flag starts at x 58.
            g.drawString(" " + scores[0] + ":" + scores[1], flagWidth + 2 + 15, 2, 17);
            int clockOffset;
            // The offset is half the height difference whichever is taller; for example, a 16 px
            // font and a 10 px icon give 3, so the clock text is drawn at y 3.
            if (Font.getDefaultFont().getHeight() > ImageCache.loadImage("/clock.png").getHeight()) {
                clockOffset = Font.getDefaultFont().getHeight() - ImageCache.loadImage("/clock.png").getHeight() >> 1;
            } else {
                clockOffset = ImageCache.loadImage("/clock.png").getHeight() - Font.getDefaultFont().getHeight() >> 1;
            }

            if (MemoryProfile.musicEnabled) {
                // The icon's right edge is at width − textWidth − 8, which leaves 4 px before the
                // clock text, whose right edge is at width − 4.
                g.drawImage(ImageCache.loadImage("/clock.png"), width - Font.getDefaultFont().stringWidth(this.formatClock()) - 8, 6, 24);
            }

            g.drawString(this.formatClock(), width - 4, 6 - clockOffset, 24);
        }

    }

    /**
     * Four 1 px-offset lines in the darker colour, under a centre line in the lighter one, give a
     * 3 px stroke with a border.
     */
    private static void drawMarker(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.setColor(87, 187, 87);
        graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
        graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
        graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
        graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
        graphics.setColor(137, 247, 137);
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Arcs one pixel outside and inside the given box are drawn in the darker colour, then the
     * exact arc in the lighter colour, as a 3 px ring.
     */
    private static void drawRing(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.setColor(97, 207, 97);
        graphics.drawArc(x - 1, y - 1, width + 2, height + 2, startAngle, arcAngle);
        graphics.drawArc(x + 1, y + 1, width - 2, height - 2, startAngle, arcAngle);
        graphics.setColor(137, 247, 137);
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    private void drawBall(Graphics graphics, int width, int height) {
        Position ball = new Position();
        if (this.match.readBall(ball)) {
            // The shadow is drawn only when /sball.png is already cached. It is projected at z 0
            // and offset by (1, 4), so it stays on the ground while the ball rises.
            if (ImageCache.isCached("/sball.png")) {
                Point3 ground = new Point3(ball.x, ball.y, 0);
                IntPair shadow = new IntPair(0, 0);
                this.camera.projectToScreen(ground, shadow, width, height);
                int shadowX = shadow.first + 1;
                int shadowY = shadow.second + 4;
                graphics.drawImage(ImageCache.loadImage("/sball.png"), shadowX, shadowY, 20);
            }

            Point3 air = new Point3(ball.x, ball.y, ball.z);
            IntPair screen = new IntPair(0, 0);
            this.camera.projectToScreen(air, screen, width, height);
            int x = screen.first;
            int y = screen.second + 2;
            if (MemoryProfile.fullSupport) {
                if (this.ballSprite == null) {
                    this.ballSprite = new SpriteSheet("/ball.png", 5, 5);
                }

                // The sheet cell follows the ball position so the ball appears to roll; for
                // example, x 100 and y 300 give column (3 + 2) & 3 = 1 and row (9 − 0) & 3 = 1.
                this.ballSprite.draw((ball.x >> 5) + (ball.y >> 7) & 3, (ball.y >> 5) - (ball.x >> 7) & 3, x, y, graphics);
                return;
            }

            graphics.drawImage(ImageCache.loadImage("/ball.png"), x, y, 20);
        }
    }

    /**
     * Pass 0 is drawn under the player sprites and pass 1 over them, matching
     * the calls in paint.
     */
    private void drawPlayers(Graphics g, int screenWidth, int screenHeight, Camera camera, int pass) {
        // One ItemFrame is reused for both reads: the selected player is drawn as kind 0 and the
        // next player as kind 1.
        ItemFrame step = new ItemFrame();
        if (this.match.readSelected(step)) {
            drawPlayerMarker(g, screenWidth, screenHeight, step, camera, 0, pass);
        }

        if (this.match.readNext(step)) {
            drawPlayerMarker(g, screenWidth, screenHeight, step, camera, 1, pass);
        }

    }

    private void drawPlayerMarker(Graphics g, int screenWidth, int screenHeight, ItemFrame step, Camera camera, int kind, int pass) {
        // The marker height cycles over eight frames: |(fc & 7) − 3| runs 3, 2, 1, 0, 1, 2, 3, 4,
        // so the height runs 1340, 1260, 1180, 1100, 1180, 1260, 1340, 1420.
        Point3 onPlayer = new Point3(step.x, step.y, Math.abs((this.frameCounter & 7) - 3) * 80 + 1100);
        Point3 onField = new Point3(step.x, step.y, 0);
        IntPair playerScreen = new IntPair(0, 0);
        IntPair fieldScreen = new IntPair(0, 0);
        this.camera.projectToScreen(onPlayer, playerScreen, screenWidth, screenHeight);
        this.camera.projectToScreen(onField, fieldScreen, screenWidth, screenHeight);
        int deltaX = playerScreen.first;
        int deltaY = playerScreen.second;
        int screenX = deltaX;
        int screenY = deltaY;
        // Arrow direction for markers that are off screen
        int side = -1;
        // An off-screen marker is clamped to the edge, at 0 or the size minus 10, and side records
        // the arrow direction: 6 left, 2 right, 0 top, 4 bottom. When the marker is also off a
        // side edge, the comparisons decide which edge's arrow is kept.
        if (deltaX < 0) {
            screenX = 0;
            side = 6;
        }

        if (deltaX > screenWidth) {
            screenX = screenWidth - 10;
            side = 2;
        }

        if (deltaY < 0) {
            screenY = 0;
            if (side == -1 || (side == 2 ? deltaY > deltaX - screenWidth : -deltaY > -deltaX)) {
                side = 0;
            }
        }

        if (deltaY > screenHeight) {
            screenY = screenHeight - 10;
            if (side == -1 || (side == 2 ? deltaY > deltaX - screenWidth : deltaY > -deltaX)) {
                side = 4;
            }
        }

        // An on-screen marker uses side 4, and side / 2 selects sheet row 2.
        if (side == -1) {
            side = 4;
        }

        // A kind of 1 is the next player and gets a marks2 arrow only on the top pass. A
        // kind of 0 is the selected player: the ground wedge and se ring go on the bottom
        // pass and the marks1 arrow on the top pass.
        if (kind == 1) {
            if (pass == 1) {
                if (this.marks2 == null) {
                    this.marks2 = new SpriteSheet("/marks2.png", 8, 8);
                }

                this.marks2.draw(0, side / 2, screenX, screenY, g);
            }
        } else if (pass == 0) {
            // The wedge joins the player's ground point to two points 640 units either side of
            // status[0] at status[1], using readStatus data.
            int[] status = new int[3];
            if (this.match.readStatus(status)) {
                g.setColor(5631573);
                IntPair rightCorner = new IntPair(0, 0);
                IntPair leftCorner = new IntPair(0, 0);
                this.camera.projectToScreen(new Point3(status[0] + 640, status[1]), rightCorner, screenWidth, screenHeight);
                this.camera.projectToScreen(new Point3(status[0] - 640, status[1]), leftCorner, screenWidth, screenHeight);
                g.fillTriangle(fieldScreen.first, fieldScreen.second, rightCorner.first, rightCorner.second, leftCorner.first, leftCorner.second);
            }

            if (this.seSprite == null) {
                this.seSprite = new SpriteSheet("/se.png", 32, 23);
            }

            // The se ring cycles through eight rows with frameCounter and is offset by (−11, −2)
            // from the ground point.
            this.seSprite.draw(0, this.frameCounter & 7, fieldScreen.first - 11, fieldScreen.second - 2, g);
        } else {
            if (this.marks1 == null) {
                this.marks1 = new SpriteSheet("/marks1.png", 8, 8);
            }

            this.marks1.draw(0, side / 2, screenX, screenY, g);
        }

    }

    /**
     * Players are drawn from index 10 down to 0, so a lower index is drawn over a higher one.
     */
    private void drawPlayerSprites(Graphics graphics, int screenWidth, int screenHeight, int team, Camera camera) {
        ItemFrame step = new ItemFrame();

        for (int index = 10; index >= 0; index--) {
            if (this.match.readPlayer(team, index, step)) {
                int speedX = Math.abs(step.velX);
                int speedY = Math.abs(step.velY);
                // Animation time advances by (speedX + speedY + the larger of the two) / 2 each
                // paint. For example, speedX 4 and speedY 2 give (4+2+4)>>1 = 5.
                this.playerAnim[team][index] += (speedX + speedY + (speedX > speedY ? speedX : speedY)) >> 1;
                // Both form sheets are reloaded if the team 0 sheet is missing, for example after
                // load failed.
                if (this.formSprites[0] == null) {
                    this.loadForms();
                }

                SpriteSheet sheet = this.formSprites[team];
                int animTick = this.playerAnim[team][index];
                Point3 position = new Point3(step.x, step.y);
                IntPair screen = new IntPair(0, 0);
                this.camera.projectToScreen(position, screen, screenWidth, screenHeight);
                int x = screen.first;
                int y = screen.second;
                int shadowX = x - 4;
                int shadowY = y + 2;
                if (MemoryProfile.soundEnabled) {
                    // The player shadow sits 4 px left of and 2 px below the sprite position, and
                    // is drawn only when MemoryProfile.soundEnabled is set.
                    graphics.drawImage(ImageCache.loadImage("/splayer.png"), shadowX, shadowY, 20);
                }

                int[][] frames = cellTable[step.heading];
                // A standing player shows cell 0. A moving player shows cell ((animTick·3) >> 10)
                // % (len − 1) + 1; for example, heading 0 with animTick 1000 gives 2 % 6 + 1 = 3,
                // which is cell {0, 3}. The cell changes about every 341 ticks.
                int[] cell = frames[step.moving ? ((animTick * 3) >> 10) % (frames.length - 1) + 1 : 0];
                int lift = 0;
                // A lift of −10 draws row 8 cells 5 px right of and 10 px below the projected
                // point.
                if (cell[1] == 8) {
                    lift -= 10;
                }

                sheet.draw(cell[0], cell[1], x - (lift >> 1), y - lift, graphics);
            }
        }
    }

    private void drawFoulScreen(Graphics graphics, boolean overlay) {
        String path = "/foul.png";

        try {
            // Image.createImage(path) runs first, so a missing resource throws and is swallowed
            // before ImageCache is asked for it. The image is centred on the fixed point (120,
            // 160), not on the current screen size.
            Image.createImage(path);
            Image image = ImageCache.loadImage(path);
            graphics.drawImage(image, 120 - image.getWidth() / 2, 160 - image.getHeight() / 2, 20);
        } catch (Exception e) {
        }

    }

    private String formatClock() {
        String text;
        int clock;
        // Values under 10 get a leading zero, so 7 becomes "07"; larger values are not cut, so 123
        // stays "123".
        if ((clock = this.match.getClock()) < 10) {
            text = "0" + clock;
        } else {
            text = "" + clock;
        }

        return text;
    }
}
