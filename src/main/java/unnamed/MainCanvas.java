/*
 * Drives the game's menus on one MIDP canvas as a state machine: the int state picks what
 * drawContent paints and how handleKey reacts, and most key handlers only change state, cursor and
 * a few flags for the next repaint. The constructor restores language and sound from a record
 * store or from the device locale, loads the localized strings and builds the scrolling main menu.
 * The friendly flow collects two teams in selection and the tournament flow one team, and both
 * then pick a formation in posIndex before control passes to ScreenManager.navigate. setState is
 * the public way to put the canvas back on a given screen, and for state 7 it also loads the group
 * table data. Nothing is drawn unless needsRepaint is set, and the animated panorama moves one
 * step per repaint.
 */
package unnamed;

import Football.Football_2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Painting goes through drawContent and key input through handleKey(int), and both switch on the
 * same state numbers, so a new screen needs a case in each. The soft key texts are recomputed on
 * every repaint from the case that ran.
 */
public final class MainCanvas extends KeyEventCanvas implements TextMetrics {
    /**
     * Full-screen tinted image that drawBackground builds lazily when MemoryProfile.extendedMenus
     * is set. The formation screen's FIRE path nulls it unless reducedEffects is set, so it is
     * rebuilt on the next menu repaint.
     */
    private Image background;
    /**
     * Tinted full-screen image used for the soft key bar when MemoryProfile.fastRendering is set.
     * It is built once on the first repaint that shows a label.
     */
    private Image footerBar;
    /**
     * Recreated for each confirmation dialog: the exit dialog (state 16), the quit-match dialog
     * (state 17) and the saved-tournament prompt (state 22). drawContent paints it in those
     * states.
     */
    private MessageBox messageBox;
    /**
     * Built when a help page is opened from state 14. It scrolls through dispatchKey on UP and
     * DOWN in states 18 to 20.
     */
    private ScrollableTextArea helpText;
    private AboutScreen aboutScreen;
    private MemoryProfile config;
    private MIDlet midlet;
    /**
     * drawContent draws nothing while this is false. Handlers clear it just before passing the
     * screen to ScreenManager, and setState sets it again when the canvas is shown.
     */
    private boolean needsRepaint;
    /**
     * True from the start of a match until the player quits or the tournament ends. On the
     * formation screen it makes Back go to the pause menu (13) and FIRE resume the running engine
     * instead of starting a new match.
     */
    private boolean matchActive;
    private Font font;
    /**
     * start and end hold 0-based team indices, one less than the 1-based flag indexes. selected is
     * set before a match begins, and the object is then handed to ScreenManager.selection.
     */
    private Span selection;
    private ScrollingMenu mainMenu;
    /**
     * Time of the latest key event in states 0 and 8. It is compared with previousKeyTime to drop
     * presses that come less than 250 ms after the last accepted one.
     */
    private long lastKeyTime;
    private long previousKeyTime;
    /**
     * Fixed slot list {0,1,2,3}, passed to every scoreOrder call for the four teams of the shown
     * group.
     */
    private int[] indexes;
    /**
     * Three per-slot rows filled in setState from scoreOrder with first arguments 1, 2 and 0.
     * drawGroupTable shows row 0, row 0 minus row 1, row 1 and row 2 as its four value columns.
     */
    private int[][] teamStats;
    /**
     * Slot order for the group table rows, taken from teamSelect.getOrder for the selected group.
     */
    private int[] sortedOrder;
    /**
     * Group index from teamSelect.dir, shown as a letter ('A' + group). It stays -1 until
     * setState(7) runs in the group stage.
     */
    private int selectedGroup;
    private String[] teamNames;
    /**
     * Language index used by the constructor mapping, from 0 for "en" up to 14 for "hi". The first
     * byte of the saved settings record holds it.
     */
    private int locale;
    /**
     * These three arrays are indexed by group slot 0 to 3 and are filled together in setState(7):
     * team index, display name and flag image for each slot.
     */
    private Image[] flagImages;
    private int[] selectedTeams;
    private String[] selectedNames;
    /**
     * Written by drawScrollableList on each paint and read by the state 9 DOWN handler. The
     * language list must therefore have been drawn once before scrolling works on the right row
     * count.
     */
    private int visibleRows;
    private Sprite mouthSprite;
    /**
     * Starts at -1, so the first commentator paint advances the mouth frame at once.
     */
    private long lastFrameTime;
    /**
     * Frame lookup for the mouth sprite. It holds six entries, one per frame of mouth.png, and
     * each maps to itself.
     */
    private byte[] mouthFrames;
    /**
     * Delay in milliseconds before leaving each mouth frame: 150 ms for frames 0 to 4 and 500 ms
     * for frame 5, so the mouth rests after each cycle of about 1.25 s.
     */
    private short[] frameDelays;
    /**
     * -1 before any choice, 0 after Play Friendly and 1 after Tournament. The formation screen
     * reads it to pick its Back target and its FIRE action.
     */
    private int matchType;
    private int state;
    /**
     * 0 when the options or help menu was opened from the main menu. Nonzero when it was opened
     * from the pause menu: setState(13) stores -1 and the pause menu's options entry stores 13.
     * Back from those menus returns to the pause menu only when this is nonzero.
     */
    private int returnState;
    /**
     * Highlighted row in the plain list screens (9 to 13). setState resets it to 0.
     */
    private int cursor;
    /**
     * Cursor kept when a sub-screen opens, restored on Back in states 1, 9 to 12 and 15.
     */
    private int savedCursor;
    /**
     * Top y of the commentator image on the help pages, set when a page opens. The text area and
     * speech bubble are sized from it.
     */
    private int commentaryY;
    /**
     * 1-based flag numbers for the first and second team pickers. They wrap from 1 to 32 and back,
     * matching the 32 worldRanks entries and the /flagN.png images.
     */
    private int flagIndex;
    private int flagIndexB;
    /**
     * Formation index from 0 to 6 that selects /pos_N.png and formationNames[N]. Its first value
     * is Analytics key 4, and it is passed to navigate and setTeam when play starts.
     */
    private int posIndex;
    /**
     * Step of the four-part panorama pan in drawContent, cycling 0, 1, 2, 3, 0.
     */
    private int panPhase;
    /**
     * Ranking number shown under each country on the flag screens, indexed by flag number minus 1.
     * For example, flag 2 shows 3.
     */
    private int[] worldRanks;
    /**
     * Current draw offset of /panoramic.png. Both values stay at or below zero, so the image
     * slides left and up.
     */
    private float panX;
    private float panY;
    private int panoramaWidth;
    private int panoramaHeight;
    private int panStartX;
    /**
     * Leftmost panX, equal to minus the part of the panorama wider than the screen. A 640 px image
     * on a 240 px screen gives -400.
     */
    private int panLimit;
    private int panStartY;
    /**
     * Slot (0 to 3) of the player's own team in the shown group, found in setState(7).
     */
    private int selectedTeamIndex;
    /**
     * In the language list, scrollOffset is how many entries are scrolled past the top.
     * scrollCursor moves with every UP or DOWN step.
     */
    private int scrollOffset;
    private int scrollCursor;
    /**
     * Scores copied from MatchState by drawMatchInfo after a match.
     */
    private int scoreA;
    private int scoreB;
    private LocalizedStrings strings;
    private GameData countries;
    private Analytics settings;
    private String[] mainMenuItems;
    private String[] countryLabels;
    private String[] uiLabels;
    private String[] formationNames;
    private String[] controlsText;
    private String[] gettingStartedText;
    private String[] tournamentText;
    private String[] soundItems;
    private String[] languageNames;
    private String[] difficultyItems;
    private String[] durationItems;
    private String[] gameMenuItems;
    private String[] optionsItems;
    private String softKeyRight;
    private String softKeyLeft;
    private String dialogTitle;
    private String continueLabel;
    private String nextLabel;
    /**
     * Maps language list rows 0 to 5 to locale indexes 0 to 5. A FIRE in state 9 uses it to turn
     * cursor plus scrollOffset into a locale.
     */
    private int[] orderIndexes;
    /**
     * Soft key texts set by each drawContent case and drawn in the footer. A null value hides that
     * side, and when both are null no bar is drawn.
     */
    private String leftLabel;
    private String rightLabel;
   
