/*
 * Tests persistence and resource parsing through the emulated phone, which Phone.start brings up
 * once before any test. Analytics slots and blobs must come back from record store "1", and must
 * fall back to the integers in /custom/id once that store is deleted. A save refused for lack of
 * room must not stop the next one from being written. Settings must be kept as a single record.
 * ResourceTable must split text resources into rows and cells.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/** The record stores (Analytics' store "1", the settings store) and ResourceTable's tables. */
public class StoreRulesTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void analyticsKeepsSlotsAndBlobInTheStore() throws Exception {
		Analytics a = Analytics.getInstance();
		a.setSlot(3, 2);
		a.setBlob(0, new byte[] {7, 8, 9});
		a.setBlob(1, new byte[] {4, 5});
		a.save();
		// A second instance rather than the singleton, so these values have to come back through
		// the store.
		Analytics read = new Analytics();
		assertEquals(2, read.getSlot(3));
		assertArrayEquals(new byte[] {7, 8, 9}, read.getBlob(0));
		assertArrayEquals("each blob in its own record", new byte[] {4, 5}, read.getBlob(1));

		// With store "1" gone a new instance has no saved data, so each slot must equal the
		// matching space-separated integer in /custom/id.
		RecordStore.deleteRecordStore("1");
		String[] defaults = new String(getClass().getResourceAsStream("/custom/id").readAllBytes(), "UTF-8").trim().split(" ");
		Analytics fresh = new Analytics();
		for (int slot = 0; slot < defaults.length; slot++)
			assertEquals("default of slot " + slot, Integer.parseInt(defaults[slot]), fresh.getSlot(slot));
	}

	@Test
	public void aSaveThatFailsForWantOfRoomLeavesTheNextSaveWorking() throws Exception {
		// The proxy reports 0 bytes free while full[0] is true and 1 MiB (1 << 20) afterwards.
		// Every other call goes to the real manager, with InvocationTargetException unwrapped so
		// callers see the original exception.
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		final RecordStoreManager store = emulator.getRecordStoreManager();
		final boolean[] full = {true};
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {RecordStoreManager.class}, (proxy, m, a) -> {
					if (m.getName().equals("getSizeAvailable"))
						return Integer.valueOf(full[0] ? 0 : 1 << 20);
					try {
						Object result = m.invoke(store, a);
						if (result instanceof RecordStore) // its size checks ask the proxy
							set(result, "recordStoreManager", proxy);
						return result;
					} catch (InvocationTargetException x) {
						throw x.getCause();
					}
				}));
		Analytics a = Analytics.getInstance();
		try {
			// This save runs with no room reported and must not throw out of the try, or the test
			// fails once the finally has restored the manager.
			a.save();
			full[0] = false;
			a.setSlot(3, 0);
			a.save();
		} finally {
			full[0] = false;
			emulator.setRecordStoreManager(store);
		}
		// Slot 3 reading 0 shows the second save, made with room available, reached the store.
		assertEquals(0, new Analytics().getSlot(3));
	}

	@Test
	public void settingsAreOneRecordOfLanguageAndSound() throws Exception {
		SoundPlayer.getInstance().disabled = true;
		// Saving twice, with sound off and then on, must still leave one record, holding the
		// locale byte followed by 1 for sound enabled.
		assertTrue(menu().saveSettings());
		SoundPlayer.getInstance().disabled = false;
		assertTrue(menu().saveSettings());
		RecordStore store = RecordStore.openRecordStore("FootballSettings", false);
		assertEquals(1, store.getNumRecords());
		assertArrayEquals(new byte[] {(byte) LocalizedStrings.locale, 1}, store.getRecord(1));
	}

	@Test
	public void tableSplitsRowsAndCells() {
		String[][] t = ResourceTable.readTable("/table.txt", ',', '\n');
		// Cells are split on ',' and rows on newline; the expected fourth row has no cells, and
		// the ü cell requires non-ASCII text to be decoded.
		assertArrayEquals(new String[][] {{"a", "b"}, {"c"}, {"\u00fc"}, {}}, t);
	}

	@Test
	public void everyLanguageHasTheTextsTheScreensRead() {
		// least[f][row] is the fewest cells row `row` of file f must have; only options (f 6) uses
		// '_' between cells.
		int[][] least = {{16}, {33}, {7}, {6}, {5}, {7}, {3, 1, 5, 4}}; // rows of options: cells
		String[] files = {"ingame", "gui_misc", "gui_softkeys", "mm", "gm", "formations", "options"};
		for (int lang = 0; lang < 6; lang++) {
			for (int f = 0; f < files.length; f++) {
				String[][] t = ResourceTable.readTable("/custom/loc/" + lang + "/" + files[f], f == 6 ? '_' : '\n', '\n');
				for (int row = 0; row < least[f].length; row++)
					assertTrue(lang + "/" + files[f], t[row].length >= least[f][row]);
			}
			// Team names are tab-separated; each of the 32 team rows must be non-empty in every
			// language.
			String[][] names = ResourceTable.readTable("/custom/loc/" + lang + "/tn", '\t', '\n');
			for (int team = 0; team < 32; team++)
				assertTrue(lang + "/tn", names[team].length > 0);
		}
		// Team data must have exactly 32 rows of 5 tab-separated cells.
		String[][] teams = ResourceTable.readTable("/custom/td", '\t', '\n');
		assertEquals(32, teams.length);
		for (String[] team : teams)
			assertEquals(5, team.length);
	}
}
