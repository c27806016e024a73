/*
 * Adds the platform services the game calls as statics on top of DebugLog. Text tables are read
 * per language from resource files, the record store is addressed from index 0, and sound players
 * are kept by id, with one music track that can be paused and resumed. Vibration and URL requests
 * are also provided. Digit keys set bits of GameScreen.buttonState before the inherited key hooks
 * run. The sound calls need registerSounds first and the record calls need initRecordStore,
 * because those fill the statics they read. Music remembers its id, loop mode and volume, so
 * pauseMusic and resumeMusicPlayback can rebuild its player.
 */
package unnamed;

import j2me.android.J2MEProxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * What the game takes from its platform: the game's clock, the text tables, the record store,
 * sounds, vibration, links, the digit keys, and the way out.
 */
public class GameCanvasBase extends DebugLog {
	/**
	 * Base name of the text files: "/language." followed by the lower-case language code.
	 */
	static final String TEXT_PATH = "/language";
	static String[] languageCodes = {"EN", "FR", "DE", "IT", "ES"};
	/**
	 * detectLanguage fills this array: an entry is true when that language's file was found.
	 */
	static boolean[] languageAvailable = new boolean[languageCodes.length];
	/**
	 * How many languages ship.
	 */
	static int languageCount;
	/**
	 * The language whose table getText reads.
	 */
	static byte textLanguage;
	/**
	 * One table per language code, indexed by text id. A table is null until read, or when its
	 * file is missing.
	 */
	private static String[][] texts = new String[languageCodes.length][];

	static boolean loadingMode;
	static byte skillLevel;
	static int tappedArrows;
	static int heldArrows;
	static long musicTime;
	static boolean firstOptionChosen;
	static boolean secondOptionChosen;
	static boolean exitChosen;
	int platformOffset;
	/**
	 * These copy the static screen size when the instance is made; later changes to the statics
	 * are not followed.
	 */
	int canvasWidth = screenWidth;
	int canvasHeight = screenHeight;

	private static RecordStore store;

	private static String[] sounds;
	static Player[] players;
	/**
	 * -1 when no tune is current. pauseMusic keeps the id so that resumeMusicPlayback knows what
	 * to restart.
	 */
	private static int musicId = -1;
	/**
	 * 1 plays once and -1 loops without end, as passed to setLoopCount.
	 */
	private static int musicLoops = 1;
	private static int musicLevel = 100;
	private static boolean musicEnabled = true;

	static long currentTime() {
		return System.currentTimeMillis() - totalElapsed;
	}

	static void collectGarbage() {
		System.gc();
	}

	public int mapKey(int keyCode) {
		return keyBit(keyCode);
	}

	/**
	 * The way out: the game loop stops, and then the game shuts down.
	 */
	void stopMainLoop() {
		BoxALCanvas.mainThreadIsRunning = false;
	}

	@Override
	void shutdown() {
		stopAllSounds();
		super.shutdown();
	}

	/**
	 * The digit keys 2, 4, 5, 6 and 8 hold bit 12 + digit of GameScreen.buttonState while down.
	 */
	static int digitBit(int keyCode) {
		// indexOf(int) searches for the character with that code, so only the key codes of '2',
		// '4', '5', '6' and '8' match. Example: '5' is 53, so the bit is 1 << (53 - 48 + 12) = 1
		// << 17.
		return "24568".indexOf(keyCode) >= 0 ? 1 << (keyCode - '0' + 12) : 0;
	}

	@Override
	void sendKey(int keyCode) {
		// The bit is set before the hook runs, so onKeyPressed already sees the key as held.
		GameScreen.buttonState |= digitBit(keyCode);
		super.sendKey(keyCode);
	}

	@Override
	void releaseKey(int keyCode) {
		GameScreen.buttonState &= ~digitBit(keyCode);
		super.releaseKey(keyCode);
	}

	static String getText(int id) {
		String[] table = texts[textLanguage];
		// A missing table, an id past the end, or a gap in the table gives an empty string, never
		// null.
		return table != null && id < table.length && table[id] != null ? table[id] : "";
	}

	/**
	 * Reads every language that ships; returns the one of the device locale, or -1 when that
	 * language does not ship.
	 */
	int detectLanguage() {
		// Upper-casing lets a locale such as en-US match the code EN by prefix.
		String locale = J2MEProxy.getProperty("microedition.locale").toUpperCase();
		int found = -1;
		languageCount = 0;
		for (int i = 0; i < languageCodes.length; i++) {
			texts[i] = readTexts(TEXT_PATH, i);
			// A language counts as shipped only when its file could be read.
			languageAvailable[i] = texts[i] != null;
			if (languageAvailable[i]) {
				languageCount++;
				if (locale.startsWith(languageCodes[i])) {
					found = i;
				}
			}
		}
		return found;
	}

	/**
	 * Loads the texts of a language from path "." code and makes it the current language. The
	 * table argument is not used.
	 */
	void loadTextResource(String path, Object table, int language) {
		texts[language] = readTexts(path, language);
		textLanguage = (byte) language;
	}