    public MainCanvas(MIDlet midlet) {
        super();
        // The MemoryProfile flags read during drawing are static. This instance is only kept in a
        // field.
        this.config = MemoryProfile.getInstance();
        this.background = null;
        this.mouthSprite = null;
        this.footerBar = null;
        this.needsRepaint = false;
        this.matchActive = false;
        // -1 means neither Play Friendly nor Tournament has been chosen yet.
        this.matchType = -1;
        this.panPhase = 0;
        // The mouth animation arrays must stay the same length as the six frames cut from
        // mouth.png in drawContent.
        this.mouthFrames = new byte[]{0, 1, 2, 3, 4, 5};
        this.frameDelays = new short[]{150, 150, 150, 150, 150, 500};
        this.worldRanks = new int[]{58, 3, 39, 2, 21, 54, 12, 9, 25, 6, 10, 4, 5, 22, 32, 1, 41, 44, 63, 19, 7, 30, 23, 8, 29, 14, 16, 27, 68, 45, 11, 28};
        this.gameMenuItems = new String[5];
        this.optionsItems = new String[4];
        this.cursor = 0;
        // Stays -1 until a submenu is opened, because every Back path first assigns the cursor
        // from it.
        this.savedCursor = -1;
        this.flagIndex = 1;
        this.flagIndexB = 1;
        // The formation starts from the stored Analytics key 4 value, so the last choice may come
        // back.
        this.posIndex = Analytics.getInstance().getValue(4);
        this.selection = new Span();
        this.state = 0;
        this.returnState = 0;
        this.selectedTeamIndex = 0;
        this.scrollOffset = 0;
        this.scrollCursor = 0;
        new StringBuffer();
        this.leftLabel = null;
        this.rightLabel = null;
        this.commentaryY = 0;
        this.mainMenu = null;
        this.lastKeyTime = 0L;
        this.previousKeyTime = 0L;
        this.indexes = new int[]{0, 1, 2, 3};
        this.teamStats = new int[3][];
        this.selectedGroup = -1;
        this.flagImages = new Image[4];
        this.selectedTeams = new int[4];
        this.selectedNames = new String[4];
        this.lastFrameTime = -1L;
        this.midlet = midlet;
        this.font = Font.getDefaultFont();
        // Empties the image cache before the first load, so the panorama below is read fresh.
        ImageCache.clearCache();

        try {
            // -1 marks "no language yet". loadSettings overwrites it with the saved byte, and the
            // fallback below uses the device locale.
            this.locale = -1;
            // loadSettings returns false when the record store or record 1 is missing, which is
            // the first-run case.
            if (!this.loadSettings()) {
                String localeName = null;

                try {
                    // microedition.locale is the standard MIDP property, for example "en-US". It
                    // may be null, which leads to English.
                    localeName = System.getProperty("microedition.locale");
                } catch (Exception ignored) {
                }

                // Map the device language code to a language index
                if (localeName == null) {
                    this.locale = 0;
                } else {
                    // Only the first two characters are compared. "it-IT" gives 1, "pt-BR" gives
                    // 11, and "ja-JP" gives -1, which the check below turns into 0.
                    this.locale = (localeName = localeName.substring(0, 2)).equals("en") ? 0 : (localeName.equals("it") ? 1 : (localeName.equals("es") ? 2 : (localeName.equals("de") ? 3 : (localeName.equals("fr") ? 4 : (localeName.equals("ru") ? 5 : (localeName.equals("ar") ? 6 : (localeName.equals("tr") ? 7 : (localeName.equals("fa") ? 8 : (localeName.equals("ur") ? 9 : (localeName.equals("nl") ? 10 : (localeName.equals("pt") ? 11 : (localeName.equals("bg") ? 12 : (localeName.equals("hu") ? 13 : (localeName.equals("hi") ? 14 : -1))))))))))))));
                }

                // On first run sound starts enabled. Otherwise the saved flag has already set it.
                SoundPlayer.getInstance().disabled = false;
            }

            // Catches a device language with no mapping. The saved byte is used as it is.
            if (this.locale == -1) {
                this.locale = 0;
            }

            // Must run before the menu is built, because mainMenuItems is filled here.
            this.loadLocalizedStrings(this.locale);
            // The pan starts at the image's top-left corner. Width and height are read once, so
            // panLimit does not follow later size changes.
            if (MemoryProfile.animatedScenes) {
                this.panX = this.panY = 0.0F;
                this.panoramaWidth = ImageCache.loadImage("/panoramic.png").getWidth();
                this.panoramaHeight = ImageCache.loadImage("/panoramic.png").getHeight();
                this.panStartX = 0;
                this.panLimit = -(this.panoramaWidth - this.getWidth());
                this.panStartY = 0;
                this.getHeight();
            }

            // The main menu gets a fixed rectangle of 392 by 117 at y 65, independent of the
            // screen size.
            this.mainMenu = new ScrollingMenu(0, 65, 392, 117, Font.getDefaultFont(), this, 0, this.mainMenuItems);
            this.addCommandBar(this.mainMenu);
            System.gc();
            this.needsRepaint = true;
            // Music starts only once setup is done. Any exception in the block is swallowed, so
            // the constructor always returns.
            SoundPlayer.getInstance().playMusic();
        } catch (Exception ex) {
        }
    }

