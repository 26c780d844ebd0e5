/*
 * Runs a two-team football match, with one human-controlled side and one computer side. startMatch
 * builds the pitch, ball and both teams, and it must run before begin, onInput or update, because
 * those use the teams and the ball. Each update call turns elapsed wall-clock time into match
 * seconds and minutes, moves the ball and players, and checks whether the ball has left the field
 * or gone into a goal. The result is stored in the static pendingAction code, which picks the next
 * step: restarts, the end of a period, or the penalty shootout that runs while period is 4.
 */
package Football;

import unnamed.LoadingScreen;
import unnamed.SoundPlayer;
import unnamed.TextMetrics;

public final class MatchEngine implements TextMetrics {

  /**
   * Set by the constructor, so it holds the most recently built engine.
   */
  public static MatchEngine instance;

  static LoadingScreen listener;

  /**
   * Wall-clock time of the previous update call; 0 means no call has been made yet.
   */
  private long lastTimeMs = 0;

  private int updateCount;

  /**
   * Real milliseconds per match second. The default of 1000 runs the clock at real speed.
   */
  private int msPerTick = 1000;

  /**
   * A value of -1 means no countdown is running for state 16.
   */
  private int countdown = -1;

  public TeamController[] teams = new TeamController[2];

  public Ball ball;

  /**
   * Leftover milliseconds not yet turned into whole match seconds.
   */
  private long accumulatedMs = 0;

  private int seconds = 0;

  private int minute = 0;

  public static int period = 0;

  /**
   * Counts consecutive updates spent in state 8.
   */
  private int waitTicks = 0;

  private boolean extraTimeEnabled = true;
  private boolean paused = true; 
  private boolean stopped = false;
  private boolean inputEnabled = false;

  /**
   * Shared state code that update switches on. The value 0 lets the clock run and enables the
   * out-of-play checks.
   */
  public static int pendingAction = 11;
  public static int nextState = -1;
  public static int activeSide = -1;
  public static boolean kickPending;
  public static boolean finished;
  public static int sequence;
  public static int screenHeight;
  
  private int difficulty = 0;
  
  /**
   * Each row adds up to ten outfield players; the default selectedFormation index 3 picks {4, 4,
   * 2}.
   */
  public static int[][] formations =
      new int[][] {
        {3, 4, 3}, {3, 5, 2}, {4, 3, 3}, {4, 4, 2}, {4, 5, 1}, {5, 3, 2}, {5, 4, 1},
      };

  public static int selectedFormation = 3;

  public static int screenWidth = 0;
  private static int[] scratch = new int[1];
  public ScreenConfig pitch;

  private static int shootoutTurn = 0;
  private static int roundsTaken = 0;
  private static int minRounds = 5;
  /**
   * Lets the teams be reset only once when play moves from state 0 into some other state.
   */
  private boolean needsRefresh = true;

  /**
   * Eight-way movement code from 0 to 7, where -1 means no direction has been set.
   */
  public static int direction = -1;

  public MatchEngine() {
    MatchEngine.instance = this;
  }

  public final void setExtraTimeEnabled(boolean enabled) {
    extraTimeEnabled = enabled;
  }

  public final void setDifficulty(int difficulty) {
    this.difficulty = difficulty;
  }

  public static void setListener(LoadingScreen screen) {
    MatchEngine.listener = screen;
  }

  /**
   * Sets how many real minutes the 90 match minutes take. For example, speed 9 gives 9000 / 90 =
   * 100 ms per match second, and 5400 seconds times 100 ms is 9 minutes. Integer division
   * truncates, so speed 1 gives 11 ms.
   */
  public final void setSpeed(int speed) {
    msPerTick = (speed * 1000) / 90;
  }

