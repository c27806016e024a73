/*
 * Drives the game under Robolectric the way a device and its user would. The constructor starts
 * the activity and swaps the game view's holder for a BitmapHolder, so the game's thread paints
 * into bitmaps; waitMs and waitFor let real time pass while running the main looper, and every
 * input helper (keys, touches, trackball, focus, rotation) sends its events and then waits so the
 * game can react. toMenu, toWorld, mapIdle and catchAll chain these into the steps the tests need.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import c2ma.android.gogorescuesquad.J2MEProxy;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a run under Robolectric: the activity on an emulated screen, a surface
 * backed by a bitmap so the game's own thread paints real frames, media info so sounds play, and
 * input given as a user gives it. None of the game's logic is here.
 */
public class GameHost {
	public final ActivityController<J2MEProxy> controller;
	public final J2MEProxy activity;
	private BitmapHolder holder;
	private boolean landscape;

	/**
	 * Starts the activity on the current qualifiers (w320dp-h480dp gives 320x480).
	 */
	public GameHost() {
		// The looper clock stands still (waits sleep for real), so sounds play until the game stops
		// them; the game restarts its tunes by their length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(J2MEProxy.class).setup();
		activity = controller.get();
		// Sized in pixels from the activity's display and swapped in after setup, so the game's
		// frames land in this bitmap from here on.
		holder = new BitmapHolder(activity.displayWidth, activity.displayHeight);
		j2me.android.J2MEProxy.gameView.holder = holder;
	}

