/*
 * Tests the tournament held in MatchState: group scoring and standings, knockout pairings, the
 * climb through stages 4 to 7 to the cup, saving and reloading, and what MainCanvas shows. The
 * second argument of createGameAt becomes getCurrent(), the team whose results applyMove records.
 * play repeats the per-match call order: record the result, save, advance the stage, then end the
 * tournament if eliminated. currentState and previousState are static on MatchState, so each test
 * builds its own tournament before reading them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tournament model driven the way ScreenManager and MainCanvas drive it after each match. */
public class TournamentRulesTest {
	/**
	 * Every slot of a group, passed to scoreOrder so all four teams are scored.
	 */
	private static final int[] ALL = {0, 1, 2, 3};

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	/** One of our matches: the result, the rest of the round simulated, then the next stage. */
	private static void play(MatchState t, int us, int them) {
		t.applyMove(t.getCurrent(), us, them);
		t.saveProgress();
		t.advanceStage();
		t.endIfEliminated();
	}

	/**
	 * Looks only in group t.dir, returning the slot whose graph[g][s][0] holds the team, or -1.
	 */
	private static int slotOf(MatchState t, int team) {
		int g = t.dir;
		for (int s = 0; s < 4; s++)
			if (t.graph[g][s][0] == team)
				return s;
		return -1;
	}

	@Test
	public void groupPointsGoalsAndOrder() {
		MatchState t = MatchState.createGameAt(null, 0);
		t.reset();
		int g = t.dir, me = slotOf(t, 0);
		// Team 0 wins 2-0, draws 1-1 and loses 0-1, giving points 3+1+0=4, goals for 2+1+0=3 and
		// difference 3-2=1.
		t.applyMove(0, 2, 0);
		t.advanceStage();
		t.applyMove(0, 1, 1);
		t.advanceStage();
		t.applyMove(0, 0, 1);
		assertEquals("3 for the win, 1 for the draw", 4, t.scoreOrder(0, g, ALL)[me]);
		assertEquals("goals for", 3, t.scoreOrder(1, g, ALL)[me]);
		assertEquals("goal difference", 1, t.scoreOrder(2, g, ALL)[me]);
		// getOrder gives slot indices from top to bottom, so points never rise down the table.
		int[] points = t.scoreOrder(0, g, ALL), order = t.getOrder(g);
		for (int i = 0; i < 3; i++)
			assertTrue("standings by points", points[order[i]] >= points[order[i + 1]]);
	}

	@Test
	public void groupWinnersMeetTheNeighbourGroupsRunnersUp() {
		MatchState t = MatchState.createGameAt(null, 3);
		for (int round = 0; round < 3; round++)
			play(t, 3, 0);
		for (int g = 0; g < 8; g++) {
			// g ^ 1 pairs groups 0-1, 2-3 and so on. Each group winner's target is the partner
			// group's runner-up (order index 1), and third and fourth get -1.
			int[] mine = t.getOrder(g), next = t.getOrder(g ^ 1);
			assertEquals(t.graph[g ^ 1][next[1]][0], t.getTargetFor(t.graph[g][mine[0]][0]));
			assertEquals("third is out", -1, t.getTargetFor(t.graph[g][mine[2]][0]));
			assertEquals("fourth is out", -1, t.getTargetFor(t.graph[g][mine[3]][0]));
		}
	}

	@Test
	public void knockOutRoundsHalveTheFieldUpToTheCup() {
		MatchState t = MatchState.createGameAt(null, 5);
		for (int round = 0; round < 3; round++)
			play(t, 3, 0);
		// Three group wins lead to stage 4 with 16 teams that still have an opponent, then 8, 4
		// and 2. A 1-0 win in stage 7 finishes with previousState 8.
		for (int stage = 4, left = 16; stage <= 7; stage++, left /= 2) {
			assertEquals(stage, MatchState.currentState);
			int in = 0;
			for (int team = 0; team < 32; team++)
				in += t.getTargetFor(team) == -1 ? 0 : 1;
			assertEquals(left, in);
			play(t, 1, 0);
		}
		assertTrue(MatchState.isFinished());
		assertEquals("won the final", 8, MatchState.previousState);

		// A second tournament losing its first knockout match 0-1 must end without previousState
		// reaching 8.
		t = MatchState.createGameAt(null, 5);
		for (int round = 0; round < 3; round++)
			play(t, 3, 0);
		play(t, 0, 1);
		assertTrue("out", MatchState.isFinished());
		assertNotEquals(8, MatchState.previousState);
	}

