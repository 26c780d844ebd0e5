/*
 * Plays the menu and match jobs through Phone's key presses on the single MIDlet that Phone.start
 * launches once for the class. Before each test, home brings the phone back to main menu state 0.
 * All the tests share that one MIDlet, its settings and its record store, so options puts its
 * changes back by key for the tests after it. Screens are identified by MainCanvas state numbers,
 * and private fields are read with Phone.get.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import Football.MatchEngine;
import Football.Player2;

/** The jobs of jobs.md but Exit (ExitJobTest), played with the phone keys on one running MIDlet. */
public class JobsTest {
	@BeforeClass
	public static void phone() throws Exception {
		// Start returns at once if the emulator is already running.
		Phone.start();
	}

	@Before
	public void toMenu() {
		// Each test starts from state 0, whatever screen the previous test failed on.
		home();
	}

	@Test
	public void start() {
		assertTrue("the splash first", first instanceof GameScreen);
		assertTrue("the splash for two seconds", splashMs >= 2000);
		assertTrue("the menu music", menuMusic);
		ScrollingMenu carousel = (ScrollingMenu) get(menu(), "mainMenu");
		String[] labels = (String[]) get(menu(), "mainMenuItems");
		int at = carousel.selectedIndex;
		key(RIGHT);
		// The carousel has five entries and wraps, so RIGHT moves the selection from at to (at +
		// 1) % 5.
		assertEquals((at + 1) % 5, carousel.selectedIndex);
		until("the next label", () -> texts(menu()).contains(labels[(at + 1) % 5]));
		key(LEFT);
		assertEquals(at, carousel.selectedIndex);
		until("the label back", () -> texts(menu()).contains(labels[at]));
	}

	@Test
	public void friendlyMatch() {
		open(0);
		keys(RIGHT, FIRE, RIGHT, RIGHT, FIRE, FIRE);
		until("the match", Phone::inMatch);
		assertEquals(1, ScreenManager.instance.selection.start);
		assertEquals(2, ScreenManager.instance.selection.end);
		MatchEngine e = MatchEngine.instance;
		// Inside the wait, FIRE takes the kick-off when phase 12 comes up, until the controlled
		// player holds the ball.
		until("the ball at our feet after the kick-off", () -> {
			if (MatchEngine.pendingAction == 12)
				key(FIRE);
			return e.teams[0].controlledPlayer != -1 && get(e.teams[0], "ballOwner").equals(Integer.valueOf(e.teams[0].controlledPlayer));
		});
		// Pausing the engine stops the match moving the ball while the keys below are checked.
		GameScreen.engine.pause();
		Player2 p = e.teams[0].players[e.teams[0].controlledPlayer];
		int option = p.optionIndex;
		MatchEngine.direction = -1;
		key(RIGHT);
		assertEquals(2, MatchEngine.direction);
		key('*');
		// With fewer than two pass options, * has nothing to switch to.
		assertTrue("* switches the pass target", p.count < 2 || p.optionIndex != option);
		key('0');
		// A ballOwner of -1 shows the ball has left the player's feet.
		assertEquals("0 shoots", Integer.valueOf(-1), get(e.teams[0], "ballOwner"));
		GameScreen.engine.resume();
		goal();
		until("the score bar", () -> texts(current()).contains(" 1:0"));
		fullTime(0);
		// The wait lets a second handling of the result show up as a screen change before the
		// assertion.
		pause(500);
		assertSame("the result is handled once", menu(), current());
		assertEquals(0, state());
	}

