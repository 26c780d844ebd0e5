/*
 * Runs one side's eleven players through a football match. setStatus and setFormation give each
 * slot a role, a home spot and a steering area. updateAI, called once per tick, picks a chaser and
 * moves every player according to its own state number and the shared MatchEngine.pendingAction
 * phase. Possession passes through setOwner and releaseBall, the ball leaves through passTo,
 * lobBall, shootGoal and shootAtGoalMouth, and contact is judged by tryTackle and isBallReachable,
 * which can also start fouls, bookings and restarts. Two controllers are paired with setOpponent
 * before play and read and write each other's owner, receiver, pass, wall and kickoff fields; side
 * 0 keeps its keeper on the maxVy line and shoots toward fieldMinY, side 1 the reverse.
 */
package Football;

import java.util.Random;

import unnamed.SoundPlayer;
import unnamed.TextMetrics;

/**
 * Two instances normally run side by side, one per aStatus value, and share the static reach
 * fields and the static MatchEngine phase fields. Human input reaches the class through
 * movePlayer, updateAction, kickBall and cycleSelection.
 */
public final class TeamController implements TextMetrics
{
    /**
     * A per-team copy of the first three columns of each MatchEngine.formations row. Column 0
     * counts type-2 players, column 1 type-1 and column 2 type-0, which is how setFormation hands
     * out roles by slot.
     */
    private int[][] formationData;
    /**
     * Running totals of the chosen formationData row. With counts {4, 4, 2} this is {4, 8, 10}:
     * slots 1-4 are type 2, 5-8 type 1 and 9-10 type 0, with slot 0 the keeper. The option
     * builders, nearestPlayerIndex and startWallFreeKick select role ranges through these bounds.
     */
    private int[] formationLimits;
    /**
     * Slot 0 is the keeper. setFormation also writes each slot number into Player2.index, which
     * passTo copies into receiver and checkOffside uses to look the receiver up again.
     */
    public Player2[] players;
    private ScreenConfig config;
    private Ball ball;
    /**
     * Side number, 0 or 1. It picks which goal line the team defends and attacks, and it is
     * compared with MatchEngine.activeSide to decide which team takes a restart.
     */
    public int aStatus;
    /**
     * Formation index into formationData. setStatus applies it again, and setFormation leaves it
     * unchanged when the requested index is out of range.
     */
    public int formation = 3;
    /**
     * Slot steered by the human, or -1. Change it through selectPlayer, which also resets the old
     * player's option count and speed and rebuilds options for a new owner.
     */
    public int controlledPlayer = -1;
    /**
     * Slot of this team's player holding the ball, or -1. setOwner makes the opponent release
     * first, so gaining the ball here clears the other team's owner.
     */
    private int ballOwner = -1;
    /**
     * Set in the constructor: ballOffsetX centres the ball under a player, and ballOffsetY puts it
     * level with the feet. A player 16 wide and 20 tall with a ball of 6 by 6 gives offsets 5 and
     * 14.
     */
    private int ballOffsetX;
    private int ballOffsetY;
    private TeamController opposingTeam;
    /**
     * Half a player's width, stored by every constructor into both statics. Both controllers
     * therefore use the value from the last one built, and isBallReachable passes it to inRange as
     * the reach around the ball centre.
     */
    private static int reachX;
    private static int reachY;
    /**
     * Random.nextInt() % n yields values from -(n-1) to n-1, and every chance test here depends on
     * that. For % 50 the range is -49..49, so a threshold of 150 passes every draw and -140 passes
     * none.
     */
    private Random random;
    /**
     * Slot expected to take the ball next: a pass target, the nearest player to a lob or shot
     * landing point, or a player running at the ball. tryTackle lets only this player take a high
     * ball while a pass is in flight.
     */
    public int receiver = -1;
    /**
     * Y of the outfield player closest to the maxVy line for side 0 and to the fieldMinY line for
     * side 1, refreshed by updateMinY. The opponent reads it as its offside line in checkOffside
     * and as the line its forwards and midfielders hold.
     */
    private int minY;
    /**
     * Slot that has claimed duty for the current restart, or -1. Every phase checks setPieceTaker
     * == -1 before the chaser claims it, so only one player takes each restart.
     */
    public int setPieceTaker = -1;
    /**
     * Recomputed at the top of each updateAI call. It holds the slot that should go for the ball
     * or the opponent's receiver, or -1 when nearestPlayerIndex finds nobody.
     */
    private int chaser;
    /**
     * Countdown that tickDelay consumes. Restart code loads 5, 10, 20 or 50 before an AI taker
     * acts, and setOwner loads 5.
     */
    public int actionTimer = 0;
    /**
     * Counts attacking runners still heading into the area on a phase-2 restart. Each non-defender
     * that gets a run adds one, and a wide midfielder takes its one back at once.
     */
    private int pendingRunners = 0;
    /**
     * Starts at -1 and is set by startWallFreeKick to the number of occupied midfield slots on the
     * fouling side. The kicking side waits for opposingTeam.wallReady to reach it.
     */
    private int wallSize = -1;
    /**
     * Players already sent to a wall slot. Each one takes the next position along the wall, so it
     * also serves as the slot index.
     */
    private int wallPlaced = 0;
    /**
     * Wall players that have reached their spot. The kicking team reads it and resets it, together
     * with wallPlaced, once the wall is complete.
     */
    private int wallReady = 0;
    /**
     * Wall layout chosen by startWallFreeKick: 1 steps Y down per player, 2 keeps Y fixed, 3 and 4
     * step Y up, and 4 also keeps X fixed.
     */
    private int wallShape;
    private int wallY;
    private int wallX;
    /**
     * An owner counts as pressed when its nearest sensed opponent is closer than this: 1400 times
     * ScreenConfig.unit, set in the constructor.
     */
    private int pressRange;
    /**
     * True from passTo until a player of this side gains the ball or the ball drops low in
     * tryTackle. The opponent's updateAI reads it to mark the receiver instead of the ball.
     */
    private boolean passInFlight = false;
    /**
     * The last occupied slot, found by setFormation. It kicks off in phases 11 and 12 and alone
     * may start phase 12.
     */
    private int kickerIndex = -1;
    /**
     * The occupied slot just before kickerIndex. The kicker faces it and passes to it at kickoff.
     */
    private int partnerIndex = -1;
    /**
     * Vertical gap between formation rows, computed in setFormation. Phase 11 also passes it to
     * setSpeedX for the kicking side's other players.
     */
    private int lineSpacing;
    /**
     * Set through setHumanControl. When true, restart takers hand control to the user through
     * selectPlayer instead of acting on timers.
     */
    private boolean humanControlled = false;
    public Interpolator ballTween;
    /**
     * Repeating sweep over 0..128, so progress() >> 7 scales a value by a fraction. shootGoal and
     * the phase-7 shot use it as shot strength.
     */
    public Interpolator passTween;
    /**
     * Set by aimBall when the ball has been pushed ahead of its owner. The owner then traps it
     * again in updateAI or movePlayer, and releaseBall clears it.
     */
    private boolean ballAhead = false;
    /**
     * Dribbling speed factor out of 128. A base speed of 64 becomes 64 * 104 >> 7 = 52 while the
     * player holds the ball.
     */
    private int dribbleSpeed = 104;
    /**
     * Goal count for this side; setStatus resets it to 0.
     */
    public int score = 0;
    /**
     * Starts at 10, setStatus makes it 11, and phase 15 subtracts one as each player reaches the
     * walk-off point.
     */
    public int playersOnPitch = 10;
    /**
     * The four reach chances are thresholds for random.nextInt() % 50 in isBallReachable.
     * reachChance 150 passes every draw, keeperReachChance -140 passes none, and applySkillLevel
     * replaces them all.
     */
    private int reachChance = 0;
    private int keeperReachChance = -140;
    private int penaltySaveChance = -35;
    private int freeKickReachChance = -15;
    /**
     * A tackle on an opponent who holds the ball in open play is clean only when the draw is >=
     * foulRisk. At 100 no draw reaches it, so such tackles are fouls until applySkillLevel sets
     * -35, after which draws -35..49 are clean.
     */
    private int foulRisk = 100;
    /**
     * A foul books the tackler when the draw is below this. At 100 every foul books; after
     * applySkillLevel sets -10, draws -49..-11 book.
     */
    private int bookingChance = 100;
    /**
     * Slot of the last booked player on this side, set in tryTackle; nothing here clears it.
     */
    public int bookedPlayer = -1;
    /**
     * Counts players settling during phase 11. Phase 12 starts when unsettledCount reaches 0, and both
     * teams' counters then reset to playerCount.
     */
    public int playerCount = 10;
    public int unsettledCount = playerCount;
    
    /**
     * setStatus must run before the later lines, because they read players[0] and players[1] to
     * size the ball offsets, the reach and passTween.
     */
    public TeamController(final int status, final ScreenConfig config, final Ball ball) {
        this.random = new Random();
        this.players = new Player2[11];
        this.config = config;
        this.ball = ball;
        // pressRange scales with ScreenConfig.unit, as do the 915 and 920 unit distances used for
        // set-piece spacing.
        this.pressRange = 1400 * ScreenConfig.unit;
        this.setStatus(status);
        // Centres the ball horizontally under a player and puts its bottom at the player's feet;
        // syncBallToOwner adds these offsets to the owner's position.
        this.ballOffsetX = (this.players[0].width() - ball.width()) / 2;
        this.ballOffsetY = this.players[0].height() - ball.height();
        // reachX and reachY both take half a player's width, so the reach box around the ball
        // centre is square.
        reachY = (reachX = this.players[0].width() / 2);
        // ballTween runs over the goal-mouth width, so goalMinX + progress() is an aim point
        // across the goal. shootAtGoalMouth and the phase-7 shot use it.
        this.ballTween = new Interpolator(config.goalMaxX - config.goalMinX >> 7, 3, 4);
        this.ballTween.increment = 100;
        this.ballTween.setDuration(config.goalMaxX - config.goalMinX);
        this.ballTween.reset();
        this.passTween = new Interpolator(this.players[1].height() >> 7, 3, 4);
        // With repeat on, passTween keeps cycling through 0..128 in steps of 5 while it runs, so
        // the value read when the shot is taken decides its strength.
        this.passTween.setRepeat(true);
        this.passTween.increment = 5;
        this.passTween.setDuration(128);
    }
    
