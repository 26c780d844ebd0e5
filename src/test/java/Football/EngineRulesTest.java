/*
 * Drives MatchEngine's match rules directly, with no phone or screen. Each test builds a fresh
 * LoadingScreen session through begin, so the tests share no state beyond MatchEngine's statics,
 * which begin resets in part. tick stands in for the timer by calling update, and it presses keys
 * at fixed ticks to get past set pieces. ball and clock, the latter through reflection, force the
 * situation under test. The assertions then read the engine's phase, held in pendingAction, its
 * active side and the team fields.
 */
package Football;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import unnamed.ItemFrame;
import unnamed.LoadingScreen;

/** The match rules, stepping the engine's tick loop directly the way GameScreen's timer does. */
public class EngineRulesTest {
	/**
	 * The session each test begins, kept so tests can ask it whether the match is over.
	 */
	private LoadingScreen session;
	private MatchEngine e;

	/** A session as LoadingScreen.run sets one up; its extra-time flag is set from drawsAllowed. */
	private void begin(boolean drawsAllowed, int difficulty) {
		session = new LoadingScreen(240, 320);
		session.setExtraTimeEnabled(!drawsAllowed);
		session.setMatchMinutes(3);
		session.setDifficulty(difficulty);
		session.start(session);
		session.begin();
		// MatchEngine.instance is read only after begin, since the session is what fills it.
		e = MatchEngine.instance;
		// -1 is the direction value friendlyMatch also clears to before pressing RIGHT, so no held
		// direction carries over from an earlier session.
		MatchEngine.direction = -1;
	}

	/** Ticks until the condition holds; with keys, FIRE and 0 are pressed now and then. */
	private boolean tick(int max, boolean keys, BooleanSupplier until) {
		// The condition is checked before each update, so a condition already true costs no tick,
		// and the last check comes after the final update. With keys set, FIRE goes in on ticks 0,
		// 20, 40, and so on, and 0 on ticks 10, 30, and so on.
		for (int i = 0; i < max; i++) {
			if (until.getAsBoolean())
				return true;
			if (keys && i % 20 == 0)
				e.onInput(9);
			if (keys && i % 20 == 10)
				e.onInput(10);
			e.update();
		}
		return until.getAsBoolean();
	}

	private void inPlay() {
		begin(true, 1);
		// Phase 0 is open play; the periodic FIRE takes the kick-off that would otherwise wait for
		// ever.
		assertTrue(tick(2000, true, () -> MatchEngine.pendingAction == 0));
	}

	/** The ball lies still at the spot; last is the side that touched it last. */
	private void ball(int x, int y, int last) {
		// The ball is stopped before it is moved, so no velocity carries it off the spot before
		// the engine looks at it.
		e.ball.stop();
		e.ball.setPosition(x, y);
		e.ball.altitude = 0;
		e.ball.lastTouchSide = last;
		// One update lets the engine judge the new spot on this tick, so callers can assert the
		// resulting phase at once.
		e.update();
	}

	/** The clock at the last second of the minute, a game second lasting a millisecond. */
	private void clock(int period, int minute) {
		MatchEngine.period = period;
		try {
			// minute, seconds and msPerTick are private, so they are set by name. With clock(0,
			// 44) the first half stands at 44:59, and the test then expects getMinute to read 45
			// once half time is over.
			for (String[] f : new String[][] {{"minute", "" + minute}, {"seconds", "59"}, {"msPerTick", "1"}}) {
				java.lang.reflect.Field field = MatchEngine.class.getDeclaredField(f[0]);
				field.setAccessible(true);
				field.setInt(e, Integer.parseInt(f[1]));
			}
		} catch (ReflectiveOperationException x) {
			throw new RuntimeException(x);
		}
	}

	@Test
	public void kickOffWaitsForThePlayersKick() {
		begin(true, 1);
		// Phase 11 is set as soon as the session begins; phase 12 follows once the players have
		// lined up.
		assertEquals(11, MatchEngine.pendingAction);
		assertTrue("lined up", tick(1000, false, () -> MatchEngine.pendingAction == 12));
		// Two hundred ticks with no key show that phase 12 does not end by itself.
		tick(200, false, () -> false);
		assertEquals("still waiting", 12, MatchEngine.pendingAction);
		e.onInput(9);
		assertTrue("kicked off", tick(5, false, () -> MatchEngine.pendingAction == 0));
	}

