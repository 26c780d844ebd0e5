/*
 * Runs match setup on a low-priority background thread while painting a loading message. Once the
 * match is running, it relays keys, ticks and painting to a GameView. start sets loading and
 * spawns the thread. run builds the static loadingView, reads the stored settings, configures the
 * inherited GameSession, starts and begins it, and clears loading. While loading is set, the value
 * setters, pause, resume, advance and key handling return early, and paint draws the loading text
 * instead of the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends GameSession implements Runnable {
    /**
     * Only ever this, so calls through base reach the inherited GameSession methods.
     */
    private GameSession base;
    private boolean loading;
    /**
     * Form indices for slots 0 and 1, handed to the GameView at the start of run; changes are
     * dropped while loading.
     */
    private int[] pendingValues;
    /**
     * Static, so the class holds one view; run replaces it and stop clears it.
     */
    public static GameView loadingView;
    /**
     * Cleared near the start of run and set only by markReady.
     */
    private boolean ready;
    /**
     * Counts loading-screen paints to drive the dot animation.
     */
    private int dotTick;
    private byte[] buffer;

    public LoadingScreen(int width, int height) {
        super(width, height);
        base = this;
        loading = false;
        pendingValues = new int[2];
        ready = false;
        dotTick = 0;
        buffer = null;
    }

    public final void setFirstValue(int value) {
        storeValue(0, value);
    }

    public final void setSecondValue(int value) {
        storeValue(1, value);
    }

    private void storeValue(int slot, int value) {
        if (loading) {
            return;
        }
        pendingValues[slot] = value;
    }

    public final void pause() {
        if (loading) {
            return;
        }
        super.pause();
    }

    public final void resume() {
        if (loading) {
            return;
        }
        super.resume();
    }

    /**
     * A second call while loading does nothing. Priority 1 is Thread.MIN_PRIORITY.
     */
    public final void start() {
        if (loading) {
            return;
        }
        loading = true;
        Thread thread = new Thread(this);
        thread.setPriority(1);
        thread.start();
    }

    /**
     * Ticks the engine, then the view's animation; super.advance throws unless the match is
     * running.
     */
    public final void advance() {
        if (loading) {
            return;
        }
        super.advance();
        loadingView.startAnimation();
    }

    public final void paint(Graphics graphics, int width, int height) {
        if (loading) {
            // The fill is height + 1 tall. The text is white and anchored bottom-left (36 is
            // BOTTOM | LEFT), 4 px in.
            graphics.setColor(26112);
            graphics.fillRect(0, 0, width, height + 1);
            graphics.setColor(16777215);
            dotTick++;
            Analytics.getInstance();
            // Id 25 falls in the misc GUI range, so this is guiMisc[9].
            String text = LocalizedStrings.current.getString(25);
            String s = " . . . . . ";
            // animated trailing dots
            graphics.drawString(text + s.substring(0, (dotTick >> 1) % s.length()), 4, height - 2, 36);
            return;
        }
        if (loadingView != null) {
            loadingView.paint(graphics, width, height);
        }
    }

    /**
     * Keys are swallowed while loading and for any type other than 0. Game actions are MIDP Canvas
     * codes: FIRE (8) or key 5 sends 9, UP 1, DOWN 2, LEFT 3, RIGHT 4. Keys 0 and * send 10 and
     * 11. Key 9 is consumed with no command, and anything else returns false.
     */
    public final boolean handleKey(int keyCode, int gameAction, int type) {
        if (loading) {
            return true;
        }
        if (type != 0) {
            return true;
        }
        if (gameAction == 8 || keyCode == 53) {
            base.sendCommand(9);
        } else if (keyCode == 48) {
            base.sendCommand(10);
        } else if (keyCode == 42) {
            base.sendCommand(11);
        } else if (gameAction == 1) {
            base.sendCommand(1);
        } else if (gameAction == 6) {
            base.sendCommand(2);
        } else if (gameAction == 2) {
            base.sendCommand(3);
        } else if (gameAction == 5) {
            base.sendCommand(4);
        } else if (keyCode != 57) {
            return false;
        }
        return true;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * super.stop throws unless the match is running, and in that case loadingView stays set.
     */
    public final void stop() {
        super.stop();
        loadingView = null;
    }

    public final void markReady() {
        ready = true;
    }

    /**
     * Order matters here: the view exists before its form indices are set, setTeam and
     * setMatchMinutes run while the session is idle, and start then begin move it to running. Any
     * exception ends setup silently, and loading is cleared either way.
     */
    public final void run() {
        try {
            loadingView = new GameView(this);
            loadingView.setFormIndex(0, pendingValues[0]);
            loadingView.setFormIndex(1, pendingValues[1]);
            ready = false;
            Analytics settings = Analytics.getInstance();
            // The raw setting is applied first; the switch then replaces it, keeping 0 to 2 and
            // mapping any other value to 3.
            base.setDifficulty(settings.getSetting(2));
            switch (settings.getSetting(2)) {
                case 0:
                    base.setDifficulty(0);
                    break;
                case 1:
                    base.setDifficulty(1);
                    break;
                case 2:
                    base.setDifficulty(2);
                    break;
                default:
                    base.setDifficulty(3);
                    break;
            }
            // Setting 4 picks formation 0 to 6, and any other value falls back to 3. While idle,
            // setTeam only stores it, and start applies it.
            switch (settings.getSetting(4)) {
                case 0:
                    base.setTeam(0);
                    break;
                case 1:
                    base.setTeam(1);
                    break;
                case 2:
                    base.setTeam(2);
                    break;
                case 3:
                    base.setTeam(3);
                    break;
                case 4:
                    base.setTeam(4);
                    break;
                case 5:
                    base.setTeam(5);
                    break;
                case 6:
                    base.setTeam(6);
                    break;
                default:
                    base.setTeam(3);
                    break;
            }
            // Settings 0, 1 and 2 give 3, 5 and 10 rounds, otherwise 3. This must come before
            // super.start, which ends the idle state that setMatchMinutes requires.
            switch (settings.getSetting(3)) {
                case 0:
                    base.setMatchMinutes(3);
                    break;
                case 1:
                    base.setMatchMinutes(5);
                    break;
                case 2:
                    base.setMatchMinutes(10);
                    break;
                default:
                    base.setMatchMinutes(3);
                    break;
            }
            // The view loads before the engine starts.
            loadingView.load();
            super.start(this);
            base.begin();
        } catch (Exception ex) {
        }
        loading = false;
    }

    /**
     * Plays the effect player, index 2, unless sound is disabled.
     */
    public final void playIntro() {
        SoundPlayer sound;
        sound = SoundPlayer.getInstance();
        if (!sound.disabled) {
            sound.playEffect();
        }
    }
}
