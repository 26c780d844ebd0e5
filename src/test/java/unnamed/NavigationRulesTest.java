package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Football.MatchEngine;

/** ScreenManager.navigate for the states MainCanvas and GameScreen ask for, and the question box's text. */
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

	@Test
	public void statesThatBuildNoScreenLeaveNavigationFree() {
		ScreenManager sm = ScreenManager.instance;
		for (int action : new int[] {2, 5}) { // the old list's options and exit: states 9 and 17
			sm.navigate(2, action);
			assertFalse("navigation free after action " + action, ((Boolean) get(sm, "busy")).booleanValue());
		}
		sm.navigate(16, 0); // what the splash asks for: the main menu
		untilState(0);
	}

	@Test
	public void aWordWiderThanTheBoxStandsOnALineOfItsOwn() {
		Graphics g = Image.createImage(240, 100).getGraphics();
		int line = g.getFont().getHeight();
		String wide = "Abcdefghijklmnopqrstuvwxyz";
		assertEquals(3 * line, UiUtil.drawWordWrapped("Quit " + wide + " now", g, 0, 0, g.getFont().stringWidth(wide) / 2, 100));
		assertEquals(2 * line, UiUtil.drawWordWrapped(wide + " " + wide, g, 0, 0, g.getFont().stringWidth(wide) / 2, 100));
	}
}