	@Test
	public void goalCountsForTheSideAttackingThatEnd() {
		inPlay();
		// side 0 (teams[0] in the first half) defends the maxVy end and attacks fieldMinY
		ball(e.pitch.midX, ScreenConfig.fieldMinY + 2 * e.ball.height(), 0);
		assertEquals(4, MatchEngine.pendingAction);
		assertEquals(1, e.teams[0].score);
		assertEquals(0, e.teams[1].score);
		// After a goal the engine returns to phase 11 without any key.
		assertTrue("kick-off after the goal", tick(2000, false, () -> MatchEngine.pendingAction == 11));

		assertTrue(tick(2000, true, () -> MatchEngine.pendingAction == 0));
		// This is the same kind of spot near maxVy, the end side 0 defends, so the goal goes to
		// teams[1].
		ball(e.pitch.midX, ScreenConfig.maxVy - 3 * e.ball.height(), 0);
		assertEquals(1, e.teams[1].score);
	}

	@Test
	public void ballOutRestartsWithThrowInCornerOrGoalKick() {
		// Row 1: the ball is 2048 left of fieldMinX, giving restart 1 for side 0. Rows 2 and 3 put
		// the ball by the maxVy end that side 0 defends: a last touch by side 0 gives restart 2 to
		// side 1, and a last touch by side 1 gives restart 3 to side 0.
		int[][] cases = { // x, y, last touch -> restart, side taking it
				{ScreenConfig.fieldMinX - 2048, 30000, 1, 1, 0},
				{ScreenConfig.fieldMinX + 1024, ScreenConfig.maxVy - 2048, 0, 2, 1},
				{ScreenConfig.fieldMinX + 1024, ScreenConfig.maxVy - 2048, 1, 3, 0}};
		for (int[] c : cases) {
			// Each case starts a new session so that one restart cannot leave players out of place
			// for the next.
			inPlay();
			ball(c[0], c[1], c[2]);
			assertEquals(c[3], MatchEngine.pendingAction);
			assertEquals(c[4], MatchEngine.activeSide);
			assertTrue("play goes on after restart " + c[3], tick(3000, true, () -> MatchEngine.pendingAction == 0));
		}
	}

	@Test
	public void foulIsBookedAndASecondBookingSendsOff() {
		// beyond the four levels no skill level is set: every contested tackle is a foul and booked
		begin(true, 4);
		assertTrue(tick(20000, true, () -> MatchEngine.pendingAction == 16));
		// activeSide names the fouling side here, so teamIndexOf turns it into that team.
		TeamController fouler = e.teams[e.teamIndexOf(MatchEngine.activeSide)];
		// These are read before phase 16 ends, while the booking and the chosen restart are still
		// set.
		int booked = fouler.bookedPlayer, restart = MatchEngine.nextState;
		assertEquals(1, fouler.players[booked].stage);
		assertTrue("free kick, wall or penalty", restart == 6 || restart == 7 || restart == 9);
		// Phase 16 is expected to give way to the restart it stored in nextState.
		assertTrue(tick(100, false, () -> MatchEngine.pendingAction != 16));
		assertEquals(restart, MatchEngine.pendingAction);
		assertNotNull("a first booking stays on", fouler.players[booked]);

		// Raising every player to stage 1 makes the next foul a second booking, whoever commits
		// it.
		for (TeamController t : e.teams)
			for (Player2 p : t.players)
				p.stage = 1;
		assertTrue(tick(20000, true, () -> MatchEngine.pendingAction == 16));
		fouler = e.teams[e.teamIndexOf(MatchEngine.activeSide)];
		booked = fouler.bookedPlayer;
		assertTrue(tick(100, false, () -> MatchEngine.pendingAction != 16));
		assertNull("sent off", fouler.players[booked]);
		// A sent-off player's slot is emptied, and playerCount drops from 11 to 10.
		assertEquals(10, fouler.playerCount);
	}

