package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Football.MatchEngine;

/** ScreenManager.navigate for the states MainCanvas and GameScreen ask for. */
public class NavigationRulesTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Before
	public void toMenu() {
		home();
	}

	@Test
	public void tournamentStatesFromNewToOver() {
		ScreenManager sm = ScreenManager.instance;
		sm.navigate(11, 7); // MainCanvas state 3: a new tournament for team 7
		untilState(6);
		assertEquals(7, sm.teamSelect.getCurrent());
		assertTrue(MatchState.hasSavedState());
		sm.navigate(8, 2); // state 6: the fixture, formation 2
		until("the match", Phone::inMatch);
		assertEquals(2, MatchEngine.instance.teams[0].formation);
		sm.navigate(1, 1 + (3 << 1) + (2 << 9)); // GameScreen: the result 3:2
		untilState(7);
		assertEquals(3, MatchState.getScoreA());
		assertEquals(2, MatchState.getScoreB());
		assertEquals(2, MatchState.currentState);
		sm.teamSelect = null;
		sm.navigate(14, 0); // state 0: the saved tournament
		assertEquals(7, sm.teamSelect.getCurrent());
		assertEquals(2, MatchState.currentState);
		sm.navigate(12, 0); // states 6 and 21: the tournament is over
		untilState(0);
		assertNull(sm.teamSelect);
		assertFalse(MatchState.hasSavedState());
	}

	@Test
	public void friendlyAfterLeavingTournamentSetUpStaysFriendly() {
		open(1);
		if (state() == 22)
			key(BACK);
		untilState(5);
		key(BACK);
		untilState(0);
		friendly();
		goal();
		fullTime(0);
		assertEquals(0, state());
	}
}
