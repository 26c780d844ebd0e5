package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Football.MatchEngine;
import Football.ScreenConfig;

/**
 * The phone of the UI tests: starts Football_2 once per JVM in MicroEmulator (headless, in-memory
 * record store), presses keys on the current screen and reads what the screens hold and draw.
 */
public final class Phone {
	public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
	public static final int OK = -21, BACK = -22;

	/** The first screen shown, the ms from the start until the main menu replaced it, and its music. */
	public static Displayable first;
	public static long splashMs;
	public static boolean menuMusic;

	public static synchronized void start() throws Exception {
		if (ScreenManager.display != null)
			return;
		long t = System.currentTimeMillis();
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "football/device.xml",
				"--propertiesjad", "emulator/football.jad", "Football.Football_2"});
		until("a first screen", () -> current() != null);
		first = current();
		until("the main menu", () -> current() instanceof MainCanvas);
		splashMs = System.currentTimeMillis() - t;
		menuMusic = music();
	}

	/** True while the theme plays. */
	public static boolean music() {
		javax.microedition.media.Player theme = ((javax.microedition.media.Player[]) get(SoundPlayer.getInstance(), "players"))[3];
		return theme != null && theme.getState() == javax.microedition.media.Player.STARTED;
	}

	public static Displayable current() {
		return ScreenManager.display == null ? null : ScreenManager.display.getCurrent();
	}

	public static MainCanvas menu() {
		return ScreenManager.instance.getMenuCanvas();
	}

	/** MainCanvas's state (gaps-ui.md C2), or -1 while another screen is shown. */
	public static int state() {
		return current() instanceof MainCanvas ? ((Integer) get(menu(), "state")).intValue() : -1;
	}

	/** Presses a game action (UP .. FIRE) or a key code (soft keys, '0', '*') and lets it act. */
	public static void key(int k) {
		KeyEventCanvas c = (KeyEventCanvas) current();
		c.keyPressed(k > 0 && k < 9 ? c.getKeyCode(k) : k);
		pause(300);
	}

	public static void keys(int... ks) {
		for (int k : ks)
			key(k);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean waitFor(BooleanSupplier c, long ms) {
		for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); pause(20))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}

	public static void until(String what, BooleanSupplier c) {
		assertTrue("timed out waiting for " + what, waitFor(c, 15000));
	}

	public static void untilState(int s) {
		until("menu state " + s, () -> state() == s);
	}

	/** True while GameScreen shows a loaded match whose session runs. */
	public static boolean inMatch() {
		return current() instanceof GameScreen && ((Integer) get(GameScreen.engine, "state")).intValue() == 2
				&& !((Boolean) get(GameScreen.engine, "loading")).booleanValue();
	}

	/** Back to the main menu from wherever a test left the phone. */
	public static void home() {
		for (int i = 0; i < 30 && state() != 0; i++) {
			int s = state();
			if (current() instanceof GameScreen)
				key(inMatch() ? BACK : 0);
			else if (s == 13)
				keys(DOWN, DOWN, DOWN, DOWN, FIRE);
			else
				key(s == 17 ? OK : s == 6 || s == 7 || s == 21 ? FIRE : BACK);
		}
		untilState(0);
	}

	/** Turns the main or options carousel to the index and presses FIRE. */
	public static void open(int index) {
		ScrollingMenu m = (ScrollingMenu) get(menu(), "mainMenu");
		for (int i = 0; i < 6 && m.selectedIndex != index; i++)
			key(RIGHT);
		key(FIRE);
	}

	/** A friendly with the flags and formation on show, until the match runs. */
	public static void friendly() {
		open(0);
		keys(FIRE, FIRE, FIRE);
		until("the match", Phone::inMatch);
	}

	/** Takes the kick-off and puts the ball over the goal line our team attacks until it counts. */
	public static void goal() {
		MatchEngine e = MatchEngine.instance;
		int score = e.teams[0].score;
		until("a goal", () -> {
			if (MatchEngine.pendingAction == 12)
				key(FIRE);
			if (MatchEngine.pendingAction == 0) {
				e.ball.setPosition(e.pitch.midX, e.teams[0].aStatus == 0 ? ScreenConfig.fieldMinY + 2 * e.ball.height() : ScreenConfig.maxVy - 3 * e.ball.height());
				e.ball.altitude = 0;
			}
			return e.teams[0].score > score;
		});
	}

	/**
	 * Sets the clock to the last second of the second half and plays on, FIRE taking kick-offs
	 * and cutting the walk-off short, until the menu is in the state or extra time starts.
	 */
	public static void fullTime(int menuState) {
		MatchEngine e = MatchEngine.instance;
		MatchEngine.period = 1;
		set(e, "minute", Integer.valueOf(89));
		until("menu state " + menuState + " after full time", () -> {
			set(e, "seconds", Integer.valueOf(59));
			if (MatchEngine.pendingAction == 15 || MatchEngine.pendingAction == 12)
				key(FIRE);
			return state() == menuState || MatchEngine.period > 1;
		});
	}

	/** The strings one paint of the screen draws; a null image drawn throws. */
	public static Vector texts(Displayable screen) {
		final Vector out = new Vector();
		java.io.PrintStream err = System.err;
		// the bare Graphics prints a trace for each call it leaves to an implementation
		System.setErr(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
		try {
			((BaseCanvas) screen).paint(new Graphics() {
				public Font getFont() {
					return Font.getDefaultFont();
				}

				public void drawString(String s, int x, int y, int a) {
					out.addElement(s);
				}

				public void drawImage(Image i, int x, int y, int a) {
					if (i == null)
						throw new NullPointerException("null image drawn");
				}
			});
		} finally {
			System.setErr(err);
		}
		return out;
	}

	public static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object v) {
		try {
			field(o.getClass(), name).set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class c, String name) {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new IllegalArgumentException(name);
	}
}