    /**
     * Rebuilds the whole team for a new match on side status. It copies the formation table,
     * clears every restart and possession field, makes fresh players with a side-specific pose,
     * applies the current formation and calls moveToKickoff on each player.
     */
    public final void setStatus(final int status) {
        this.formationData = new int[MatchEngine.formations.length][3];
        for (int i = 0; i < this.formationData.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.formationData[i][j] = MatchEngine.formations[i][j];
            }
        }
        // Clears every restart field so no phase starts half-done. The wall counters return to
        // their idle values: -1 for wallSize and 0 for the others.
        this.receiver = -1;
        this.setPieceTaker = -1;
        this.chaser = -1;
        this.actionTimer = 0;
        this.pendingRunners = 0;
        this.wallSize = -1;
        this.wallPlaced = 0;
        this.wallReady = 0;
        this.passInFlight = false;
        this.kickerIndex = -1;
        this.partnerIndex = -1;
        this.humanControlled = false;
        this.ballAhead = false;
        this.score = 0;
        // Both counts take players.length before the array below is replaced. Both arrays have 11
        // slots, so unsettledCount starts at 11 and phase 11 waits for all eleven players.
        this.playersOnPitch = this.players.length;
        this.controlledPlayer = -1;
        this.ballOwner = -1;
        this.playerCount = this.players.length;
        this.unsettledCount = this.playerCount;
        // aStatus is stored before setFormation runs, because setFormation reads it to choose
        // which end and which slot order to use.
        this.aStatus = status;
        this.players = new Player2[11];
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] == null) {
                this.players[i] = new Player2();
            }
            else {
                this.players[i].resetPlayer();
            }
            this.players[i].state = 0;
            // Side 0 starts in pose 4 and side 1 in pose 0, the same poses handleLoose gives a
            // player standing in line with the penalty area.
            if (status == 0) {
                this.players[i].setPose(4);
            }
            else {
                this.players[i].setPose(0);
            }
        }
        // setFormation assigns each player's role, steer area and home before moveToKickoff is
        // called on it.
        this.setFormation(this.formation);
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.players[i].moveToKickoff();
            }
        }
    }
    
    /**
     * Sets difficulty. Levels 0-2 change the keeper's reach and the player speeds: 64, 54 or 44
     * units, and keeper thresholds 40, 0 or -20, where 40 passes draws -49..39. All three levels
     * set the same outfield reach, foul and booking values; any other level leaves every field as
     * it was.
     */
    public final void applySkillLevel(final int level) {
        switch (level) {
            case 0: {
                this.keeperReachChance = 40;
                this.penaltySaveChance = -35;
                this.freeKickReachChance = -15;
                this.reachChance = 150;
                this.foulRisk = -35;
                this.bookingChance = -10;
                this.setAllSpeeds(64 * ScreenConfig.unit);
                break;
            }
            case 1: {
                this.keeperReachChance = 0;
                this.penaltySaveChance = -35;
                this.freeKickReachChance = -20;
                this.reachChance = 150;
                this.foulRisk = -35;
                this.bookingChance = -10;
                this.setAllSpeeds(54 * ScreenConfig.unit);
                return;
            }
            case 2: {
                this.keeperReachChance = -20;
                this.penaltySaveChance = -35;
                this.freeKickReachChance = -30;
                this.reachChance = 150;
                this.foulRisk = -35;
                this.bookingChance = -10;
                this.setAllSpeeds(44 * ScreenConfig.unit);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    private void setAllSpeeds(final int total) {
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.players[i].setBaseSpeed(total);
            }
        }
    }
    
    public final void setOpponent(final TeamController opposingTeam) {
        this.opposingTeam = opposingTeam;
    }
    
    /**
     * Turning control off writes controlledPlayer directly rather than calling selectPlayer, so
     * the old player's option count and speed stay as they were.
     */
    public final void setHumanControl(final boolean human) {
        if (human) {
            this.humanControlled = true;
            return;
        }
        this.humanControlled = false;
        this.controlledPlayer = -1;
    }
    
    /**
     * Lays out the team for formation index formation; an out-of-range index changes nothing. The
     * keeper's home and steer area go on this side's own goal line. Each outfield slot gets a
     * steer area from overlapping row and column bands, a home spot, a jitter, a lane and a role,
     * and the method ends by resetting states.
     */
    public final void setFormation(final int formation) {
        if (formation >= 0 && formation < this.formationData.length) {
            this.formation = formation;
            int index = 1;
            int defenderGap = 0;
            // Spreads the defenders' guard spots and the forwards' rest spots across the
            // penalty-area width. An areaWidth of 120 with 4 defenders gives a gap of 30, and a
            // row count of 0 leaves the gap at 0 instead of dividing by zero.
            if (this.formationData[formation][0] > 0) {
                defenderGap = this.config.areaWidth / this.formationData[formation][0];
            }
            int forwardGap = 0;
            if (this.formationData[formation][2] > 0) {
                forwardGap = this.config.areaWidth / this.formationData[formation][2];
            }
            if (this.aStatus == 0) {
                // The keeper's steer area and sensor are both the own penalty area: maxVy to maxVy
                // + areaDepth for side 0, and the strip ending at fieldMinY for side 1.
                this.players[0].setSteer(new SensorGrid(this.config.areaLeft, ScreenConfig.maxVy, this.config.areaWidth, this.config.areaDepth));
                this.players[0].sensor = new SensorGrid(this.config.areaLeft, ScreenConfig.maxVy, this.config.areaWidth, this.config.areaDepth);
                this.players[0].homeX = this.config.midX;
                this.players[0].homeY = ScreenConfig.maxVy;
            }
            else {
                this.players[0].setSteer(new SensorGrid(this.config.areaLeft, ScreenConfig.fieldMinY - this.config.areaDepth, this.config.areaWidth, this.config.areaDepth));
                this.players[0].sensor = new SensorGrid(this.config.areaLeft, ScreenConfig.fieldMinY - this.config.areaDepth, this.config.areaWidth, this.config.areaDepth);
                this.players[0].homeX = this.config.midX;
                this.players[0].homeY = ScreenConfig.fieldMinY;
            }
            this.players[0].type = 3;
            this.formationLimits = new int[this.formationData[formation].length];
            this.formationLimits[0] = this.formationData[formation][0];
            // Each limit adds the next row count to the previous total, so formationLimits[2] is
            // the last slot of the formation.
            for (int i = 1; i < this.formationLimits.length; ++i) {
                this.formationLimits[i] = this.formationLimits[i - 1] + this.formationData[formation][i];
            }
            // Splits the field between maxVy and fieldMinY into one band per row. A 300-unit field
            // with 3 rows gives rowHeight 100.
            final int rowHeight = (ScreenConfig.fieldMinY - ScreenConfig.maxVy) / this.formationData[formation].length;
            // Spaces home rows from the penalty-area edge toward midY. midY 150, maxVy 0 and
            // areaDepth 30 with 3 rows give (150 - 30) / 4 = 30, so row homes sit at 30, 60 and
            // 90.
            this.lineSpacing = (this.config.midY - (ScreenConfig.maxVy + this.config.areaDepth)) / (this.formationData[formation].length + 1);
            if (this.aStatus == 0) {
                int fromEnd;
                // Walks back from the last slot to the last non-null one, which becomes the
                // kicker. The second loop continues one slot further for the partner, so with all
                // eleven present they are slots 10 and 9.
                for (fromEnd = 1; this.players[this.players.length - fromEnd] == null; ++fromEnd) {}
                this.kickerIndex = this.players.length - fromEnd;
                for (++fromEnd; this.players[this.players.length - fromEnd] == null; ++fromEnd) {}
                this.partnerIndex = this.players.length - fromEnd;
                for (int row = 0; row < this.formationData[formation].length; ++row) {
                    // Each row's band reaches half a band past its own edges, except at the field
                    // ends, so neighbouring steer areas overlap. With rowHeight 100 from 0 to 300
                    // the rows cover 0-150, 50-250 and 150-300.
                    int top = ScreenConfig.maxVy + rowHeight * row;
                    if (row > 0) {
                        top -= rowHeight / 2;
                    }
                    int bottom;
                    if (row < this.formationData[formation].length - 1) {
                        bottom = ScreenConfig.maxVy + rowHeight * (row + 1) + rowHeight / 2;
                    }
                    else {
                        bottom = ScreenConfig.fieldMinY;
                    }
                    if (this.formationData[formation][row] > 0) {
                        // Columns overlap in the same half-width way across fieldMinX..fieldMaxX,
                        // and the last column runs to fieldMaxX so integer division leaves no gap
                        // at the edge.
                        final int columnWidth = (ScreenConfig.fieldMaxX - ScreenConfig.fieldMinX) / this.formationData[formation][row];
                        int column = 0;
                        while (column < this.formationData[formation][row]) {
                            if (this.players[index] != null) {
                                int left = ScreenConfig.fieldMinX + columnWidth * column;
                                if (column > 0) {
                                    left -= columnWidth / 2;
                                }
                                int right;
                                if (column < this.formationData[formation][row] - 1) {
                                    right = ScreenConfig.fieldMinX + columnWidth * (column + 1) + columnWidth / 2;
                                }
                                else {
                                    right = ScreenConfig.fieldMaxX;
                                }
                                // On side 0 the steer area is shifted one unit up and to the left
                                // of the band; side 1 uses the band as computed.
                                this.players[index].setSteer(new SensorGrid(left - 1, top - 1, right - left, bottom - top));
                                // Home X is the column centre. Home Y counts rows forward from the
                                // area edge by lineSpacing.
                                this.players[index].homeX = ScreenConfig.fieldMinX + column * columnWidth + columnWidth / 2;
                                this.players[index].homeY = ScreenConfig.maxVy + this.config.areaDepth + row * this.lineSpacing;
                                // random.nextInt() % w lies in -(w-1)..w-1, so the X jitter spans
                                // about half a width to either side of -halfWidth, and the Y
                                // jitter lies within one height below -height.
                                this.players[index].steerTarget.setJitter(-this.players[index].halfWidth + this.random.nextInt() % this.players[index].width(), -this.players[index].height() + this.random.nextInt() % this.players[index].height());
                                // Lane 0 is the first column, 2 the last and 1 any middle one. A
                                // row with one player takes lane 0, because the first test wins.
                                if (column == 0) {
                                    this.players[index].lane = 0;
                                }
                                else if (column == this.formationData[formation][row] - 1) {
                                    this.players[index].lane = 2;
                                }
                                else {
                                    this.players[index].lane = 1;
                                }
                                // Players in lanes 0 and 2 sit one player height further from
                                // their own goal than the central ones.
                                if (this.players[index].lane != 1) {
                                    this.players[index].homeY += this.players[index].height();
                                }
                                if (index == 0) {
                                    this.players[index].type = 3;
                                }
                                else if (index <= this.formationLimits[0]) {
                                    this.players[index].type = 2;
                                    this.players[index].guardX = this.config.areaLeft + defenderGap * (index - 1) + defenderGap / 2;
                                    this.players[index].guardY = ScreenConfig.maxVy + this.config.areaDepth;
                                }
                                else if (index <= this.formationLimits[1]) {
                                    this.players[index].type = 1;
                                }
                                else {
                                    // Slots after formationLimits[1] are forwards; their rest spot
                                    // is spread across the width at the opponent's area edge,
                                    // fieldMinY - areaDepth. The first forward is (index -
                                    // formationLimits[1] - 1) = 0 gaps in.
                                    this.players[index].type = 0;
                                    this.players[index].restX = this.config.areaLeft + forwardGap * (index - this.formationLimits[1] - 1) + forwardGap / 2;
                                    this.players[index].restY = ScreenConfig.fieldMinY - this.config.areaDepth;
                                }
                                this.players[index].index = index;
                            }
                            // index advances even when a slot is null, so each slot keeps the
                            // formation position that its number implies.
                            ++column;
                            ++index;
                        }
                    }
                }
            }
            else {
                // Side 1 fills slots from 10 downward while rows run from maxVy toward fieldMinY.
                // Its forwards therefore take the rows nearest maxVy, and every slot keeps the
                // same role on both sides.
                int index2 = this.players.length - 1;
                int fromEnd;
                for (fromEnd = 1; this.players[this.players.length - fromEnd] == null; ++fromEnd) {}
                this.kickerIndex = this.players.length - fromEnd;
                for (++fromEnd; this.players[this.players.length - fromEnd] == null; ++fromEnd) {}
                this.partnerIndex = this.players.length - fromEnd;
                for (int row = 0; row < this.formationData[formation].length; ++row) {
                    int top = ScreenConfig.maxVy + rowHeight * row;
                    if (row > 0) {
                        top -= rowHeight / 2;
                    }
                    int bottom;
                    if (row < this.formationData[formation].length - 1) {
                        bottom = ScreenConfig.maxVy + rowHeight * (row + 1) + rowHeight / 2;
                    }
                    else {
                        bottom = ScreenConfig.fieldMinY;
                    }
                    // rows are filled from the opposite end for this side
                    final int count = this.formationData[formation][this.formationData[formation].length - 1 - row];
                    if (count > 0) {
                        final int columnWidth = (ScreenConfig.fieldMaxX - ScreenConfig.fieldMinX) / count;
                        int column = 0;
                        while (column < count) {
                            if (this.players[index2] != null) {
                                int left = ScreenConfig.fieldMinX + columnWidth * column;
                                if (column > 0) {
                                    left -= columnWidth / 2;
                                }
                                int right;
                                if (column < count - 1) {
                                    right = ScreenConfig.fieldMinX + columnWidth * (column + 1) + columnWidth / 2;
                                }
                                else {
                                    right = ScreenConfig.fieldMaxX;
                                }
                                this.players[index2].setSteer(new SensorGrid(left, top, right - left, bottom - top));
                                this.players[index2].homeX = ScreenConfig.fieldMinX + column * columnWidth + columnWidth / 2;
                                // Side 1 homes start at backLineY + backLineGap and step by
                                // lineSpacing per row.
                                this.players[index2].homeY = this.config.backLineY + this.config.backLineGap + row * this.lineSpacing;
                                // On this side both jitters come out as whole offsets between 1
                                // and 2w - 1 units, instead of being centred on a negative base as
                                // on side 0.
                                this.players[index2].steerTarget.setJitter(this.players[index2].width() + this.random.nextInt() % this.players[index2].width(), this.players[index2].height() + this.random.nextInt() % this.players[index2].height());
                                if (column == 0) {
                                    this.players[index2].lane = 0;
                                }
                                else if (column == count - 1) {
                                    this.players[index2].lane = 2;
                                }
                                else {
                                    this.players[index2].lane = 1;
                                }
                                if (this.players[index2].lane != 1) {
                                    // Wide players on side 1 move one height toward smaller Y,
                                    // which again is away from this side's own goal line.
                                    this.players[index2].homeY -= this.players[index2].height();
                                }
                                if (index2 == 0) {
                                    this.players[index2].type = 3;
                                }
                                else if (index2 <= this.formationLimits[0]) {
                                    this.players[index2].type = 2;
                                    // Guard and rest spots are mirrored from the right edge of the
                                    // area, so slot 1 guards at areaLeft + areaWidth - gap / 2.
                                    this.players[index2].guardX = this.config.areaLeft + this.config.areaWidth - defenderGap * (index2 - 1) - defenderGap / 2;
                                    this.players[index2].guardY = ScreenConfig.fieldMinY - this.config.areaDepth;
                                }
                                else if (index2 <= this.formationLimits[1]) {
                                    this.players[index2].type = 1;
                                }
                                else {
                                    this.players[index2].type = 0;
                                    this.players[index2].restX = this.config.areaLeft + this.config.areaWidth - forwardGap * (index2 - this.formationLimits[1] - 1) - forwardGap / 2;
                                    this.players[index2].restY = ScreenConfig.maxVy + this.config.areaDepth;
                                }
                                this.players[index2].index = index2;
                            }
                            ++column;
                            --index2;
                        }
                    }
                }
            }
            // Puts every player except a downed one (state 8) back to state 0 and clears the taker
            // and wallPlaced.
            this.resetStates();
        }
    }
    
    /**
     * Flips aStatus and lays the team out again with MatchEngine.selectedFormation rather than
     * this.formation. Every player then returns to state 0 and its kickoff spot, including a
     * player in state 8 that resetStates would have left alone.
     */
    public final void swapSides() {
        if (this.aStatus == 1) {
            this.aStatus = 0;
        }
        else {
            this.aStatus = 1;
        }
        this.setFormation(MatchEngine.selectedFormation);
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.players[i].state = 0;
                this.players[i].moveToKickoff();
            }
        }
    }
    
    /**
     * Applies sprint or base speed. The ball owner is then slowed again to getRadius() *
     * dribbleSpeed >> 7, so a radius of 64 gives 52 whatever the sprint flag.
     */
    private void applyPlayerSpeed(final int n, final boolean sprint) {
        if (sprint) {
            this.players[n].setSpeed(this.players[n].sprintSpeed);
        }
        else {
            this.players[n].setSpeed(this.players[n].baseSpeed);
        }
        if (n == this.ballOwner) {
            this.players[n].setSpeed(this.players[n].getRadius() * this.dribbleSpeed >> 7);
        }
    }
    
    /**
     * Nothing happens while the selected player slides (state 10) or is down
     * (state 8), or during phases 1, 2, 3, 4, 9, 11 and 14.
     */
    public final void movePlayer(final int facing) {
        // A sliding (10) or downed (8) player takes no steering input until updateAI returns it to
        // state 0.
        if (this.controlledPlayer != -1 && (this.players[this.controlledPlayer].state == 10 || this.players[this.controlledPlayer].state == 8)) {
            return;
        }
        if (MatchEngine.pendingAction != 2 && MatchEngine.pendingAction != 1 && MatchEngine.pendingAction != 3 && MatchEngine.pendingAction != 9 && MatchEngine.pendingAction != 14 && MatchEngine.pendingAction != 4 && MatchEngine.pendingAction != 11) {
            if (this.controlledPlayer != -1) {
                this.applyPlayerSpeed(this.controlledPlayer, false);
            }
            // The three alternatives together reduce to controlledPlayer != -1: any selected
            // player is steered.
            if (this.ballOwner == this.controlledPlayer && this.controlledPlayer != -1 || this.ballOwner != this.controlledPlayer && this.controlledPlayer != -1 || MatchEngine.pendingAction != 0 && this.controlledPlayer != -1) {
                // During this side's own restart, a new facing only turns an outfield player on
                // the spot. The options are rebuilt for that facing and the player stays stopped,
                // which is how a human aims the pass; a facing that matches the current heading
                // changes nothing.
                if (MatchEngine.pendingAction != 0 && MatchEngine.activeSide == this.aStatus) {
                    if (this.players[this.controlledPlayer].getHeading() != facing && this.controlledPlayer != 0) {
                        this.players[this.controlledPlayer].count = 0;
                        this.players[this.controlledPlayer].optionIndex = 0;
                        this.players[this.controlledPlayer].setPose(facing);
                        this.addOptionsByFacing(this.controlledPlayer);
                        this.players[this.controlledPlayer].stop();
                        return;
                    }
                }
                else {
                    // A facing of -1 means no direction is pressed, so the player stops where he
                    // is.
                    if (facing == -1) {
                        this.players[this.controlledPlayer].stop();
                    }
                    else {
                        // Turning with the ball clears the option list, snaps the ball back to the
                        // feet and stops it. aimBall then pushes it ahead in the new direction
                        // unless it is already out in front (ballAhead).
                        if (this.players[this.controlledPlayer].getHeading() != facing) {
                            this.players[this.controlledPlayer].count = 0;
                            this.players[this.controlledPlayer].optionIndex = 0;
                            this.players[this.controlledPlayer].moveInDirection(facing);
                            if (this.ballOwner == this.controlledPlayer) {
                                this.syncBallToOwner();
                                this.ballAhead = false;
                                this.ball.stop();
                            }
                        }
                        // The ball is pushed ahead only when it is not already out in front;
                        // otherwise aimBall would push it again on every tick of the run.
                        this.players[this.controlledPlayer].moveInDirection(facing);
                        if (this.ballOwner == this.controlledPlayer && !this.ballAhead) {
                            this.aimBall(this.controlledPlayer, 1);
                        }
                    }
                    // The owner's option list follows his facing, so cycleSelection and kickBall
                    // always pick among teammates in the direction he is running.
                    if (this.ballOwner == this.controlledPlayer) {
                        this.addOptionsByFacing(this.controlledPlayer);
                    }
                }
            }
        }
    }
    
    /**
     * Handles the action button for the selected player. With the ball, the current phase decides
     * between a pass, a free-kick shot, a wall-kick lob, a penalty or an open-play shot, and each
     * ends in a new phase. Without the ball, an idle player starts a slide tackle.
     */
    public final void updateAction() {
        if (this.controlledPlayer != -1 && this.controlledPlayer == this.ballOwner) {
            switch (MatchEngine.pendingAction) {
                case 1:
                case 2: {
                    this.kickBall();
                    return;
                }
                case 6:
                case 10: {
                    // Stopping passTween first freezes the strength that shootGoal reads through
                    // passTween.progress(); afterwards the tween is reset for the next kick.
                    this.passTween.running = false;
                    this.shootGoal();
                    this.passTween.reset();
                    MatchEngine.pendingAction = 0;
                    this.players[this.controlledPlayer].state = 0;
                    this.selectPlayer(-1);
                    return;
                }
                case 7: {
                    // Power grows with how far passTween had swept. maxAccel 64 at progress 96
                    // gives 64 * 96 >> 7 = 48.
                    final int power = this.ball.maxAccel * this.passTween.progress() >> 7;
                    // The lob speed is just under double the ball's base speed. A speed of 12
                    // gives 24 - 2 = 22.
                    final int speed = 2 * this.ball.speed - this.ball.speed / 6;
                    int targetX;
                    if (this.humanControlled) {
                        targetX = this.config.goalMinX + this.ballTween.progress();
                    }
                    else {
                        targetX = this.config.goalMinX + this.random.nextInt() % (this.config.goalMaxX - this.config.goalMinX);
                    }
                    if (this.aStatus == 1) {
                        // The target Y is the goal line this side attacks: maxVy for side 1 and
                        // fieldMinY for side 0.
                        this.ball.launch(targetX, ScreenConfig.maxVy, speed, power);
                    }
                    else {
                        this.ball.launch(targetX, ScreenConfig.fieldMinY, speed, power);
                    }
                    this.releaseBall();
                    this.ballTween.reset();
                    this.passTween.reset();
                    // Phase 8 follows the wall free kick; handleIdle then waits until some player
                    // reaches the ball before returning to open play.
                    MatchEngine.pendingAction = 8;
                    this.players[this.controlledPlayer].state = 0;
                    return;
                }
                case 9: {
                    this.players[this.controlledPlayer].state = 0;
                    this.shootAtGoalMouth();
                    this.ballTween.reset();
                    // Phase 17 follows the penalty, and isBallReachable there lets only the keeper
                    // claim the ball on his penaltySaveChance.
                    MatchEngine.pendingAction = 17;
                    return;
                }
                default: {
                    // Any other phase: the owner launches at the goal mouth when inShootingPosition
                    // holds and otherwise shoots along its facing.
                    if (this.inShootingPosition()) {
                        this.shootAtGoalMouth();
                    }
                    else {
                        this.shootGoal();
                    }
                    this.selectPlayer(-1);
                    MatchEngine.pendingAction = 0;
                    return;
                }
            }
        }
        // Slide tackle: the player runs at twice base speed along his heading with slide animation
        // heading + 26, and is released from control. updateAI knocks any ball he reaches and
        // restores him after 4 recovery ticks.
        if (this.controlledPlayer != -1 && this.players[this.controlledPlayer].state == 0) {
            final Player2 player = this.players[this.controlledPlayer];
            player.setSpeed(player.baseSpeed << 1);
            player.moveByHeading();
            player.setAnim(player.normalizeHeading() + 26);
            player.state = 10;
            this.players[this.controlledPlayer].recovery = 4;
            this.selectPlayer(-1);
        }
    }
    
    /**
     * Passes for the selected owner to its highlighted option and moves the phase on: 2 goes to 5,
     * 7 to 8 and anything else to 0. Without an owner in open play, the button switches control to
     * the chaser, or, when a pass is in flight, sets MatchEngine.direction to -1.
     */
    public final void kickBall() {
        if (this.controlledPlayer != -1 && MatchEngine.pendingAction != 9 && this.controlledPlayer == this.ballOwner && !this.players[this.controlledPlayer].isFree()) {
            // Passes to the highlighted option; getPassTarget supplies the index into teammates.
            this.passTo(this.players[this.controlledPlayer].teammates[this.players[this.controlledPlayer].getPassTarget()]);
            // In phase 1 the taker keeps his state here.
            if (MatchEngine.pendingAction != 1) {
                this.players[this.controlledPlayer].state = 0;
            }
            this.selectPlayer(-1);
            this.ballTween.reset();
            this.passTween.reset();
            switch (MatchEngine.pendingAction) {
                case 2: {
                    MatchEngine.pendingAction = 5;
                    break;
                }
                case 7: {
                    MatchEngine.pendingAction = 8;
                    break;
                }
                default: {
                    MatchEngine.pendingAction = 0;
                    break;
                }
            }
        }
        // The second block runs after a pass too, because passTo has just released the ball and
        // set passInFlight; the pass itself therefore takes the else path.
        if (this.ballOwner == -1 && MatchEngine.pendingAction == 0) {
            if (!this.passInFlight) {
                if (this.chaser != -1) {
                    this.selectPlayer(this.chaser);
                    return;
                }
            }
            else if (this.receiver != -1) {
                MatchEngine.direction = -1;
            }
        }
    }
    
    /**
     * Cycles the owner's highlighted option and wraps at the end, so with count 3 the index goes
     * 0, 1, 2, 0. With count 0 it stays at 0. A player without the ball switches to the chaser
     * instead.
     */
    public final void cycleSelection() {
        if (this.controlledPlayer != -1) {
            if (this.controlledPlayer == this.ballOwner) {
                final Player2 player = this.players[this.controlledPlayer];
                if (player.optionIndex >= player.count - 1) {
                    player.optionIndex = 0;
                    return;
                }
                ++player.optionIndex;
            }
            else if (this.chaser != -1) {
                this.selectPlayer(this.chaser);
            }
        }
    }
    
    /**
     * Rebuilds n's option list from teammates ahead of limitY: Y above it for side 0, below it for
     * side 1. Which slots are considered depends on n's role, and n itself is skipped.
     */
    private void addForwardOptions(final int n, final int limitY) {
        this.players[n].count = 0;
        if (this.players[n].type == 2) {
            // Defenders look only at midfield slots, formationLimits[0] + 1 through
            // formationLimits[1].
            for (int i = this.formationLimits[0] + 1; i <= this.formationLimits[1]; ++i) {
                if (this.players[i] != null && i != n && ((this.aStatus == 0 && this.players[i].getY() > limitY) || (this.aStatus == 1 && this.players[i].getY() < limitY))) {
                    this.players[n].addOption(this.players[i]);
                }
            }
            return;
        }
        if (this.players[n].type == 1) {
            // Midfielders scan from the last slot down to the first midfield slot, so forwards are
            // added before fellow midfielders.
            for (int i = this.players.length - 1; i > this.formationLimits[0]; --i) {
                if (this.players[i] != null && i != n && ((this.aStatus == 0 && this.players[i].getY() > limitY) || (this.aStatus == 1 && this.players[i].getY() < limitY))) {
                    this.players[n].addOption(this.players[i]);
                }
            }
            return;
        }
        if (this.players[n].type == 0) {
            // Forwards consider only the forward slots.
            for (int i = this.formationLimits[1] + 1; i <= this.players.length - 1; ++i) {
                if (this.players[i] != null && i != n && ((this.aStatus == 0 && this.players[i].getY() > limitY) || (this.aStatus == 1 && this.players[i].getY() < limitY))) {
                    this.players[n].addOption(this.players[i]);
                }
            }
            return;
        }
        // Any other role, in practice the keeper, scans from slot formationLimits[0], which is the
        // last defender, through the last midfielder.
        for (int i = this.formationLimits[0]; i <= this.formationLimits[1]; ++i) {
            if (this.players[i] != null && i != n && ((this.aStatus == 0 && this.players[i].getY() > limitY) || (this.aStatus == 1 && this.players[i].getY() < limitY))) {
                this.players[n].addOption(this.players[i]);
            }
        }
    }
    
    /**
     * Midfielders and defenders get options by facing. Forwards and the keeper get every teammate
     * of their range ahead of this side's own goal line, which is almost all of them.
     */
    private void buildOptions(final int n) {
        if (this.players[n].type != 0 && this.players[n].type != 3) {
            this.addOptionsByFacing(n);
            return;
        }
        if (this.aStatus == 0) {
            this.addForwardOptions(n, ScreenConfig.maxVy);
            return;
        }
        this.addForwardOptions(n, ScreenConfig.fieldMinY);
    }
    
    /**
     * Builds n's option list from teammates inside the 45-degree sector named by n's heading. 0
     * takes Y <= n's Y, 2 takes X >= n's X, 4 takes Y >= and 6 takes X <=, and 1, 3, 5 and 7
     * combine their neighbours. A heading outside 0-7 leaves the list empty.
     */
    private void addOptionsByFacing(final int n) {
        this.players[n].count = 0;
        int first = 0;
        int last = this.players.length - 1;
        // For an AI player in open play the candidates are narrowed by role: forwards see
        // forwards, midfielders see midfielders and forwards, and defenders see slots 1 through
        // the last midfielder. The selected player and restart takers consider all eleven slots,
        // the keeper included.
        if (n != this.controlledPlayer && MatchEngine.pendingAction == 0) {
            switch (this.players[n].type) {
                case 0: {
                    first = this.formationLimits[1] + 1;
                    break;
                }
                case 1: {
                    first = this.formationLimits[0] + 1;
                    break;
                }
                case 2: {
                    first = 1;
                    last = this.formationLimits[1];
                    break;
                }
                default: {
                    break;
                }
            }
        }
        switch (this.players[n].getHeading()) {
            case 0: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[n].getY() >= this.players[i].getY()) {
                        // The selected player's options go in through addFirst and everyone else's
                        // through addOption.
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 1: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getX() >= this.players[n].getX() && this.players[i].getY() <= this.players[n].getY()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 2: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getX() >= this.players[n].getX()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 3: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getX() >= this.players[n].getX() && this.players[i].getY() >= this.players[n].getY()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 4: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getY() >= this.players[n].getY()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 5: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getX() <= this.players[n].getX() && this.players[i].getY() >= this.players[n].getY()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 6: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[n].getX() >= this.players[i].getX()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                return;
            }
            case 7: {
                for (int i = first; i <= last; ++i) {
                    if (this.players[i] != null && i != n && this.players[i].getX() <= this.players[n].getX() && this.players[i].getY() <= this.players[n].getY()) {
                        if (n == this.controlledPlayer) {
                            this.players[n].addFirst(this.players[i]);
                        }
                        else {
                            this.players[n].addOption(this.players[i]);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Manhattan distance between the sprites' positions. (0, 0) and (3, -4) are 7 apart.
     */
    public static int distanceBetween(final Sprite2 sprite2, final Sprite2 sprite3) {
        return manhattanDistance(sprite2.getX(), sprite2.getY(), sprite3.getX(), sprite3.getY());
    }
    
    private static int manhattanDistance(final int x1, final int y1, final int x2, final int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }
    
    /**
     * Finds the nearest outfield player that is not past the goal line this side attacks: below
     * fieldMinY for side 0 and above maxVy for side 1.
     */
    private int nearestPlayerTo(final Sprite2 sprite2) {
        if (this.aStatus == 0) {
            return this.nearestPlayerIndex(sprite2, ScreenConfig.fieldMinY);
        }
        return this.nearestPlayerIndex(sprite2, ScreenConfig.maxVy);
    }
    
    private int nearestPlayerTo(final int x, final int y) {
        if (this.aStatus == 0) {
            return this.nearestPlayerIndex(x, y, ScreenConfig.fieldMinY);
        }
        return this.nearestPlayerIndex(x, y, ScreenConfig.maxVy);
    }
    
    /**
     * Scans outfield slots only and keeps players on this side's own-goal side of limitY: Y <
     * limitY for side 0, Y > limitY for side 1. A tie keeps the lower slot, and -1 means none
     * qualified. In phase 7 only type-1 slots are scanned.
     */
    private int nearestPlayerIndex(final int x, final int y, final int limitY) {
        int bestDistance = Integer.MAX_VALUE;
        int nearest = -1;
        if (MatchEngine.pendingAction != 7) {
            for (int i = 1; i < this.players.length; ++i) {
                if (this.players[i] != null) {
                    final int distance = manhattanDistance(this.players[i].getX(), this.players[i].getY(), x, y);
                    if (bestDistance > distance && ((this.aStatus == 0 && this.players[i].getY() < limitY) || (this.aStatus == 1 && this.players[i].getY() > limitY))) {
                        nearest = i;
                        bestDistance = distance;
                    }
                }
            }
        }
        else {
            // A wall free kick is taken by the nearest midfielder, wherever he stands: one left
            // past a goal line by open play must still be found, or no one takes the kick.
            for (int i = this.formationLimits[0] + 1; i <= this.formationLimits[1]; ++i) {
                if (this.players[i] != null) {
                    final int distance = manhattanDistance(this.players[i].getX(), this.players[i].getY(), x, y);
                    if (bestDistance > distance) {
                        nearest = i;
                        bestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }
    
    private int nearestPlayerIndex(final Sprite2 sprite2, final int limitY) {
        return this.nearestPlayerIndex(sprite2.getX(), sprite2.getY(), limitY);
    }
    
    /**
     * Same search around the ball's position.
     */
    private int nearestPlayerToBall(final int limitY) {
        return this.nearestPlayerIndex(this.ball, limitY);
    }
    
    /**
     * The per-tick driver. It first picks a chaser from the opponent's ball or receiver. Then each
     * player advances recovery or a slide, turns toward the ball and acts by role and state,
     * either in open play or inside the restart phase in MatchEngine.pendingAction. The selected
     * player is handled last, with tackles, ball trapping and tween ticks.
     */
    public final void updateAI() {
        if (this.opposingTeam.ballOwner == -1) {
            // While the opponent's pass is in flight, the chaser is the player nearest its
            // receiver, so the team marks where the ball is going.
            if (this.opposingTeam.passInFlight && this.opposingTeam.receiver != -1) {
                this.chaser = this.nearestPlayerTo(this.opposingTeam.players[this.opposingTeam.receiver]);
            }
            else {
                this.chaser = this.aStatus == 0 ? this.nearestPlayerToBall(ScreenConfig.fieldMinY) : this.nearestPlayerToBall(ScreenConfig.maxVy);
            }
        }
        else {
            // With an opponent on the ball, the first choice is the nearest player still on this
            // side's own-goal side of the owner. If nobody is there, the nearest player anywhere
            // takes over.
            this.chaser = this.nearestPlayerToBall(this.opposingTeam.players[this.opposingTeam.ballOwner].getY());
            if (this.chaser == -1) {
                this.chaser = this.nearestPlayerTo(this.opposingTeam.players[this.opposingTeam.ballOwner]);
            }
        }
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                // A downed player (state 8) only counts down recovery and is back in state 0 when
                // tickRecovery() reports true.
                if (this.players[i].state == 8) {
                    if (this.players[i].tickRecovery()) {
                        this.players[i].state = 0;
                    }
                }
                else {
                    if (this.players[i].isMoving()) {
                        this.players[i].update();
                    }
                    // A sliding player hits any reachable ball at 1.5 times the slide velocity and
                    // takes it off the opponent. When recovery ends he is restored to base speed
                    // and stopped.
                    if (this.players[i].state == 10) {
                        if (this.isBallReachable(i)) {
                            this.ball.setVelocity(this.players[i].velX * 3 / 2, this.players[i].velY * 3 / 2);
                            this.opposingTeam.releaseBall();
                        }
                        if (this.players[i].tickRecovery()) {
                            this.players[i].state = 0;
                            this.players[i].setSpeed(this.players[i].baseSpeed);
                            this.players[i].stop();
                        }
                    }
                    else {
                        // facing is always refreshed toward the ball, and later code turns the
                        // pose to it.
                        this.players[i].facing = this.players[i].directionTo(this.ball.getX(), this.ball.getY());
                        if (i != this.controlledPlayer) {
                            if (MatchEngine.pendingAction == 0) {
                                // In open play outfield players drop back to state 0 each tick.
                                // The keeper in state 2 returns to 0 and does nothing else this
                                // tick; in any other state he goes on below.
                                if (i != 0) {
                                    this.players[i].state = 0;
                                }
                                if (this.players[i].state == 2) {
                                    this.players[i].state = 0;
                                }
                                else {
                                    this.setPieceTaker = -1;
                                    // Loose ball with no pass of ours in flight: each player takes
                                    // its off-ball spot and tries to win the ball. A human side
                                    // takes over whoever wins it, except the keeper.
                                    if (this.ballOwner == -1 && !this.passInFlight) {
                                        this.positionOffBall(i);
                                        if (this.tryTackle(i)) {
                                            if (this.humanControlled && this.players[i].type != 3) {
                                                this.selectPlayer(i);
                                            }
                                            else if (this.players[i].type != 3) {
                                                this.selectPlayer(-1);
                                            }
                                        }
                                        else if (this.humanControlled && this.opposingTeam.ballOwner != -1 && this.controlledPlayer == -1) {
                                            this.selectPlayer(this.chaser);
                                        }
                                    }
                                    else if (i != this.ballOwner) {
                                        this.moveToBall(i);
                                        if (this.ballOwner == -1 && this.tryTackle(i)) {
                                            if (this.humanControlled) {
                                                this.selectPlayer(i);
                                            }
                                        }
                                    }
                                    else if (i == 0) {
                                        this.tendGoal(i);
                                        this.syncBallToOwner();
                                    }
                                    else {
                                        // ballAhead marks a ball pushed ahead by aimBall. When the
                                        // owner reaches it again, it is stopped and brought back
                                        // to the feet.
                                        if (this.ballAhead && this.isBallReachable(i)) {
                                            this.ball.stop();
                                            this.syncBallToOwner();
                                            this.ballAhead = false;
                                        }
                                        if (!this.ballAhead) {
                                            // Refreshes the owner's sensor with nearby opponents
                                            // before the pressRange test below reads it.
                                            this.scanOpponents(i);
                                            // The owner is pressed when its nearest sensed
                                            // opponent is closer than pressRange. In the shooting
                                            // zone it launches at the goal mouth; otherwise it
                                            // passes if it has options, lobs from its own half,
                                            // and dribbles on anywhere else.
                                            if (this.players[i].sensor.passCount() > 0 && this.players[i].sensor.nearestDistance(0) < this.pressRange) {
                                                if (this.inShootingPosition()) {
                                                    this.shootAtGoalMouth();
                                                }
                                                else {
                                                    this.buildOptions(i);
                                                    if (!this.players[i].isFree()) {
                                                        this.checkOffside(i);
                                                        this.passTo(this.players[i].teammates[0]);
                                                    }
                                                    else if ((this.aStatus == 0 && this.players[i].getY() < this.config.midY) || (this.aStatus == 1 && this.players[i].getY() > this.config.midY)) {
                                                        this.lobBall();
                                                    }
                                                    else {
                                                        this.dribble(i);
                                                    }
                                                }
                                            }
                                            else {
                                                // Unpressed: the owner looks for a teammate ahead of
                                                // himself and passes only when that first option's
                                                // own sensor holds no opponent. Past the opponent's
                                                // area edge he shoots instead; otherwise he dribbles
                                                // on.
                                                this.addForwardOptions(i, this.players[i].getY());
                                                if (!this.players[i].isFree() && this.players[i].teammates[0].sensor.passCount() == 0) {
                                                    this.checkOffside(i);
                                                    this.passTo(this.players[i].teammates[0]);
                                                }
                                                else if ((this.aStatus == 0 && this.players[i].getY() > ScreenConfig.fieldMinY - this.config.areaDepth) || (this.aStatus == 1 && this.players[i].getY() < ScreenConfig.maxVy + this.config.areaDepth)) {
                                                    this.shootAtGoalMouth();
                                                }
                                                else {
                                                    this.dribble(i);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // State 7 belongs to the keeper's dive in open play; any restart
                                // phase clears it first.
                                if (this.players[i].state == 7) {
                                    this.players[i].state = 0;
                                }
                                // Phase 1: the ball sits where it is and the side taking the
                                // restart sends its chaser to it. The other players drift 3000
                                // units toward the ball's half of the field and the keeper tends
                                // goal.
                                if (MatchEngine.pendingAction == 1) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 0: {
                                                if (i == this.chaser && this.setPieceTaker == -1) {
                                                    this.players[i].chase(this.ball);
                                                    this.setPieceTaker = i;
                                                    this.receiver = i;
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                // The offset moves target X toward the half of the
                                                // field the ball is in: -3000 left of midX and +3000
                                                // otherwise.
                                                int offset;
                                                if (this.ball.getX() < this.config.midX) {
                                                    offset = -3000;
                                                }
                                                else {
                                                    offset = 3000;
                                                }
                                                if (this.players[i].type == 1) {
                                                    this.moveAttacker(i, offset, this.config.supportOffset);
                                                    break;
                                                }
                                                if (this.players[i].type == 2) {
                                                    this.moveDefender(i, offset, this.config.supportOffset);
                                                    break;
                                                }
                                                if (this.players[i].type == 0) {
                                                    this.moveAlongLine(i, offset, this.opposingTeam.minY);
                                                    break;
                                                }
                                                if (this.players[i].type == 3) {
                                                    this.tendGoal(i);
                                                }
                                                break;
                                            }
                                            // When isArrived() turns false the taker owns the ball
                                            // and stands on it, sideways toward the middle: pose 2
                                            // in the left half and 6 in the right. He waits 20
                                            // ticks and is handed to the human on a human side.
                                            case 1: {
                                                if (!this.players[i].isArrived()) {
                                                    this.setOwner(i);
                                                    this.players[i].stop();
                                                    this.ball.setPosition(this.players[i].getX(), this.players[i].getY());
                                                    this.actionTimer = 20;
                                                    this.players[i].state = 3;
                                                    if (this.players[i].getX() < this.config.midX) {
                                                        this.players[i].setPose(2);
                                                    }
                                                    else {
                                                        this.players[i].setPose(6);
                                                    }
                                                    this.addOptionsByFacing(i);
                                                    if (this.humanControlled) {
                                                        this.selectPlayer(i);
                                                    }
                                                }
                                                break;
                                            }
                                            // The AI taker passes to his first option once the
                                            // 20-tick delay runs out. With no options he keeps
                                            // waiting, and tickDelay returns true again on each
                                            // later tick.
                                            case 3: {
                                                if (this.ballOwner == i && !this.humanControlled && this.tickDelay() && !this.players[this.ballOwner].isFree()) {
                                                    this.passTo(this.players[this.ballOwner].teammates[0]);
                                                    this.setPieceTaker = -1;
                                                    MatchEngine.pendingAction = 0;
                                                    this.players[i].state = 0;
                                                }
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                    else if (this.players[i].type == 1) {
                                        this.positionMidfielder(i);
                                    }
                                    else if (this.players[i].type == 2) {
                                        this.guardNet(i);
                                    }
                                    else if (this.players[i].type == 0) {
                                        this.stayOnside(i);
                                    }
                                    else if (this.players[i].type == 3) {
                                        this.tendGoal(i);
                                    }
                                }
                                else if (MatchEngine.pendingAction == 3) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 1: {
                                                if (!this.players[i].isArrived()) {
                                                    this.setOwner(i);
                                                    // An aim left of goalMinX goes to the left end of
                                                    // the line span, anything else to the right end.
                                                    if (this.ball.aimX < this.config.goalMinX) {
                                                        if (this.aStatus == 0) {
                                                            this.ball.aimX = this.config.lineLeft;
                                                            this.ball.aimY = ScreenConfig.maxVy + this.config.margin - this.ball.halfHeight;
                                                        }
                                                        else {
                                                            this.ball.aimX = this.config.lineLeft;
                                                            this.ball.aimY = ScreenConfig.fieldMinY - this.config.margin - this.ball.halfHeight;
                                                        }
                                                    }
                                                    else if (this.aStatus == 0) {
                                                        this.ball.aimX = this.config.lineLeft + this.config.lineWidth;
                                                        this.ball.aimY = ScreenConfig.maxVy + this.config.margin - this.ball.halfHeight;
                                                    }
                                                    else {
                                                        this.ball.aimX = this.config.lineLeft + this.config.lineWidth;
                                                        this.ball.aimY = ScreenConfig.fieldMinY - this.config.margin - this.ball.halfHeight;
                                                    }
                                                    this.players[i].moveTo(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].state = 2;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                this.handleLoose(i);
                                                break;
                                            }
                                            case 3: {
                                                this.passBall(i);
                                                break;
                                            }
                                            default: {
                                                // Before the keeper chases, the ball aim is clamped
                                                // into the line span so the walk target stays within
                                                // lineLeft..lineLeft + lineWidth.
                                                if (i == 0) {
                                                    if (this.ball.aimX < this.config.lineLeft) {
                                                        this.ball.aimX = this.config.lineLeft;
                                                    }
                                                    else if (this.ball.aimX > this.config.lineLeft + this.config.lineWidth) {
                                                        this.ball.aimX = this.config.lineLeft + this.config.lineWidth;
                                                    }
                                                    this.players[i].chase(this.ball);
                                                    this.setPieceTaker = i;
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                this.pullBack(i);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        this.pushForward(i);
                                    }
                                }
                                else if (MatchEngine.pendingAction == 4) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 1: {
                                                if (!this.players[i].isArrived() && this.tickDelay()) {
                                                    this.setOwner(i);
                                                    this.syncBallToOwner();
                                                    this.ball.kickTo(this.config.midX, this.config.midY, this.ball.speed);
                                                    this.releaseBall();
                                                    this.players[i].state = 0;
                                                    MatchEngine.pendingAction = 11;
                                                }
                                                break;
                                            }
                                            // In state 6 outfield players only try to tackle. The
                                            // keeper waits until the ball has stopped or someone
                                            // owns it, then clears his own and the kicker's state
                                            // and starts phase 11.
                                            case 6: {
                                                if (i != 0) {
                                                    if (this.ballOwner != i) {
                                                        this.tryTackle(i);
                                                    }
                                                    break;
                                                }
                                                if (this.ball.isMoving() && this.ballOwner == -1) {
                                                    break;
                                                }
                                                this.players[this.kickerIndex].state = 0;
                                                this.players[i].state = 0;
                                                MatchEngine.pendingAction = 11;
                                                break;
                                            }
                                            default: {
                                                if (i == 0) {
                                                    this.players[i].chase(this.ball);
                                                    this.setPieceTaker = i;
                                                    this.players[i].state = 1;
                                                    this.actionTimer = 5;
                                                    break;
                                                }
                                                this.players[i].setSpeedX(0);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        this.players[i].setSpeedX(0);
                                    }
                                }
                                else if (MatchEngine.pendingAction == 2) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            // On arrival the ball is set at the corner aim and the
                                            // taker faces the middle (pose 2 or 6). He waits 10
                                            // ticks and is handed to a human side.
                                            case 1: {
                                                if (!this.players[i].isArrived()) {
                                                    this.setOwner(i);
                                                    this.ball.setPosition(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].stop();
                                                    if (this.players[i].getX() < this.config.midX) {
                                                        this.players[i].setPose(2);
                                                    }
                                                    else {
                                                        this.players[i].setPose(6);
                                                    }
                                                    if (this.humanControlled) {
                                                        this.selectPlayer(i);
                                                    }
                                                    this.actionTimer = 10;
                                                    this.players[i].state = 3;
                                                }
                                                break;
                                            }
                                            // A runner that has arrived returns to state 0. Only
                                            // type-0 players and central midfielders hand back
                                            // their count; wide midfielders never counted.
                                            case 2: {
                                                if (!this.players[i].isArrived()) {
                                                    this.players[i].state = 0;
                                                    if (this.players[i].type != 0 && (this.players[i].type != 1 || this.players[i].lane != 1)) {
                                                        break;
                                                    }
                                                    // pendingRunners counts type-0 and central type-1
                                                    // runners still heading into the area. The AI taker
                                                    // waits for it to reach 0.
                                                    --this.pendingRunners;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                if (this.ballOwner == i) {
                                                    if (!this.humanControlled) {
                                                        // Waits for every runner and the timer, then passes
                                                        // to a random option. Math.abs keeps the index
                                                        // within 0..count-1.
                                                        if (this.pendingRunners <= 0 && this.tickDelay()) {
                                                            this.pendingRunners = 0;
                                                            this.buildOptions(i);
                                                            if (!this.players[i].isFree()) {
                                                                this.passTo(this.players[i].teammates[Math.abs(this.random.nextInt() % this.players[i].count)]);
                                                            }
                                                            this.setPieceTaker = -1;
                                                            MatchEngine.pendingAction = 5;
                                                            this.players[i].state = 0;
                                                        }
                                                        break;
                                                    }
                                                    this.players[i].optionIndex = 0;
                                                    this.addOptionsByFacing(i);
                                                }
                                                break;
                                            }
                                            // The first chaser to find no taker claims the corner.
                                            // The aim is fieldMinX or fieldMaxX by the ball's
                                            // half, on maxVy for side 1 or fieldMinY for side 0.
                                            default: {
                                                if (i == this.chaser && this.setPieceTaker == -1) {
                                                    this.setPieceTaker = i;
                                                    if (this.ball.aimX < this.config.midX) {
                                                        this.ball.aimX = ScreenConfig.fieldMinX;
                                                    }
                                                    else {
                                                        this.ball.aimX = ScreenConfig.fieldMaxX;
                                                    }
                                                    if (this.aStatus == 1) {
                                                        this.ball.aimY = ScreenConfig.maxVy;
                                                    }
                                                    else {
                                                        this.ball.aimY = ScreenConfig.fieldMinY;
                                                    }
                                                    this.players[i].moveTo(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                // The opponent keeper's steer area is that team's
                                                // penalty area, set in setFormation. Players already
                                                // inside it stay put this tick and try again next
                                                // tick.
                                                if (!this.opposingTeam.players[0].steerTarget.contains(this.players[i].getX(), this.players[i].getY())) {
                                                    if (i == 0) {
                                                        this.tendGoal(i);
                                                    }
                                                    else if (this.players[i].type != 2) {
                                                        ++this.pendingRunners;
                                                        if (this.aStatus == 1) {
                                                            if (this.players[i].type == 1 && this.players[i].lane != 1) {
                                                                --this.pendingRunners;
                                                                if (this.players[i].lane == 0) {
                                                                    this.players[i].moveTo(this.config.areaLeft, ScreenConfig.maxVy + this.config.areaDepth);
                                                                }
                                                                else {
                                                                    this.players[i].moveTo(this.config.areaLeft + this.config.areaWidth, ScreenConfig.maxVy + this.config.areaDepth);
                                                                }
                                                            }
                                                            else {
                                                                // X lands within midX - areaLeft - 1 of midX: midX
                                                                // 120 with areaLeft 60 gives 61..179, across the
                                                                // area width. Y goes into the area from its edge by
                                                                // up to areaDepth - margin - 1.
                                                                this.players[i].moveTo(this.config.midX + this.random.nextInt() % (this.config.midX - this.config.areaLeft), ScreenConfig.maxVy + this.config.areaDepth - Math.abs(this.random.nextInt() % (this.config.areaDepth - this.config.margin)));
                                                            }
                                                        }
                                                        else if (this.players[i].type == 1 && this.players[i].lane != 1) {
                                                            --this.pendingRunners;
                                                            if (this.players[i].lane == 0) {
                                                                this.players[i].moveTo(this.config.areaLeft, ScreenConfig.fieldMinY - this.config.areaDepth);
                                                            }
                                                            else {
                                                                this.players[i].moveTo(this.config.areaLeft + this.config.areaWidth, ScreenConfig.fieldMinY - this.config.areaDepth);
                                                            }
                                                        }
                                                        else {
                                                            this.players[i].moveTo(this.config.midX + this.random.nextInt() % (this.config.midX - this.config.areaLeft), ScreenConfig.fieldMinY - this.config.areaDepth + Math.abs(this.random.nextInt() % (this.config.areaDepth - this.config.margin)));
                                                        }
                                                    }
                                                    else if ((this.aStatus == 1 && this.players[i].lane != 1) || (this.aStatus != 1 && this.players[i].lane == 1)) {
                                                        this.players[i].moveTo(this.players[i].steerTarget.x + this.players[i].steerTarget.jitterX, this.config.backLineY);
                                                    }
                                                    else {
                                                        this.players[i].moveTo(this.players[i].steerTarget.x + this.players[i].steerTarget.jitterX, this.config.backLineY + this.config.backLineGap);
                                                    }
                                                    this.players[i].state = 2;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    else if (this.players[i].state != 2) {
                                        switch (this.players[i].type) {
                                            case 0: {
                                                if (this.aStatus == 1) {
                                                    this.players[i].moveTo(this.players[i].steerTarget.x + this.players[i].steerTarget.jitterX, this.config.midY);
                                                    break;
                                                }
                                                this.players[i].moveTo(this.players[i].steerTarget.x + this.players[i].steerTarget.jitterX, this.config.midY);
                                                break;
                                            }
                                            case 3: {
                                                this.tendGoal(i);
                                                break;
                                            }
                                            default: {
                                                if (this.aStatus == 0) {
                                                    this.players[i].moveTo(this.config.midX + this.random.nextInt() % (this.config.midX - this.config.areaLeft), ScreenConfig.maxVy + this.config.areaDepth - Math.abs(this.random.nextInt() % (this.config.areaDepth - this.config.margin)));
                                                    break;
                                                }
                                                this.players[i].moveTo(this.config.midX + this.random.nextInt() % (this.config.midX - this.config.areaLeft), ScreenConfig.fieldMinY - this.config.areaDepth + Math.abs(this.random.nextInt() % (this.config.areaDepth - this.config.margin)));
                                                break;
                                            }
                                        }
                                        this.players[i].state = 2;
                                    }
                                }
                                else if (MatchEngine.pendingAction == 5) {
                                    if (this.players[i].state == 2) {
                                        this.players[i].state = 0;
                                    }
                                    if (this.tryTackle(i)) {
                                        if (MatchEngine.activeSide == this.aStatus) {
                                            this.shootAtGoalMouth();
                                        }
                                        else {
                                            this.lobBall();
                                        }
                                        MatchEngine.pendingAction = 0;
                                    }
                                    else {
                                        if (this.ball.isLowerThan(1)) {
                                            MatchEngine.pendingAction = 0;
                                        }
                                        if (MatchEngine.activeSide == this.aStatus && this.receiver == i) {
                                            this.players[i].moveTo(this.ball.targetX, this.ball.targetY);
                                        }
                                    }
                                }
                                else if (MatchEngine.pendingAction == 7) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 0: {
                                                if (i == this.chaser && this.setPieceTaker == -1) {
                                                    this.setPieceTaker = i;
                                                    this.runToBall(i);
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                if (this.receiver == -1 && this.ballOwner == -1) {
                                                    break;
                                                }
                                                this.moveToBall(i);
                                                break;
                                            }
                                            // On arrival the taker owns the ball and walks it to
                                            // ball.aimX/aimY; handleLoose then settles it and puts
                                            // him in state 3.
                                            case 1: {
                                                if (!this.players[i].isArrived()) {
                                                    this.setOwner(i);
                                                    this.players[i].moveTo(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].state = 2;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                this.handleLoose(i);
                                                break;
                                            }
                                            // For an upright wall (shape 4) the taker faces
                                            // sideways toward it. Once opposingTeam.wallReady
                                            // reaches wallSize he resets the opponent's counters
                                            // and readies the kick.
                                            case 3: {
                                                if (this.opposingTeam.wallShape == 4) {
                                                    if (this.players[i].getX() < this.opposingTeam.wallX) {
                                                        this.players[i].setPose(2);
                                                    }
                                                    else {
                                                        this.players[i].setPose(6);
                                                    }
                                                }
                                                if (this.opposingTeam.wallReady >= this.opposingTeam.wallSize) {
                                                    this.opposingTeam.wallPlaced = 0;
                                                    this.opposingTeam.wallReady = 0;
                                                    this.players[i].state = 6;
                                                    if (this.humanControlled) {
                                                        this.selectPlayer(i);
                                                        this.ballTween.finish();
                                                        this.passTween.finish();
                                                    }
                                                }
                                                break;
                                            }
                                            // The AI taker shoots after the 50-tick delay that
                                            // handleLoose loaded. Phase 8 follows.
                                            case 6: {
                                                if (!this.humanControlled && this.tickDelay()) {
                                                    this.setPieceTaker = -1;
                                                    this.shootAtGoalMouth();
                                                    this.ballTween.reset();
                                                    this.passTween.reset();
                                                    MatchEngine.pendingAction = 8;
                                                    this.players[i].state = 0;
                                                }
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        // Defending side in phase 7: each idle midfielder, while
                                        // wallPlaced < wallSize, takes the next wall slot and
                                        // walks to it in state 4.
                                        switch (this.players[i].state) {
                                            case 0: {
                                                // midfielders form the wall, one slot at a time
                                                if (this.wallPlaced < this.wallSize && this.players[i].type == 1) {
                                                    if (this.wallShape != 4) {
                                                        // Slot k sits k half-widths along the wall from
                                                        // wallX and wallY. With wallX 100 and halfWidth 8,
                                                        // three players stand at X 100, 108 and 116; shape 4
                                                        // keeps X at wallX and steps only Y.
                                                        this.players[i].wallX = this.wallX + this.wallPlaced * this.players[i].halfWidth;
                                                    }
                                                    else {
                                                        this.players[i].wallX = this.wallX;
                                                    }
                                                    switch (this.wallShape) {
                                                        case 1: {
                                                            this.players[i].wallY = this.wallY - this.wallPlaced * this.players[i].halfWidth;
                                                            break;
                                                        }
                                                        case 2: {
                                                            this.players[i].wallY = this.wallY;
                                                            break;
                                                        }
                                                        case 3:
                                                        case 4: {
                                                            this.players[i].wallY = this.wallY + this.wallPlaced * this.players[i].halfWidth;
                                                            break;
                                                        }
                                                        default: {
                                                            break;
                                                        }
                                                    }
                                                    final Player2 player = this.players[i];
                                                    player.moveTo(player.wallX, player.wallY);
                                                    this.players[i].state = 4;
                                                    ++this.wallPlaced;
                                                    break;
                                                }
                                                // Players beyond the wall size take their usual
                                                // duties, and keepDistance keeps them away from the
                                                // ball.
                                                if (this.players[i].type == 1) {
                                                    this.positionMidfielder(i);
                                                }
                                                else if (this.players[i].type == 2) {
                                                    this.guardNet(i);
                                                }
                                                else if (this.players[i].type == 0) {
                                                    this.stayOnside(i);
                                                }
                                                else if (this.players[i].type == 3) {
                                                    this.tendGoal(i);
                                                }
                                                this.keepDistance(i);
                                                this.players[i].state = 2;
                                                break;
                                            }
                                            // A wall player that has arrived raises wallReady,
                                            // which the kicking team compares with wallSize.
                                            case 4: {
                                                if (!this.players[i].isArrived()) {
                                                    ++this.wallReady;
                                                    this.players[i].state = 6;
                                                }
                                                break;
                                            }
                                            // Wall players only keep turning to face the ball.
                                            case 6: {
                                                this.players[i].setPose(this.players[i].facing);
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                }
                                else if (MatchEngine.pendingAction == 8) {
                                    this.handleIdle(i);
                                }
                                else if (MatchEngine.pendingAction == 17) {
                                    this.handleIdle(i);
                                }
                                else if (MatchEngine.pendingAction == 6) {
                                    this.handleReturn(i);
                                }
                                else if (MatchEngine.pendingAction == 9) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 0: {
                                                if (i == this.chaser && this.setPieceTaker == -1) {
                                                    // Jumps the taker three quarters of the way to the
                                                    // ball. A ball at X 200 and a player at 40 give (600
                                                    // + 40) >> 2 = 160.
                                                    this.players[i].setPosition(3 * this.ball.posX + this.players[i].posX >> 2, 3 * this.ball.posY + this.players[i].posY >> 2);
                                                    this.setPieceTaker = i;
                                                    this.runToBall(i);
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                // In period 4, everyone but the keeper lines
                                                // up off midY, each offset by type times player
                                                // height. The offset goes toward smaller Y when side
                                                // 1 is active and toward larger Y otherwise.
                                                if (MatchEngine.period == 4 && i != 0) {
                                                    if (MatchEngine.activeSide == 1) {
                                                        this.players[i].moveTo(this.players[i].steerTarget.x, this.config.midY - this.players[i].height() * this.players[i].type);
                                                        break;
                                                    }
                                                    this.players[i].moveTo(this.players[i].steerTarget.x, this.config.midY + this.players[i].height() * this.players[i].type);
                                                    break;
                                                }
                                                // Players other than the taker stand at the area
                                                // edge of the goal being attacked, a further
                                                // |jitterY| outside it.
                                                if (i != this.setPieceTaker && i != 0) {
                                                    if (MatchEngine.activeSide == 1) {
                                                        this.players[i].moveTo(this.players[i].steerTarget.x, ScreenConfig.maxVy + this.config.areaDepth + Math.abs(this.players[i].steerTarget.jitterY));
                                                        break;
                                                    }
                                                    this.players[i].moveTo(this.players[i].steerTarget.x, ScreenConfig.fieldMinY - this.config.areaDepth - Math.abs(this.players[i].steerTarget.jitterY));
                                                    break;
                                                }
                                                if (i == 0) {
                                                    this.tendGoal(i);
                                                }
                                                break;
                                            }
                                            // The penalty spot is centred on midX and lies lineY
                                            // from the attacked goal line, less half the ball's
                                            // height.
                                            case 1: {
                                                if (!this.players[i].isArrived()) {
                                                    this.setOwner(i);
                                                    this.ball.aimX = this.config.midX - this.ball.halfWidth;
                                                    if (this.aStatus == 1) {
                                                        this.ball.aimY = ScreenConfig.maxVy + this.config.lineY - this.ball.halfHeight;
                                                    }
                                                    else {
                                                        this.ball.aimY = ScreenConfig.fieldMinY - this.config.lineY - this.ball.halfHeight;
                                                    }
                                                    this.players[i].moveTo(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].state = 2;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                this.handleLoose(i);
                                                break;
                                            }
                                            // The taker waits until the opposing keeper's sensor
                                            // passCount() is at most 1. A human taker then gets
                                            // control; an AI taker waits 50 ticks.
                                            case 3: {
                                                if (this.opposingTeam.players[0].sensor.passCount() <= 1) {
                                                    this.players[i].state = 6;
                                                    if (this.humanControlled) {
                                                        this.selectPlayer(i);
                                                        this.ballTween.finish();
                                                        break;
                                                    }
                                                    this.actionTimer = 50;
                                                }
                                                break;
                                            }
                                            // The AI penalty taker shoots after the delay, and
                                            // phase 17 follows.
                                            case 6: {
                                                if (!this.humanControlled && this.tickDelay()) {
                                                    this.setPieceTaker = -1;
                                                    this.shootAtGoalMouth();
                                                    this.ballTween.reset();
                                                    MatchEngine.pendingAction = 17;
                                                    this.players[i].state = 0;
                                                }
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                    else if (MatchEngine.period == 4 && i != 0) {
                                        if (MatchEngine.activeSide == 1) {
                                            this.players[i].moveTo(this.players[i].steerTarget.x, this.config.midY - this.players[i].height() * this.players[i].type);
                                        }
                                        else {
                                            this.players[i].moveTo(this.players[i].steerTarget.x, this.config.midY + this.players[i].height() * this.players[i].type);
                                        }
                                    }
                                    else if (i != this.setPieceTaker && i != 0) {
                                        if (MatchEngine.activeSide == 1) {
                                            this.players[i].moveTo(this.players[i].steerTarget.x, ScreenConfig.maxVy + this.config.areaDepth + Math.abs(this.players[i].steerTarget.jitterY));
                                        }
                                        else {
                                            this.players[i].moveTo(this.players[i].steerTarget.x, ScreenConfig.fieldMinY - this.config.areaDepth - Math.abs(this.players[i].steerTarget.jitterY));
                                        }
                                    }
                                    else if (i == 0) {
                                        this.tendGoal(i);
                                    }
                                }
                                else if (MatchEngine.pendingAction == 10) {
                                    this.handleReturn(i);
                                }
                                else if (MatchEngine.pendingAction == 11) {
                                    switch (this.players[i].state) {
                                        // Until the kicker owns the ball he keeps running at it
                                        // and tackling, which is how he gets it. After that he
                                        // walks it to the spot beside the centre and settles in
                                        // state 2.
                                        case 1: {
                                            if (this.ballOwner != this.setPieceTaker) {
                                                this.runToBall(i);
                                                this.tryTackle(i);
                                                break;
                                            }
                                            if (this.aStatus == 0) {
                                                this.players[i].moveTo(this.config.midX - this.players[i].width(), this.config.midY);
                                            }
                                            else {
                                                this.players[i].moveTo(this.config.midX + this.players[i].width(), this.config.midY);
                                            }
                                            this.ball.aimX = this.config.midX - this.ball.halfWidth;
                                            this.ball.aimY = this.config.midY - this.ball.halfHeight;
                                            if (this.aStatus == 0) {
                                                this.players[i].moveTo(this.ball.aimX + this.players[i].halfWidth, this.ball.aimY - this.ball.halfHeight);
                                            }
                                            else {
                                                this.players[i].moveTo(this.ball.aimX - this.players[i].halfWidth, this.ball.aimY - this.ball.halfHeight);
                                            }
                                            this.players[i].state = 2;
                                            break;
                                        }
                                        case 2: {
                                            this.handleLoose(i);
                                            break;
                                        }
                                        case 3: {
                                            // unsettledCount drops once for each player that settles,
                                            // here or on a halted state 5. The kicker turns to
                                            // face the partner.
                                            --this.unsettledCount;
                                            if (this.players[this.partnerIndex].getX() < this.players[this.kickerIndex].getX()) {
                                                this.players[this.kickerIndex].setPose(6);
                                            }
                                            else {
                                                this.players[this.kickerIndex].setPose(2);
                                            }
                                            this.players[i].state = 6;
                                            break;
                                        }
                                        case 5: {
                                            if (!this.players[i].isMoving()) {
                                                --this.unsettledCount;
                                                this.players[i].state = 6;
                                            }
                                            break;
                                        }
                                        case 6: {
                                            // Only this side's kicker can start phase 12, and only
                                            // after all playerCount of this side's players have
                                            // settled. Both teams' counters reset for the next
                                            // restart.
                                            if (this.unsettledCount <= 0 && MatchEngine.activeSide == this.aStatus && this.kickerIndex == i) {
                                                this.unsettledCount = this.playerCount;
                                                this.opposingTeam.unsettledCount = this.opposingTeam.playerCount;
                                                MatchEngine.pendingAction = 12;
                                                SoundPlayer.getInstance().playEffect();
                                            }
                                            break;
                                        }
                                        // First tick of phase 11: on the kicking side the kicker
                                        // runs to the ball, the partner walks to one player width
                                        // beside midX, and the others get horizontal speed
                                        // lineSpacing, signed by side. On the other side forwards
                                        // go to restX at homeY and the others get speed 0.
                                        default: {
                                            if (MatchEngine.activeSide == this.aStatus) {
                                                if (i == this.kickerIndex) {
                                                    this.runToBall(i);
                                                    this.setPieceTaker = i;
                                                    this.players[i].state = 1;
                                                    break;
                                                }
                                                if (i == this.partnerIndex) {
                                                    if (this.aStatus == 0) {
                                                        this.players[i].moveTo(this.config.midX - this.players[i].width(), this.config.midY - this.ball.height());
                                                    }
                                                    else {
                                                        this.players[i].moveTo(this.config.midX + this.players[i].width(), this.config.midY - this.ball.height());
                                                    }
                                                    this.players[i].state = 5;
                                                    break;
                                                }
                                                if (this.aStatus == 0) {
                                                    this.players[i].setSpeedX(this.lineSpacing);
                                                }
                                                else {
                                                    this.players[i].setSpeedX(-this.lineSpacing);
                                                }
                                                this.players[i].state = 5;
                                                break;
                                            }
                                            if (this.players[i].type == 0) {
                                                this.players[i].moveTo(this.players[i].restX, this.players[i].homeY);
                                            }
                                            else {
                                                this.players[i].setSpeedX(0);
                                            }
                                            this.players[i].state = 5;
                                            break;
                                        }
                                    }
                                }
                                else if (MatchEngine.pendingAction == 12) {
                                    if (MatchEngine.kickPending) {
                                        if (i == this.kickerIndex && MatchEngine.activeSide == this.aStatus) {
                                            this.passTo(this.players[this.partnerIndex]);
                                            this.players[i].state = 0;
                                            MatchEngine.activeSide = -1;
                                            MatchEngine.pendingAction = 0;
                                            MatchEngine.kickPending = false;
                                            this.setPieceTaker = -1;
                                        }
                                        else {
                                            this.players[i].state = 0;
                                        }
                                    }
                                }
                                else if (MatchEngine.pendingAction == 14) {
                                    if (MatchEngine.activeSide == this.aStatus) {
                                        switch (this.players[i].state) {
                                            case 2: {
                                                this.handleLoose(i);
                                                break;
                                            }
                                            case 3: {
                                                this.syncBallToOwner();
                                                this.passBall(i);
                                                break;
                                            }
                                            // Only the keeper (type 3) takes the ball out. Other
                                            // players on this side use pullBack.
                                            default: {
                                                if (this.players[i].type == 3) {
                                                    this.ball.aimX = this.players[i].getX();
                                                    if (this.aStatus == 0) {
                                                        this.ball.aimY = ScreenConfig.maxVy + this.config.lineY - this.ball.halfHeight;
                                                    }
                                                    else {
                                                        this.ball.aimY = ScreenConfig.fieldMinY - this.config.lineY - this.ball.halfHeight;
                                                    }
                                                    this.players[i].moveTo(this.ball.aimX, this.ball.aimY);
                                                    this.players[i].state = 2;
                                                    break;
                                                }
                                                this.pullBack(i);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        this.pushForward(i);
                                    }
                                }
                                else if (MatchEngine.pendingAction == 15) {
                                    if (this.ballOwner != -1) {
                                        this.releaseBall();
                                    }
                                    if (this.controlledPlayer != -1) {
                                        this.selectPlayer(-1);
                                    }
                                    switch (this.players[i].state) {
                                        case 2: {
                                            if (!this.players[i].isArrived()) {
                                                --this.playersOnPitch;
                                                this.players[i].state = 6;
                                            }
                                            break;
                                        }
                                        default: {
                                            this.players[i].moveTo(-2 * this.players[0].width(), this.config.midY);
                                            this.players[i].state = 2;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Outfield players other than the owner face the ball every tick,
                            // except while moving or during phases 15 and 11.
                            if (!this.players[i].moving && i != this.ballOwner && i != 0 && MatchEngine.pendingAction != 15 && MatchEngine.pendingAction != 11) {
                                this.players[i].setPose(this.players[i].facing);
                            }
                        }
                        else if (this.controlledPlayer == 0) {
                            MatchEngine.pendingAction = 14;
                        }
                        else {
                            // In open play the selected player tackles on contact when he lacks
                            // the ball. With it he traps a pushed-ahead ball and starts ballTween
                            // only inside the shooting position, so the aim sweep runs only when a
                            // shot can be aimed.
                            if (MatchEngine.pendingAction == 0) {
                                if (i != this.ballOwner) {
                                    this.ballTween.reset();
                                    this.tryTackle(i);
                                }
                                else {
                                    if (this.isBallReachable(i)) {
                                        this.ball.stop();
                                        this.syncBallToOwner();
                                        this.ballAhead = false;
                                    }
                                    if (this.inShootingPosition()) {
                                        this.ballTween.finish();
                                    }
                                    else {
                                        this.ballTween.reset();
                                    }
                                }
                            }
                            // The tweens advance only here, once per updateAI call while this
                            // player is selected.
                            if (this.ballTween.running) {
                                this.ballTween.tick();
                            }
                            if (this.passTween.running) {
                                this.passTween.tick();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Used in phases 8 and 17: the keeper tends goal, and the first player of this side to reach
     * the ball returns play to phase 0.
     */
    private void handleIdle(final int n) {
        if (n == 0) {
            this.tendGoal(n);
        }
        if (this.isBallReachable(n)) {
            MatchEngine.pendingAction = 0;
        }
    }
    
    /**
     * AI restart pass: after the delay the owner passes to a random option. Math.abs of nextInt()
     * % count keeps the index between 0 and count - 1.
     */
    private void passBall(final int n) {
        if (this.ballOwner == n && !this.humanControlled && this.tickDelay()) {
            this.buildOptions(n);
            this.passTo(this.players[n].teammates[Math.abs(this.random.nextInt() % this.players[n].count)]);
            this.setPieceTaker = -1;
            MatchEngine.pendingAction = 0;
            this.players[n].state = 0;
        }
    }
    
    /**
     * State 8 is skipped so a fouled player stays down through the restart. wallPlaced is cleared
     * here, but wallReady and wallSize are not.
     */
    public final void resetStates() {
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null && this.players[i].state != 8) {
                this.players[i].state = 0;
            }
        }
        this.setPieceTaker = -1;
        this.wallPlaced = 0;
    }
    
    /**
     * Phases 6 and 10. The taker reaches the ball, walks it to ball.aimX/aimY (handleLoose) and
     * waits. A human taker then gets control; an AI taker passes forward if it can and otherwise
     * shoots. On the defending side each player runs positionOffBall once, since state 2 blocks
     * repeats.
     */
    private void handleReturn(final int n) {
        if (MatchEngine.activeSide == this.aStatus) {
            switch (this.players[n].state) {
                case 1: {
                    if (!this.players[n].isArrived()) {
                        this.setOwner(n);
                        this.players[n].moveTo(this.ball.aimX, this.ball.aimY);
                        this.players[n].state = 2;
                        return;
                    }
                    // If the taker has not arrived and the ball is still rolling, he re-targets it
                    // each tick.
                    if (this.ball.isMoving()) {
                        this.runToBall(n);
                        return;
                    }
                    break;
                }
                case 2: {
                    this.handleLoose(n);
                    return;
                }
                case 3: {
                    if (this.humanControlled) {
                        this.passTween.finish();
                    }
                    else {
                        this.actionTimer = 50;
                    }
                    this.players[n].state = 6;
                    return;
                }
                case 6: {
                    if (this.humanControlled) {
                        this.selectPlayer(n);
                        return;
                    }
                    // The AI taker passes to his first option after 50 ticks, or shoots along his
                    // heading when he has none.
                    if (this.tickDelay()) {
                        this.buildOptions(n);
                        if (!this.players[this.ballOwner].isFree()) {
                            this.passTo(this.players[this.ballOwner].teammates[0]);
                        }
                        else {
                            this.shootGoal();
                        }
                        this.ballTween.reset();
                        this.passTween.reset();
                        MatchEngine.pendingAction = 0;
                        this.players[n].state = 0;
                        this.setPieceTaker = -1;
                        return;
                    }
                    break;
                }
                default: {
                    if (n == this.chaser && this.setPieceTaker == -1) {
                        this.setPieceTaker = n;
                        if (this.ball.isMoving()) {
                            this.players[n].moveTo(this.ball.targetX, this.ball.targetY);
                        }
                        else {
                            this.runToBall(n);
                        }
                        this.players[n].state = 1;
                        return;
                    }
                    if (this.receiver == -1 && this.ballOwner == -1) {
                        break;
                    }
                    this.moveToBall(n);
                    return;
                }
            }
        }
        else if (this.players[n].state != 2) {
            this.positionOffBall(n);
            this.players[n].state = 2;
        }
    }
    
    /**
     * Walks the ball with its owner each tick. When the player stops, the ball is set at
     * ball.aimX/aimY and the player faces the goal being attacked. The method then loads 50 delay
     * ticks and sets state 3, which the restart code waits on.
     */
    private void handleLoose(final int n) {
        this.syncBallToOwner();
        if (!this.players[n].isMoving()) {
            this.ball.stop();
            this.ball.setPosition(this.ball.aimX, this.ball.aimY);
            // Side 0 faces 3, 5 or 4 and side 1 faces 1, 7 or 0 when left of, right of or in line
            // with the penalty area; in open play the pose is left alone.
            if (MatchEngine.pendingAction != 0) {
                if (this.aStatus == 0) {
                    if (this.players[n].getX() < this.config.areaLeft) {
                        this.players[n].setPose(3);
                    }
                    else if (this.players[n].getX() > this.config.areaLeft + this.config.areaWidth) {
                        this.players[n].setPose(5);
                    }
                    else {
                        this.players[n].setPose(4);
                    }
                }
                else if (this.players[n].getX() < this.config.areaLeft) {
                    this.players[n].setPose(1);
                }
                else if (this.players[n].getX() > this.config.areaLeft + this.config.areaWidth) {
                    this.players[n].setPose(7);
                }
                else {
                    this.players[n].setPose(0);
                }
            }
            this.players[n].stop();
            this.actionTimer = 50;
            this.players[n].state = 3;
            // A human side gets the player with the last option highlighted, except in kickoff
            // (11), wall kick (7) and penalty (9), where control is handed over later.
            if (this.humanControlled && MatchEngine.pendingAction != 11 && MatchEngine.pendingAction != 7 && MatchEngine.pendingAction != 9) {
                this.selectPlayer(n);
                this.buildOptions(n);
                this.players[n].optionIndex = this.players[n].count - 1;
            }
        }
    }
    
    /**
     * Restart support for the side in possession: midfielders sit 2 * lineZ toward their own goal
     * from the ball, defenders lineZ toward the opponent's goal, and forwards hold the opponent's
     * minY line.
     */
    private void pullBack(final int n) {
        if (this.players[n].type == 1) {
            this.moveAttacker(n, 0, this.config.lineZ << 1);
            return;
        }
        if (this.players[n].type == 2) {
            this.moveDefender(n, 0, -this.config.lineZ);
            return;
        }
        if (this.players[n].type == 0) {
            this.moveAlongLine(n, 0, this.opposingTeam.minY);
        }
    }
    
    /**
     * For the side without the ball: midfielders move 2 * lineZ upfield of the ball, defenders
     * call holdPosition, and forwards hold the opponent's minY line.
     */
    private void pushForward(final int n) {
        if (this.players[n].type == 1) {
            this.moveAttacker(n, 0, -this.config.lineZ << 1);
            return;
        }
        if (this.players[n].type == 2) {
            this.players[n].holdPosition();
            return;
        }
        if (this.players[n].type == 0) {
            this.moveAlongLine(n, 0, this.opposingTeam.minY);
        }
    }
    
    /**
     * Returns true only after actionTimer has counted down past 0, and stays at 0 after that. A
     * timer of 20 gives 20 false calls, then true on the 21st.
     */
    private boolean tickDelay() {
        --this.actionTimer;
        if (this.actionTimer < 0) {
            this.actionTimer = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Flags the receiver when it stands more than one player height beyond opposingTeam.minY
     * toward the end this side attacks. A flag hands phase 10 to the opponent at the receiver's
     * spot. teammates[0] must hold an option.
     */
    private void checkOffside(final int n) {
        // Side 0 example: opponent minY 400 and a receiver of height 20 at Y 430 gives 430 - 20 =
        // 410 > 400, so the play is offside; at Y 415 it gives 395 and is onside.
        final int index = this.players[n].teammates[0].index;
        final boolean isOffside = (this.aStatus == 1 && this.players[index].getY() + this.players[index].height() < this.opposingTeam.minY) || (this.aStatus == 0 && this.players[index].getY() - this.players[index].height() > this.opposingTeam.minY);
        if (isOffside) {
            MatchEngine.pendingAction = 10;
            MatchEngine.activeSide = this.opposingTeam.aStatus;
            this.opposingTeam.setPieceTaker = -1;
            this.ball.aimX = this.players[n].teammates[0].getX();
            this.ball.aimY = this.players[n].teammates[0].getY();
            this.selectPlayer(-1);
            this.opposingTeam.selectPlayer(-1);
        }
    }
    
    /**
     * One dribble step: choose a pose toward the attacked goal, step along the heading, put the
     * ball at the feet, then push it ahead.
     */
    private void dribble(final int n) {
        this.chooseKickAnim(n);
        this.players[n].moveByHeading();
        this.syncBallToOwner();
        this.aimBall(n, 1);
    }
    
    /**
     * Picks a running pose toward the goal being attacked by the player's position against
     * fitsXLeft and fitsYTop. It uses the same directions handleLoose uses: 3, 5 or 4 for side 0
     * and 1, 7 or 0 for side 1.
     */
    private void chooseKickAnim(final int n) {
        if (this.aStatus == 0) {
            if (!this.players[n].isRightOf(this.config.fitsXLeft)) {
                this.players[n].setPose(this.players[n].pickAnim(3, 1));
                return;
            }
            if (!this.players[n].isLeftOf(this.config.fitsYTop)) {
                this.players[n].setPose(this.players[n].pickAnim(5, 1));
                return;
            }
            this.players[n].setPose(this.players[n].pickAnim(4, 2));
            return;
        }
        if (!this.players[n].isRightOf(this.config.fitsXLeft)) {
            this.players[n].setPose(this.players[n].pickAnim(1, 1));
            return;
        }
        if (!this.players[n].isLeftOf(this.config.fitsYTop)) {
            this.players[n].setPose(this.players[n].pickAnim(7, 1));
            return;
        }
        this.players[n].setPose(this.players[n].pickAnim(0, 2));
    }
    
    /**
     * Pushes the ball ahead at 1.5 times the owner's velocity: (4, -6) gives (6, -9). ballAhead
     * makes updateAI trap it again once it is back in reach.
     */
    private void aimBall(final int n, final int n2) {
        this.ball.setVelocity(this.players[n].velX * 3 / 2, this.players[n].velY * 3 / 2);
        this.ballAhead = true;
    }
    
    /**
     * Sends a non-owner toward the ball: the receiver of our pass, or anyone after a loose
     * airborne ball in open play, goes to the ball's target point. Otherwise each role falls back
     * to its support spot.
     */
    private void moveToBall(final int n) {
        if (MatchEngine.pendingAction == 0) {
            if (this.passInFlight && this.receiver == n) {
                this.players[n].moveTo(this.ball.targetX, this.ball.targetY);
                return;
            }
            if (!this.passInFlight && this.ball.isAirborne() && this.ballOwner == -1) {
                this.players[n].moveTo(this.ball.targetX, this.ball.targetY);
                return;
            }
        }
        if (this.players[n].type == 1) {
            this.moveAttacker(n, 0, this.config.dangerZone);
            return;
        }
        if (this.players[n].type == 2) {
            this.steerPlayerToDefence(n);
            return;
        }
        if (this.players[n].type == 0) {
            this.moveAlongLine(n, 0, this.opposingTeam.minY);
            return;
        }
        if (this.players[n].type == 3) {
            this.tendGoal(n);
        }
    }
    
    /**
     * Unless tryMoveY(targetY) returns true, sends the player to his steer X plus offsetX at
     * targetY; callers pass the opponent's minY, so forwards line up on the offside line.
     */
    private void moveAlongLine(final int n, final int offsetX, final int targetY) {
        if (!this.players[n].tryMoveY(targetY)) {
            if (MatchEngine.pendingAction == 0 || MatchEngine.pendingAction != 0) {
                if (this.aStatus == 1) {
                    this.players[n].moveTo(this.players[n].steerTarget.x + offsetX, targetY);
                    return;
                }
                this.players[n].moveTo(this.players[n].steerTarget.x + offsetX, targetY);
                return;
            }
            if (MatchEngine.pendingAction == 0) {
                final Player2 player = this.players[n];
                player.moveTo(player.restX, player.restY);
            }
        }
    }
    
    /**
     * Keeps a type-2 player gapY goal-side of the ball, or of its landing point when it is airborne.
     * The target is held between the area edge and the back line, and wide lanes sit one height
     * further upfield.
     */
    private void moveDefender(final int n, final int offsetX, final int gapY) {
        // Side 0 example: ball at Y 300 with gapY 80 gives 220, clamped between maxVy + areaDepth
        // and backLineY; a wide player then adds one height.
        int targetX;
        int targetY;
        if (this.aStatus == 1) {
            targetX = this.players[n].steerTarget.x + offsetX;
            if (!this.ball.isAirborne()) {
                targetY = this.ball.getY() + gapY;
            }
            else {
                targetY = this.ball.targetY + gapY;
            }
            if (targetY > ScreenConfig.fieldMinY - this.config.areaDepth) {
                targetY = ScreenConfig.fieldMinY - this.config.areaDepth;
            }
            else if (targetY < this.config.backLineY + this.config.backLineGap) {
                targetY = this.config.backLineY + this.config.backLineGap;
            }
            if (this.players[n].lane != 1) {
                targetY -= this.players[n].height();
            }
        }
        else {
            targetX = this.players[n].steerTarget.x + offsetX;
            if (!this.ball.isAirborne()) {
                targetY = this.ball.getY() - gapY;
            }
            else {
                targetY = this.ball.targetY - gapY;
            }
            if (targetY < ScreenConfig.maxVy + this.config.areaDepth) {
                targetY = ScreenConfig.maxVy + this.config.areaDepth;
            }
            else if (targetY > this.config.backLineY) {
                targetY = this.config.backLineY;
            }
            if (this.players[n].lane != 1) {
                targetY += this.players[n].height();
            }
        }
        if (!this.players[n].tryMoveY(targetY)) {
            this.players[n].moveTo(targetX, targetY);
        }
    }
    
    /**
     * Defensive fallback used by guardNet and moveToBall, keeping dangerZone between the defender
     * and the ball.
     */
    private void steerPlayerToDefence(final int n) {
        this.moveDefender(n, 0, this.config.dangerZone);
    }
    
    /**
     * Puts a midfielder gapY upfield of the ball, or of its landing point when it is airborne. The
     * spot stays lineZ short of the attacked goal line, and where that clamp does not apply it is
     * held at the opponent's minY. Side 0 with ball 300, gap 60 and minY 340 gives 340.
     */
    private void moveAttacker(final int n, final int offsetX, final int gapY) {
        int targetX;
        int targetY;
        if (this.aStatus == 1) {
            targetX = this.players[n].steerTarget.x + offsetX;
            if (!this.ball.isAirborne()) {
                targetY = this.ball.getY() - gapY;
            }
            else {
                targetY = this.ball.targetY - gapY;
            }
            if (targetY < ScreenConfig.maxVy + this.config.lineZ) {
                targetY = ScreenConfig.maxVy + this.config.lineZ;
            }
            else if (targetY < this.opposingTeam.minY) {
                targetY = this.opposingTeam.minY;
            }
            if (this.players[n].lane != 1) {
                targetY -= this.players[n].height();
            }
        }
        else {
            targetX = this.players[n].steerTarget.x + offsetX;
            if (!this.ball.isAirborne()) {
                targetY = this.ball.getY() + gapY;
            }
            else {
                targetY = this.ball.targetY + gapY;
            }
            if (targetY > ScreenConfig.fieldMinY - this.config.lineZ) {
                targetY = ScreenConfig.fieldMinY - this.config.lineZ;
            }
            else if (targetY > this.opposingTeam.minY) {
                targetY = this.opposingTeam.minY;
            }
            if (this.players[n].lane != 1) {
                targetY += this.players[n].height();
            }
        }
        if (!this.players[n].tryMoveY(targetY)) {
            this.players[n].moveTo(targetX, targetY);
        }
    }
    
    /**
     * Off-ball positioning. The chaser presses the ball or its owner and becomes receiver, unless
     * a free kick is on or the opposing keeper has or expects the ball. Every other player takes
     * its role spot, and keepDistance then clears set-piece distance.
     */
    private void positionOffBall(final int n) {
        if (MatchEngine.pendingAction != 10 && MatchEngine.pendingAction != 6 && MatchEngine.pendingAction != 7 && this.opposingTeam.ballOwner != 0 && this.opposingTeam.receiver != 0 && n == this.chaser) {
            if (this.opposingTeam.ballOwner == -1 && !this.opposingTeam.passInFlight) {
                this.runToBall(n);
            }
            else {
                if (this.opposingTeam.ballOwner != -1) {
                    this.players[n].moveTo(this.ball.getX() + this.ball.halfWidth, this.ball.getY() + this.ball.halfHeight);
                }
                this.receiver = n;
            }
        }
        else if (this.receiver == n) {
            this.receiver = -1;
        }
        if (this.receiver != n) {
            if (this.players[n].type == 1) {
                this.positionMidfielder(n);
            }
            else if (this.players[n].type == 2) {
                this.guardNet(n);
            }
            else if (this.players[n].type == 0) {
                this.stayOnside(n);
            }
            else if (this.players[n].type == 3) {
                this.tendGoal(n);
            }
        }
        this.keepDistance(n);
    }
    
    // keeps opponents of the side taking a set piece at the required distance from the ball
    private boolean keepDistance(final int n) {
        // Applies only during a restart, to outfield players of the side not taking it. A player
        // whose spot, or move target if moving, lies within 915 units of the ball on both axes is
        // sent to 920 units from the ball toward his own goal.
        if (MatchEngine.pendingAction != 0 && n != 0) {
            int x;
            int y;
            if (this.players[n].isMoving()) {
                x = this.players[n].targetX;
                y = this.players[n].targetY;
            }
            else {
                x = this.players[n].getX();
                y = this.players[n].getY();
            }
            if (Math.abs(x - this.ball.getX()) < 915 * ScreenConfig.unit && Math.abs(y - this.ball.getY()) < 915 * ScreenConfig.unit && MatchEngine.activeSide != this.aStatus) {
                int targetY;
                if (this.aStatus == 1) {
                    targetY = this.ball.getY() + 920 * ScreenConfig.unit;
                }
                else {
                    targetY = this.ball.getY() - 920 * ScreenConfig.unit;
                }
                this.players[n].moveTo(x, targetY);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Holds a forward two player heights on the opponent's side of their minY line. When tryMoveY
     * reports true and he is already there he stops; otherwise he walks there along his steer X.
     */
    private void stayOnside(final int n) {
        if ((this.players[n].tryMoveY(this.opposingTeam.minY - (this.players[n].height() << 1)) && this.aStatus == 0 && this.players[n].getY() < this.opposingTeam.minY - (this.players[n].height() << 1)) || (this.players[n].tryMoveY(this.opposingTeam.minY + (this.players[n].height() << 1)) && this.aStatus == 1 && this.players[n].getY() > this.opposingTeam.minY + (this.players[n].height() << 1))) {
            this.players[n].stop();
            return;
        }
        if (this.aStatus == 1) {
            this.players[n].moveTo(this.players[n].steerTarget.x, this.opposingTeam.minY + (this.players[n].height() << 1));
            return;
        }
        this.players[n].moveTo(this.players[n].steerTarget.x, this.opposingTeam.minY - (this.players[n].height() << 1));
    }
    
    /**
     * Sprint speed is set while a defender's move is chosen and base speed after it. With the ball
     * inside dangerZone of his own goal he drops to guardX, margin off the line; inside lineZ he
     * holds position; otherwise he follows the ball through moveDefender.
     */
    private void guardNet(final int n) {
        this.applyPlayerSpeed(n, true);
        int ballY;
        if (!this.ball.isAirborne()) {
            ballY = this.ball.getY();
        }
        else {
            ballY = this.ball.targetY;
        }
        if ((this.aStatus == 0 && ballY < ScreenConfig.maxVy + this.config.dangerZone) || (this.aStatus == 1 && ballY > ScreenConfig.fieldMinY - this.config.dangerZone)) {
            if (this.aStatus == 1) {
                this.players[n].moveTo(this.players[n].guardX, ScreenConfig.fieldMinY - this.config.margin);
            }
            else {
                this.players[n].moveTo(this.players[n].guardX, ScreenConfig.maxVy + this.config.margin);
            }
        }
        else if ((this.aStatus == 0 && ballY < ScreenConfig.maxVy + this.config.lineZ) || (this.aStatus == 1 && ballY > ScreenConfig.fieldMinY - this.config.lineZ)) {
            this.players[n].holdPosition();
        }
        else {
            this.steerPlayerToDefence(n);
        }
        this.applyPlayerSpeed(n, false);
    }
    
    /**
     * Keeps a midfielder one player height toward his own goal from the ball, or from its landing
     * point. He stays at least lineZ from his own goal line, and wide lanes sit one height further
     * upfield.
     */
    private void positionMidfielder(final int n) {
        int x;
        int y;
        if (this.aStatus == 1) {
            x = this.players[n].steerTarget.x;
            if (!this.ball.isAirborne()) {
                y = this.ball.getY() + this.players[n].height();
            }
            else {
                y = this.ball.targetY + this.players[n].height();
            }
            if (y > ScreenConfig.fieldMinY - this.config.lineZ) {
                y = ScreenConfig.fieldMinY - this.config.lineZ;
            }
            if (this.players[n].lane != 1) {
                y -= this.players[n].height();
            }
        }
        else {
            x = this.players[n].steerTarget.x;
            if (!this.ball.isAirborne()) {
                y = this.ball.getY() - this.players[n].height();
            }
            else {
                y = this.ball.targetY - this.players[n].height();
            }
            if (y < ScreenConfig.maxVy + this.config.lineZ) {
                y = ScreenConfig.maxVy + this.config.lineZ;
            }
            if (this.players[n].lane != 1) {
                y += this.players[n].height();
            }
        }
        if (!this.players[n].tryMoveY(y)) {
            this.players[n].moveTo(x, y);
        }
    }
    
    /**
     * Heads for the landing point of a lofted ball while moveSteps exceeds 15 and no opponent
     * owns it; otherwise it heads for where the ball is now. Half the ball's size is added to aim
     * at its centre, and the runner becomes receiver.
     */
    private void runToBall(final int receiver) {
        if (this.ball.isAirborne() && this.opposingTeam.ballOwner == -1 && this.ball.moveSteps > 15) {
            this.players[receiver].moveTo(this.ball.targetX + this.ball.halfWidth, this.ball.targetY + this.ball.halfHeight);
        }
        else {
            this.players[receiver].moveTo(this.ball.getX() + this.ball.halfWidth, this.ball.getY() + this.ball.halfHeight);
        }
        this.receiver = receiver;
    }
    
    /**
     * Tries to take the ball for player n and returns true only when he gains it cleanly.
     * Depending on height, speed and the chance draws, the ball may instead be released, bounced
     * off, or won by a foul that starts a free kick, wall kick, penalty or booking stoppage.
     */
    private boolean tryTackle(final int n) {
        // A keeper in state 6 is recovering from a dive and cannot take the ball.
        if (n == 0 && this.players[n].state == 6) {
            return false;
        }
        // Runs only while the static Ball.kicking is false and the player is not the ball's
        // owner. setOwner sets that flag, and it is shared by both teams.
        if (!Ball.kicking && this.players[n] != this.ball.getOwner()) {
            if (this.isBallReachable(n)) {
                // A high ball is taken only by the receiver of our pass in flight, or by anyone
                // once no pass is in flight and isLowerThan(1) holds. The ball is only released
                // here and the method still returns false.
                if (!this.ball.isLowerThan(120) && n != 0) {
                    if (!this.passInFlight || n != this.receiver) {
                        if (this.passInFlight || !this.ball.isLowerThan(1)) {
                            return false;
                        }
                    }
                    this.passInFlight = false;
                    this.ball.release();
                }
                else if (Math.abs(this.ball.velX) + Math.abs(this.ball.velY) > this.ball.speed) {
                    // the ball is too fast to control: it bounces off the player
                    this.ball.velX = this.ball.velX << 4 >> 7;
                    // Both velocities shrink by 16 / 128: velX 40 gives 640 >> 7 = 5.
                    this.ball.velY = this.ball.velY << 4 >> 7;
                    // The rebound is turned away from this side's own goal, velY >= 0 for side 0
                    // and <= 0 for side 1, and horizontally toward midX from the player's half.
                    if (this.aStatus == 0) {
                        if (this.ball.velY < 0) {
                            this.ball.velY = -this.ball.velY;
                        }
                        if (this.players[n].getX() < this.config.midX) {
                            if (this.ball.velX < 0) {
                                this.ball.velX = -this.ball.velX;
                            }
                        }
                        else if (this.ball.velX > 0) {
                            this.ball.velX = -this.ball.velX;
                        }
                    }
                    else {
                        if (this.ball.velY > 0) {
                            this.ball.velY = -this.ball.velY;
                        }
                        if (this.players[n].getX() < this.config.midX) {
                            if (this.ball.velX < 0) {
                                this.ball.velX = -this.ball.velX;
                            }
                        }
                        else if (this.ball.velX > 0) {
                            this.ball.velX = -this.ball.velX;
                        }
                    }
                    this.opposingTeam.passInFlight = false;
                    this.passInFlight = false;
                    this.ball.lastTouchSide = this.aStatus;
                    this.ball.release();
                }
                else {
                    // The tackle is clean during any restart, on a loose ball, for the keeper, or
                    // when the foul draw is at least foulRisk. Only a challenge on an opponent in
                    // possession in open play can become a foul.
                    if (MatchEngine.pendingAction != 0 || this.opposingTeam.ballOwner == -1 || n == 0 || this.random.nextInt() % 50 >= this.foulRisk) {
                        boolean stolen = false;
                        if (this.opposingTeam.ballOwner != -1) {
                            stolen = true;
                        }
                        // The keeper's clean take faces upfield (pose 4 or 0) and ends here;
                        // tendGoal later turns the possession into phase 14.
                        this.setOwner(n);
                        if (n == 0) {
                            if (this.aStatus == 0) {
                                this.players[n].setPose(4);
                            }
                            else {
                                this.players[n].setPose(0);
                            }
                            return true;
                        }
                        // An outfield winner on an AI side runs straight on with the ball; on a
                        // human side the ball is only placed at his feet.
                        this.passInFlight = false;
                        this.scanOpponents(n);
                        if (!this.humanControlled) {
                            if (stolen) {
                                this.chooseKickAnim(n);
                                this.players[n].moveByHeading();
                                this.syncBallToOwner();
                                this.aimBall(n, 1);
                            }
                            else {
                                this.dribble(n);
                            }
                        }
                        else {
                            this.syncBallToOwner();
                        }
                        return true;
                    }
                    final int fouled = this.opposingTeam.ballOwner;
                    // The restart depends on where the tackler stood: within lineZ of his own goal
                    // line and inside the penalty box it is a penalty (9), within lineZ outside
                    // the box a wall free kick (7), and anywhere else a plain free kick (6).
                    if ((this.aStatus == 0 && this.players[n].getY() < ScreenConfig.maxVy + this.config.lineZ) || (this.aStatus == 1 && this.players[n].getY() + this.players[n].halfHeight > ScreenConfig.fieldMinY - this.config.lineZ)) {
                        if (((this.aStatus == 0 && this.players[n].getY() + this.players[n].halfHeight < ScreenConfig.maxVy + this.config.areaDepth) || (this.aStatus == 1 && this.players[n].getY() + this.players[n].halfHeight > ScreenConfig.fieldMinY - this.config.areaDepth)) && this.players[n].getX() + this.players[n].halfWidth > this.config.areaLeft && this.players[n].getX() + this.players[n].halfWidth < this.config.areaLeft + this.config.areaWidth) {
                            MatchEngine.pendingAction = 9;
                        }
                        else {
                            MatchEngine.pendingAction = 7;
                        }
                    }
                    else {
                        MatchEngine.pendingAction = 6;
                    }
                    // The fouled opponent goes down. State 8 holds it until 25 recovery ticks run
                    // out in updateAI, and resetStates leaves state 8 untouched, so it stays down
                    // through the restart.
                    this.opposingTeam.players[fouled].state = 8;
                    SoundPlayer.getInstance().playEffect();
                    this.opposingTeam.players[fouled].stop();
                    this.opposingTeam.players[fouled].setAnim(this.opposingTeam.players[fouled].normalizeHeading() + 18);
                    this.opposingTeam.players[fouled].recovery = 25;
                    this.opposingTeam.selectPlayer(-1);
                    // A booked foul raises the tackler's stage and hands phase 16 to this side,
                    // whose handler is elsewhere. An unbooked foul starts the restart at once.
                    if (this.random.nextInt() % 50 < this.bookingChance) {
                        ++this.players[n].stage;
                        this.bookedPlayer = n;
                        // The foul's restart phase is parked in MatchEngine.nextState while
                        // phase 16 runs. Both teams drop owner and receiver so nobody keeps the
                        // ball across the stoppage.
                        MatchEngine.nextState = MatchEngine.pendingAction;
                        MatchEngine.pendingAction = 16;
                        MatchEngine.activeSide = this.aStatus;
                        this.selectPlayer(-1);
                        this.receiver = -1;
                        this.ballOwner = -1;
                        this.opposingTeam.receiver = -1;
                        this.opposingTeam.ballOwner = -1;
                    }
                    else {
                        switch (MatchEngine.pendingAction) {
                            case 6: {
                                this.startFreeKick();
                                break;
                            }
                            case 7: {
                                this.startWallFreeKick();
                                break;
                            }
                            case 9: {
                                this.startPenalty();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
            }
            else if (this.ball.isLowerThan(1)) {
                this.passInFlight = false;
                this.ball.release();
            }
        }
        return false;
    }
    
    /**
     * Whether player n can take the ball this tick. First the ball centre must be within
     * reachX/reachY of him; then the phase and his chance draw decide. In restart phases other
     * than 0, 8 and 17, being in reach is enough.
     */
    private boolean isBallReachable(final int n) {
        if (!this.players[n].inRange(this.ball.centerX, this.ball.centerY, reachX, reachY)) {
            return false;
        }
        // A sliding player (state 10) wins any ball in reach regardless of phase or chance, and
        // sets ball.lastTouchSide to this side.
        if (this.players[n].state == 10) {
            this.ball.lastTouchSide = this.aStatus;
            return true;
        }
        // Open play: outfield players pass on draw < reachChance, and the keeper on draw <
        // keeperReachChance. A keeper who misses still becomes the last touch.
        switch (MatchEngine.pendingAction) {
            case 0: {
                if (n != 0 && this.random.nextInt() % 50 < this.reachChance) {
                    return true;
                }
                if (n == 0 && this.random.nextInt() % 50 < this.keeperReachChance) {
                    return true;
                }
                if (n == 0) {
                    this.ball.lastTouchSide = this.aStatus;
                }
                break;
            }
            // Phase 8, after the wall kick: any player takes the ball on draw <
            // freeKickReachChance; level 0 sets -15, which passes draws -49..-16.
            case 8: {
                if (this.random.nextInt() % 50 < this.freeKickReachChance) {
                    return true;
                }
                break;
            }
            // Phase 17, after the penalty: only the keeper can take the ball, on draw <
            // penaltySaveChance; outfield players in reach still return false.
            case 17: {
                if (n == 0 && this.random.nextInt() % 50 < this.penaltySaveChance) {
                    return true;
                }
                break;
            }
            default: {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Awards a penalty to the opponent, the side fouled by this team. The spot starts at the
     * ball's position, human control is dropped on both sides, both sides' states are reset, the
     * opponent lets go of the ball and both tweens restart.
     */
    public final void startPenalty() {
        MatchEngine.pendingAction = 9;
        MatchEngine.activeSide = this.opposingTeam.aStatus;
        this.ball.aimX = this.ball.getX();
        this.ball.aimY = this.ball.getY();
        if (this.humanControlled) {
            this.selectPlayer(-1);
        }
        if (this.opposingTeam.humanControlled) {
            this.opposingTeam.selectPlayer(-1);
        }
        this.opposingTeam.resetStates();
        this.resetStates();
        this.opposingTeam.releaseBall();
        this.ballTween.reset();
        this.passTween.reset();
    }
    
    /**
     * Same as startPenalty but for a plain free kick (phase 6) at the ball's position.
     */
    public final void startFreeKick() {
        MatchEngine.pendingAction = 6;
        MatchEngine.activeSide = this.opposingTeam.aStatus;
        if (this.humanControlled) {
            this.selectPlayer(-1);
        }
        if (this.opposingTeam.humanControlled) {
            this.opposingTeam.selectPlayer(-1);
        }
        this.opposingTeam.resetStates();
        this.resetStates();
        this.ball.aimX = this.ball.getX();
        this.ball.aimY = this.ball.getY();
        this.opposingTeam.releaseBall();
        this.ballTween.reset();
        this.passTween.reset();
    }
    
    /**
     * Awards the opponent a wall free kick. The spot is moved out of either penalty area, wallSize
     * is counted from this side's midfield slots, and the wall is laid out between the ball and
     * this side's goal.
     */
    public final void startWallFreeKick() {
        MatchEngine.pendingAction = 7;
        MatchEngine.activeSide = this.opposingTeam.aStatus;
        if (this.humanControlled) {
            this.selectPlayer(-1);
        }
        if (this.opposingTeam.humanControlled) {
            this.opposingTeam.selectPlayer(-1);
        }
        this.ball.aimX = this.ball.getX();
        this.ball.aimY = this.ball.getY();
        // A spot inside either area is pushed out past its edge by one ball height, so a wall kick
        // is never taken inside the area.
        if (this.ball.aimY >= ScreenConfig.fieldMinY - this.config.areaDepth) {
            this.ball.aimY = ScreenConfig.fieldMinY - this.config.areaDepth - this.ball.height();
        }
        else if (this.ball.aimY <= ScreenConfig.maxVy + this.config.areaDepth) {
            this.ball.aimY = ScreenConfig.maxVy + this.config.areaDepth + this.ball.height();
        }
        this.opposingTeam.releaseBall();
        this.ballTween.reset();
        this.passTween.reset();
        this.wallSize = 0;
        // wallSize counts the occupied type-1 slots, limits[0] + 1 up to limits[1].
        for (int i = this.formationLimits[0] + 1; i <= this.formationLimits[1]; ++i) {
            if (this.players[i] != null) {
                ++this.wallSize;
            }
        }
        this.wallPlaced = 0;
        this.wallReady = 0;
        // Near the maxVy goal line the wall stands upright (shape 4), centred on the ball's Y and
        // kept inside the field. It stands 915 units plus a ball width from the ball toward midX.
        if (this.ball.aimY < ScreenConfig.maxVy + this.config.lineY) {
            this.wallShape = 4;
            this.wallY = this.ball.aimY - this.wallSize * this.players[0].halfHeight / 2;
            if (this.wallY - this.players[1].halfHeight < ScreenConfig.maxVy) {
                this.wallY = ScreenConfig.maxVy + this.players[1].halfHeight;
            }
            if (this.ball.aimX < this.config.midX) {
                this.wallX = this.ball.aimX + (this.ball.width() + 915 * ScreenConfig.unit);
                return;
            }
            this.wallX = this.ball.aimX - (this.ball.width() + 915 * ScreenConfig.unit);
            return;
        }
        // The same upright wall near the fieldMinY line; here the clamp keeps the bottom of the
        // wall inside fieldMinY.
        if (this.ball.aimY > ScreenConfig.fieldMinY - this.config.lineY) {
            this.wallShape = 4;
            this.wallY = this.ball.aimY - this.wallSize * this.players[0].halfHeight / 2;
            if (this.wallY + this.wallSize * this.players[0].halfHeight + this.players[1].halfHeight > ScreenConfig.fieldMinY) {
                this.wallY = ScreenConfig.fieldMinY - this.wallSize * this.players[0].halfHeight - this.players[1].halfHeight;
            }
            if (this.ball.aimX < this.config.midX) {
                this.wallX = this.ball.aimX + (this.ball.width() + 915 * ScreenConfig.unit);
                return;
            }
            this.wallX = this.ball.aimX - (this.ball.width() + 915 * ScreenConfig.unit);
            return;
        }
        // A ball in line with the goal-area span gets a flat wall (shape 2), centred on the ball's
        // X and 915 units plus a ball height toward this side's goal.
        if (this.ball.aimX >= this.config.lineLeft && this.ball.aimX <= this.config.lineLeft + this.config.lineWidth) {
            this.wallShape = 2;
            this.wallX = this.ball.aimX - this.wallSize * this.players[0].halfWidth / 2;
            if (this.aStatus == 0) {
                this.wallY = this.ball.aimY - (this.ball.height() + 915 * ScreenConfig.unit);
                return;
            }
            this.wallY = this.ball.aimY + (this.ball.height() + 915 * ScreenConfig.unit);
            return;
        }
        // Off to the left of the span the wall is diagonal. Both offsets are cut to 70 %, so a
        // 1000-unit distance becomes 700 on each axis, and shape 3 or 1 is chosen by side.
        if (this.ball.aimX < this.config.lineLeft) {
            this.wallX = this.ball.aimX + (this.ball.height() + 915 * ScreenConfig.unit - this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
            if (this.aStatus == 0) {
                this.wallShape = 3;
                this.wallY = this.ball.aimY - (this.ball.height() + 915 * ScreenConfig.unit + this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
                return;
            }
            this.wallShape = 1;
            this.wallY = this.ball.aimY + (this.ball.height() + 915 * ScreenConfig.unit + this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
            return;
        }
        // The mirror case to the right of the span, with X offsets subtracted and the shapes
        // swapped by side.
        this.wallX = this.ball.aimX - (this.ball.height() + 915 * ScreenConfig.unit + this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
        if (this.aStatus == 1) {
            this.wallShape = 3;
            this.wallY = this.ball.aimY + (this.ball.height() + 915 * ScreenConfig.unit - this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
            return;
        }
        this.wallShape = 1;
        this.wallY = this.ball.aimY - (this.ball.height() + 915 * ScreenConfig.unit - this.wallSize * this.players[0].halfWidth / 2) * 70 / 100;
    }
    
    /**
     * Passes from the current owner, so ballOwner must not be -1. The owner stops, turns toward
     * the target and kicks to its centre at ball.speed.
     */
    private boolean passTo(final Player2 player2) {
        this.players[this.ballOwner].stop();
        this.players[this.ballOwner].setPose(Bearing.sideOf(player2, this.players[this.ballOwner]));
        this.ball.kickTo(player2.getX() + player2.halfWidth, player2.getY() + player2.halfHeight, this.ball.speed);
        this.releaseBall();
        this.passInFlight = true;
        // receiver is set after releaseBall because releaseBall clears it.
        this.receiver = player2.index;
        return true;
    }
    
    /**
     * Long ball straight up the field from the owner's X toward the attacked goal line. maxAccel
     * 64 gives power 32 + draw % 5, so 28..36, and the speed varies by (speed * 10 >> 7) the same
     * way.
     */
    private void lobBall() {
        final int power = this.ball.maxAccel / 2 + this.random.nextInt() % (this.ball.maxAccel * 10 >> 7);
        final int baseSpeed = this.ball.speed;
        final int speed = baseSpeed + this.random.nextInt() % (baseSpeed * 10 >> 7);
        if (this.aStatus == 1) {
            this.ball.launch(this.players[this.ballOwner].getX(), ScreenConfig.maxVy, speed, power);
        }
        else {
            this.ball.launch(this.players[this.ballOwner].getX(), ScreenConfig.fieldMinY, speed, power);
        }
        this.releaseBall();
        // The nearest teammate to the landing point becomes receiver, set after releaseBall for
        // the same reason as in passTo.
        this.receiver = this.nearestPlayerTo(this.ball.targetX, this.ball.targetY);
    }
    
    /**
     * Shoots along the owner's heading at half maxAccel power, or 120 % of that for the keeper.
     * Speed 14 with passTween done at progress 64 gives 21 * 64 >> 7 = 10; otherwise it is 14 - 2
     * = 12.
     */
    private void shootGoal() {
        int power = this.ball.maxAccel / 2;
        if (this.ballOwner == 0) {
            power = power * 120 / 100;
        }
        int speed;
        if (this.passTween.isDone()) {
            speed = (this.ball.speed + this.ball.speed / 2) * this.passTween.progress() >> 7;
        }
        else {
            speed = this.ball.speed - this.ball.speed / 7;
        }
        this.ball.kickAt(this.players[this.ballOwner].getHeading(), speed, power);
        this.releaseBall();
        this.receiver = this.nearestPlayerTo(this.ball.targetX, this.ball.targetY);
    }
    
    /**
     * Lofts the ball onto the attacked goal line at 10/6 of base speed (12 gives 20) with power 8.
     * A human's aim X comes from the ballTween sweep and an AI's is random across
     * goalMinX..goalMaxX.
     */
    private void shootAtGoalMouth() {
        final int speed = 10 * this.ball.speed / 6;
        int targetX;
        if (this.humanControlled) {
            targetX = this.config.goalMinX + this.ballTween.progress();
        }
        else {
            targetX = this.config.goalMinX + Math.abs(this.random.nextInt() % (this.config.goalMaxX - this.config.goalMinX));
        }
        if (this.aStatus == 1) {
            this.ball.launch(targetX, ScreenConfig.maxVy, speed, 8);
        }
        else {
            this.ball.launch(targetX, ScreenConfig.fieldMinY, speed, 8);
        }
        if (this.ballOwner != -1) {
            this.players[this.ballOwner].stop();
        }
        if (this.humanControlled) {
            this.selectPlayer(-1);
        }
        this.releaseBall();
    }
    
    /**
     * With no owner it only clears ballOwner and ballAhead, and receiver is kept.
     */
    public final void releaseBall() {
        // An owner gives up his options, stops, and gets base speed back from dribble speed.
        if (this.ballOwner != -1) {
            this.players[this.ballOwner].count = 0;
            this.players[this.ballOwner].optionIndex = 0;
            this.players[this.ballOwner].stop();
            this.players[this.ballOwner].setSpeed(this.players[this.ballOwner].baseSpeed);
            this.receiver = -1;
        }
        this.ballOwner = -1;
        this.ballAhead = false;
    }
    
    /**
     * Gives the ball to player n. The opponent releases first, the ball stops and is attached, and
     * an outfield owner slows to dribble speed. The static Ball.kicking flag set here blocks
     * tryTackle for both teams while it stays set, and actionTimer gets 5.
     */
    private void setOwner(final int n) {
        this.opposingTeam.releaseBall();
        if (n == this.controlledPlayer) {
            this.addOptionsByFacing(this.controlledPlayer);
        }
        this.ball.stop();
        this.ball.setState(1);
        this.ball.setOwner(this.players[n]);
        this.receiver = -1;
        this.ballOwner = n;
        if (n != 0) {
            this.players[n].setSpeed(this.players[n].baseSpeed * this.dribbleSpeed >> 7);
        }
        this.ball.lastTouchSide = this.aStatus;
        Ball.kicking = true;
        this.actionTimer = 5;
    }
    
    /**
     * Switches human control to controlledPlayer, or releases it with -1. The old player loses his
     * options and returns to base speed, a new owner gets fresh options by facing, and releasing
     * also resets the ballTween aim sweep.
     */
    public final void selectPlayer(final int controlledPlayer) {
        if (this.controlledPlayer != -1) {
            this.players[this.controlledPlayer].count = 0;
            this.players[this.controlledPlayer].setSpeed(this.players[this.controlledPlayer].baseSpeed);
        }
        if (controlledPlayer != -1) {
            this.players[controlledPlayer].setSpeed(this.players[controlledPlayer].baseSpeed);
            this.controlledPlayer = controlledPlayer;
            if (controlledPlayer == this.ballOwner) {
                this.players[this.controlledPlayer].optionIndex = 0;
                this.addOptionsByFacing(this.controlledPlayer);
            }
        }
        else {
            if (this.controlledPlayer != -1) {
                this.players[this.controlledPlayer].count = 0;
                this.players[this.controlledPlayer].optionIndex = 0;
            }
            this.ballTween.reset();
            this.controlledPlayer = -1;
        }
    }
    
    /**
     * Places the ball by the owner's heading. Headings 0, 8, 10, 11, 16 and 17 put it at the top (kick
     * style 0). Headings 4, 9 and 12-15 put it at the bottom (style 4). Headings 1-3 put it on the right
     * and 5-7 on the left. Any other heading uses the owner's animation as kick style. With no owner
     * nothing happens.
     */
    private void syncBallToOwner() {
        if (this.ballOwner == -1) {
            return;
        }
        int kickStyle = -1;
        int shift = 0;
        switch (this.players[this.ballOwner].getHeading()) {
            case 10:
            case 12:
            case 15:
            case 16: {
                // Headings 10, 12, 15 and 16 set the ball flush with the player's right edge, and 11,
                // 13, 14 and 17 flush with the left. Width 16, ball 6 and offset 5 give X + 10 and
                // X + 0.
                shift = -this.ballOffsetX + this.players[this.ballOwner].width() - this.ball.width();
                break;
            }
            case 11:
            case 13:
            case 14:
            case 17: {
                shift = -this.ballOffsetX;
                break;
            }
            default: {
                break;
            }
        }
        // Headings 1-3 put the ball on the player's right edge and 5-7 on the left. 1 and 7 place
        // it at the top, 2 and 6 at ballOffsetY, and 3 and 5 at the bottom.
        switch (this.players[this.ballOwner].getHeading()) {
            case 0:
            case 8:
            case 10:
            case 11:
            case 16:
            case 17: {
                this.ball.setPosition(this.players[this.ballOwner].getX() + this.ballOffsetX + shift, this.players[this.ballOwner].getY() + this.ball.halfHeight);
                kickStyle = 0;
                break;
            }
            case 1: {
                this.ball.setPosition(this.players[this.ballOwner].getX() + this.players[this.ballOwner].width() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.ball.halfHeight);
                break;
            }
            case 2: {
                this.ball.setPosition(this.players[this.ballOwner].getX() + this.players[this.ballOwner].width() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.ballOffsetY);
                break;
            }
            case 3: {
                this.ball.setPosition(this.players[this.ballOwner].getX() + this.players[this.ballOwner].width() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.players[this.ballOwner].height() - this.ball.halfHeight);
                break;
            }
            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15: {
                this.ball.setPosition(this.players[this.ballOwner].getX() + this.ballOffsetX + shift, this.players[this.ballOwner].getY() + this.players[this.ballOwner].height() - this.ball.halfHeight);
                kickStyle = 4;
                break;
            }
            case 5: {
                this.ball.setPosition(this.players[this.ballOwner].getX() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.players[this.ballOwner].height() - this.ball.halfHeight);
                break;
            }
            case 6: {
                this.ball.setPosition(this.players[this.ballOwner].getX() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.ballOffsetY);
                break;
            }
            case 7: {
                this.ball.setPosition(this.players[this.ballOwner].getX() - this.ball.halfWidth, this.players[this.ballOwner].getY() + this.ball.halfHeight);
                break;
            }
            default: {
                break;
            }
        }
        // Headings without a fixed kick style fall back to normalizeHeading() for the ball
        // animation.
        if (kickStyle == -1) {
            kickStyle = this.players[this.ballOwner].normalizeHeading();
        }
        this.ball.setAnim(kickStyle);
    }
    
    /**
     * Whether the owner should shoot. He must be within lineZ of the goal line being attacked. An
     * AI owner there always qualifies; a human owner must also face the goal for his X: headings
     * 3-5 in line with the goal on side 0, 2-4 left of it and 4-6 right of it.
     */
    private boolean inShootingPosition() {
        boolean b = false;
        if (this.aStatus == 0) {
            if (this.players[this.ballOwner].getY() <= ScreenConfig.fieldMinY - this.config.lineZ) {
                return b;
            }
            if (this.ballOwner != this.controlledPlayer) {
                return true;
            }
            if (this.players[this.ballOwner].getX() > this.config.goalMinX && this.players[this.ballOwner].getX() < this.config.goalMaxX) {
                if (this.players[this.ballOwner].getHeading() < 3 || this.players[this.ballOwner].getHeading() > 5) {
                    return false;
                }
            }
            else if (this.players[this.ballOwner].getX() <= this.config.goalMinX) {
                if (this.players[this.ballOwner].getHeading() < 2 || this.players[this.ballOwner].getHeading() > 4) {
                    return false;
                }
            }
            else {
                if (this.players[this.ballOwner].getX() < this.config.goalMaxX) {
                    return b;
                }
                if (this.players[this.ballOwner].getHeading() < 4 || this.players[this.ballOwner].getHeading() > 6) {
                    return false;
                }
            }
        }
        else {
            // Side 1 mirrors the test: within lineZ of maxVy, with headings 0, 1 or 7 in front of
            // goal, 0, 6 or 7 at or right of goalMaxX, and 0-2 at or left of goalMinX.
            if (this.players[this.ballOwner].getY() >= ScreenConfig.maxVy + this.config.lineZ) {
                return b;
            }
            if (this.ballOwner == this.controlledPlayer) {
                if (this.players[this.ballOwner].getX() > this.config.goalMinX && this.players[this.ballOwner].getX() < this.config.goalMaxX) {
                    if (this.players[this.ballOwner].getHeading() != 7 && this.players[this.ballOwner].getHeading() > 1) {
                        return false;
                    }
                    return true;
                }
                if (this.players[this.ballOwner].getX() > this.config.goalMinX) {
                    if (this.players[this.ballOwner].getX() >= this.config.goalMaxX) {
                        if (this.players[this.ballOwner].getHeading() < 6 && this.players[this.ballOwner].getHeading() != 0) {
                            return false;
                        }
                        b = true;
                    }
                    return b;
                }
                if (this.players[this.ballOwner].getHeading() < 0 || this.players[this.ballOwner].getHeading() > 2) {
                    return false;
                }
            }
        }
        b = true;
        return b;
    }
    
    /**
     * Refills n's sensor with opponent outfield players whose centre lies in range; the keeper,
     * slot 0, is skipped.
     */
    private void scanOpponents(final int n) {
        this.players[n].sensor.clear();
        for (int i = 1; i < this.opposingTeam.players.length; ++i) {
            if (this.opposingTeam.players[i] != null) {
                final Player2 player2 = this.players[n];
                final int x = this.opposingTeam.players[i].getX() + this.opposingTeam.players[i].halfWidth;
                final int y = this.opposingTeam.players[i].getY() + this.opposingTeam.players[i].halfHeight;
                // A sensor width of -1 means its own area is tested with contains; otherwise
                // inRange uses the sensor's width and height as the range around the player.
                if (player2.sensor.width == -1 ? player2.sensor.contains(x, y) : player2.inRange(x, y, player2.sensor.width, player2.sensor.height)) {
                    this.players[n].sensor.add(this.opposingTeam.players[i], this.players[n]);
                }
            }
        }
    }
    
    // goalkeeper behaviour
    private void tendGoal(final int n) {
        // Keeper logic. In state 0 a held ball starts phase 14, a shot heading for goal triggers a
        // dive, and a threatening opponent is rushed. Otherwise he tracks the ball's X within the
        // goal mouth, on the line when the ball is in the danger zone. States 6 and 7 run dive
        // recovery.
        int steerX = this.ball.getX();
        int targetY;
        int diveDirection;
        if (this.aStatus == 1) {
            targetY = ScreenConfig.fieldMinY - this.players[n].halfHeight;
            diveDirection = 8;
        }
        else {
            targetY = ScreenConfig.maxVy + this.players[n].halfHeight;
            diveDirection = 9;
        }
        switch (this.players[n].state) {
            case 0: {
                // A keeper holding the ball stops play: control is dropped on both teams and phase
                // 14 starts with this side active.
                if (this.ballOwner == n) {
                    this.players[n].state = 0;
                    this.players[n].setSpeed(this.players[n].baseSpeed);
                    this.players[n].stop();
                    this.selectPlayer(-1);
                    this.opposingTeam.selectPlayer(-1);
                    this.ball.stop();
                    MatchEngine.pendingAction = 14;
                    MatchEngine.activeSide = this.aStatus;
                    return;
                }
                // A loose airborne ball moving toward this keeper's goal line: velY > 0 for side
                // 1, velY < 0 for side 0.
                if (this.ball.isAirborne() && this.ballOwner == -1 && this.opposingTeam.ballOwner == -1 && ((this.aStatus == 1 && this.ball.velY > 0) || (this.aStatus == 0 && this.ball.velY < 0))) {
                    final int distance = Math.abs(this.ball.getY() - this.players[n].getY());
                    // Predicts where the ball crosses the keeper's Y. Keeper Y 20, ball Y 26, velY
                    // -6 and velX 3 give frames 1 and a crossing at X 103 for a ball at X 100.
                    final int frames = (this.players[n].getY() - this.ball.getY()) / this.ball.velY;
                    if ((steerX = this.ball.getX() + frames * this.ball.velX) > this.config.goalMinX && steerX < this.config.goalMaxX && distance <= Math.abs(this.ball.velY) && (this.ball.centerX < this.players[n].getX() || this.ball.getX() > this.players[n].centerX)) {
                        int diveSpeed;
                        // The dive speed is the horizontal gap to the ball, capped at twice base
                        // speed, and 4 recovery ticks follow.
                        if ((diveSpeed = Math.abs(this.ball.centerX - this.players[n].centerX)) > this.players[n].baseSpeed << 1) {
                            diveSpeed = this.players[n].baseSpeed << 1;
                        }
                        this.players[n].setSpeed(diveSpeed);
                        int anim;
                        if (this.aStatus == 0) {
                            if (steerX > this.players[n].getX()) {
                                anim = 12;
                            }
                            else {
                                anim = 13;
                            }
                        }
                        else if (steerX > this.players[n].getX()) {
                            anim = 10;
                        }
                        else {
                            anim = 11;
                        }
                        final Player2 player = this.players[n];
                        // Dives toward larger X (12 on side 0, 10 on side 1) take role 2 and the
                        // others role 6. syncBallToOwner places a held ball by getHeading().
                        if (anim != 13 && anim != 11) {
                            player.moveInDirection(2);
                        }
                        else {
                            player.moveInDirection(6);
                        }
                        player.setAnim(anim);
                        player.state = 7;
                        this.players[n].recovery = 4;
                        return;
                    }
                }
                else {
                    // Outside a penalty, when an opponent carries the ball within lineY of the
                    // goal line and inside the line span, the keeper comes out for it.
                    if (MatchEngine.pendingAction != 9 && steerX > this.config.lineLeft && steerX < this.config.lineLeft + this.config.lineWidth && ((this.aStatus == 1 && this.ball.getY() + this.ball.height() >= ScreenConfig.fieldMinY - this.config.lineY) || (this.aStatus == 0 && this.ball.getY() <= ScreenConfig.maxVy + this.config.lineY)) && this.opposingTeam.ballOwner != -1) {
                        this.runToBall(n);
                        return;
                    }
                    // In the danger zone the keeper covers halfway between midX and the ball: midX
                    // 120 with the ball centre at 180 gives 150.
                    if ((this.aStatus == 1 && this.ball.getY() + this.ball.height() > ScreenConfig.fieldMinY - this.config.dangerZone) || (this.aStatus == 0 && this.ball.getY() < ScreenConfig.maxVy + this.config.dangerZone)) {
                        steerX = this.config.midX + (this.ball.centerX - this.config.midX >> 1);
                    }
                }
                // Clamped into goalMinX..goalMaxX so the keeper never leaves the goal mouth
                // sideways.
                if (steerX < this.config.goalMinX) {
                    steerX = this.config.goalMinX;
                }
                else if (steerX > this.config.goalMaxX) {
                    steerX = this.config.goalMaxX;
                }
                // In the danger zone the keeper stands on the goal line itself; elsewhere half his
                // height in front of it.
                if ((this.aStatus == 1 && this.ball.getY() + this.ball.height() > ScreenConfig.fieldMinY - this.config.dangerZone) || (this.aStatus == 0 && this.ball.getY() < ScreenConfig.maxVy + this.config.dangerZone)) {
                    if (this.aStatus == 0) {
                        targetY = ScreenConfig.maxVy;
                    }
                    else {
                        targetY = ScreenConfig.fieldMinY;
                    }
                }
                // When tryMoveY accepts targetY the keeper slides sideways with direction 8 or 9
                // by side; otherwise he walks to the spot.
                if (this.players[n].tryMoveY(targetY)) {
                    this.players[n].slideTo(steerX, targetY, diveDirection);
                    return;
                }
                this.players[n].moveTo(steerX, targetY);
                return;
            }
            // Post-dive recovery: when it ends the switch falls through to state 0 at the end of
            // the method.
            case 6: {
                if (this.players[n].tickRecovery()) {
                    break;
                }
                return;
            }
            // When the dive ends, each dive animation maps to its landing one (10 to 16, 11 to 17,
            // 12 to 15, 13 to 14), and 4 more recovery ticks follow in state 6.
            case 7: {
                if (this.players[n].tickRecovery()) {
                    int anim = this.players[n].getHeading();
                    switch (anim) {
                        case 10: {
                            anim = 16;
                            break;
                        }
                        case 11: {
                            anim = 17;
                            break;
                        }
                        case 12: {
                            anim = 15;
                            break;
                        }
                        case 13: {
                            anim = 14;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.players[n].stop();
                    this.players[n].setSpeed(this.players[n].baseSpeed);
                    this.players[n].setAnim(anim);
                    this.players[n].state = 6;
                    this.players[n].recovery = 4;
                    return;
                }
                return;
            }
            default: {
                break;
            }
        }
        this.players[n].state = 0;
    }
    
    /**
     * Records the Y of this side's outfield player closest to its own goal line: the smallest Y
     * for side 0 and the largest for side 1. The opponent's offside check and its forward and
     * midfield lines read this value, so it has to be refreshed as players move.
     */
    public final void updateMinY() {
        int n;
        for (n = 1; this.players[n] == null; ++n) {}
        this.minY = this.players[n].getY();
        for (++n; n < this.players.length; ++n) {
            if (this.players[n] != null && ((this.aStatus == 0 && this.minY > this.players[n].getY()) || (this.aStatus == 1 && this.minY < this.players[n].getY()))) {
                this.minY = this.players[n].getY();
            }
        }
    }
}