	@Test
	public void savedTournamentLoadsBack() {
		MatchState t = MatchState.createGameAt(null, 9);
		// One group result and one advanceStage give saved stage 2, which createGame must restore
		// along with the graph.
		t.applyMove(9, 2, 1);
		t.advanceStage();
		t.saveProgress();
		MatchState back = MatchState.createGame(null);
		assertEquals(9, back.getCurrent());
		assertEquals(2, MatchState.currentState);
		assertTrue(Arrays.deepEquals(t.graph, back.graph));

		for (int round = 0; round < 2; round++) {
			t.applyMove(9, 4, 0);
			t.advanceStage();
		}
		t.saveProgress();
		// Zeroing currentState means the 4 read after createGame can only come from the saved
		// record.
		MatchState.currentState = 0;
		back = MatchState.createGame(null);
		assertEquals(4, MatchState.currentState);
		for (int team = 0; team < 32; team++)
			assertEquals(t.getTargetFor(team), back.getTargetFor(team));
		// A fresh Analytics must return the singleton's blob 0, showing the progress reached the
		// record store.
		assertArrayEquals("in the record store", Analytics.getInstance().getBlob(0), new Analytics().getBlob(0));

		assertTrue(MatchState.hasSavedState());
		// finish must remove the saved tournament, leaving slot 5 at 0 in the store.
		MatchState.finish();
		assertEquals(0, new Analytics().getSlot(5));
	}

	@Test
	public void knockOutMatchHasExtraTime() {
		home();
		MatchState t = MatchState.createGameAt(null, 14);
		ScreenManager.instance.teamSelect = t;
		for (int round = 0; round < 3; round++)
			play(t, 3, 0);
		// State 6 is the fixture screen; FIRE starts the round-of-16 match, whose engine must have
		// extra time enabled.
		menu().setState(6);
		key(FIRE);
		until("the round of 16", Phone::inMatch);
		assertTrue((Boolean) get(Football.MatchEngine.instance, "extraTimeEnabled"));
		home();
	}

	@Test
	public void knockOutScreensShowTheRoundAndTheResultThenTheCup() {
		home();
		MatchState t = MatchState.createGameAt(null, 12);
		ScreenManager.instance.teamSelect = t;
		for (int round = 0; round < 3; round++)
			play(t, 3, 0);
		LocalizedStrings s = LocalizedStrings.current;
		MainCanvas m = menu();
		for (int round = 0; round < 4; round++) {
			// Strings 41 to 44 title the four knockout rounds, stages 4 to 7.
			String title = s.getString(41 + round);
			m.setState(6);
			assertTrue("fixture titled " + title, texts(m).contains(title));
			// as ScreenManager.buildScreen(19) after the match
			t.applyMove(12, 2, 1);
			t.saveProgress();
			m.setState(7);
			t.advanceStage();
			t.endIfEliminated();
			Vector result = texts(m);
			assertTrue("result titled " + title, result.contains(title));
			// The result screen for a knockout match must show the score itself, "2 - 1".
			assertTrue("the score, not the table", result.contains("2 - 1"));
		}
		// After the final is won, the fixture state moves to 21 showing string 32, and FIRE
		// returns to state 0 with no saved tournament left.
		m.setState(6);
		texts(m);
		assertEquals("the trophy", 21, state());
		assertTrue(texts(m).contains(s.getString(32)));
		key(FIRE);
		untilState(0);
		assertFalse("the tournament is over", MatchState.hasSavedState());
	}
}
