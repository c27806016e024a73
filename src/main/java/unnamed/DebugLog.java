/*
 * Holds statics that the canvas fills in, a log buffer that tick writes out, and the mapping of
 * key codes to the columns of the staticKeys rows. The instance methods are the entry points the
 * canvas calls. Each one updates any shared flag (sessionPaused, pointerOn) and then calls an
 * empty hook that a subclass overrides. Log text is appended under a lock on pending, so lines
 * from any thread appear together at the next flush.
 */
package unnamed;

/**
 * The platform side of the game loop and the base of the game. The statics hold what the canvas
 * learns (screen size, pointer, keys, paused time) and the log; an instance is the running game,
 * and each call from the canvas hands on to the hook the game overrides.
 */
public class DebugLog {
	static int screenWidth;
	static int screenHeight;
	static int pointerX;
	static int pointerY;
	static int pointerAdjustY = 0;
	static boolean pointerOn;
	/**
	 * Time the game did not run: pauses and gaps between frames. The game's clock is real time
	 * less this.
	 */
	static long totalElapsed;
	static int elapsedMs;
	/**
	 * The device's row of BoxALCanvas.staticKeys; its columns are 1 up, 2 left, 3 left soft, 4
	 * right soft, 5 right, 6 down and 8 fire.
	 */
	static short[] keyArray = BoxALCanvas.staticKeys[1];
	/**
	 * Track levels that config key 65 chooses from.
	 */
	static int[] soundLevels = new int[0];
	static int musicTrack;
	static int sfxTrack;
	static boolean resumeEnabled = false;
	static boolean sessionPaused = false;
	/**
	 * While set, log lines are kept until flush.
	 */
	static boolean loadLogging = false;
	static int umRamInitInProgress = 0;
	static int framesRendered = 0;
	private static StringBuffer pending = new StringBuffer();

	/**
	 * Keeps the line until the game loop's next pass, or while loadLogging until flush.
	 */
	static void log(int level, String text) {
		// The level argument filters nothing: every line is kept. The lock stops an append from
		// interleaving with flush's print and reset.
		synchronized (pending) {
			pending.append(text).append('\n');
		}
	}

	static void flush() {
		synchronized (pending) {
			// Nothing is printed when no lines are kept, so idle passes write nothing.
			if (pending.length() > 0) {
				System.out.print(pending);
				// The reset stays inside the lock, so a line appended between the print and the
				// reset is never dropped unprinted.
				pending.setLength(0);
			}
		}
	}

	/**
	 * Runs on the first paint, once the screen size is known: from then on the MIDlet's pause and
	 * resume reach the game.
	 */
	static void setup() {
		log(5, "setup " + screenWidth + "x" + screenHeight);
		resumeEnabled = true;
	}

	static void prepareBuffer(CanvasGraphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	static void drawBuffer(CanvasGraphics g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	static void renderGame(CanvasGraphics g) {
		// Counts every rendered frame; BoxALCanvasX.getFrameCount reports this count.
		framesRendered++;
	}

	/**
	 * Once per pass of the game loop: writes the log lines kept during the pass.
	 */
	static void tick() {
		if (!loadLogging) {
			flush();
		}
	}

	/**
	 * Column of a code in the standard row staticKeys[1], 0 when it is none of them.
	 */
	static int keyBit(int k) {
		return column(BoxALCanvas.staticKeys[1], k);
	}

	/**
	 * A device code found in keyArray becomes the standard code of the same column; other codes
	 * (digits, -11) stay as they are.
	 */
	static int translateKey(int raw) {
		// Example: a raw code equal to keyArray[8] becomes staticKeys[1][8], the standard fire
		// code. A code in no column is returned as it is.
		int c = column(keyArray, raw);
		return c > 0 ? BoxALCanvas.staticKeys[1][c] : raw;
	}

	private static int column(short[] row, int k) {
		// Column 0 is never searched, because 0 is the not-found result.
		for (int c = 1; c < row.length; c++) {
			// The k != 0 test keeps a zero code from matching empty zero entries in the row.
			if (row[c] == k && k != 0) {
				return c;
			}
		}
		return 0;
	}

	static void setCursor(int x, int y, boolean enabled) {
		pointerX = x;
		pointerY = y;
		pointerOn = enabled;
	}

	void sendKey(int keyCode) {
		onKeyPressed(keyCode);
	}

	void releaseKey(int keyCode) {
		onKeyReleased(keyCode);
	}

	void pressPointer(int pointer) {
		onPointerPressed(pointer);
	}

	void releasePointer(int pointer) {
		// pointerOn is cleared before the hook runs, so the hook already sees the pointer as
		// lifted.
		pointerOn = false;
		onPointerReleased(pointer);
	}

	/**
	 * A soft key went down; right tells which.
	 */
	void pressSoftKey(boolean right) {
		setTapped(right);
	}

	/**
	 * A soft key went up.
	 */
	void releaseSoftKey(boolean right) {
		onSoftKeyReleased(right);
	}

	void suspend() {
		// The flag is set before the hook, so pause already sees the session as paused; setVisible
		// clears it the same way before resume.
		sessionPaused = true;
		pause();
	}

	void setVisible(boolean afterPause) {
		sessionPaused = false;
		resume(afterPause);
	}

	void updateFrame(CanvasGraphics g) {
		paintScreen(g);
	}

	public void update() {
	}

	/**
	 * The frame period in milliseconds.
	 */
	long getFrameTime() {
		return 50L;
	}

	/**
	 * Ends the game once its loop has stopped.
	 */
	void shutdown() {
		BoxALMidlet.instance.notifyDestroyed();
	}

	public void onKeyPressed(int keyCode) {
	}

	protected void onKeyReleased(int keyCode) {
	}

	protected void onPointerPressed(int pointer) {
	}

	protected void onPointerReleased(int pointer) {
	}

	void setTapped(boolean right) {
	}

	void onSoftKeyReleased(boolean right) {
	}

	void pause() {
	}

	void resume(boolean focused) {
	}

	void paintScreen(CanvasGraphics g) {
	}
}