    /**
     * Saves two bytes to the "FootballSettings" record store: byte 0 is the locale index and byte
     * 1 is 1 for sound on or 0 for off. The first save adds the record, which RMS numbers 1, and
     * later saves overwrite record 1. It returns false on any RMS exception, and the options Back
     * handler ignores the result.
     */
    public final boolean saveSettings() {
    	byte[] data;
    	(data = new byte[2])[0] = (byte)this.locale;
        if (SoundPlayer.getInstance().disabled) {
        	data[1] = 0;
        } else {
        	data[1] = 1;
        }

        try {
            RecordStore rms;
            if ((rms = RecordStore.openRecordStore("FootballSettings", true)).getNumRecords() == 0) {
                rms.addRecord(data, 0, 2);
            } else {
                rms.setRecord(1, data, 0, 2);
            }
            rms.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the two-byte record written by saveSettings. Opening with create set to false throws
     * when no store exists, so a fresh install returns false and leaves locale and sound
     * untouched. On success byte 1 sets SoundPlayer.disabled (0 means off) and byte 0 becomes the
     * locale.
     */
    private boolean loadSettings() {
        byte[] data;
        try {
            RecordStore rms = null;
            data = (rms = RecordStore.openRecordStore("FootballSettings", false)).getRecord(1);
            rms.closeRecordStore();
            byte locale = data[0];
            if (data[1] == 0) {
                SoundPlayer.getInstance().disabled = true;
            } else {
                SoundPlayer.getInstance().disabled = false;
            }

            this.locale = locale;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Fills a mutable image the size of the screen with tintColor, reads its pixels back, lowers
     * their alpha and returns a new image with alpha processing on, so it can be laid over the
     * panorama. Mutable images are opaque, so each pixel read back has alpha 0xFF. With tint
     * 0xFFFFFF a pixel 0xFFFFFFFF becomes 0xFFFFFFFF & 0xAAFFFFFF = 0xAAFFFFFF.
     */
    private Image makeTintedBackground(int tintColor) {
        Image canvasImage = Image.createImage(this.getWidth(), this.getHeight());
        Graphics graphics;
        (graphics = canvasImage.getGraphics()).setColor(tintColor);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        int[] pixelData = new int[this.getWidth() * this.getHeight()];
        canvasImage.getRGB(pixelData, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight());

        // Make every pixel semi-transparent
        for (int i = 0; i < pixelData.length; ++i) {
            pixelData[i] &= 0xaaffffff;
        }

        // The true argument keeps the lowered alpha. Without it the image would draw opaque and
        // hide the scenery.
        return Image.createRGBImage(pixelData, this.getWidth(), this.getHeight(), true);
    }

    /**
     * Stores the locale under Analytics key 1, reloads LocalizedStrings and GameData, then copies
     * every string group the screens use into fields. It runs once in the constructor and again
     * whenever a language is picked in state 9. The screens read these fields on the next repaint.
     */
    private void loadLocalizedStrings(int locale) {
        Analytics.getInstance().setValue(1, locale);
        LocalizedStrings.reload();
        strings = LocalizedStrings.current;
        GameData.reset();
        this.countries = GameData.instance;
        this.settings = Analytics.getInstance();
        String[] menuStrings;
        (menuStrings = this.strings.getStrings(3))[3] = this.strings.getString(22);
        menuStrings[5] = "";
        this.mainMenuItems = new String[5];
        System.arraycopy(menuStrings, 0, this.mainMenuItems, 0, 5);
        this.countryLabels = this.countries.getLocalizedNames();
        // countryLabels feeds the flag picker and teamNames feeds the group table. Both are
        // indexed by 0-based team number.
        this.teamNames = this.countries.getDefaultNames();
        this.controlsText = strings.getStrings(11);
        this.gettingStartedText = strings.getStrings(12);
        this.tournamentText = strings.getStrings(9);
        this.formationNames = strings.getStrings(4);
        this.soundItems = strings.getStrings(5);
        this.difficultyItems = strings.getStrings(7);
        this.durationItems = strings.getStrings(8);
        this.gameMenuItems = strings.getStrings(2);
        this.softKeyRight = strings.getString(54);
        this.softKeyLeft = strings.getString(50);
        this.dialogTitle = strings.getString(51);
        this.continueLabel = strings.getString(49);
        this.nextLabel = strings.getString(55);
        // uiLabels[i] holds string i + 16, so uiLabels[2] is string 18 and uiLabels[21] is string
        // 37, the same group title string drawMatchInfo uses.
        this.uiLabels = new String[25];

        for (int i = 0; i < this.uiLabels.length; ++i) {
            this.uiLabels[i] = strings.getString(i + 16);
        }

        // Entry 0 is the title of the language screen, which drawScrollableList never draws as a
        // row. The six names behind it line up with orderIndexes 0 to 5.
        this.languageNames = new String[]{strings.getStrings(6)[0], "English", "Italian", "Spanish", "German", "French", "Russian"};
        this.orderIndexes = new int[]{0, 1, 2, 3, 4, 5};
        this.centerOffset(this.mainMenuItems[this.longestIndex(this.mainMenuItems)], 200);
        this.centerOffset(this.gameMenuItems[this.longestIndex(this.gameMenuItems)], 200);
        // Each options entry is the title of its sub-list, so the options menu follows a language
        // change once state 9's Back calls setMode with the rebuilt array.
        this.optionsItems = new String[]{this.soundItems[0], this.languageNames[0], this.difficultyItems[0], this.durationItems[0]};
        this.font.stringWidth(this.languageNames[this.longestIndex(this.languageNames)]);
    }

    /**
     * Returns the x that centres text in a width, using this canvas's font. For a width of 240 and
     * text 100 px wide it returns (240 - 100) / 2 = 70.
     */
    private int centerOffset(String text, int canvasWidth) {
        return (canvasWidth - this.font.stringWidth(text)) / 2;
    }

    /**
     * Returns the index of the first entry with the most characters, not pixels, so ties keep the
     * earlier entry. An empty array returns -1. The equals test on arrays compares references, so
     * only the languageNames array itself skips its title entry.
     */
    private int longestIndex(String[] items) {
        int longest = -1;

        int longestLength = -1;

        // The language list starts with a title entry that is skipped
        for (int i = items.equals(this.languageNames) ? 1 : 0; i < items.length; ++i) {
            if (items[i].length() > longestLength) {
                longestLength = items[i].length();
                longest = i;
            }
        }

        return longest;
    }

    /**
     * Moves the canvas to newState and asks for a repaint, always resetting the cursor to 0. Some
     * targets also reset shared menu state: 0 rebuilds the main menu and clears matchActive; 13
     * sets returnState to -1, which is nonzero, so options and help opened from the pause menu
     * come back to it. In the group stage, 7 also loads the table data.
     */
    public final void setState(int newState) {
        this.cursor = 0;
        if (newState == 0) {
            ImageCache.clearCache();
            this.mainMenu.setMode(0, this.mainMenuItems);
            this.returnState = 0;
            this.matchActive = false;
            this.mainMenu.busy = false;
        }

        if (newState == 14) {
            this.mainMenu.busy = false;
        }

        if (newState == 13) {
            this.returnState = -1;
            SoundPlayer.getInstance().playMusic();
        }

        // The table data is loaded only while MatchState reports the group stage. In later stages
        // state 7 shows the match result card instead.
        if (newState == 7 && MatchState.isGroupStage()) {
            ScreenManager.instance.teamSelect.reset();
            this.selectedGroup = ScreenManager.instance.teamSelect.dir;
            // The three score rows and sortedOrder must all come from the same reset teamSelect
            // and selectedGroup, or the table columns would mix groups.
            this.teamStats[0] = ScreenManager.instance.teamSelect.scoreOrder(1, this.selectedGroup, this.indexes);
            this.teamStats[1] = ScreenManager.instance.teamSelect.scoreOrder(2, this.selectedGroup, this.indexes);
            this.teamStats[2] = ScreenManager.instance.teamSelect.scoreOrder(0, this.selectedGroup, this.indexes);
            this.sortedOrder = ScreenManager.instance.teamSelect.getOrder(this.selectedGroup);

            for (int i = 0; i < this.selectedTeams.length; ++i) {
                this.selectedTeams[i] = ScreenManager.instance.teamSelect.graph[this.selectedGroup][i][0];
                this.selectedNames[i] = this.teamNames[this.selectedTeams[i]];
                // Group flags use the /fN.png images, where N is the 0-based team plus 1, so team
                // 0 loads "/f1.png".
                this.flagImages[i] = ImageCache.loadImage(new StringBuffer().append("/f").append(this.selectedTeams[i] + 1).append(".png").toString());
                // Records which of the four slots holds the player's current team.
                if (this.selectedTeams[i] == ScreenManager.instance.teamSelect.getCurrent()) {
                    this.selectedTeamIndex = i;
                }
            }
        }

        this.state = newState;
        this.needsRepaint = true;
    }

    /**
     * Fills whatever clip the caller has set: the cached tinted image when extendedMenus is set,
     * otherwise a flat colour. Callers set the clip to their panel first so the scenery outside
     * stays visible.
     */
    private void drawBackground(Graphics g) {
        if (MemoryProfile.extendedMenus) {
            if (this.background == null) {
                this.background = this.makeTintedBackground(16777215);
            }

            g.drawImage(this.background, 0, 0, 20);
        } else {
            g.setColor(11513775);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }

    /**
     * Plain list with no tick for a stored value. In state 9 drawScrollableList still adds ticks
     * from the locale.
     */
    private void drawList(Graphics g, String[] items) {
        this.drawScrollableList(g, items, false, -1);
    }

    /**
     * List whose row equal to selectedIndex gets a tick. Difficulty and duration pass their stored
     * settings here.
     */
    private void drawListSelected(Graphics g, String[] items, int selectedIndex) {
        this.drawScrollableList(g, items, false, selectedIndex);
    }

    /**
     * Draws items as a centred, bordered list inside a 20 px margin, highlights the cursor row and
     * places tick images. The number of rows that fit is stored in visibleRows for the key
     * handler. In states 9 and 10, or when selectedIndex is given, entry 0 is a title, so one row
     * fewer is shown and each row reads the next entry.
     */
    private void drawScrollableList(Graphics g, String[] items, boolean soundDisabled, int selectedIndex) {
        int itemCount = items.length;
        if (this.state == 10 || selectedIndex != -1 || this.state == 9) {
            --itemCount;
        }

        int listHeight = itemCount * Font.getDefaultFont().getHeight();
        // The list is centred in the height above the footer line. With a 320 px screen, 20 px
        // font and 6 rows: listHeight = 120 and listTop = (320 - 120 - 20) >> 1 = 90.
        int listTop = (this.getHeight() - listHeight - Font.getDefaultFont().getHeight() >> 1);
        boolean overflow = false;
        // If the rows do not fit, the height is capped at the screen minus one line. For example,
        // 12 rows of 20 px on a 200 px screen cap at 180 px, so 9 rows are visible.
        if (listHeight >= this.getHeight() - Font.getDefaultFont().getHeight()) {
            listHeight = this.getHeight() - Font.getDefaultFont().getHeight();
            overflow = true;
        }

        this.visibleRows = itemCount;
        if (itemCount >= listHeight / Font.getDefaultFont().getHeight()) {
            this.visibleRows = listHeight / Font.getDefaultFont().getHeight();
        }

        // An overflowing language list is pinned to the top, because the centring above would give
        // a negative top.
        if (this.state == 9 && overflow) {
            listTop = 0;
        }

        // The clip is one pixel larger than the border rectangle so the right and bottom border
        // lines drawn at the end are not cut off.
        g.setClip(20, listTop, this.getWidth() - 40 + 1, listHeight + 1);
        this.drawBackground(g);
        boolean hasTicks = false;

        int itemIndex;
        for (int i = 0; i < this.visibleRows; ++i) {
            g.setColor(26112);
            int rowY = listTop + i * Font.getDefaultFont().getHeight();
            // The cursor is a screen row, not an item index. In state 9 the item is cursor +
            // scrollOffset + 1.
            if (i == this.cursor) {
                g.fillRect(20, rowY, this.getWidth() - 40, Font.getDefaultFont().getHeight());
                g.setColor(16777215);
            }

            // The first entry of these lists is a title and is not drawn
            itemIndex = i;
            boolean ticked = false;
            if (this.state == 10) {
                hasTicks = true;
                ++itemIndex;
                // soundDisabled is SoundPlayer.disabled: row 0 (on) is ticked while sound is on
                // and row 1 (off) while it is disabled.
                if (i == 0 && !soundDisabled || i == 1 && soundDisabled) {
                    ticked = true;
                }
            } else if (this.state == 9) {
                // With scrollOffset 2, row 0 shows languageNames[3]. The title skip and the scroll
                // shift are both applied here.
                itemIndex += this.scrollOffset + 1;
                hasTicks = true;
                // The row whose locale in orderIndexes equals the loaded LocalizedStrings.locale
                // gets the tick, so the tick moves as soon as a new language is picked.
                if (this.orderIndexes[i + this.scrollOffset] == LocalizedStrings.locale) {
                    ticked = true;
                }
            }

            // For difficulty and duration, selectedIndex is the stored value, and the row equal to
            // it gets the tick.
            if (selectedIndex != -1) {
                hasTicks = true;
                // States 9 and 10 always pass -1 here, so the title skip is never applied twice to
                // the same row.
                ++itemIndex;
                if (i == selectedIndex) {
                    ticked = true;
                }
            }

            Image tickImage;
            int y;
            if (hasTicks && ticked) {
                // Centres the tick on the text line. A 24 px tick with a 20 px font gives y = rowY
                // - 2, and a 16 px tick gives y = rowY + 2.
                if (ImageCache.loadImage("/tick.png").getHeight() > Font.getDefaultFont().getHeight()) {
                    y = rowY - (ImageCache.loadImage("/tick.png").getHeight() - Font.getDefaultFont().getHeight() >> 1);
                } else {
                    y = rowY + (Font.getDefaultFont().getHeight() - ImageCache.loadImage("/tick.png").getHeight() >> 1);
                }

                // The highlighted row uses tick_select.png so the tick stays visible on the filled
                // bar.
                tickImage = this.cursor == i ? ImageCache.loadImage("/tick_select.png") : ImageCache.loadImage("/tick.png");
                // The tick is placed 1 px left of the centred text, measured with the plain tick's
                // width.
                g.drawImage(tickImage, (this.getWidth() - Font.getDefaultFont().stringWidth(items[itemIndex]) >> 1) - ImageCache.loadImage("/tick.png").getWidth() - 1, y, 20);
            }

            g.drawString(items[itemIndex], this.getWidth() - Font.getDefaultFont().stringWidth(items[itemIndex]) >> 1, rowY, 20);
        }

        g.setColor(0);
        // The border is drawn last so row fills cannot cover it.
        g.drawRect(20, listTop, this.getWidth() - 40, listHeight);
    }

    /**
     * Draws a country picker panel: a header, a label, the flag with arrows on both sides, the
     * country name and its world ranking. Phase 5 (tournament) and state 1 (first friendly team)
     * show flagIndex, and state 2 shows flagIndexB. The header is main menu entry 1 for the
     * tournament and entry 0 for a friendly. The label is uiLabels[2] for the first team and
     * uiLabels[3] for the second.
     */
    private void drawFlagScreen(Graphics g, int phase) {
        int flagIdx = phase == 5 ? this.flagIndex : (this.state == 1 ? this.flagIndex : this.flagIndexB);
        int panelWidth = this.getWidth() - 10;
        int panelHeight = this.getHeight() - 10 - Font.getDefaultFont().getHeight();
        // The flag box starts one text line plus 15 px below the top. The flag sits one more line
        // down, under the label.
        int flagAreaTop = 11 + Font.getDefaultFont().getHeight() + 4;
        int flagAreaWidth = panelWidth - 12;
        int flagImageX = this.getWidth() - ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()).getWidth() >> 1;
        int flagImageY = flagAreaTop + 4 + Font.getDefaultFont().getHeight();
        int flagAreaHeight = flagAreaTop + ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()).getHeight();
        int rankingTop = flagAreaTop + flagAreaHeight + 6;
        g.setClip(5, 5, panelWidth, panelHeight);
        this.drawBackground(g);
        g.setColor(16777215);
        g.fillRect(11, flagAreaTop, flagAreaWidth, flagAreaHeight);
        // The ranking panel runs from rankingTop to 6 px above the bottom of the clipped panel.
        g.fillRect(11, rankingTop, flagAreaWidth, panelHeight + 5 - 6 - rankingTop);
        g.setColor(0);
        g.drawRect(10, flagAreaTop - 1, flagAreaWidth + 1, flagAreaHeight + 1);
        g.drawRect(11, rankingTop, flagAreaWidth, panelHeight + 5 - 6 - rankingTop);
        g.setColor(16777215);
        g.fillRect(11, flagAreaTop, flagAreaWidth, flagAreaHeight);
        String header;
        if (phase == 5) {
            header = this.mainMenuItems[1];
        } else if (phase == 1 || phase == 2) {
            header = this.mainMenuItems[0];
        } else {
            header = "";
        }

        g.setColor(26112);
        g.drawString(header, this.getWidth() - Font.getDefaultFont().stringWidth(header) >> 1, 5, 20);
        String label;
        if (phase == 5) {
            label = this.uiLabels[2];
        } else if (this.state == 1) {
            label = this.uiLabels[2];
        } else {
            label = this.uiLabels[3];
        }

        g.drawString(label, this.getWidth() - Font.getDefaultFont().stringWidth(label) >> 1, flagAreaTop + 2, 20);
        g.drawImage(ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()), flagImageX, flagImageY, 20);
        // Both arrows are vertically centred on the flag, 3 px from its edges.
        g.drawImage(ImageCache.loadImage("/leftarrow.png"), flagImageX - ImageCache.loadImage("/leftarrow.png").getWidth() - 3, flagImageY + (ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()).getHeight() - ImageCache.loadImage("/leftarrow.png").getHeight() >> 1), 20);
        g.drawImage(ImageCache.loadImage("/rightarrow.png"), flagImageX + ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()).getWidth() + 3, flagImageY + (ImageCache.loadImage(new StringBuffer().append("/flag").append(flagIdx).append(".png").toString()).getHeight() - ImageCache.loadImage("/rightarrow.png").getHeight() >> 1), 20);
        // flagIdx is 1-based, so flag 1 reads entry 0 of countryLabels and of worldRanks.
        String countryName = this.countryLabels[flagIdx - 1];
        g.drawString(countryName, this.getWidth() - Font.getDefaultFont().stringWidth(countryName) >> 1, rankingTop, 20);
        String rankingLabel = "World Ranking";
        // The caption "World Ranking" is a fixed literal and does not follow the chosen language.
        g.drawString(rankingLabel, this.getWidth() - Font.getDefaultFont().stringWidth(rankingLabel) >> 1, rankingTop + Font.getDefaultFont().getHeight() + 1, 20);
        String rankingText = new StringBuffer().append("").append(this.worldRanks[flagIdx - 1]).toString();
        g.drawString(rankingText, this.getWidth() - Font.getDefaultFont().stringWidth(rankingText) >> 1, rankingTop + (Font.getDefaultFont().getHeight() << 1) + 1, 20);
    }

