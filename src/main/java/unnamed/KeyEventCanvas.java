/*
 * Base canvas that can buffer key input. When deferKeys is set, the latest press (state 0) or
 * release (state 1) is stored in a single slot and delivered to handleKey only when a subclass
 * calls dispatchKey. Height is fixed at 320, repeats are ignored, and adding commands or a
 * listener does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class KeyEventCanvas extends BaseCanvas {

    public boolean deferKeys = false;

    /**
     * Only one slot exists, so a second event arriving before dispatchKey overwrites the first.
     */
    private int pendingKey;
    private int pendingState;
    private boolean hasPendingKey = false;

    public KeyEventCanvas() {

        super(true, ScreenManager.display, true);
        setFullScreenMode(true);
        startRepaintTimer(50, 50);
    }

    public int getHeight() {

        return 320;
    }

    public void keyPressed(int keyCode) {

        if (deferKeys) {
            pendingKey = keyCode;
            pendingState = 0;
            hasPendingKey = true;
            return;
        }

        super.keyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {

    }

    public void keyReleased(int keyCode) {

        if (deferKeys) {
            pendingKey = keyCode;
            pendingState = 1;
            hasPendingKey = true;
            return;
        }

        super.keyReleased(keyCode);
    }

    protected abstract void handleKey(int keyCode, int state);

    protected void paint(Graphics g) {

        super.paint(g);
    }

    protected void dispatchKey() {

        if (hasPendingKey) {
            handleKey(pendingKey, pendingState);
        }
        // Cleared after handling, so each buffered event is delivered at most once.
        hasPendingKey = false;
    }

    public int getGameAction(int keyCode) {

        try {
            return super.getGameAction(keyCode);
        } catch (Exception e) {
            // A failed lookup reports game action 0 instead of throwing.
            return 0;
        }
    }

    public void showNotify() {

    }

    public void hideNotify() {

    }

    public void setCommandListener(CommandListener commandListener) {

    }

    public void addCommand(Command command) {

    }
}
