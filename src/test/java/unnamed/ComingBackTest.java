/*
 * Plays levels of the first world end to end and checks the map on return: a new status blinks in
 * with sound 28, a perfect score queues bonus level 6, clearing another level opens levels 4 and
 * 5, and the queued bonus then starts at once and is used up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComingBackTest {

	/**
	 * Starts the selected level, waits for play (screen state 5), clears it and dismisses the
	 * result.
	 */
	private static void play(GameHost host) {
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 5, 6000);
		host.catchAll();
		host.key("DPAD_CENTER", 150);
	}

	@Test
	public void newStatusesBlinkInAndAPerfectScorePlaysTheBonusNext() throws Exception {
		GameHost host = new GameHost();
		host.toWorld();
		play(host);
		host.waitFor(() -> MapScreen.showingMessage, 5000);
		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		assertEquals("the new status blinked into place", 7, MapScreen.levelStates[1][0]);
		assertEquals("with its sound", State.STARTED, shadowOf(GameHost.player(28)).getState());
		assertEquals(1, MapScreen.level);
		assertEquals(LevelData.AFTER_PERFECT | 6, LevelData.pendingBonus[0]);

		// Moves the map cursor three places right before the next level.
		for (int i = 0; i < 3; i++) {
			host.key("DPAD_RIGHT", 100);
			host.mapIdle();
		}
		play(host);
		host.waitFor(() -> MapScreen.showingMessage, 5000);
		assertEquals("A new level is open!", new String((byte[]) MenuScreen.popupLines.elementAt(0)));
		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		assertFalse(MapScreen.locked[4]);
		assertFalse(MapScreen.locked[5]);

		// Right soft key then fire; levelId 6 shows the queued bonus started in place of a map
		// level.
		host.key("SOFT_RIGHT", 150);
		host.mapIdle();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 5, 6000);
		assertEquals("the bonus plays at once", 6, LevelScreen.levelId);
		assertEquals("once", 0, LevelData.pendingBonus[0]);
		assertTrue(HelpScreen.total > 6);
	}
}