    /**
     * Draws a card with the stage title, the player's team and flag, then "vs" before a match or
     * the score after one, then the opponent's flag and name. The two team indexes are also
     * written into selection. The box height is five text lines plus two flag heights plus 4, and
     * the box is centred on screen.
     */
    private void drawMatchInfo(Graphics g, boolean afterMatch) {
        int teamA = ScreenManager.instance.teamSelect.getCurrent();
        int teamB;
        // After a match the opponent comes from MatchState. Before one it is the team getTargetFor
        // pairs with the player's team.
        if (afterMatch) {
            teamB = MatchState.getOpponent();
        } else {
            teamB = ScreenManager.instance.teamSelect.getTargetFor(teamA);
        }

        this.selection.start = teamA;
        this.selection.end = teamB;
        int boxWidth = this.getWidth() - 10;
        int boxHeight = Font.getDefaultFont().getHeight() * 5 + (ImageCache.loadImage(new StringBuffer().append("/flag").append(this.flagIndex).append(".png").toString()).getHeight() << 1) + 4;
        int boxX = (this.getWidth() - boxWidth >> 1);
        int boxY = (this.getHeight() - boxHeight >> 1);
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        this.drawBackground(g);
        g.setColor(16777215);
        g.fillRect(boxX + 6, boxY + 6, boxWidth - 12, boxHeight - 12);
        int y = boxY + 6;
        // After a match the stage has already advanced, so look one stage back. Once the
        // tournament is over, previousState holds the advanced stage.
        int stageOffset = 0;
        if (afterMatch) {
            // Worked values: after a match with currentState 5 and the tournament still running,
            // the stage used is 4. Once the tournament is over the stage used is previousState - 1
            // whatever currentState is, so previousState 8 gives 7.
            stageOffset = MatchState.isFinished() ? MatchState.previousState - MatchState.currentState - 1 : -1;
        }

        String title;
        // The stage picks the title: below 4 is the group label plus a letter; 4, 5 and 6 use
        // strings 41, 42 and 43; 7, 8 and 10 use string 44; 9 and 11 or above use string 51.
        if (MatchState.currentState + stageOffset < 4) {
            // The group letter is 'A' plus teamSelect.dir, so dir 0 shows "A" and dir 3 shows "D".
            title = new StringBuffer().append(this.strings.getString(37)).append(" ").append((char)(65 + ScreenManager.instance.teamSelect.dir)).toString();
        } else if (MatchState.currentState + stageOffset < 5) {
            title = this.strings.getString(41);
        } else if (MatchState.currentState + stageOffset < 6) {
            title = this.strings.getString(42);
        } else if (MatchState.currentState + stageOffset < 7) {
            title = this.strings.getString(43);
        } else if (MatchState.currentState + stageOffset < 9 || MatchState.currentState + stageOffset == 10) {
            title = this.strings.getString(44);
        } else {
            title = this.strings.getString(51);
        }

        String scoreText = null;
        if (afterMatch) {
            this.scoreA = MatchState.getScoreA();
            this.scoreB = MatchState.getScoreB();
            // The higher score is always printed first. Scores 1 and 3 both give "3 - 1",
            // whichever team had 3.
            if (this.scoreA > this.scoreB) {
                scoreText = new StringBuffer().append(this.scoreA).append(" - ").append(this.scoreB).toString();
            } else {
                scoreText = new StringBuffer().append(this.scoreB).append(" - ").append(this.scoreA).toString();
            }
        } else {
            scoreText = "vs";
        }

        g.setColor(26112);
        g.drawString(title, this.centerOffset(title, this.getWidth()), y, 20);
        y += Font.getDefaultFont().getHeight() + 1;
        // Lines follow each other with 1 px gaps, and each flag advances y by its own height plus
        // 1.
        g.drawString(this.countries.getLocalizedNames()[teamA], this.centerOffset(this.countries.getLocalizedNames()[teamA], this.getWidth()), y, 20);
        y += Font.getDefaultFont().getHeight() + 1;
        g.drawImage(ImageCache.loadImage(new StringBuffer().append("/flag").append(teamA + 1).append(".png").toString()), this.getWidth() - ImageCache.loadImage(new StringBuffer().append("/flag").append(this.flagIndex).append(".png").toString()).getWidth() >> 1, y, 20);
        y += ImageCache.loadImage(new StringBuffer().append("/flag").append(teamA + 1).append(".png").toString()).getHeight() + 1;
        g.drawString(scoreText, this.centerOffset(scoreText, this.getWidth()), y, 20);
        y += Font.getDefaultFont().getHeight() + 1;
        g.drawImage(ImageCache.loadImage(new StringBuffer().append("/flag").append(teamB + 1).append(".png").toString()), this.getWidth() - ImageCache.loadImage(new StringBuffer().append("/flag").append(teamB + 1).append(".png").toString()).getWidth() >> 1, y, 20);
        y += ImageCache.loadImage(new StringBuffer().append("/flag").append(teamB + 1).append(".png").toString()).getHeight() + 1;
        g.drawString(this.countries.getLocalizedNames()[teamB], this.centerOffset(this.countries.getLocalizedNames()[teamB], this.getWidth()), y, 20);
    }

