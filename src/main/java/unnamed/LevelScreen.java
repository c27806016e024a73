/*
 * Holds the game's loading and level-setup state as statics and draws the screens around play. A
 * loader calls startLoading with sprite ids, then optionally build to drop those already in
 * GameScreen.sprites, then loadStep repeatedly while drawLoading shows the share done; stepCount
 * gives the steps left. loadGroup and the load*Data methods fill fixed groups at once,
 * releaseMenuData frees menu sprites, and resetSelection records the level to start. Every draw
 * method paints on gfx, which must be set before it runs.
 */
package unnamed;

/**
 * The load phases, the sprite-load queue, the sound tables, the level chosen to play, and the
 * screens drawn around play: loading, paused, and the main menu's background.
 */
public class LevelScreen {
	/**
	 * Set by every constructor call, so it holds the last GameScreen passed in.
	 */
	static GameScreen game;
	static CanvasGraphics gfx;
	static int scrollTarget;
	static int frameCount;

	/**
	 * Sounds by id: resource paths, lengths in seconds (above 0 restarted by the game, below 0
	 * looped by the player, 0 not music) and whether a pause leaves them playing.
	 */
	static String[] soundNames = new String[96];
	static int[] tuneLengths = new int[96];
	static boolean[] keepSounds = new boolean[96];
	/**
	 * Only these ids get a path, built as "/s" + id + ".wav" (13 gives "/s13.wav"); every other
	 * slot of soundNames stays null.
	 */
	private static final short[] SOUND_IDS = {0, 1, 2, 3, 4, 13, 16, 24, 28, 95};

	/**
	 * The level's own sprites: background, rescuer, person, ground and the result panel.
	 */
	static short[] levelOps = {0, 2, 4, 12, 17};
	/**
	 * Sprites only the main menu shows, freed while a level runs.
	 */
	private static final short[] MENU_ONLY = {125, 126, 127, 129, 147, 148, 149, 150};
	private static final int[] TOUCH_BUTTONS = {132, 133, 134, 135, 136, 137, 138};
	private static final int[] SHARED = {8, 41};

	/**
	 * The level chosen to play, by id (its scoreTable slot) and flags; -1 when none.
	 */
	static int levelId = -1;
	static int levelFlags = -1;

	/**
	 * The caller's array itself, not a copy; queueNext is the next index to load, so five ids
	 * started from 2 leave 3 steps.
	 */
	private static short[] queue = new short[0];
	private static int queueNext;

	static {
		for (int i = 0; i < SOUND_IDS.length; i++) {
			soundNames[SOUND_IDS[i]] = "/s" + SOUND_IDS[i] + ".wav";
		}
		tuneLengths[0] = 4;
		tuneLengths[1] = 4;
		tuneLengths[2] = 4;
		tuneLengths[13] = 2;
	}

	LevelScreen(GameScreen g) {
		game = g;
	}

	static void startLoading(short[] ids, int from) {
		queue = ids;
		queueNext = from;
	}

	static int stepCount() {
		return queue.length - queueNext;
	}

	/**
	 * Loads the next queued sprite into GameScreen.sprites, unless it is there already.
	 */
	static void loadStep() {
		if (queueNext < queue.length) {
			// One sprite per call, so the loading screen can redraw between steps; the index
			// advances even when load gives null, so a missing sprite is not retried.
			int id = queue[queueNext++];
			if (GameScreen.sprites[id] == null) {
				GameScreen.sprites[id] = SpriteAnim.load(id);
			}
		}
	}

	/**
	 * Keeps in the queue only the sprites that are not loaded yet.
	 */
	static void build() {
		// Sized for every remaining id, then trimmed to count: queue {0, 2, 4} from 0 with sprite
		// 2 loaded becomes {0, 4}, so stepCount counts only real loads. A missing id queued twice
		// stays twice; loadStep skips the second.
		short[] missing = new short[stepCount()];
		int count = 0;
		for (int i = queueNext; i < queue.length; i++) {
			if (GameScreen.sprites[queue[i]] == null) {
				missing[count++] = queue[i];
			}
		}
		queue = new short[count];
		System.arraycopy(missing, 0, queue, 0, count);
		queueNext = 0;
	}

