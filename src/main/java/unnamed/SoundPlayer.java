/*
 * Owns four MMAPI players behind a lazily created singleton. Indices 0 to 2 play AMR clips once,
 * and index 3 loops the MIDI theme. The constructor creates and realizes all four up front.
 * Starting one first stops and deallocates all of them, so after a start only that player is left
 * playing. Playback is skipped when disabled is set or when setting 0 of Analytics equals 1.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loads and plays the theme music and the sound effects.
 */
public final class SoundPlayer implements TextMetrics {
    private Player[] players;
    public boolean disabled;
    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private SoundPlayer() {
        players = new Player[4];
        disabled = false;
        for (int i = 0; i < players.length; i++) {
            loadPlayer(i);
        }
    }

    /**
     * Each player is stopped and deallocated in its own try, so a failing or null player does not
     * keep the rest from being released.
     */
    public final void release() {
        if (disabled) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].stop();
                players[i].deallocate();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    private Player loadPlayer(int index) {
        Player result;
        if (disabled) {
            return null;
        }
        try {
            // resource path and content type
            String[] source;
            switch (index) {
                case 0:
                case 1:
                case 2:
                    {
                        source = new String[2];
                        // Index 1 gives "/1.amr".
                        source[0] = new StringBuffer().append("/").append(index).append(".amr").toString();
                        source[1] = "audio/amr";
                        break;
                    }
                case 3:
                    {
                        source = new String[2];
                        source[0] = "/theme.mid";
                        source[1] = "audio/midi";
                        break;
                    }
                default:
                    source = null;
            }
            InputStream resourceAsStream = getClass().getResourceAsStream(source[0]);
            players[index] = Manager.createPlayer(resourceAsStream, source[1]);

            if (index == 3) {
                // A loop count of -1 repeats the theme until it is stopped; the clips play once.
                players[index].setLoopCount(-1);
            } else {
                players[index].setLoopCount(1);
            }
            // Any exception from loading or realizing makes this return null.
            players[index].realize();
            result = players[index];
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    private void startPlayer(int index) {
        if (disabled) {
            return;
        }
        try {
            if (Analytics.getInstance().getSetting(0) == 1) {
                return;
            }
            if (players[index].getState() == 400) { // Player.STARTED
                return;
            }
            // release stops and deallocates every player, including this one; the STARTED check
            // above keeps a sound that is already playing from being cut off this way.
            release();
            if (disabled) {
                return;
            }
            try {
                players[index].start();
            } catch (Exception ex) {
                // ignore
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void playMusic() {
        if (disabled) {
            return;
        }
        startPlayer(3);
    }

    public final void playEffect() {
        if (disabled) {
            return;
        }
        // Starts the player loaded from "/2.amr".
        startPlayer(2);
    }
}
