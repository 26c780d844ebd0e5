package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2, in a JVM of its own since it ends the MIDlet. */
public class ExitJobTest {
	@Test
	public void exit() throws Exception {
		Phone.start();
		home();
		key(BACK);
		untilState(16);
		assertTrue(texts(menu()).contains(LocalizedStrings.current.getString(26)));
		key(BACK);
		untilState(0);
		key(BACK);
		untilState(16);
		MIDlet game = (MIDlet) get(menu(), "midlet");
		// the ended MIDlet's Display services no more repaints, so the key is pressed aside
		Thread yes = new Thread(() -> menu().keyPressed(OK));
		yes.setDaemon(true);
		yes.start();
		until("the MIDlet to end", () -> MIDletBridge.getMIDletContext(game) == null);
	}
}