  /**
   * Resets the static shootout counters and state as well as the per-match clock, so a new match
   * never keeps values from the previous one. The ball object is reused if it already exists.
   */
  public final void startMatch() {
    shootoutTurn = 0;
    roundsTaken = 0;
    minRounds = 5;
    MatchEngine.direction = -1;
    pendingAction = 11;
    activeSide = -1;
    kickPending = false;
    finished = false;
    accumulatedMs = 0;
    minute = 0;
    seconds = 0;
    pitch = new ScreenConfig();
    if (ball == null) {
      ball = new Ball();
    }
    teams[0] = new TeamController(0, pitch, ball);
    teams[0].setHumanControl(true);
    teams[1] = new TeamController(1, pitch, ball);
    teams[1].setHumanControl(false);
    teams[0].setOpponent(teams[1]);
    teams[1].setOpponent(teams[0]);
    ball.reset();
    ball.setPosition(ScreenConfig.fieldWidth / 2 - ball.halfWidth, ScreenConfig.fieldHeight / 2 - ball.halfHeight);
    ball.stop();
    teams[0].setStatus(0);
    teams[1].setStatus(1);
    teams[0].setOpponent(teams[1]);
    teams[1].setOpponent(teams[0]);
    teams[0].setHumanControl(true);
    teams[1].setHumanControl(false);
    // Difficulty values above 3 apply no skill level.
    switch (difficulty) {
        case 0 -> {
            teams[0].applySkillLevel(0);
            teams[1].applySkillLevel(2);
        }
        case 1 -> {
            teams[0].applySkillLevel(0);
            teams[1].applySkillLevel(1);
        }
        case 2 -> {
            teams[0].applySkillLevel(0);
            teams[1].applySkillLevel(0);
        }
        case 3 -> {
            teams[0].applySkillLevel(1);
            teams[1].applySkillLevel(0);
        }
        default -> { 
        }
    }
    // The first restart goes to team 0's side, with pending action code 11.
    activeSide = teams[0].aStatus;
    pendingAction = 11;
  }

  /**
   * Starts play from period 0 and turns input on. Call it after startMatch.
   */
  public final void begin() {
    period = 0;
    stopped = false;
    paused = false;
    inputEnabled = true;
  }

  public final void resume() {
    paused = false;
  }

  public final void pause() {
    paused = true;
  }

  /**
   * Keys 1 to 4 are combined with the current direction to give the odd diagonal codes. For
   * example, key 3 sets 6, and then key 1 turns 6 into 7. Keys 5 to 8 set a diagonal directly.
   * Input is ignored until begin has been called.
   */
  public final void onInput(int key) {
    if (!inputEnabled) return;
    switch (key) {
        case 1 -> {
            if (MatchEngine.direction == 6) MatchEngine.direction = 7;
            else if (MatchEngine.direction == 2) MatchEngine.direction = 1;
            else MatchEngine.direction = 0;
        }
        case 2 -> {
            if (MatchEngine.direction == 6) MatchEngine.direction = 5;
            else if (MatchEngine.direction == 2) MatchEngine.direction = 3;
            else MatchEngine.direction = 4;
        }
        case 3 -> {
            if (MatchEngine.direction == 0) MatchEngine.direction = 7;
            else if (MatchEngine.direction == 4) MatchEngine.direction = 5;
            else MatchEngine.direction = 6;
        }
        case 4 -> {
            if (MatchEngine.direction == 0) MatchEngine.direction = 1;
            else if (MatchEngine.direction == 4) MatchEngine.direction = 3;
            else MatchEngine.direction = 2;
        }
        case 5 -> MatchEngine.direction = 7;
        case 6 -> MatchEngine.direction = 5;
        case 7 -> MatchEngine.direction = 1;
        case 8 -> MatchEngine.direction = 3;
        // A kick is taken only when the state is neither 11 nor 4.
        case 9 -> {
            if (pendingAction != 11 && pendingAction != 4) {
                kickPending = true;
                teams[0].kickBall();
            }
        }
        case 10 -> { teams[0].updateAction(); }
        case 11 -> { teams[0].cycleSelection(); }
        default -> { }
    }
  }