	/**
	 * Lets the game's threads run for ms, running the main looper's work as it comes.
	 */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs queued main-thread work, such as runOnUiThread posts; the do-while makes even 0
			// ms run one pass.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Lets the game run until the condition holds; fails after timeoutMs.
	 */
	public void waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		// Checked before any wait, so a condition already true returns at once; otherwise it polls
		// about every 20 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there in " + timeoutMs + " ms");
			}
			waitMs(20);
		}
	}

	/**
	 * From the start, past the logo (fire) and the loading, to the first menu screen.
	 */
	public void toMenu() {
		// Step 2 of screen state 0 is where fire moves on; state 2 is the menu, given 300 ms more
		// to settle.
		waitFor(() -> GameScreen.screenState == 0 && GameScreen.stepIndex == 2, 10000);
		key("DPAD_CENTER", 150);
		waitFor(() -> GameScreen.screenState == 2, 20000);
		waitMs(300);
	}

	/**
	 * From the start to the first world's levels on the map.
	 */
	public void toWorld() {
		toMenu();
		key("DPAD_CENTER", 150);
		mapIdle();
		key("DPAD_CENTER", 150);
		mapIdle();
	}

	/**
	 * Waits until the map stands still and takes input (its state 3).
	 */
	public void mapIdle() {
		waitFor(() -> GameScreen.screenState == 3 && MapScreen.state == 3 && MapScreen.moveStep == 0 && MapScreen.hitCooldown == 0
				&& MapScreen.pendingSlot < 0, 15000);
		waitMs(100);
	}

	/**
	 * Plays the running level as a player would, moving the rescuer under the lowest person, until
	 * the result shows.
	 */
	public void catchAll() {
		String held = null;
		long end = System.currentTimeMillis() + 60000;
		// Stops when a score is set or after 60 s, whichever comes first.
		while (HelpScreen.score == 0 && System.currentTimeMillis() < end) {
			int target = HelpScreen.rescuerX;
			int lowest = Integer.MIN_VALUE;
			for (Object o : EffectSystem.effects.toArray()) {
				int[] e = (int[]) o;
				// The largest e[2] marks the lowest person; e[1] >> 7 gives its x, so 12800
				// becomes 100.
				if (e[8] >= 5 && (e[7] & (256 | HelpScreen.PASSED)) == 0 && e[2] > lowest) {
					lowest = e[2];
					target = e[1] >> 7;
				}
			}
			// A 6-pixel dead zone: rescuer at 100 and target 104 presses nothing, so the key is
			// not toggled every tick.
			String wanted = target < HelpScreen.rescuerX - 6 ? "DPAD_LEFT" : target > HelpScreen.rescuerX + 6 ? "DPAD_RIGHT" : null;
			// The held key is released before another is pressed, so left and right are never down
			// together.
			if (held != null && !held.equals(wanted)) {
				release(held);
				held = null;
			}
			if (wanted != null && held == null) {
				press(wanted);
				held = wanted;
			}
			waitMs(20);
		}
		// Leaves no key down for the next step.
		if (held != null) {
			release(held);
		}
		waitMs(200);
	}

	/**
	 * Presses and holds an Android key (a KEYCODE_ name without the prefix), then releases it.
	 */
	public void key(String name, long holdMs) {
		press(name);
		waitMs(holdMs);
		release(name);
		waitMs(120);
	}

	private void press(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void release(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; only action and point differ between
		// calls.
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void tap(int x, int y) {
		// Equal points skip drag's move loop, so a tap is just down and up.
		drag(x, y, x, y);
	}

	/**
	 * Puts a finger down at the first point, moves it to the second in steps, and lifts it.
	 */
	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(120);
		// Four even steps: 0,0 to 100,40 moves through 25,10, 50,20, 75,30 and 100,40.
		for (int i = 1; i <= 4 && (x1 != x2 || y1 != y2); i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
			waitMs(60);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(120);
	}

	/**
	 * Rolls the trackball by (dx, dy), or presses it when both are 0.
	 */
	public void trackball(float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		if (dx == 0 && dy == 0) {
			// A press is down then up 150 ms apart; a roll is one move event carrying dx and dy.
			activity.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			waitMs(150);
			activity.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		} else {
			activity.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, dy, 0));
		}
		waitMs(300);
	}

	public void focus(boolean on) {
		activity.onWindowFocusChanged(on);
		waitMs(200);
	}

	/**
	 * Turns the screen between portrait and landscape.
	 */
	public void rotate() {
		landscape = !landscape;
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		Configuration config = activity.getResources().getConfiguration();
		// Sized from screenWidthDp and screenHeightDp, and put in place before configurationChange
		// so the activity's redraw lands in it.
		holder = new BitmapHolder(config.screenWidthDp, config.screenHeightDp);
		j2me.android.J2MEProxy.gameView.holder = holder;
		controller.configurationChange(config);
		waitMs(300);
	}

	/**
	 * The MediaPlayer playing a sound id, or null when none plays it.
	 */
	public static android.media.MediaPlayer player(int id) throws ReflectiveOperationException {
		Player player = GameCanvasBase.players[id];
		return player == null ? null : mediaPlayer(player);
	}

	public static android.media.MediaPlayer mediaPlayer(Player player) throws ReflectiveOperationException {
		// Reads SoundPlayer's private mediaPlayer field, so player must be a SoundPlayer.
		java.lang.reflect.Field field = SoundPlayer.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (android.media.MediaPlayer) field.get(player);
	}

	/**
	 * From the main menu, moves the selection to an item and chooses it with fire.
	 */
	public void choose(int item) {
		// One key per step so each move is seen; it stops only when selectedIndex equals item.
		while (GameScreen.menuScreen.selectedIndex != item) {
			key(GameScreen.menuScreen.selectedIndex < item ? "DPAD_DOWN" : "DPAD_UP", 150);
		}
		key("DPAD_CENTER", 150);
		waitMs(300);
	}

	/**
	 * The last frame the game posted.
	 */
	public Bitmap frame() {
		return holder.frame();
	}

	public void shot(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality 100 has no effect.
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A surface whose canvas draws into a bitmap; each posted frame is kept.
	 */
	static class BitmapHolder implements SurfaceHolder {
		/**
		 * The game draws into drawing; posting copies it to posted, so frame never sees a
		 * half-drawn picture.
		 */
		private final Bitmap drawing;
		private final Bitmap posted;

		BitmapHolder(int width, int height) {
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		synchronized Bitmap frame() {
			// Copied under the holder's lock, which unlockCanvasAndPost also takes.
			return posted.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Canvas lockCanvas() {
			// A new Canvas on the same bitmap each time, with no lock, so the previous frame's
			// pixels remain until redrawn.
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// The canvas argument is ignored; it always drew into drawing.
			new Canvas(posted).drawBitmap(drawing, 0, 0, null);
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			// Reports the bitmap's size as the surface frame.
			return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