	@Test
	public void halfTimeSwapsEndsAndFullTimeEndsTheMatch() {
		inPlay();
		// aStatus records which end teams[0] attacks, so the swap can be checked after the break.
		int end = e.teams[0].aStatus;
		clock(0, 44);
		assertTrue(tick(100000, true, () -> MatchEngine.pendingAction == 15));
		// No keys are pressed here, so the walk-off ends by itself and period moves to 1.
		assertTrue("players walk off", tick(5000, false, () -> MatchEngine.period == 1));
		assertEquals(45, e.getMinute());
		assertEquals(11, MatchEngine.pendingAction);
		assertNotEquals(end, e.teams[0].aStatus);

		assertTrue(tick(2000, true, () -> MatchEngine.pendingAction == 0));
		clock(1, 89);
		assertTrue(tick(100000, true, session::isReady));
		// With draws allowed the session finishes after period 1, whatever the score.
		assertEquals("a draw may stand", 1, MatchEngine.period);
		assertEquals(90, e.getMinute());
	}

	@Test
	public void levelKnockOutGoesToExtraTimeThenShootOut() {
		begin(false, 1);
		assertTrue(tick(2000, true, () -> MatchEngine.pendingAction == 0));
		for (int period = 1; period <= 3; period++) {
			// The array is indexed by period: minute 89 ends the second half (period 1), 104 the
			// first extra half and 119 the second.
			clock(period, new int[] {0, 89, 104, 119}[period]);
			assertTrue(tick(100000, true, () -> MatchEngine.pendingAction == 15));
			// Levelling the score after each whistle keeps the knockout undecided, so play goes on
			// to the next period.
			e.teams[1].score = e.teams[0].score;
			int next = period + 1;
			assertTrue(tick(5000, true, () -> MatchEngine.period == next));
			assertFalse(session.isReady());
		}
		assertEquals(120, e.getMinute());
		// After period 3 the match moves on to penalties, which the engine marks as phase 9.
		assertEquals("a penalty", 9, MatchEngine.pendingAction);
		assertTrue(tick(100000, true, session::isReady));
		assertNotEquals("a winner", e.teams[0].score, e.teams[1].score);
	}

	@Test
	public void wallFreeKickIsTakenWithAWallMidfielderSentOff() {
		inPlay();
		TeamController wall = e.teams[0];
		int[] rows = MatchEngine.formations[wall.formation];
		// The index after the first two formation rows, so rows starting {1, 4} would give 5.
		int last = rows[0] + rows[1];
		// Neither team holds the ball while the foul is staged.
		e.teams[0].releaseBall();
		e.teams[1].releaseBall();
		e.ball.stop();
		e.ball.setPosition(e.pitch.midX, ScreenConfig.maxVy + e.pitch.areaDepth + 2048);
		// a second booking for the last midfielder as the foul leaves it; phase 16 sends him off
		wall.players[last].stage = 2;
		wall.bookedPlayer = last;
		// The fouling side is active, as in the booking test above.
		MatchEngine.activeSide = wall.aStatus;
		MatchEngine.nextState = 7;
		MatchEngine.pendingAction = 16;
		// The hand-built phase 16 should send the player off and then hand over to nextState 7.
		assertTrue(tick(100, false, () -> MatchEngine.pendingAction != 16));
		assertNull(wall.players[last]);
		assertEquals(7, MatchEngine.pendingAction);
		assertTrue("free kick taken", tick(1000, false, () -> MatchEngine.pendingAction != 7));
	}

	@Test
	public void wallFreeKickIsTakenWithTheKickersMidfieldersPastTheGoalLine() {
		inPlay();
		TeamController kickers = e.teams[1];
		for (Player2 p : kickers.players) {
			if (p.type == 1) // left standing past the goal line they attack
				p.setPosition(p.getX(), kickers.aStatus == 1 ? ScreenConfig.maxVy - 4096 : ScreenConfig.fieldMinY + 4096);
			p.stop();
		}
		e.teams[0].releaseBall();
		kickers.releaseBall();
		// With receiver at -1 no pass is in flight.
		kickers.receiver = -1;
		e.teams[0].resetStates();
		kickers.resetStates();
		e.ball.stop();
		e.ball.setPosition(e.pitch.midX, e.pitch.midY);
		// startWallFreeKick is called on the defending team, and activeSide turns to the kickers.
		e.teams[0].startWallFreeKick();
		assertEquals(kickers.aStatus, MatchEngine.activeSide);
		assertTrue("free kick taken", tick(2000, false, () -> MatchEngine.pendingAction != 7));
	}

