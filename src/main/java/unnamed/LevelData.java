/*
 * Static tables and a load queue for the map. The static block builds six worlds of eight levels
 * each. loadSprite collects sprite ids, load keeps those not yet loaded, and advanceLoad loads one
 * per call, so the loading bar can advance between calls. markSolved runs before a level and reset
 * after it, and comparing the scores makes a world's perfect-score level pending.
 */
package unnamed;

/**
 * The map's data: the levels of each world, the map's sprite-load queue, its background and
 * loading bar, and what a finished level opens.
 */
public class LevelData {
	static final int GATE = 0x10000;
	static final int AFTER_PERFECT = 0x20000;
	static final int AFTER_WORLD = 0x40000;
	static final int NEW = 0x80000;

	/**
	 * Per world, pairs of {text id of the level's name, flags}; the low 8 bits of the flags are
	 * the level's id, its scoreTable slot.
	 */
	static int[][] levelLayouts = new int[6][];
	/**
	 * Per world, the flags of a level to play at the next entry into it, 0 when none.
	 */
	static int[] pendingBonus = new int[6];
	/**
	 * Turned by the map as the ring moves; the background scrolls with it.
	 */
	static int stepCount;

	private static int[] requested = new int[32];
	private static int requestCount;
	private static int[] queue = new int[0];
	private static int queueNext;
	private static int solvedWorld;
	private static int solvedNode;
	private static int scoreBefore;

	static {
		// Each world: three levels (the first marked new), a gate, two levels, one opened by a
		// perfect score and one opened when the world is solved.
		int[] kinds = {NEW, 0, 0, GATE, 0, 0, AFTER_PERFECT, AFTER_WORLD};
		for (int world = 0; world < 6; world++) {
			levelLayouts[world] = new int[kinds.length * 2];
			for (int n = 0; n < kinds.length; n++) {
				levelLayouts[world][n * 2] = 200 + world * 10 + n;
				// Precedence makes this kinds[n] | (world*8 + n), so ids run 0..47. Example: world
				// 2, node 6 has id 22, flags AFTER_PERFECT | 22, and name text 226.
				levelLayouts[world][n * 2 + 1] = kinds[n] | world * kinds.length + n;
			}
		}
	}

	static void loadSprite(int id) {
		if (requestCount == requested.length) {
			// Doubles the array when full, so any number of requests fit.
			int[] more = new int[requestCount * 2];
			System.arraycopy(requested, 0, more, 0, requestCount);
			requested = more;
		}
		requested[requestCount++] = id;
	}

	/**
	 * Queues the requested sprites that are not loaded yet.
	 */
	static void load() {
		// Requests are cleared once queued, so each load uses only the requests made since the
		// last load.
		queue = new int[requestCount];
		int count = 0;
		for (int i = 0; i < requestCount; i++) {
			if (GameScreen.sprites[requested[i]] == null) {
				queue[count++] = requested[i];
			}
		}
		// Trims the queue to the sprites still missing, so getLoadCount gives the bar's total.
		int[] missing = new int[count];
		System.arraycopy(queue, 0, missing, 0, count);
		queue = missing;
		queueNext = 0;
		requestCount = 0;
	}

	static int getLoadCount() {
		return queue.length;
	}

	static void advanceLoad() {
		if (queueNext < queue.length) {
			int id = queue[queueNext++];
			// Loads one sprite per call; getLoadCount calls finish the queue.
			GameScreen.sprites[id] = SpriteAnim.load(id);
		}
	}

	/**
	 * Sky, and the map's backdrop (sprite 107) repeated across, moving with stepCount.
	 */
	static void drawBackground() {
		CanvasGraphics g = MapScreen.graphics;
		GameScreen.clearScreen(g, 0x86C8F0);
		SpriteAnim backdrop = GameScreen.sprites[107];
		if (backdrop != null) {
			int width = backdrop.getWidth();
			// Keeps the offset within one tile width even when stepCount*4 % width is negative.
			// Example: width 100 and stepCount 30 give -(20 + 100) % 100 = -20, so tiles start 20
			// pixels left.
			int x = -(stepCount * 4 % width + width) % width;
			for (; x < GameScreen.screenWidth; x += width) {
				// Anchor 36 puts the bottom left of each tile at the screen bottom.
				backdrop.draw(g, x, GameScreen.screenHeight, 36);
			}
		}
	}

	/**
	 * The loading bar; progress runs 0..256.
	 */
	static void setProgress(int progress) {
		CanvasGraphics g = MapScreen.graphics;
		int width = GameScreen.screenWidth / 2;
		int x = GameScreen.screenWidth / 4;
		int y = GameScreen.screenHeight - 40;
		g.setColor(0x1A1A60);
		g.fillRect(x - 2, y - 2, width + 4, 14);
		g.setColor(0xFFE040);
		// progress 256 fills the bar; 128 fills half of its width.
		g.fillRect(x, y, width * progress >> 8, 10);
	}

	/**
	 * Remembers where the level being started sits (world 1..6, node) and its score.
	 */
	static void markSolved(int world, int node) {
		solvedWorld = world;
		solvedNode = node;
		// Records the score before play, so reset can tell a first perfect score from a repeat.
		scoreBefore = GameScreen.scoreTable[levelLayouts[world - 1][node * 2 + 1] & 255];
	}

	/**
	 * Back from a level: a level's first perfect score makes the world's AFTER_PERFECT level
	 * pending. Gates do not count, as the map does not count them toward opening that level.
	 */
	static void reset() {
		if (solvedWorld > 0) {
			int[] nodes = levelLayouts[solvedWorld - 1];
			int flags = nodes[solvedNode * 2 + 1];
			// Score 4 is perfect. The loop keeps the last AFTER_PERFECT node it finds in the
			// world.
			if (scoreBefore < 4 && GameScreen.scoreTable[flags & 255] == 4 && (flags & GATE) == 0) {
				for (int n = 1; n < nodes.length; n += 2) {
					if ((nodes[n] & AFTER_PERFECT) != 0) {
						pendingBonus[solvedWorld - 1] = nodes[n];
					}
				}
			}
		}
		// Cleared so that a second reset without a new markSolved does nothing.
		solvedWorld = 0;
	}
}