	@Test
	public void inMatchMenu() {
		friendly();
		MatchEngine e = MatchEngine.instance;
		key(BACK);
		untilState(13);
		assertTrue("paused", ((Boolean) get(e, "paused")).booleanValue());
		key(FIRE);
		// The check requires the same engine instance, so that resuming does not start a new
		// match.
		until("the same match going on", () -> inMatch() && MatchEngine.instance == e && !((Boolean) get(e, "paused")).booleanValue());

		key(BACK);
		untilState(13);
		keys(DOWN, FIRE);
		untilState(3);
		int formation = e.teams[0].formation;
		// Moving away from the current formation, in whichever direction has room, makes the
		// chosen index differ from it.
		key(formation < 6 ? RIGHT : LEFT);
		int chosen = ((Integer) get(menu(), "posIndex")).intValue();
		assertNotEquals(formation, chosen);
		key(FIRE);
		until("the match again", Phone::inMatch);
		assertEquals(chosen, e.teams[0].formation);

		key(BACK);
		untilState(13);
		// From here on, each return to state 13 goes one DOWN further than before, so the sequence
		// relies on the in-match menu keeping its cursor.
		keys(DOWN, DOWN, FIRE);
		untilState(8);
		key(BACK);
		untilState(13);
		keys(DOWN, FIRE);
		untilState(14);
		key(BACK);
		untilState(13);
		keys(DOWN, FIRE);
		untilState(17);
		key(BACK);
		untilState(13);
		// With the cursor still on the last entry, FIRE alone reaches the confirmation in state
		// 17.
		key(FIRE);
		untilState(17);
		key(OK);
		untilState(0);
		assertEquals("the match stopped", 0, ((Integer) get(GameScreen.engine, "state")).intValue());
	}

	@Test
	public void tournament() {
		newTournament();
		MatchState t = ScreenManager.instance.teamSelect;
		int team = t.getCurrent();
		assertEquals(1, MatchState.currentState);
		// The opponent's localized name must appear in what the menu paints.
		assertTrue(texts(menu()).contains(GameData.getInstance().getLocalizedNames()[t.getTargetFor(team)]));
		key(FIRE);
		until("the first group match", Phone::inMatch);
		goal();
		fullTime(7);
		assertEquals("our result in the tournament", 1, MatchState.getScoreA() - MatchState.getScoreB());
		Vector table = texts(menu());
		for (int slot = 0; slot < 4; slot++)
			assertTrue(table.contains(GameData.getInstance().getDefaultNames()[t.graph[t.dir][slot][0]]));

		key(FIRE);
		untilState(6);
		assertEquals(2, MatchState.currentState);
		// The next opponent is recorded before the match is abandoned, so the resumed tournament
		// can be compared with it.
		int next = t.getTargetFor(team);
		key(FIRE);
		until("the second match", Phone::inMatch);
		home();
		open(1);
		// State 22 offers the saved tournament, and OK accepts it.
		untilState(22);
		key(OK);
		untilState(6);
		assertEquals("resumed at the next fixture", 2, MatchState.currentState);
		assertEquals(next, ScreenManager.instance.teamSelect.getTargetFor(team));
	}

	@Test
	public void levelFriendlyGoesToExtraTime() {
		friendly();
		fullTime(0);
		// fullTime stops waiting as soon as period passes 1, which here shows that extra time has
		// begun.
		assertEquals(2, MatchEngine.period);
	}

	@Test
	public void groupMatchMayEndLevel() {
		newTournament();
		key(FIRE);
		until("a group match", Phone::inMatch);
		fullTime(7);
		assertEquals("no extra time in the group stage", 1, MatchEngine.period);
		assertEquals(MatchState.getScoreA(), MatchState.getScoreB());
	}

	private static void newTournament() {
		open(1);
		// A saved tournament first raises state 22; BACK declines it.
		if (state() == 22)
			key(BACK);
		untilState(5);
		keys(FIRE, FIRE);
		untilState(6);
	}

