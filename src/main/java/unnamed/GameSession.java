/*
 * Wraps one Football.MatchEngine in a three-state lifecycle and gives out its match data as plain
 * values. Options are set while idle. start pushes them to the engine and calls startMatch, which
 * makes the session prepared. begin moves it to running, and stop returns it to idle so the cycle
 * can repeat. Apart from the setters, every method checks state first and throws
 * IllegalStateException when the session is in the wrong state. Screen size, formation, listener,
 * pending action and period live in static MatchEngine fields rather than in each session.
 */
package unnamed;

public class GameSession implements TextMetrics {

    // 0 = idle, 1 = prepared, 2 = running
    private int state;
    /**
     * Copied to the engine only inside start.
     */
    private boolean extraTimeEnabled;
    private int difficulty;
    /**
     * Passed to engine.setSpeed at start; LoadingScreen chooses 3, 5 or 10.
     */
    private int matchMinutes;
    /**
     * The constructor is its only assignment, so one engine serves every start/stop cycle.
     */
    private Football.MatchEngine engine;
    private int lastIndex;

    protected GameSession(int width, int height) {
        state = 0;
        extraTimeEnabled = true;
        difficulty = 0;
        matchMinutes = 3;
        lastIndex = -1;

        if (engine == null) {
            engine = new Football.MatchEngine();
        }

        // These are static fields, so the session constructed most recently sets the screen size
        // for every engine.
        Football.MatchEngine.screenWidth = width;
        Football.MatchEngine.screenHeight = height;
        state = 0;
    }

    /**
     * The formation is stored statically in any state. It reaches team 0 at once only after the
     * session has left idle; otherwise start applies it.
     */
    public final void setTeam(int formation) {
        Football.MatchEngine.selectedFormation = formation;
        pushTeam();
    }

    private void pushTeam() {
        if (state == 0) {
            return;
        }

        engine.teams[0].setFormation(Football.MatchEngine.selectedFormation);
    }

    /**
     * Only accepted while idle, because the value is read once, in start.
     */
    public final void setExtraTimeEnabled(boolean value) {
        if (state != 0) {
            throw new IllegalStateException();
        }
        extraTimeEnabled = value;
    }

    public final void setMatchMinutes(int n) {
        if (state != 0) {
            throw new IllegalStateException();
        }
        matchMinutes = n;
    }

    /**
     * Unlike the other option setters, this one has no state check.
     */
    public final void setDifficulty(int value) {
        difficulty = value;
    }

    /**
     * Requires idle. The listener is registered before the engine is configured. pushTeam runs
     * after state becomes 1, so a formation chosen earlier is applied to team 0 after startMatch.
     */
    public final void start(LoadingScreen listener) {
        if (state != 0) {
            throw new IllegalStateException();
        }

        Football.MatchEngine.setListener(listener);

        // extraTimeEnabled, difficulty and matchMinutes go to setExtraTimeEnabled, setDifficulty and
        // setSpeed respectively. A later GameSession.setDifficulty does not reach the engine.
        engine.setExtraTimeEnabled(extraTimeEnabled);
        engine.setDifficulty(difficulty);
        engine.setSpeed(matchMinutes);
        engine.startMatch();

        state = 1;
        pushTeam();
    }

    /**
     * Only valid straight after start; the state becomes running before the engine begins.
     */
    public final void begin() {
        if (state != 1) {
            throw new IllegalStateException();
        }

        state = 2;

        engine.begin();
    }

    /**
     * Going back to idle lets setExtraTimeEnabled, setMatchMinutes and start be called again;
     * calling stop while prepared throws.
     */
    public void stop() {
        if (state != 2) {
            throw new IllegalStateException();
        }

        state = 0;

        engine.stop();
    }

    /**
     * Neither pause nor resume changes state, so both need the running state.
     */
    public void pause() {
        if (state != 2) {
            throw new IllegalStateException();
        }

        engine.pause();
    }

    public void resume() {
        if (state != 2) {
            throw new IllegalStateException();
        }

        engine.resume();
    }

