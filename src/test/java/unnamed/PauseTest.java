/*
 * Checks that losing focus in the main menu pauses the game, releases music player 0 and draws the
 * pause screen. Focus alone must not resume; a key must resume on the same selection and bring the
 * music back. Pausing the activity must pause the game as well.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest {

	@Test
	public void leavingPausesAndAKeyResumesWhereItWas() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		host.key("DPAD_DOWN", 150);
		host.focus(false);
		assertEquals(1, GameScreen.pausePhase);
		assertNull("the music pauses", GameHost.player(0));
		host.waitMs(200);
		// Pixel (4, 4) of the frame must be the pause screen's fixed color.
		assertEquals("the paused screen", 0xFF202040, host.frame().getPixel(4, 4));
		host.focus(true);
		assertEquals(1, GameScreen.pausePhase);
		host.key("DPAD_CENTER", 150);
		assertEquals(0, GameScreen.pausePhase);
		assertEquals("where it was", 1, GameScreen.menuScreen.selectedIndex);
		assertEquals(0, GameScreen.menuScreen.screenState);
		// The music player may take time to come back, so the test waits up to 3 s for player 0.
		host.waitFor(() -> GameCanvasBase.players[0] != null, 3000);

		host.controller.pause();
		host.waitMs(200);
		assertEquals("the activity pausing pauses too", 1, GameScreen.pausePhase);
	}
}