	@Test
	public void options() {
		open(2);
		untilState(8);
		// This string is read before the language changes, for the comparison below.
		String loading = LocalizedStrings.current.getString(25);
		keys(FIRE, DOWN, DOWN, FIRE, BACK);
		// In each group, FIRE opens a setting, DOWN and FIRE pick a value, BACK returns, and RIGHT
		// turns to the next setting.
		assertEquals("10 minutes", 2, Analytics.getInstance().getSetting(3));
		keys(RIGHT, FIRE, DOWN, FIRE, BACK);
		assertTrue("sound off", SoundPlayer.getInstance().disabled);
		keys(RIGHT, FIRE, DOWN, FIRE, BACK);
		assertEquals("Italian", 1, LocalizedStrings.locale);
		assertNotEquals(loading, LocalizedStrings.current.getString(25));
		keys(RIGHT, FIRE, DOWN, DOWN, DOWN, FIRE, BACK);
		assertEquals("the hardest level", 3, Analytics.getInstance().getSetting(2));
		untilState(8);
		key(BACK);
		untilState(0);
		friendly();
		// Integer division gives 10 * 1000 / 90 = 111 for the 10-minute setting.
		assertEquals("a 10-minute match", 10 * 1000 / 90, get(MatchEngine.instance, "msPerTick"));
		assertEquals("the hardest opponent", 3, get(MatchEngine.instance, "difficulty"));
		home();

		// a restart builds the menus anew from the record store
		SoundPlayer.getInstance().disabled = false;
		Analytics.getInstance().setSlot(1, 0);
		// The extra canvas's repaint timer is stopped so that it does not keep drawing next to the
		// live menu.
		new MainCanvas((MIDlet) get(menu(), "midlet")).stopRepaintTimer();
		assertEquals(1, LocalizedStrings.locale);
		assertTrue(SoundPlayer.getInstance().disabled);
		open(2); // back to sound on and English for the other tests
		keys(RIGHT, FIRE, FIRE, BACK, RIGHT, FIRE, FIRE, BACK, BACK);
		assertEquals(0, LocalizedStrings.locale);
		Analytics.getInstance().setSlot(2, 1);
		Analytics.getInstance().setSlot(3, 1);
	}

	@Test
	public void help() {
		open(3);
		untilState(14);
		ScrollingMenu carousel = (ScrollingMenu) get(menu(), "mainMenu");
		for (int page = 0; page < 3; page++) {
			while (carousel.selectedIndex != page)
				key(RIGHT);
			key(FIRE);
			untilState(18 + page);
			ScrollableTextArea text = (ScrollableTextArea) get(menu(), "helpText");
			if (page == 0) {
				assertTrue("longer than the box", ((String[]) get(text, "lines")).length > ((Integer) get(text, "visibleLines")).intValue());
				key(DOWN);
				assertEquals(1, get(text, "scrollIndex"));
				key(UP);
				assertEquals(0, get(text, "scrollIndex"));
			}
			key(BACK);
			untilState(14);
		}
	}

	@Test
	public void about() {
		open(4);
		untilState(15);
		Vector lines = texts(menu());
		assertTrue(lines.contains("Football") && lines.contains("2007") && lines.contains("1.0.0"));
		Object about = get(menu(), "aboutScreen");
		assertTrue("below its place", ((Integer) get(about, "scrollOffset")).intValue() > 0);
		until("slid up into place", () -> ((Integer) get(about, "scrollOffset")).intValue() <= 0);
	}

	@Test
	public void pauseAndResume() throws Exception {
		// The lifecycle calls go through MIDletAccess, as the emulator makes them.
		MIDletAccess phone = MIDletBridge.getMIDletAccess((MIDlet) get(menu(), "midlet"));
		GameScreen match = ScreenManager.instance.getMainMenu();
		SoundPlayer.getInstance().playMusic();
		phone.pauseApp();
		// A paused app keeps no repaint timer on either canvas.
		assertNull(get(menu(), "repaintTimer"));
		assertNull(get(match, "repaintTimer"));
		assertFalse(music());
		phone.startApp();
		assertNotNull(get(menu(), "repaintTimer"));
		assertNotNull(get(match, "repaintTimer"));
		assertTrue(music());

		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager store = emulator.getRecordStoreManager();
		// Every call to this proxy store throws, so saving the settings fails.
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {RecordStoreManager.class}, (o, m, a) -> {
					throw new RecordStoreException("full");
				}));
		try {
			phone.destroyApp(false);
			fail("destroyApp must refuse when the settings cannot be saved");
		} catch (MIDletStateChangeException expected) {
		} finally {
			// The real store is put back even if the assertion fails, so later tests can still
			// save.
			emulator.setRecordStoreManager(store);
		}
	}
}