    /**
     * Draws the group table centred in a box sevenLines tall: a title with the group letter, a
     * header gap, then one row per team in sortedOrder. Each row holds the flag, the name and four
     * value columns. Header images are drawn above the first row's values. It needs the data
     * setState(7) loads, so it is used only from state 7 in the group stage.
     */
    private void drawGroupTable(Graphics g) {
        int tableHeight = sevenLines;
        int tableTop = this.getHeight() - tableHeight >> 1;
        int tableWidth = this.getWidth() - 4;
        g.setClip(2, tableTop, tableWidth, tableHeight);
        this.drawBackground(g);
        int y = tableTop;
        g.setColor(0);
        String groupTitle = new StringBuffer().append(this.uiLabels[21]).append(" ").append((char)(65 + this.selectedGroup)).toString();
        g.drawString(groupTitle, this.getWidth() - Font.getDefaultFont().stringWidth(groupTitle) >> 1, y, 20);
        y += Font.getDefaultFont().getHeight();
        // Leaves one line plus 4 px under the title for the column header images drawn above row
        // 0.
        y += (Font.getDefaultFont().getHeight() + 4);

        for (int row = 0; row < 4; ++row) {
            g.drawImage(this.flagImages[this.sortedOrder[row]], 5, y, 20);
            g.drawRect(5, y, this.flagImages[this.sortedOrder[row]].getWidth(), this.flagImages[this.sortedOrder[row]].getHeight());
            int x = 5 + (this.flagImages[this.sortedOrder[row]].getWidth() + 5);
            int textOffset = Font.getDefaultFont().getHeight() - this.flagImages[this.sortedOrder[row]].getHeight() >> 1;

            // textY = y - textOffset centres the text on the flag. Each row moves down by the
            // taller of the font and the flag, plus 1 px.
            int textY = y - textOffset;
            g.drawString(this.selectedNames[this.sortedOrder[row]], x, textY, 20);
            // Column positions use the longest name and row 0's flag width for every row, so the
            // four value columns line up vertically.
            x += Font.getDefaultFont().stringWidth(this.selectedNames[this.longestIndex(this.selectedNames)]) + 4;
            // Splits the room right of the names into four columns and adds 3 px. With tableWidth
            // 236, x = 94 and a 20 px flag: ((236 - 94 - 20) >> 2) + 3 = 33.
            int columnWidth = (tableWidth - x - this.flagImages[this.sortedOrder[0]].getWidth() >> 2) + 3;
            // The first value column is teamStats[0] for the slot, and the next column shows
            // teamStats[0] minus teamStats[1].
            String cell = new StringBuffer().append("").append(this.teamStats[0][this.sortedOrder[row]]).toString();
            g.drawString(cell, x + (columnWidth - Font.getDefaultFont().stringWidth(cell) >> 1), textY, 20);
            if (row == 0) {
                // The header image is centred over its column and sits just above row 0's text, so
                // it falls in the header gap.
                g.drawImage(ImageCache.loadImage("/gf.png"), x + (columnWidth - ImageCache.loadImage("/gf.png").getWidth() >> 1), textY - ImageCache.loadImage("/gf.png").getHeight(), 20);
            }

            x += columnWidth;
            cell = new StringBuffer().append("").append(this.teamStats[0][this.sortedOrder[row]] - this.teamStats[1][this.sortedOrder[row]]).toString();
            g.drawString(cell, x + (columnWidth - Font.getDefaultFont().stringWidth(cell) >> 1), textY, 20);
            if (row == 0) {
                g.drawImage(ImageCache.loadImage("/ga.png"), x + (columnWidth - ImageCache.loadImage("/ga.png").getWidth() >> 1), textY - ImageCache.loadImage("/ga.png").getHeight(), 20);
            }

            x += columnWidth;
            cell = new StringBuffer().append("").append(this.teamStats[1][this.sortedOrder[row]]).toString();
            g.drawString(cell, x + (columnWidth - Font.getDefaultFont().stringWidth(cell) >> 1), textY, 20);
            if (row == 0) {
                g.drawImage(ImageCache.loadImage("/diff.png"), x + (columnWidth - ImageCache.loadImage("/diff.png").getWidth() >> 1), textY - ImageCache.loadImage("/diff.png").getHeight(), 20);
            }

            x += columnWidth;
            cell = new StringBuffer().append("").append(this.teamStats[2][this.sortedOrder[row]]).toString();
            g.drawString(cell, x + (columnWidth - Font.getDefaultFont().stringWidth(cell) >> 1), textY, 20);
            if (row == 0) {
                g.drawImage(ImageCache.loadImage("/pts.png"), x + (columnWidth - ImageCache.loadImage("/pts.png").getWidth() >> 1), textY - ImageCache.loadImage("/pts.png").getHeight(), 20);
            }

            // Rows do not overlap even when a flag is taller than the font.
            y += Math.max(Font.getDefaultFont().getHeight(), this.flagImages[this.sortedOrder[row]].getHeight()) + 1;
        }

    }

    /**
     * Paints the screen for the current state when needsRepaint is set. It draws the scenery, then
     * the state's panel, then the soft key bar, then moves the panorama one step. Some states
     * change state here: 4 turns into 5, and 6 turns into 21 or goes back to the main menu, so
     * painting is also part of the flow. It calls System.gc and returns false on every call.
     */
    protected final boolean drawContent(Graphics g) {
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        if (this.needsRepaint) {
            boolean drawScenery = true;
            // While a match is active, the scenery is drawn only when backgroundMusic is set.
            if (this.matchActive && !MemoryProfile.backgroundMusic) {
                drawScenery = false;
            }

            if (drawScenery) {
                // The panorama is drawn at the current pan offset. Without animatedScenes a static
                // field image is used only in lowMemoryMode, and otherwise no scenery is drawn.
                if (MemoryProfile.animatedScenes) {
                    g.drawImage(ImageCache.loadImage("/panoramic.png"), (int)this.panX, (int)this.panY, 20);
                } else if (MemoryProfile.lowMemoryMode) {
                    g.drawImage(ImageCache.loadImage("/fieldBg.png"), 0, 0, 20);
                }
            }

            g.setColor(16777215);
            switch(this.state) {
                case 0:
                    this.mainMenu.paint(g);
                    // The main menu uses strings 51 and 54 for its soft keys, and most other
                    // screens use softKeyLeft and softKeyRight.
                    this.leftLabel = this.strings.getString(51);
                    this.rightLabel = this.strings.getString(54);
                    break;
                case 1:
                case 2:
                    this.drawFlagScreen(g, this.state);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 3: {
                    int boxWidth;
                    // The formation panel is at least 175 px wide, or as wide as its title when
                    // that is longer.
                    boxWidth = (Font.getDefaultFont().stringWidth(this.uiLabels[4]) > 175) ? Font.getDefaultFont().stringWidth(this.uiLabels[4]) : 175;
                    int boxX = (this.getWidth() - boxWidth - 5 >> 1);
                    // Centres a stack made of the title line, the formation image, a gap, and the
                    // name row with its arrows. The clip below adds 6 px on each side for the
                    // background margin.
                    int boxY = (this.getHeight() - ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getHeight() - (Font.getDefaultFont().getHeight() << 1) - 4 - ImageCache.loadImage("/leftarrow.png").getHeight() >> 1);
                    g.setColor(16777215);
                    g.setClip(boxX - 6, boxY - 6, boxWidth + 5 + 12, ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getHeight() + (Font.getDefaultFont().getHeight() << 1) + 2 + 12 + ImageCache.loadImage("/leftarrow.png").getHeight());
                    this.drawBackground(g);
                    g.fillRect(boxX, boxY, boxWidth + 5, ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getHeight() + (Font.getDefaultFont().getHeight() << 1) + 2 + ImageCache.loadImage("/leftarrow.png").getHeight());
                    g.drawImage(ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()), this.getWidth() - ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getWidth() >> 1, boxY + Font.getDefaultFont().getHeight() + 2, 20);
                    this.getWidth();
                    ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getWidth();
                    Font.getDefaultFont().getHeight();
                    g.setColor(26112);
                    g.drawString(this.uiLabels[4], this.centerOffset(this.uiLabels[4], this.getWidth()), boxY + 2, 20);
                    // The arrows sit 1 px outside the formation name and are vertically centred
                    // with it.
                    int nameX = this.getWidth() - Font.getDefaultFont().stringWidth(this.formationNames[this.posIndex]) >> 1;
                    int arrowY = boxY + Font.getDefaultFont().getHeight() + ImageCache.loadImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString()).getHeight() + 2;
                    g.drawImage(ImageCache.loadImage("/leftarrow.png"), nameX - 1 - ImageCache.loadImage("/leftarrow.png").getWidth(), arrowY, 20);
                    g.drawImage(ImageCache.loadImage("/rightarrow.png"), nameX + 1 + Font.getDefaultFont().stringWidth(this.formationNames[this.posIndex]), arrowY, 20);
                    g.drawString(this.formationNames[this.posIndex], this.centerOffset(this.formationNames[this.posIndex], this.getWidth()), arrowY + (ImageCache.loadImage("/rightarrow.png").getHeight() - Font.getDefaultFont().getHeight() >> 1), 20);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                }
                // State 4 paints nothing itself. It becomes the tournament flag picker (5) with
                // returnState 4, so the picker shows on the next drawContent call.
                case 4:
                    this.returnState = this.state;
                    this.state = 5;
                    break;
                case 5:
                    this.drawFlagScreen(g, 5);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                // Once the tournament is over, previousState 8 with scoreA above scoreB leads to
                // the trophy screen (21). Any other finish navigates ScreenManager to 12 and
                // rebuilds the main menu in place.
                case 6:
                    if (MatchState.isFinished()) {
                        if (MatchState.previousState == 8 && MatchState.getScoreA() > MatchState.getScoreB()) {
                            this.state = 21;
                        } else {
                            ImageCache.clearCache();
                            ScreenManager.instance.navigate(12, 0);
                            this.needsRepaint = true;
                            this.matchActive = false;
                            this.state = 0;
                            this.returnState = 0;
                            this.savedCursor = this.cursor = 0;
                            this.mainMenu.setMode(0, this.mainMenuItems);
                            this.mainMenu.busy = false;
                        }
                    } else if (MatchState.isGroupStage() || MatchState.isKnockoutStage()) {
                        this.drawMatchInfo(g, false);
                        this.leftLabel = null;
                        this.rightLabel = this.continueLabel;
                    }
                    break;
                case 7:
                    // Stages below 5 show the group table. Later ones show the finished match's
                    // card with its score.
                    if ((MatchState.isFinished() ? MatchState.previousState : MatchState.currentState) < 5) {
                        this.drawGroupTable(g);
                        this.leftLabel = null;
                        this.rightLabel = this.nextLabel;
                    } else {
                        this.drawMatchInfo(g, true);
                        this.leftLabel = this.softKeyLeft;
                        this.rightLabel = this.continueLabel;
                    }
                    break;
                case 8:
                    this.mainMenu.paint(g);
                    this.leftLabel = this.strings.getString(50);
                    this.rightLabel = this.strings.getString(54);
                    break;
                case 9:
                    this.drawList(g, this.languageNames);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 10:
                    // The sound list gets the live disabled flag so its tick always matches the
                    // player.
                    this.drawScrollableList(g, this.soundItems, SoundPlayer.getInstance().disabled, -1);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 11:
                    // Difficulty uses Analytics key 2 and duration key 3, so the tick follows the
                    // stored value, not the cursor.
                    this.drawListSelected(g, this.difficultyItems, this.settings.getValue(2));
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 12:
                    this.drawListSelected(g, this.durationItems, this.settings.getValue(3));
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 13:
                    // The pause menu has no soft key labels. It is only driven with UP, DOWN and
                    // select.
                    this.drawList(g, this.gameMenuItems);
                    this.leftLabel = null;
                    this.rightLabel = null;
                    break;
                case 14:
                    this.mainMenu.paint(g);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = this.softKeyRight;
                    break;
                case 15:
                    this.aboutScreen.paint(g);
                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = null;
                    break;
                case 16:
                case 17:
                case 22:
                    this.messageBox.paint(g);
                    this.leftLabel = null;
                    this.rightLabel = null;
                    break;
                case 18:
                case 19:
                case 20: {
                    // The commentator image sits 2 px from the right edge, and the speech bubble
                    // is drawn just left of it.
                    int commentatorX = this.getWidth() - ImageCache.loadImage("/singleCommentator.png").getWidth() - 2;
                    if (this.mouthSprite == null) {
                        // mouth.png is cut into six equal frames side by side, one per entry of
                        // mouthFrames and frameDelays.
                        this.mouthSprite = new Sprite(ImageCache.loadImage("/mouth.png"), ImageCache.loadImage("/mouth.png").getWidth() / 6, ImageCache.loadImage("/mouth.png").getHeight());
                    }

                    int textWidth = this.getWidth() - 8;
                    // The text area ends one line above the commentator's top, plus lineHeight.
                    // The bubble is drawn right under it.
                    int textHeight = this.commentaryY - Font.getDefaultFont().getHeight() + lineHeight;
                    g.setClip(4, 4, textWidth, textHeight);
                    this.drawBackground(g);
                    g.setClip(4, 4, this.getWidth(), this.getHeight());
                    g.drawImage(ImageCache.loadImage("/speech_bubble.png"), commentatorX - ImageCache.loadImage("/speech_bubble.png").getWidth(), textHeight + 4, 20);
                    g.setClip(4, 4, textWidth, textHeight);
                    g.setColor(0);
                    this.helpText.paint(g);
                    g.setClip(4, 4, this.getWidth(), this.getHeight());
                    g.drawImage(ImageCache.loadImage("/singleCommentator.png"), commentatorX, this.commentaryY, 20);
                    this.mouthSprite.setPosition(commentatorX + 30, this.commentaryY + 40);
                    this.mouthSprite.paint(g);
                    // The wait is looked up by the frame now shown, so frame 5 stays 500 ms and
                    // the others 150 ms. Sprite.nextFrame wraps from the last frame to 0, so the
                    // cycle repeats.
                    if (System.currentTimeMillis() > this.lastFrameTime + this.frameDelays[this.mouthSprite.getFrame()]) {
                        this.mouthSprite.nextFrame();
                        if (this.mouthSprite.getFrame() > this.mouthFrames.length) {
                            this.mouthSprite.setFrame(this.mouthFrames[0]);
                        } else {
                            this.mouthSprite.setFrame(this.mouthFrames[this.mouthSprite.getFrame()]);
                        }

                        this.lastFrameTime = System.currentTimeMillis();
                    }

                    this.leftLabel = this.softKeyLeft;
                    this.rightLabel = null;
                    break;
                }
                case 21: {
                    String winnerText = this.strings.getString(32);
                    String teamName = this.countries.getLocalizedNames()[ScreenManager.instance.teamSelect.getCurrent()];
                    // Uses the widest of the cup image, the winner text and the team name. With
                    // 80, 100 and 60 px the width is 100.
                    int contentWidth = ImageCache.loadImage("/cup.png").getWidth() > Font.getDefaultFont().stringWidth(winnerText) ? (ImageCache.loadImage("/cup.png").getWidth() > Font.getDefaultFont().stringWidth(teamName) ? ImageCache.loadImage("/cup.png").getWidth() : Font.getDefaultFont().stringWidth(teamName)) : (Font.getDefaultFont().stringWidth(winnerText) > Font.getDefaultFont().stringWidth(teamName) ? Font.getDefaultFont().stringWidth(winnerText) : Font.getDefaultFont().stringWidth(teamName));
                    int contentX = (this.getWidth() - contentWidth >> 1);
                    int clipWidth = this.getWidth() - contentX;
                    int clipHeight = Font.getDefaultFont().getHeight() * 5 + ImageCache.loadImage("/cup.png").getHeight();
                    // The clip starts at half the left margin and reaches to the screen edge, so
                    // it covers the centred content.
                    int clipX = contentX >> 1;
                    int clipY = (this.getHeight() - clipHeight >> 1);
                    int y = clipY + Font.getDefaultFont().getHeight();
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    this.drawBackground(g);
                    g.drawImage(ImageCache.loadImage("/cup.png"), (this.getWidth() - ImageCache.loadImage("/cup.png").getWidth() >> 1), y, 20);
                    y += Font.getDefaultFont().getHeight() + ImageCache.loadImage("/cup.png").getHeight();
                    UiUtil.drawOutlinedString(g, winnerText, (this.getWidth() - Font.getDefaultFont().stringWidth(winnerText) >> 1), y, 0, 16777215, 20);
                    y += Font.getDefaultFont().getHeight() + 1;
                    UiUtil.drawOutlinedString(g, teamName, (this.getWidth() - Font.getDefaultFont().stringWidth(teamName) >> 1), y, 0, 16777215, 20);
                    this.leftLabel = null;
                    this.rightLabel = null;
                    break;
                }
                default:
                    break;
            }