	@Test
	public void aiThrowInByALoneStrikerIsTaken() {
		inPlay();
		TeamController ai = e.teams[1];
		ai.setFormation(4);
		int y = e.pitch.midY;
		// The striker, slot 10 under formation 4, is placed at the touchline level with where the
		// ball will cross it.
		ai.players[10].setPosition(ScreenConfig.fieldMinX, y);
		// no pass in flight, or the chaser would be the player nearest its receiver
		e.teams[0].receiver = -1;
		ball(ScreenConfig.fieldMinX - 2048, y, 0);
		assertEquals(1, MatchEngine.pendingAction);
		assertEquals(ai.aStatus, MatchEngine.activeSide);
		assertEquals("the striker takes it", 10, ai.setPieceTaker);
		assertTrue("thrown in", tick(1000, false, () -> MatchEngine.pendingAction == 0));
	}

	/** The AI corner taker waits for the runners it counts: the central ones, not the wide ones. */
	@Test
	public void aiCornerCountsTheCentralRunnersOnTheirWay() throws Exception {
		inPlay();
		TeamController ai = e.teams[1];
		// pendingRunners is private, so it is read by reflection.
		java.lang.reflect.Field count = TeamController.class.getDeclaredField("pendingRunners");
		count.setAccessible(true);
		e.teams[0].receiver = -1;
		ball(ScreenConfig.fieldMinX + 1024, ScreenConfig.maxVy - 2048, 0);
		assertEquals(2, MatchEngine.pendingAction);
		assertEquals(ai.aStatus, MatchEngine.activeSide);
		// The loop stops once phase 2 ends, or after 3000 ticks.
		for (int i = 0; i < 3000 && MatchEngine.pendingAction == 2; i++) {
			int running = 0;
			for (Player2 p : ai.players)
				if (p != null && (p.type == 0 || p.type == 1 && p.lane == 1) && p.state == 2)
					running++;
			assertEquals("tick " + i, running, count.getInt(ai));
			e.update();
		}
		assertEquals("corner taken", 5, MatchEngine.pendingAction);
	}

	@Test
	public void headingFollowsTheNearestOfEightDirections() {
		inPlay();
		Player2 p = e.teams[0].players[5];
		// The offsets are measured from the centre of the player's box.
		int x = p.getX() + p.halfWidth, y = p.getY() + p.halfHeight;
		// The cases fit eight headings numbered clockwise from negative y. (10000, -7000) lies 35
		// degrees above right, which is nearer 45 than 0, so it gives 1. (10000, -15000) lies 34
		// degrees off up, also giving 1. (1000, -10000) lies 6 degrees off up, giving 0. (-10000,
		// 15000) gives 5.
		int[][] cases = {{10000, 0, 2}, {10000, -7000, 1}, {10000, -15000, 1}, {1000, -10000, 0}, {-10000, 15000, 5}};
		for (int[] c : cases) {
			p.moveTo(x + c[0], y + c[1]);
			assertEquals(c[0] + ", " + c[1], c[2], p.heading);
		}
	}

	@Test
	public void nextPlayerIsReadOnlyFromARunningSessionAndAFilledSlot() {
		// This session is never started, so reading from it must throw.
		LoadingScreen idle = new LoadingScreen(240, 320);
		try {
			idle.readNext(new ItemFrame());
			fail("readNext while idle");
		} catch (IllegalStateException expected) {
		}
		inPlay();
		int sentOff = 5;
		// An empty slot as the controlled player leaves both reads with nothing to return.
		e.teams[0].players[sentOff] = null;
		e.teams[0].controlledPlayer = sentOff;
		assertFalse(session.readNext(new ItemFrame()));
		assertFalse(session.readSelected(new ItemFrame()));
	}
}