	static void loadGroup(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			if (GameScreen.sprites[ids[i]] == null) {
				GameScreen.sprites[ids[i]] = SpriteAnim.load(ids[i]);
			}
		}
	}

	/**
	 * The fonts: 0 body text, 3 titles and selected items, 4 other items.
	 */
	static void loadTables() {
		GameScreen.spriteSheets[0] = new SpriteSheet(0, Font.create(0, 0, 0), 0x202020);
		GameScreen.spriteSheets[3] = new SpriteSheet(3, Font.create(0, 1, 16), 0x7A0040);
		GameScreen.spriteSheets[4] = new SpriteSheet(4, Font.create(0, 0, 0), 0x1A1A60);
	}

	/**
	 * The arrows and particles of the menu, the map and the level.
	 */
	static void loadCommonData() {
		loadGroup(SHARED);
	}

	/**
	 * The touch buttons every screen shows.
	 */
	static void loadMenuData() {
		loadGroup(TOUCH_BUTTONS);
	}

	/**
	 * What only the level uses.
	 */
	static void loadGameData() {
		HelpScreen.loadAssets();
	}

	/**
	 * The sprites hold their images now, so the decoder's cache can go.
	 */
	static void loadExtraData() {
		SpriteAnim.resetCache();
	}

	static void releaseMenuData() {
		for (int i = 0; i < MENU_ONLY.length; i++) {
			// A freed slot is loaded again by the next loadStep or loadGroup that names it.
			GameScreen.sprites[MENU_ONLY[i]] = null;
		}
	}

	/**
	 * Runs after the level's sprites are queued: only the missing ones are loaded, and the
	 * effects of the last level are cleared.
	 */
	static void beginLevelLoad() {
		build();
		EffectSystem.clear();
	}

	/**
	 * The level has started: its music plays.
	 */
	static void finishLevelLoad() {
		GameScreen.playMusic(2, true);
	}

	/**
	 * Restarts the main menu's background.
	 */
	static void reset() {
		frameCount = 0;
	}

	static void resetSelection(int id, int flags) {
		levelId = id;
		levelFlags = flags;
	}

	/**
	 * progress runs 0..256.
	 */
	static void drawLoading(int progress) {
		// On a 320-wide screen the bar is 240 wide at x 40; progress 128 fills 240 * 128 >> 8 =
		// 120 of it, and 256 fills it all.
		int width = GameScreen.screenWidth * 3 / 4;
		int x = (GameScreen.screenWidth - width) / 2;
		int y = GameScreen.screenHeight / 2;
		GameScreen.clearScreen(gfx, 0x3B0724);
		gfx.setColor(0xFFFFFF);
		// A 2-pixel white frame around the 12-high bar, drawn first and then cut out by the dark
		// fill.
		gfx.fillRect(x - 2, y - 2, width + 4, 16);
		gfx.setColor(0x3B0724);
		gfx.fillRect(x, y, width, 12);
		gfx.setColor(0xFF84BD);
		gfx.fillRect(x, y, width * progress >> 8, 12);
	}

	/**
	 * The paused screen: a pause sign on a dark screen. Any key or tap resumes.
	 */
	static void drawPaused() {
		int y = GameScreen.screenHeight / 2;
		GameScreen.clearScreen(gfx, 0x202040);
		gfx.setColor(0xFFFFFF);
		// Bars 12 wide and 12 apart, from centerX - 18 to - 6 and + 6 to + 18, so the sign sits
		// centred.
		gfx.fillRect(GameScreen.centerX - 18, y - 24, 12, 48);
		gfx.fillRect(GameScreen.centerX + 6, y - 24, 12, 48);
	}

	/**
	 * The main menu's background (sprite 5) with the title (sprite 6) at scrollTarget.
	 */
	static void drawLevel() {
		GameScreen.clearScreen(gfx, 0xA0D8FF);
		// Either sprite may still be unloaded; a null slot is skipped so the background draws
		// during loading.
		if (GameScreen.sprites[5] != null) {
			GameScreen.sprites[5].draw(gfx, 0, 0, 20);
		}
		if (GameScreen.sprites[6] != null) {
			GameScreen.sprites[6].draw(gfx, 8, scrollTarget, 20);
		}
	}
}