            // Soft key bar: the right label is drawn on the left, the left label on the right
            String leftText = this.leftLabel;
            String rightText = this.rightLabel;
            if (leftText != null || rightText != null) {
                if (MemoryProfile.fastRendering && this.footerBar == null) {
                    // The bar image is full-screen, but the clip set below limits it to the footer
                    // strip.
                    this.footerBar = this.makeTintedBackground(2567188);
                }

                // The footer strip is one font line plus 3 px at the bottom. Without fastRendering
                // it is a 2 px line over a filled block.
                g.setClip(0, this.getHeight() - Font.getDefaultFont().getHeight() - 3, this.getWidth(), Font.getDefaultFont().getHeight() + 3);
                if (MemoryProfile.fastRendering) {
                    g.drawImage(this.footerBar, 0, 0, 20);
                } else {
                    g.setColor(2585621);
                    g.fillRect(0, this.getHeight() - Font.getDefaultFont().getHeight() - 3, this.getWidth(), 2);
                    g.setColor(2567188);
                    g.fillRect(0, this.getHeight() - Font.getDefaultFont().getHeight() - 1, this.getWidth(), Font.getDefaultFont().getHeight() + 1);
                }

                g.setColor(16777215);
                if (rightText != null) {
                    UiUtil.drawOutlinedString(g, rightText, 1, this.getHeight() - Font.getDefaultFont().getHeight() - 1, 0, 16777215, 20);
                }

                if (leftText != null) {
                    UiUtil.drawOutlinedString(g, leftText, this.getWidth() - Font.getDefaultFont().stringWidth(leftText) - 1, this.getHeight() - Font.getDefaultFont().getHeight() - 1, 0, 16777215, 20);
                }
            }

