/*
 * Checks the data side of the game: every resource path it opens, sound paths included, ships as
 * exactly one raw file named by its CRC, and config lines parse into the values and flags the game
 * reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import j2me.android.J2MEProxy;

import java.io.File;
import java.util.Hashtable;
import java.util.zip.CRC32;

import org.junit.Test;

public class DataFilesTest {

	@Test
	public void everyPathTheGameOpensShipsUnderItsCrcName() {
		java.util.List<String> paths = new java.util.ArrayList<>(java.util.Arrays.asList(
				"/boxal.inf", "/res.dat", "/C2M_logo.png", "/language.en"));
		// Only the ids given a path in LevelScreen; null slots are skipped.
		for (String sound : LevelScreen.soundNames) {
			if (sound != null) {
				paths.add(sound);
			}
		}
		for (String path : paths) {
			CRC32 crc = new CRC32();
			crc.update(path.getBytes());
			// J2MEProxy.crc32 returns an int, so it is masked to unsigned before comparing with
			// CRC32's long.
			assertEquals(path, crc.getValue(), J2MEProxy.crc32(path.getBytes()) & 0xFFFFFFFFL);
			// Integer.toHexString prints the unsigned value without leading zeros, so the file is
			// f plus that hex plus any extension.
			String name = "f" + Integer.toHexString(J2MEProxy.crc32(path.getBytes()));
			File[] found = new File("src/main/res/raw").listFiles((dir, file) -> file.startsWith(name + "."));
			assertEquals(path, 1, found.length);
		}
	}

	@Test
	public void configLinesSplitIntoTrimmedParts() {
		BoxALMidlet.configTable = new Hashtable();
		// Static state shared between tests, reset before each table is put in.
		BoxALMidlet.lastConfigKey = -1;
		// Part 0 is the key itself and parts are trimmed; the empty part at index 3 reads as -999
		// or false.
		BoxALMidlet.configTable.put(41, "41, 3 , 7,, 9");
		assertEquals("7", BoxALMidlet.readConfigString(41, 2));
		assertEquals(3, BoxALMidlet.readIntConfig(41, 1));
		assertEquals("an empty part", -999, BoxALMidlet.readIntConfig(41, 3));
		assertEquals(false, BoxALMidlet.readFlag(41, 3));
		assertEquals("9", BoxALMidlet.readConfigString(41, 4));
		assertNull(BoxALMidlet.readConfigString(41, 5));
		assertEquals("no such key", -999, BoxALMidlet.readIntConfig(2, 1));
		assertTrue("key 111 defaults to set", BoxALMidlet.readFlag(111, 0));
		BoxALMidlet.configTable = null;
	}

	@Test
	public void configKeysSetTheFlagsTheirPathsRead() {
		BoxALMidlet.configTable = new Hashtable();
		BoxALMidlet.lastConfigKey = -1;
		BoxALMidlet.configTable.put(65, "65");
		BoxALMidlet.configTable.put(131, "131, 2");
		BoxALMidlet.configTable.put(200, "200, BEEPS_IN_MENU STOP_MUSIC_STOP_ALL_SOUNDS");
		BoxALMidlet.loadConfigValues();
		// The table is dropped before GameScreen is built, so its flags must come from what
		// loadConfigValues stored.
		BoxALMidlet.configTable = null;
		assertTrue(BoxALMidlet.configFlag131 && BoxALMidlet.configMode2 && !BoxALMidlet.configMode1);
		BoxALCanvas.markGameAfterFirstPaint();
		assertEquals("131 outside mode 3 waits for a paint in the right orientation", false, BoxALCanvas.gameAfterFirstPaint);
		new GameScreen();
		assertTrue(GameScreen.beepsInMenu && GameScreen.stopSoundsOnStop);
		assertEquals(false, GameScreen.hideCompletion);
	}
}