    /**
     * LoadingScreen sends 1 to 4 for directions and 9 to 11 for other keys.
     */
    public final void sendCommand(int c) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        engine.onInput(c);
    }

    public void advance() {
        if (state != 2) {
            throw new IllegalStateException();
        }

        engine.update();
    }

    /**
     * buffer needs at least three slots. Returns false and leaves buffer untouched until team 0's
     * ballTween is done. Then slot 0 is goalMinX plus the ballTween progress (10 and 4 give 14),
     * slot 1 is maxVy when aStatus is 1 and fieldMinY otherwise, and slot 2 is the passTween
     * progress.
     */
    public final boolean readStatus(int[] buffer) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        if (!engine.teams[0].ballTween.isDone()) {
            return false;
        }

        buffer[0] =
                engine.pitch.goalMinX + engine.teams[0].ballTween.progress();
        buffer[1] =
                engine.teams[0].aStatus == 1 ? Football.ScreenConfig.maxVy : Football.ScreenConfig.fieldMinY;
        buffer[2] = engine.teams[0].passTween.progress();
        return true;
    }

    /**
     * team and index index the arrays directly, so they must be in range; an empty slot returns
     * false and leaves frame unchanged.
     */
    public final boolean readPlayer(int team, int index, ItemFrame frame) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        Football.Player2 player;

        if ((player = engine.teams[team].players[index]) == null) {
            return false;
        }

        copyPlayer(player, frame);
        return true;
    }

    /**
     * Copies position, heading, the moving flag and velocity; readPlayer, readSelected and
     * readNext all fill ItemFrame through here.
     */
    private static void copyPlayer(Football.Player2 src, ItemFrame dst) {
        dst.x = src.getX();
        dst.y = src.getY();
        dst.heading = src.heading;
        dst.moving = src.moving;
        dst.velX = src.getVelX();
        dst.velY = src.getVelY();
    }

    public final boolean readBall(Position dst) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        Football.Sprite2 ball;

        if ((ball = engine.ball) == null) {
            return false;
        }

        dst.x = ball.posX;
        dst.y = ball.posY;
        // Example: altitude 3 gives z 24.
        dst.z = ball.altitude << 3;
        return true;
    }

    public final boolean readSelected(ItemFrame dst) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        Football.Player2 player = null;

        // A controlledPlayer of -1 means team 0 has no selected player.
        if (engine.teams[0].controlledPlayer != -1) {
            player =
                    engine.teams[0].players[engine.teams[0].controlledPlayer];
        }
        if (player == null) {
            return false;
        }
        copyPlayer(player, dst);

        return true;
    }

    /**
     * Returns false when no player is selected, the selected slot is empty or the selected one
     * isFree. Otherwise copies the teammate at that player's pass target.
     */
    public final boolean readNext(ItemFrame dst) {
        if (state != 2) {
            throw new IllegalStateException();
        }

        Football.Player2 player;

        // The assignment inside the condition runs before isFree, and short-circuiting stops at a
        // -1 index or an empty slot.
        if (engine.teams[0].controlledPlayer != -1
                && (player =
                        engine.teams[0].players[engine.teams[0].controlledPlayer]) != null
                && !player.isFree()) {
            // The pass target indexes the selected player's own teammates array, not team 0's
            // players array.
            copyPlayer(player.teammates[player.getPassTarget()], dst);
            return true;
        }

        return false;
    }

    public final int getPendingAction() {
        if (state != 2) {
            throw new IllegalStateException();
        }
        // Returns the engine's static pendingAction, which is shared by all sessions.
        return Football.MatchEngine.pendingAction;
    }

    public final int[] getScores() {
        if (state != 2) {
            throw new IllegalStateException();
        }

        // A new array on each call: index 0 is team 0 and index 1 is team 1.
        return new int[] {engine.teams[0].score, engine.teams[1].score};
    }

    public final int getClock() {
        if (state != 2) {
            throw new IllegalStateException();
        }
        return engine.getMinute();
    }

    public final int getPeriod() {
        if (state != 2) {
            throw new IllegalStateException();
        }
        // Returns the engine's static period.
        return Football.MatchEngine.period;
    }
}