            // Moves the panorama one step per repaint. Phase 0 slides left by 1 px while rising
            // 0.454 px until panLimit, and phase 1 drops back to y 0. Phase 2 slides right to x 0,
            // again rising, and phase 3 drops back. With panLimit -400, phase 0 takes 400 steps
            // and ends near y -181.6, and phase 1 then needs 182 steps, stopping at the first y at
            // or above 0.
            if (MemoryProfile.animatedScenes) {
                switch(this.panPhase) {
                    case 0:
                        if (this.panX > this.panLimit) {
                            --this.panX;
                            this.panY -= 0.454F;
                        } else {
                            this.panPhase = 1;
                        }
                        break;
                    case 1:
                        if (this.panY < 0.0F) {
                            ++this.panY;
                        } else {
                            this.panPhase = 2;
                        }
                        break;
                    case 2:
                        if (this.panX < 0.0F) {
                            ++this.panX;
                            this.panY -= 0.454F;
                        } else {
                            this.panPhase = 3;
                        }
                        break;
                    case 3:
                        if (this.panY < 0.0F) {
                            ++this.panY;
                        } else {
                            this.panPhase = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Collection is requested after every call, even when nothing was drawn.
        System.gc();
        return false;
    }

    /**
     * Handles one key press for the current state and always returns true, also for presses
     * dropped by the debounce. FIRE and key code -21 act as select in most states, and -22 acts as
     * back. States 0 and 8 ignore presses within 250 ms of the last accepted one. Most branches
     * only set state, cursor and flags and leave the drawing to the next drawContent.
     */
    protected final boolean handleKey(int keyCode) {
        switch(this.state) {
            case 0:
                this.lastKeyTime = System.currentTimeMillis();
                // Debounce example: with a press accepted at 1000 ms, one at 1200 ms is dropped,
                // and one at 1300 ms is accepted and becomes the new reference time.
                if (this.previousKeyTime + 250L > this.lastKeyTime) {
                    return true;
                }

                this.previousKeyTime = this.lastKeyTime;
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        // Key -22 on the main menu opens the exit dialog (16) with strings 52 and
                        // 53 as its choices.
                        this.messageBox = new MessageBox(this, this.dialogTitle, 0, 6, this.strings.getString(26), false);
                        this.messageBox.setLabels(this.strings.getString(52), this.strings.getString(53));
                        this.state = 16;
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        this.mainMenu.onRight();
                    } else if (this.getGameAction(keyCode) == RIGHT) {
                        this.mainMenu.onDown();
                    }
                } else {
                    switch(this.mainMenu.selectedIndex) {
                        // Play Friendly: both pickers reset to flag 1, the first team picker (1)
                        // opens, and matchType 0 is set so the formation screen knows the flow.
                        case 0:
                            this.mainMenu.release();
                            this.mainMenu.busy = true;
                            MemoryProfile.evictImages(this.state);
                            this.flagIndex = this.flagIndexB = 1;
                            this.state = 1;
                            this.matchType = 0;
                            this.savedCursor = this.cursor;
                            break;
                        // Tournament: ScreenManager goes to 14 first, and then a saved tournament
                        // prompts (22) while otherwise the team picker opens through state 4.
                        // matchType 1 makes FIRE on the formation screen start a tournament step.
                        case 1:
                            this.mainMenu.busy = true;
                            this.flagIndex = this.flagIndexB = 1;
                            ScreenManager.instance.navigate(14, 0);
                            if (MatchState.hasSavedState()) {
                                this.messageBox = new MessageBox(this, this.strings.getString(29), 0, 6, "", false);
                                this.messageBox.setLabels(this.strings.getString(52), this.strings.getString(53));
                                this.state = 22;
                            } else {
                                this.state = 4;
                            }

                            MemoryProfile.evictImages(this.state);
                            this.matchType = 1;
                            ImageCache.clearCache();
                            this.mainMenu.release();
                            this.savedCursor = this.cursor;
                            break;
                        // Options: returnState 0 makes Back return to the main menu. The options
                        // entries come from loadLocalizedStrings.
                        case 2:
                            this.mainMenu.release();
                            this.mainMenu.selectedIndex = 0;
                            this.mainMenu.setMode(1, this.optionsItems);
                            this.state = 8;
                            this.returnState = 0;
                            ImageCache.clearCache();
                            this.savedCursor = this.cursor;
                            this.cursor = 0;
                            break;
                        // Help opens the three-entry topic menu (14), whose third entry reuses
                        // main menu entry 1's text.
                        case 3:
                            this.mainMenu.release();
                            this.mainMenu.selectedIndex = 0;
                            this.mainMenu.setMode(2, new String[]{this.strings.getString(45), this.strings.getString(46), this.mainMenuItems[1]});
                            this.state = 14;
                            this.cursor = 0;
                            break;
                        case 4:
                            this.mainMenu.busy = true;
                            this.savedCursor = this.cursor;
                            // The about screen shows a title, a year and the version string from
                            // Football_2.
                            String[] aboutLines = new String[]{"Football", "2007", Football_2.version};
                            this.aboutScreen = new AboutScreen(aboutLines, this, 0);
                            this.state = 15;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Picks the first friendly team. LEFT and RIGHT wrap between 1 and 32, so LEFT on flag
            // 1 shows flag 32. FIRE stores flagIndex - 1 as selection.start and moves to the
            // second picker, and -22 returns to the main menu.
            case 1:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        MemoryProfile.evictImages(this.state);
                        this.state = 0;
                        this.returnState = 0;
                        this.mainMenu.setMode(0, this.mainMenuItems);
                        this.mainMenu.busy = false;
                        this.cursor = this.savedCursor;
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        if (this.flagIndex > 1) {
                            --this.flagIndex;
                        } else {
                            this.flagIndex = 32;
                        }
                    } else if (this.getGameAction(keyCode) == RIGHT) {
                        if (this.flagIndex < 32) {
                            ++this.flagIndex;
                        } else {
                            this.flagIndex = 1;
                        }
                    }
                } else {
                    MemoryProfile.evictImages(this.state);
                    this.selection.start = this.flagIndex - 1;
                    this.state = 2;
                }
                break;
            // Second friendly team, with the same wrapping. FIRE stores flagIndexB - 1 as
            // selection.end and opens the formation screen, and -22 goes back to the first picker,
            // which keeps its flag.
            case 2:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        MemoryProfile.evictImages(this.state);
                        this.state = 1;
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        if (this.flagIndexB > 1) {
                            --this.flagIndexB;
                        } else {
                            this.flagIndexB = 32;
                        }
                    } else if (this.getGameAction(keyCode) == RIGHT) {
                        if (this.flagIndexB < 32) {
                            ++this.flagIndexB;
                        } else {
                            this.flagIndexB = 1;
                        }
                    }
                } else {
                    MemoryProfile.evictImages(this.state);
                    this.selection.end = this.flagIndexB - 1;
                    this.state = 3;
                }
                break;
            case 3:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    // Back goes to the pause menu during a match, to the second team picker for a
                    // friendly, and to the tournament picker for a tournament.
                    if (keyCode == -22) {
                        MemoryProfile.evictImages(this.state);
                        if (this.matchActive) {
                            this.state = 13;
                        } else if (this.matchType == 0) {
                            this.state = 2;
                        } else if (this.matchType == 1) {
                            this.state = 5;
                        }
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        // The formation does not wrap and stays within 0 to 6. The old formation
                        // image is evicted before the index changes, so only the shown one stays
                        // cached.
                        if (this.posIndex > 0) {
                            ImageCache.evictImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString());
                            --this.posIndex;
                        }
                    } else if (this.getGameAction(keyCode) == RIGHT && this.posIndex < 6) {
                        ImageCache.evictImage(new StringBuffer().append("/pos_").append(this.posIndex).append(".png").toString());
                        ++this.posIndex;
                    }
                } else {
                    MemoryProfile.evictImages(this.state);
                    if (!MemoryProfile.reducedEffects) {
                        this.background = null;
                    }

                    // With matchActive set this resumes the running match. Otherwise
                    // matchType picks a single match (0) or a tournament step (1).
                    if (this.matchActive) {
                        SoundPlayer.getInstance().release();
                        this.needsRepaint = false;
                        ScreenManager.instance.mainMenu.resumeEngine();
                        // A resumed match gets the newly chosen formation through setTeam before
                        // ScreenManager switches to screen 3.
                        GameScreen.engine.setTeam(this.posIndex);
                        ScreenManager.instance.selection = this.selection;
                        ScreenManager.instance.navigate(3, 0);
                    } else {
                        this.needsRepaint = false;
                        if (this.matchType == 0) {
                            this.matchActive = true;
                            SoundPlayer.getInstance().release();
                            // A friendly has extra time, as ScreenManager's state 6 sets it.
                            this.selection.selected = true;
                            ScreenManager.instance.selection = this.selection;
                            ScreenManager.instance.navigate(8, this.posIndex);
                        } else if (this.matchType == 1) {
                            ScreenManager.instance.selection = this.selection;
                            // A tournament step: ScreenManager goes to 11 with the chosen team,
                            // and the canvas stays visible on the pre-match card (6), hence
                            // needsRepaint is set again.
                            ScreenManager.instance.navigate(11, this.selection.start);
                            this.state = 6;
                            this.needsRepaint = true;
                        }
                    }
                }
                break;
            // Tournament team picker, wrapping like state 1. FIRE stores the team in
            // selection.start and opens the formation screen. -22 drops ScreenManager.teamSelect
            // and returns to the main menu.
            case 5:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        MemoryProfile.evictImages(this.state);
                        ScreenManager.instance.teamSelect = null;
                        this.state = 0;
                        this.returnState = 0;
                        this.mainMenu.setMode(0, this.mainMenuItems);
                        this.mainMenu.busy = false;
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        if (this.flagIndex > 1) {
                            --this.flagIndex;
                        } else {
                            this.flagIndex = 32;
                        }
                    } else if (this.getGameAction(keyCode) == RIGHT) {
                        if (this.flagIndex < 32) {
                            ++this.flagIndex;
                        } else {
                            this.flagIndex = 1;
                        }
                    }
                } else {
                    this.selection.start = this.flagIndex - 1;
                    MemoryProfile.evictImages(this.state);
                    this.state = 3;
                }
                break;
            case 6:
                // Starts the tournament match. selection.selected is true only in the knockout
                // stage, and posIndex goes along as the formation.
                if (this.getGameAction(keyCode) == FIRE || keyCode == -21) {
                    MemoryProfile.evictImages(this.state);
                    this.needsRepaint = false;
                    this.matchActive = true;
                    this.selection.selected = MatchState.isKnockoutStage();
                    ScreenManager.instance.selection = this.selection;
                    ScreenManager.instance.navigate(8, this.posIndex);
                }
                break;
            case 7:
                // FIRE on the group table or result card goes on to the next pre-match card (6).
                if (this.getGameAction(keyCode) == FIRE || keyCode == -21) {
                    MemoryProfile.evictImages(this.state);
                    this.state = 6;
                }
                break;
            case 8:
                this.lastKeyTime = System.currentTimeMillis();
                if (this.previousKeyTime + 250L > this.lastKeyTime) {
                    return true;
                }

                this.previousKeyTime = this.lastKeyTime;
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    // Back saves language and sound. From the pause menu it returns there with
                    // cursor 2 on the options row, otherwise to the main menu with its options
                    // entry selected. returnState then takes the new state, so it is 0 again on
                    // the main menu.
                    if (keyCode == -22) {
                        this.saveSettings();
                        if (this.returnState != 0) {
                            this.state = this.returnState;
                            this.cursor = 2;
                        } else {
                            this.state = 0;
                            this.mainMenu.release();
                            this.mainMenu.selectedIndex = 2;
                            this.mainMenu.setMode(0, this.mainMenuItems);
                        }

                        this.returnState = this.state;
                    } else if (this.getGameAction(keyCode) == LEFT) {
                        this.mainMenu.onRight();
                    } else if (this.getGameAction(keyCode) == RIGHT) {
                        this.mainMenu.onDown();
                    }
                } else {
                    // Options rows lead to: 0 the duration list (12), 1 sound (10), 2 language
                    // (9), and 3 difficulty (11). Each keeps the options cursor for its Back.
                    switch(this.mainMenu.selectedIndex) {
                        case 0:
                            this.state = 12;
                            this.mainMenu.busy = true;
                            this.savedCursor = this.cursor;
                            break;
                        case 1:
                            this.state = 10;
                            this.mainMenu.busy = true;
                            this.savedCursor = this.cursor;
                            break;
                        case 2:
                            // The language list always opens scrolled to the top.
                            this.scrollOffset = 0;
                            this.state = 9;
                            this.mainMenu.busy = true;
                            this.savedCursor = this.cursor;
                            break;
                        case 3:
                            this.state = 11;
                            this.mainMenu.busy = true;
                            this.savedCursor = this.cursor;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 9:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        this.mainMenu.setMode(1, this.optionsItems);
                        this.mainMenu.busy = false;
                        this.cursor = this.savedCursor;
                        this.state = 8;
                    } else if (this.getGameAction(keyCode) == UP) {
                        // UP scrolls the list when the cursor is on the top row and entries are
                        // hidden above it; otherwise it moves the cursor.
                        if (this.cursor == 0 && this.scrollOffset != 0) {
                            --this.scrollOffset;
                            --this.scrollCursor;
                        } else if (this.cursor > 0) {
                            --this.cursor;
                            --this.scrollCursor;
                        }
                    } else if (this.getGameAction(keyCode) == DOWN) {
                        // languageNames.length - 2 is the last selectable entry after the title (5
                        // for six languages). With 4 visible rows, DOWN on row 3 scrolls until
                        // cursor + scrollOffset reaches 5 and then stops.
                        if (this.cursor == this.visibleRows - 1 && this.cursor + this.scrollOffset != this.languageNames.length - 2) {
                            ++this.scrollOffset;
                            ++this.scrollCursor;
                        } else if (this.cursor + this.scrollOffset < this.languageNames.length - 2) {
                            ++this.cursor;
                            ++this.scrollCursor;
                        }
                    }
                } else {
                    // Picking a language reloads every string at once but stays on this screen.
                    // The choice is saved only when Back leaves the options menu.
                    this.locale = this.orderIndexes[this.cursor + this.scrollOffset];
                    this.loadLocalizedStrings(this.locale);
                }
                break;
            case 10:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        this.mainMenu.busy = false;
                        this.cursor = this.savedCursor;
                        this.state = 8;
                    } else if (this.getGameAction(keyCode) == UP) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                    } else if (this.getGameAction(keyCode) == DOWN && this.cursor < 1) {
                        ++this.cursor;
                    }
                } else if (this.cursor == 0) {
                    SoundPlayer.getInstance().disabled = false;
                    SoundPlayer.getInstance().playMusic();
                } else {
                    SoundPlayer.getInstance().release();
                    SoundPlayer.getInstance().disabled = true;
                }
                break;
            case 11:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        this.mainMenu.busy = false;
                        this.cursor = this.savedCursor;
                        this.state = 8;
                    } else if (this.getGameAction(keyCode) == UP) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                    } else if (this.getGameAction(keyCode) == DOWN && this.cursor < 3) {
                        ++this.cursor;
                    }
                } else {
                    // Difficulty rows 0 to 3 are stored directly as Analytics key 2.
                    this.settings.setValue(2, this.cursor);
                }
                break;
            case 12:
                if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                    if (keyCode == -22) {
                        this.mainMenu.busy = false;
                        this.cursor = this.savedCursor;
                        this.state = 8;
                    } else if (this.getGameAction(keyCode) == UP) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                    } else if (this.getGameAction(keyCode) == DOWN && this.cursor < 2) {
                        ++this.cursor;
                    }
                } else {
                    // Duration rows 0 to 2 are stored directly as Analytics key 3.
                    this.settings.setValue(3, this.cursor);
                }
                break;
            // Pause menu with rows 0 to 4: resume, change formation, options, help, and quit. No
            // key here acts as Back.
            case 13:
                if (keyCode != -21 && this.getGameAction(keyCode) != FIRE) {
                    if (this.getGameAction(keyCode) == UP) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                    } else if (this.getGameAction(keyCode) == DOWN && this.cursor < 4) {
                        ++this.cursor;
                    }
                } else {
                    switch(this.cursor) {
                        case 0:
                            // Resume: caches and music are released before the engine restarts on
                            // ScreenManager screen 3.
                            ImageCache.clearCache();
                            this.mainMenu.release();
                            this.matchActive = true;
                            SoundPlayer.getInstance().release();
                            ScreenManager.instance.mainMenu.resumeEngine();
                            ScreenManager.instance.selection = this.selection;
                            ScreenManager.instance.navigate(3, 0);
                            break;
                        case 1:
                            MemoryProfile.evictImages(this.state);
                            // With matchActive still true, FIRE on the formation screen resumes
                            // the match with the new formation.
                            this.state = 3;
                            break;
                        case 2:
                            this.mainMenu.busy = false;
                            this.mainMenu.selectedIndex = 0;
                            this.mainMenu.setMode(1, this.optionsItems);
                            // returnState 13 makes Back from options return here with cursor 2.
                            this.returnState = this.state;
                            this.state = 8;
                            this.savedCursor = this.cursor;
                            this.cursor = 0;
                            break;
                        case 3:
                            this.mainMenu.busy = false;
                            this.mainMenu.selectedIndex = 0;
                            // returnState keeps the nonzero value setState(13) stored, so Back
                            // from help returns here with cursor 3.
                            this.mainMenu.setMode(2, new String[]{this.strings.getString(45), this.strings.getString(46), this.mainMenuItems[1]});
                            this.state = 14;
                            this.cursor = 0;
                            break;
                        case 4:
                            // Quit confirmation (17), which uses string 27 as its message.
                            this.messageBox = new MessageBox(this, this.dialogTitle, 0, 6, this.strings.getString(27), false);
                            this.messageBox.setLabels(this.strings.getString(52), this.strings.getString(53));
                            this.state = 17;
                            this.savedCursor = this.cursor;
                            this.cursor = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 14:
                // Help topic menu. Back returns to the pause menu with the cursor on its help row
                // when opened during a match, otherwise to the main menu with its help entry
                // selected.
                if (keyCode == -22) {
                    if (this.returnState != 0) {
                        this.state = 13;
                        this.cursor = 3;
                    } else {
                        this.state = 0;
                        this.mainMenu.selectedIndex = 3;
                        this.mainMenu.setMode(0, this.mainMenuItems);
                    }
                } else if (this.getGameAction(keyCode) == LEFT) {
                    this.mainMenu.onRight();
                } else if (this.getGameAction(keyCode) == RIGHT) {
                    this.mainMenu.onDown();
                } else {
                    if (this.getGameAction(keyCode) != FIRE && keyCode != -21) {
                        break;
                    }

                    // The commentator image sits one font line plus 2 px above the bottom, clear
                    // of the footer.
                    this.commentaryY = this.getHeight() - ImageCache.loadImage("/singleCommentator.png").getHeight() - Font.getDefaultFont().getHeight() - 2;
                    switch(this.mainMenu.selectedIndex) {
                        case 0:
                            this.state = 18;
                            this.cursor = 0;
                            // The text area's height is the screen height minus commentaryY,
                            // adjusted by negTwoLines.
                            this.helpText = new ScrollableTextArea(this.gettingStartedText, 6, 4, this.getWidth() - 12, this.getHeight() - this.commentaryY + negTwoLines, Font.getDefaultFont(), this, 0);
                            break;
                        case 1:
                            this.state = 19;
                            this.cursor = 0;
                            this.helpText = new ScrollableTextArea(this.controlsText, 6, 4, this.getWidth() - 12, this.getHeight() - this.commentaryY + negTwoLines, Font.getDefaultFont(), this, 0);
                            break;
                        case 2:
                            this.state = 20;
                            this.cursor = 0;
                            this.helpText = new ScrollableTextArea(this.tournamentText, 6, 4, this.getWidth() - 12, this.getHeight() - this.commentaryY + negTwoLines, Font.getDefaultFont(), this, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 15:
                // Only -22 leaves the about screen. It drops the screen and restores the main menu
                // cursor.
                if (keyCode == -22) {
                    this.aboutScreen = null;
                    this.state = 0;
                    this.returnState = 0;
                    this.mainMenu.busy = false;
                    this.cursor = this.savedCursor;
                }
                break;
            case 16:
            case 17:
                // In both dialogs -22 cancels: the exit dialog returns to the main menu, and the
                // quit-match dialog returns to the pause menu on its quit row. -21 confirms: 16
                // ends the MIDlet, and 17 sends ScreenManager to 18, ends the match and restarts
                // the menu music.
                switch(keyCode) {
                    case -22:
                        if (this.state == 16) {
                            this.mainMenu.setMode(0, this.mainMenuItems);
                            this.state = 0;
                            this.returnState = 0;
                            this.savedCursor = this.cursor;
                            this.cursor = 0;
                        } else {
                            this.state = 13;
                            this.mainMenu.busy = false;
                            this.cursor = 4;
                        }
                        break;
                    case -21:
                        if (this.state == 16) {
                            this.midlet.notifyDestroyed();
                        } else {
                            ImageCache.clearCache();
                            ScreenManager.instance.navigate(18, 0);
                            this.matchActive = false;
                            SoundPlayer.getInstance().playMusic();
                            this.mainMenu.busy = false;
                            this.state = 0;
                            this.returnState = 0;
                            this.mainMenu.setMode(0, this.mainMenuItems);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
            case 20:
                // Help pages: -22 goes back to the topic menu, and UP or DOWN are passed to the
                // text area to scroll.
                if (keyCode == -22) {
                    this.state = 14;
                    this.cursor = 0;
                } else if (this.getGameAction(keyCode) == UP || this.getGameAction(keyCode) == DOWN) {
                    this.helpText.dispatchKey(keyCode);
                }
                break;
            case 21:
                // Only FIRE leaves the trophy screen. It sends ScreenManager to 12 and resets the
                // canvas to the main menu like the non-winning finish in drawContent.
                if (this.getGameAction(keyCode) == FIRE) {
                    MemoryProfile.evictImages(this.state);
                    ScreenManager.instance.navigate(12, 0);
                    this.needsRepaint = true;
                    this.matchActive = false;
                    this.state = 0;
                    this.returnState = 0;
                    this.savedCursor = this.cursor = 0;
                    this.mainMenu.setMode(0, this.mainMenuItems);
                    this.mainMenu.busy = false;
                }
                break;
            case 22:
                // Saved tournament prompt: -21 goes to the pre-match card to continue, and -22
                // opens the team picker through state 4.
                if (keyCode == -21) {
                    this.state = 6;
                    this.returnState = 0;
                } else if (keyCode == -22) {
                    this.state = 4;
                    this.returnState = 0;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The two-argument key callback does nothing, so all input handling lives in handleKey(int).
     */
    protected final void handleKey(int keyCode, int keyType) {
    }

    /**
     * Size changes are not handled. Drawing reads getWidth and getHeight on each paint, but the
     * menu rectangle and panLimit keep their construction-time values.
     */
    protected final void sizeChanged(int actualWidth, int actualHeight) {
    }
}