  public final void stop() {
    inputEnabled = false;
    stopped = true;
  }

  /**
   * The match clock runs only while the state is 0, the game is not paused and no shootout is
   * under way.
   */
  public final void update() {
    if (lastTimeMs == 0) {
    lastTimeMs = System.currentTimeMillis();
}
if (pendingAction == 0  && !paused) {
    if (pendingAction != 15 && period != 4) {
        accumulatedMs += System.currentTimeMillis() - lastTimeMs;
        // A long gap between calls can add many seconds at once, but at most one minute is added
        // per call. The spare seconds carry over to later calls.
        while (accumulatedMs >= msPerTick) {
            accumulatedMs -= msPerTick;
            seconds++;
        }
        // Periods end at minutes 45, 90, 105 and 120. State 15 then stops the clock until the
        // period change below.
        if (seconds >= 60) {
            minute++;
            if ((period == 0 && minute >= 45)
                || (period == 1 && minute >= 90)
                || (period == 2 && minute >= 105)
                || (period == 3 && minute >= 120)) {
                MatchEngine.kickPending = false;
                     listener.playIntro();
                pendingAction = 15;
                
            }
            seconds -= 60;
        }
    }
}
// The timestamp is refreshed on every call, paused ones included, so time spent paused or stopped
// is never added later.
lastTimeMs = System.currentTimeMillis();
    TeamController active;
    if (stopped || paused) return;
    // The check uses a post-increment, so state 8 turns back into 0 on the 22nd update in a row,
    // when waitTicks has reached 21.
    if (pendingAction == 8) {
      if (waitTicks++ > 20) {
        pendingAction = 0;
        waitTicks = 0;
      }
    } else {
      waitTicks = 0;
    }
    Ball.resetKick();
    updateCount++;
    // During the shootout, each update that finds state 0 moves on to the next penalty kick.
    if (pendingAction == 0 && period == 4) advanceShootout();
    active = teams[0];
    // The human team moves only while it has a player under control.
    if ((active.controlledPlayer != -1 ? active.players[active.controlledPlayer] : null) != null) teams[0].movePlayer(direction);
    if (ball.isMoving()) {
      ball.update();
      if (pendingAction == 4) keepBallInBounds();
    }
    // A ball past either side limit while moving outward gives state 1 to the side that did not
    // touch it last. A ball past either end gives state 2 or 3, depending on the last touch.
    // Inside the goal limits and below height 130, it gives state 4.
    if (pendingAction == 0 || pendingAction == 8 || pendingAction == 17) {
      if ((ball.getX() + ball.width() < ScreenConfig.fieldMinX && ball.velX <= 0)
          || (ball.getX() > ScreenConfig.fieldMaxX && ball.velX >= 0)) {
        activeSide = 1 - ball.lastTouchSide;
        pendingAction = 1;
      } else if (ball.getY() + ball.height() < ScreenConfig.maxVy) {
        if (ball.lastTouchSide == 1) {
          activeSide = 0;
          pendingAction = 3;
        } else {
          activeSide = 1;
          pendingAction = 2;
        }
        // A goal check done after the end-line check replaces the state and side chosen just
        // above.
        if (ball.getX() > pitch.goalMinX
            && ball.getX() + ball.width() < pitch.goalMaxX
            && ball.isLowerThan(130)) {
          activeSide = 0;
          pendingAction = 4;
        }
        if (teams[0].receiver != -1) teams[0].players[teams[0].receiver].stop();
        if (teams[1].receiver != -1) teams[1].players[teams[1].receiver].stop();
      } else if (ball.getY() > ScreenConfig.fieldMinY) {
        if (ball.lastTouchSide == 0) {
          activeSide = 1;
          pendingAction = 3;
        } else {
          activeSide = 0;
          pendingAction = 2;
        }
        if (ball.getX() > pitch.goalMinX
            && ball.getX() + ball.width() < pitch.goalMaxX
            && ball.isLowerThan(130)) {
          activeSide = 1;
          pendingAction = 4;
        }
        if (teams[0].receiver != -1) teams[0].players[teams[0].receiver].stop();
        if (teams[1].receiver != -1) teams[1].players[teams[1].receiver].stop();
      } else if (ball.velY > 0
              && ball.getY() + ball.height() >= ScreenConfig.fieldMinY
          || ball.velY < 0 && ball.getY() <= ScreenConfig.maxVy) {
        keepBallInBounds();
      }
      // Any stoppage freezes the aim point at the ball, makes both teams let go of the ball and
      // clears the human team's selected player.
      if (pendingAction != 0) {
        ball.aimX = ball.getX();
        ball.aimY = ball.getY();
        teams[0].releaseBall();
        teams[1].releaseBall();
        teams[0].resetStates();
        teams[1].resetStates();
        teams[0].selectPlayer(-1);
        // The actionTimer reset goes to the team whose aStatus matches activeSide, found through
        // teamIndexOf.
        if (activeSide != -1) teams[teamIndexOf(activeSide)].actionTimer = 0;
        if (pendingAction == 4) {
          SoundPlayer.getInstance().playEffect();
          if (pendingAction == 4) {
            keepBallInBounds();
            // The goal counts for the team that is not activeSide.
            if (teams[0].aStatus != activeSide) teams[0].score++;
            else teams[1].score++;
          }
        }
        advanceShootout();
      }
    }

    // While play is in state 0 the flag is raised again. The first update after it leaves state 0
    // resets both teams, and later ones do not.
    if (pendingAction == 0) {
      needsRefresh = true;
    } else {
      if (needsRefresh) {
        teams[0].resetStates();
        teams[1].resetStates();
      }
      needsRefresh = false;
    }
    teams[0].updateMinY();
    teams[1].updateMinY();
    teams[0].updateAI();
    teams[1].updateAI();
    // Worked out once, before the switch. Case 16 reads activeSide again before it may change it.
    int sideIndex = teamIndexOf(activeSide);
    switch (pendingAction) {
      // The first call sets 32 and each later call counts down by one, so the booked-player step
      // and the move to nextState come on the 34th call.
      case 16:
        if (countdown == -1) {
          countdown = 32;
        } else {
          countdown--;
          if (countdown == -1) {
            // take the player off once his stage has reached 2
            if (teams[teamIndexOf(activeSide)].players[teams[teamIndexOf(activeSide)].bookedPlayer]
                    .stage
                >= 2) {
              teams[teamIndexOf(activeSide)].players[teams[teamIndexOf(activeSide)].bookedPlayer] =
                  null;
              teams[teamIndexOf(activeSide)].playerCount--;
              teams[teamIndexOf(activeSide)].unsettledCount--;
              teams[teamIndexOf(activeSide)].setFormation(
                  teams[teamIndexOf(activeSide)].formation);
            }
            pendingAction = nextState;
            if (pendingAction == 6) teams[sideIndex].startFreeKick();
            else if (pendingAction == 7) teams[sideIndex].startWallFreeKick();
            else if (pendingAction == 9) teams[sideIndex].startPenalty();
          }
        }
        break;

      case 15:
        if (teams[0].playersOnPitch + teams[1].playersOnPitch <= 0 || kickPending) {
          teams[0].resetStates();
          teams[1].resetStates();
          teams[0].playersOnPitch = teams[0].playerCount;
          teams[1].playersOnPitch = teams[1].playerCount;
          // After periods 0 and 2 play always continues. After periods 1 and 3 it continues only
          // when extra time is enabled and the score counters are level. Otherwise the
          // match stops and the listener is told.
          if (period == 0 || period == 2 || ((period == 1 || period == 3) && extraTimeEnabled && teams[0].score == teams[1].score)) {
            switch (period) {
              case 0 -> {
                period = 1;
                minute = 45;
              }
              case 1 -> {
                period = 2;
                minute = 90;
              }
              case 2 -> {
                period = 3;
                minute = 105;
              }
              case 3 -> {
                period = 4;
                minute = 120;
              }
            }
            // Each new period starts its clock at the fixed minute set just above, with both teams
            // swapping ends.
            this.seconds = 0;
            ball.stop();
            ball.release();
            teams[0].swapSides();
            teams[1].swapSides();
            // Every period but the shootout restarts from the centre spot under state 11. Period 4
            // goes to the penalty setup instead.
            if (period != 4) {
              pendingAction = 11;
              activeSide = 0;
              ball.setPosition(ScreenConfig.fieldWidth / 2 - ball.halfWidth, ScreenConfig.fieldHeight / 2 - ball.halfHeight);
              break;
            }
            setupPenalty();
          } else {
            stop();
listener.markReady();
          }
        }
        break;
      case 4:
        MatchEngine.kickPending = false;
        break;
    }
  }

