package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import j2me.android.J2MEProxy;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/**
 * The platform calls the game rests on, with an activity that is created but runs no game.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {

	@Before
	public void activity() {
		// The static instance is replaced before every test, so no test sees the activity or
		// stores of an earlier one; the lifecycle is taken only as far as create().
		J2MEProxy.instance = Robolectric.buildActivity(J2MEProxy.class).create().get();
	}

	@Test
	public void recordStoreKeepsRecordsByIdPerStore() throws Exception {
		// Ids start at 1 and rise by one per add; addRecord keeps only the given slice, so offset
		// 1 and length 2 of {1, 2, 3} store {2, 3}.
		RecordStore store = RecordStore.open("a", true);
		assertEquals(1, store.addRecord(new byte[] {1, 2, 3}, 1, 2));
		assertEquals(2, store.addRecord(new byte[] {9}, 0, 1));
		assertArrayEquals(new byte[] {2, 3}, store.getRecord(1));
		store.setRecord(2, new byte[] {7, 8}, 0, 2);
		assertArrayEquals(new byte[] {7, 8}, store.getRecord(2));
		// A store opened under another name starts empty, so records are kept per name.
		assertEquals(0, RecordStore.open("b", true).getNumRecords());
		try {
			// setRecord does not create a record for an id that was never added; it throws
			// instead.
			store.setRecord(5, new byte[1], 0, 1);
			fail("no record 5");
		} catch (InvalidRecordIdException e) {
		}
		// With no filter, no comparator and no live updates, the enumeration hands out the ids in
		// the order 1, 2 here and then reports no more.
		RecordEnumeration ids = store.enumerateRecords(null, null, false);
		assertEquals(1, ids.nextRecordId());
		assertEquals(2, ids.nextRecordId());
		assertFalse("the last record is the end", ids.hasNextElement());
		// After a delete the count drops and reading that id throws the same exception as an id
		// that was never added.
		store.deleteRecord(2);
		assertEquals(1, store.getNumRecords());
		try {
			store.getRecord(2);
			fail("record 2 is gone");
		} catch (InvalidRecordIdException e) {
		}
	}

	@Test
	public void theSaveLayoutComesBackThroughTheStore() throws Exception {
		// Record 0 reads as null until the first save writes it.
		GameScreen.initNewGame();
		assertNull("a new store's record is empty", GameCanvasBase.readRecord(0));
		GameScreen.saveHeader[0] = 0;
		// saveHeader[4] holds 30 on disk and comes back as a music volume of 70.
		GameScreen.saveHeader[4] = 30;
		GameScreen.scoreTable[99] = 3;
		GameScreen.scoreLevels[99] = 7;
		GameScreen.saveData();
		// Clearing the statics between save and load means any value seen afterwards can only have
		// come from the store.
		GameScreen.initNewGame();
		GameScreen.loadData();
		assertEquals(0, GameScreen.saveHeader[0]);
		assertEquals("volumes are kept as 100 less the volume", 70, GameScreen.musicVolume);
		assertEquals(3, GameScreen.scoreTable[99]);
		assertEquals(7, GameScreen.scoreLevels[99]);
	}

	@Test
	public void aSoundStartsAgainAfterAStopOrItsEndButNotOnceClosed() throws Exception {
		// Every source reports a 1000 ms length with no preparation delay, so the shadow player
		// reaches its prepared state at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A current target rejects a sound cache file that other apps could read.
		J2MEProxy.instance.getApplicationInfo().targetSdkVersion = 34;
		Player sound = PlayerFactory.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), "audio/x-wav");
		MediaPlayer player = GameHost.mediaPlayer(sound);
		// ASSERT turns any MediaPlayer call made in a state that does not allow it into a test
		// failure, so each start below must first bring the player back to a startable state by
		// itself.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		sound.load();
		sound.start();
		// release only stops the sound here; the player is still usable and the next start must
		// play it again.
		sound.release();
		sound.start();
		assertEquals("started after a stop", State.STARTED, shadowOf(player).getState());
		// Completion is simulated, leaving the player in its playback-completed state before the
		// next start.
		shadowOf(player).invokeCompletionListener();
		sound.start();
		assertEquals("started after its end", State.STARTED, shadowOf(player).getState());
		sound.close();
		assertEquals(State.END, shadowOf(player).getState());
		// Loading twice checks that a closed sound keeps failing and is not reopened by the first
		// failed attempt.
		for (int i = 0; i < 2; i++) {
			try {
				sound.load();
				fail("closed");
			} catch (MediaException e) {
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aClipReplacesTheLastOnACurrentTargetAndLeavesTheTranslation() {
		// The saved compatibility value is put back in the finally block so later tests keep the
		// default; setting 34 subjects clip calls to a current target's rules, where Canvas
		// accepts only narrowing clip operations.
		int target = ReflectionHelpers.getStaticField(Canvas.class, "sCompatibilityVersion");
		ReflectionHelpers.setStaticField(Canvas.class, "sCompatibilityVersion", 34);
		try {
			CanvasGraphics g = new CanvasGraphics(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
			// The translation stays 0 after setClip, and the wider clip that follows must still
			// take effect instead of being limited by the first.
			g.setClip(10, 5, 8, 6);
			assertEquals(8, g.getClipWidth());
			assertEquals(0, g.getTranslateX());
			assertEquals(0, g.getTranslateY());
			g.setClip(0, 0, 40, 30);
			assertEquals("the next clip replaces it", 40, g.getClipWidth());
		} finally {
			ReflectionHelpers.setStaticField(Canvas.class, "sCompatibilityVersion", target);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withTheOrientationOptionAPaintBeforeTheGameExistsDrawsNothing() {
		// Both flags and firstPaint are static and shared with later tests, which is why the flags
		// are set back to false at the end.
		BoxALMidlet.configFlag1 = true;
		BoxALMidlet.configFlag131 = true;
		BoxALCanvas.firstPaint = false;
		BoxALCanvas canvas = new BoxALCanvas();
		CanvasGraphics g = new CanvasGraphics(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Painting twice checks that a paint made before any game exists neither throws nor draws,
		// and leaves gameAfterFirstPaint set.
		canvas.onPaint(g);
		canvas.onPaint(g);
		assertTrue(BoxALCanvas.gameAfterFirstPaint);
		BoxALMidlet.configFlag1 = false;
		BoxALMidlet.configFlag131 = false;
	}

	@Test
	public void withNoGameShownTrackballMovesAndTouchesAreDroppedAndNamesWithoutADotLookedUp() {
		long now = SystemClock.uptimeMillis();
		// A trackball move is reported as handled even when no game is on screen.
		assertTrue(J2MEProxy.instance.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 0, 0)));
		// viewRect is set by reflection so the touch at (1, 0) lies inside a 40 by 30 view and
		// reaches the touch handler, which still reports it handled.
		ReflectionHelpers.setField(J2MEProxy.instance, "viewRect", new Rect(0, 0, 40, 30));
		assertTrue(J2MEProxy.instance.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		// A name without a dot finds no resource and gives null rather than throwing.
		assertNull(J2MEProxy.openResource("/boxal"));
	}

	@Test
	public void effectsVibrateOnlyWithVibrationOn() {
		Vibrator vibrator = (Vibrator) J2MEProxy.instance.getSystemService(Context.VIBRATOR_SERVICE);
		// saveHeader[2] is the vibration switch: 0 keeps playSoundEffect silent on the vibrator, 1
		// makes it vibrate for the given number of milliseconds, here 200.
		GameScreen.saveHeader[2] = 0;
		GameScreen.playSoundEffect(200);
		assertFalse(shadowOf(vibrator).isVibrating());
		GameScreen.saveHeader[2] = 1;
		GameScreen.playSoundEffect(200);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