	/**
	 * One "id TAB text" a line, UTF-8. Null when the file does not ship.
	 */
	private static String[] readTexts(String path, int language) {
		byte[] data = J2MEProxy.readResourceBytes(path + "." + languageCodes[language].toLowerCase());
		if (data == null) {
			return null;
		}
		String[] table = new String[0];
		try {
			// Lines split on LF or CRLF.
			for (String line : new String(data, "UTF-8").split("\r?\n")) {
				int tab = line.indexOf('\t');
				// A tab > 0 is required, so lines with no tab or a leading tab are skipped.
				if (tab > 0) {
					int id = Integer.parseInt(line.substring(0, tab).trim());
					if (id >= table.length) {
						// Grows the table to id + 1 and leaves unused ids null, so ids may come in
						// any order; for a repeated id the later line wins. Example: ids 0 and 5
						// give length 6, with 1..4 null.
						table = java.util.Arrays.copyOf(table, id + 1);
					}
					table[id] = line.substring(tab + 1);
				}
			}
		} catch (UnsupportedEncodingException e) {
			log(2, "readTexts " + e);
		}
		return table;
	}

	/**
	 * Opens the store BoxALCanvas.storeName, adding empty records until it holds the given count.
	 */
	static void initRecordStore(int records) {
		try {
			store = RecordStore.open(BoxALCanvas.storeName, true);
			// Pads the store with empty records so every index below the count can be read and
			// written; existing records are kept.
			while (store.getNumRecords() < records) {
				store.addRecord(new byte[0], 0, 0);
			}
		} catch (RecordStoreException e) {
			log(2, "initRecordStore " + e);
		}
	}

	/**
	 * Record index + 1; null while it is empty.
	 */
	static byte[] readRecord(int index) throws RecordStoreException {
		// Record ids start at 1, so index 0 reads record 1. An empty record reads as null.
		byte[] data = store.getRecord(index + 1);
		return data == null || data.length == 0 ? null : data;
	}

	static void writeRecord(int index, byte[] data) throws RecordStoreException {
		store.setRecord(index + 1, data, 0, data.length);
	}

	static void registerSounds(String[] names) {
		sounds = names;
		// Every player slot starts empty, and loadSound fills it on demand.
		players = new Player[names.length];
	}

	/**
	 * Makes the sound's player, which caches its file, so that playing it starts at once.
	 */
	static void loadSound(int id) {
		if (players[id] == null) {
			try {
				// Every sound is created as a WAV player.
				players[id] = PlayerFactory.createPlayer(sounds[id], "audio/x-wav");
			} catch (IOException e) {
				log(2, "loadSound " + id + " " + e);
			}
		}
	}

	/**
	 * Starts a sound at the volume in BoxALMidlet.configValue74. Ids with no sound are ignored.
	 */
	static void playSound(int id) {
		startSound(id, 1, BoxALMidlet.configValue74);
	}

	private static void startSound(int id, int loops, int volume) {
		// A null sounds array means registerSounds has not run yet.
		if (sounds == null || id < 0 || id >= sounds.length || sounds[id] == null) {
			return;
		}
		// A player plays once: a new one replaces the last, whose file stays cached.
		stopSound(id);
		loadSound(id);
		try {
			Player player = players[id];
			player.setLoopCount(loops);
			player.load();
			player.start();
			setVolume(player, volume);
		} catch (Exception e) {
			log(2, "playSound " + id + " " + e);
		}
	}

	private static void setVolume(Player player, int volume) {
		Control control = player.getControl("VolumeControl");
		if (control != null) {
			((VolumeControl) control).setLevel(volume);
		}
	}

	/**
	 * The player of a sound id, or null when there is none.
	 */
	private static Player playerOf(int id) {
		return players != null && id >= 0 && id < players.length ? players[id] : null;
	}

	static void stopSound(int id) {
		if (playerOf(id) != null) {
			// The slot is set to null after closing, so the next loadSound makes a new player.
			players[id].close();
			players[id] = null;
		}
	}

	static void stopAllSounds() {
		for (int i = 0; players != null && i < players.length; i++) {
			stopSound(i);
		}
	}

	/**
	 * Vibrates for the given milliseconds.
	 */
	static void playEffect(int duration) {
		BoxALCanvas.getDisplay().vibrate(duration);
	}

	/**
	 * Plays a tune once; the game restarts it when its length has passed.
	 */
	static void playTune(int id) {
		playStreamedTune(id, false);
	}

	/**
	 * Plays a tune, looping it by itself when loop is set.
	 */
	static void playStreamedTune(int id, boolean loop) {
		musicId = id;
		musicLoops = loop ? -1 : 1;
		musicLevel = BoxALMidlet.configValue74;
		// With music off the tune is still recorded, so a later resumeMusicPlayback starts it.
		if (musicEnabled) {
			startSound(id, musicLoops, musicLevel);
		}
	}

	static void setTuneVolume(int id, int volume) {
		// Only the current tune updates its remembered level, so a restart keeps the new volume.
		if (id == musicId) {
			musicLevel = volume;
		}
		if (playerOf(id) != null) {
			setVolume(players[id], volume);
		}
	}

	static void stopCurrentMusic() {
		stopSound(musicId);
		// Forgetting the id stops resumeMusicPlayback from restarting the tune.
		musicId = -1;
	}

	static void pauseMusic() {
		// Unlike stopCurrentMusic, this keeps musicId, so resumeMusicPlayback can rebuild the
		// player and play the tune from its start.
		stopSound(musicId);
	}

	static void resumeMusicPlayback() {
		if (musicEnabled && musicId >= 0) {
			startSound(musicId, musicLoops, musicLevel);
		}
	}

	/**
	 * Music on or off; off stops the playing tune.
	 */
	static void setSoundState(boolean on) {
		musicEnabled = on;
		if (!on) {
			stopSound(musicId);
		}
	}

	static void openUrl(String url) {
		try {
			BoxALMidlet.instance.platformRequest(url);
		} catch (Exception e) {
			log(2, "openUrl " + url + " " + e);
		}
	}
}
