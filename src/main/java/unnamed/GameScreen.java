/*
 * Hosts a game engine shared by all instances on a canvas. It first shows a splash image and
 * notifies the command listener two seconds after the first paint, then forwards buffered key
 * presses to the engine. On each tick, update drives dispatchKey, which handles one deferred key,
 * reports finished scores to the listener and advances the engine. paint draws the splash, the
 * engine, or a paused overlay, depending on the suspended flag and on the splash image held in the
 * shared memory profile.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends KeyEventCanvas implements TextMetrics, Tickable {

    /**
     * Shared holder of the splash image; while logoImage is non-null the splash is what gets
     * painted.
     */
    private MemoryProfile splashState = MemoryProfile.getInstance();
    private long splashStart;
    private boolean splashDrawn = false;
    private boolean suspended = false;
    /**
     * Static, so one engine is created by the first constructor call and reused by every later
     * GameScreen.
     */
    public static LoadingScreen engine;
    private CommandListener listener;
    /**
     * Starts at 1, where keys are ignored and dispatchKey only checks the splash timer; resume
     * sets 0 to let input and engine ticks through.
     */
    private int phase = 1;
    public static GameScreen instance;

    public final void resume() {
        phase = 0;
    }

    public final void pause() {
        phase = 1;
    }

    public GameScreen(CommandListener listener) {
        // Key events are buffered by KeyEventCanvas and handled from update on each tick instead
        // of directly inside keyPressed or keyReleased.
        deferKeys = true;
        addOverlay(this);
        instance = this;
        this.listener = listener;
        if (engine == null) {
            engine = new LoadingScreen(getWidth(), getHeight());
        }
    }

    public final void update() {
        dispatchKey();
    }

    /**
     * Copies the span's selection flag and bounds into the engine and starts it; clearing
     * suspended makes paint draw the engine, and any exception is swallowed silently.
     */
    public final void applyFrame(Span span) {
        try {
            engine.setExtraTimeEnabled(span.selected);
            engine.setFirstValue(span.start);
            engine.setSecondValue(span.end);
            suspended = false;
            engine.start();
        } catch (Exception e) {
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Layout is fixed at 176 by 182 whatever w and h are reported.
        menuHandler.initLayout(0, 0, 176, 182);
    }

    protected final boolean handleKey(int keyCode) {
        return false;
    }

    protected final boolean drawContent(Graphics g) {
        return false;
    }

    protected final void handleKey(int keyCode, int state) {

        // Key code -20 is treated exactly as -53 from here on.
        boolean merged = keyCode == -20;
        if (merged) {
            keyCode = -53;
        }

        if (phase == 1) {
            return;
        }

        // Only presses (state 0, as KeyEventCanvas records them) go further; releases are dropped.
        if (state != 0) {
            return;
        }

        // While suspended, the first press resumes the engine and is then handled like any other
        // press.
        if (suspended) {
            resumeEngine();
        }

        // Every code except -22 and -21 goes to the engine with its game action, which stays 0 if
        // the lookup fails; an IllegalStateException from the engine just drops the key.
        if (keyCode != -22 && keyCode != -21) {
            int gameAction = 0;
            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception e) {
            }

            try {
                if (!engine.handleKey(keyCode, gameAction, state)) {
                    return;
                }
            } catch (IllegalStateException e) {
                return;
            }
            return;
        }

        // The two excluded codes pause the engine and then send a command to the listener.
        Command backCommand = new Command("", 1, 0);
        suspendEngine();
        listener.commandAction(backCommand, null);
        return;
    }

    protected final void dispatchKey() {

        Command command;
        if (phase == 1) {
            // Fires once the splash has been up for two seconds; nulling logoImage afterwards
            // stops repeats and lets paint switch to the engine.
            if ((splashState.logoImage != null) && ((splashStart + 2000L) <= System.currentTimeMillis())) {
                command = new Command("", 1, 0);
                listener.commandAction(command, null);
                splashState.logoImage = null;
                System.gc();
            }
            return;
        }

        super.dispatchKey();
        try {
            if (engine.isReady()) {
                // the result pair is packed into the command priority
                int[] result = engine.getScores();
                // Worked example: scores {3, 2} give 1 + 6 + 1024 = 1031; for scores below 256,
                // the first sits in bits 1 to 8 and the second starts at bit 9.
                command = new Command("", 1, 1 + (result[0] << 1) + (result[1] << 9));
                listener.commandAction(command, null);
            }
            // advance runs on every tick, including ticks that reported scores; an
            // IllegalStateException skips the rest of the tick.
            engine.advance();
        } catch (IllegalStateException e) {
            return;
        }
    }

    protected final void paint(Graphics g) {

        // Only the first paint stamps splashStart, which starts the two-second splash timer, and
        // loads the logo if the profile has none.
        if (!splashDrawn) {
            splashDrawn = true;
            splashStart = System.currentTimeMillis();
            if (splashState.logoImage == null) {
                splashState.logoImage = ImageCache.loadImage("/splashscreen.png");
            }
            g.drawImage(splashState.logoImage, 0, 1, 20);
        }

        Image image;
        // While the logo is held, the cached splash image is redrawn at the origin each frame.
        if (splashState.logoImage != null) {
            image = ImageCache.loadImage("/splashscreen.png");
            g.drawImage(image, 0, 0, 20);
        } else if (splashState.logoImage == null) {
            try {
                if (!suspended) {
                    engine.paint(g, getWidth(), getHeight());
                } else {
                    // Paused overlay: with the fixed height of 320, string 30 is centred at y 160,
                    // and lines of string 31, wrapped to width minus 10, follow at y 190, 215 and
                    // so on.
                    g.setColor(0x6600);
                    g.fillRect(0, 0, getWidth(), getHeight() + 1);
                    g.setColor(0xffffff);
                    Analytics.getInstance();
                    LocalizedStrings localizedStrings = LocalizedStrings.current;
                    String string = localizedStrings.getString(30);
                    g.drawString(string, getWidth() >> 1, getHeight() >> 1, 17);
                    string = localizedStrings.getString(31);
                    String[] lines = TextWrapper.wrap(string, g.getFont(), getWidth() - 10);
                    for (int i = 0; i < lines.length; i++) {
                        g.drawString(lines[i], getWidth() >> 1, (getHeight() >> 1) + 30 + (i * 25), 17);
                    }
                }
            } catch (IllegalStateException illegalStateException) {
            }
        } else {
            ImageCache.evictImage("/splashscreen.png");
            splashState.logoImage = null;
            System.gc();
        }
    }

    public final void showNotify() {
        resumeEngine();
    }

    public final void hideNotify() {
        suspendEngine();
    }

    /**
     * suspended is set only after pause succeeds, so a failed pause leaves the engine drawn
     * normally.
     */
    private void suspendEngine() {
        try {
            engine.pause();
            suspended = true;
        } catch (IllegalStateException illegalStateException) {
        }
    }

    /**
     * Public so callers outside the paint and key paths can resume; an IllegalStateException
     * leaves suspended unchanged.
     */
    public final void resumeEngine() {
        try {
            engine.resume();
            suspended = false;
        } catch (IllegalStateException illegalStateException) {
        }
    }
}