  /**
   * Prepares one penalty kick for side 1. The teams swap ends, and the ball is placed a distance
   * lineY inside the end line on the side chosen by that team's aStatus.
   */
  private void setupPenalty() {
    pendingAction = 9;
    activeSide = 1;
    teams[0].selectPlayer(-1);
    teams[1].selectPlayer(-1);
    teams[0].resetStates();
    teams[1].resetStates();
    teams[0].setPieceTaker = -1;
    teams[1].setPieceTaker = -1;
    teams[0].swapSides();
    teams[1].swapSides();
    ball.stop();
    if (teams[teamIndexOf(activeSide)].aStatus == 0)
      ball.setPosition(pitch.midX - ball.halfWidth, ScreenConfig.fieldMinY - pitch.lineY - ball.halfHeight);
    else ball.setPosition(pitch.midX - ball.halfWidth, ScreenConfig.maxVy + pitch.lineY - ball.halfHeight);
  }

  /**
   * shootoutTurn switches between 0 and 1 on each call. Calls made while the state is 17 do
   * nothing.
   */
  private void advanceShootout() {
    if (period == 4 && pendingAction != 17) {
      if (shootoutTurn == 0) {
        shootoutTurn = 1;
      } else {
        shootoutTurn = 0;
        roundsTaken++;
      }
      // roundsTaken rises on every second call, so with minRounds 5 this ends only after ten calls,
      // with shootoutTurn back at 0 and the two score counters unequal.
      if (roundsTaken >= minRounds
          && teams[0].score != teams[1].score
          && shootoutTurn == 0) {
        pendingAction = 15;
        return;
      }
      pendingAction = 9;
      setupPenalty();
    }
  }

  /**
   * Only an airborne ball is turned back. Its velocity is reversed and cut to 8 percent, so velX
   * 50 becomes -(400) / 100 = -4. Small speeds truncate to zero: velX 12 gives -96 / 100 = 0.
   */
  private void keepBallInBounds() {
    if (!ball.isAirborne()) return;
    if ((ball.velX < 0 && ball.getX() < pitch.goalMinX)
        || (ball.velX > 0 && ball.getX() + ball.width() > pitch.goalMaxX))
      ball.velX = -(ball.velX << 3) / 100;
    if ((ball.velY < 0 && ball.getY() < ScreenConfig.maxVy - pitch.goalDepth)
        || (ball.velY > 0 && ball.getY() + ball.height() > ScreenConfig.fieldMinY + pitch.goalDepth))
      ball.velY = -(ball.velY << 3) / 100;
  }

  /**
   * Any side that does not match team 0's aStatus, -1 included, maps to index 1.
   */
  public final int teamIndexOf(int side) {
    if (teams[0].aStatus == side) return 0;
    return 1;
  }

  public final int getMinute() {
    return minute;
  }
}
