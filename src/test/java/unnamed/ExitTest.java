/*
 * Checks the exit path from the main menu: item 5 opens the confirm screen (menu state 14), the
 * right soft key cancels back to state 0, and the left soft key shows the exit screen with slots 6
 * and 2, then finishes the activity and stops the game loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest {

	@Test
	public void cancelReturnsAndConfirmEndsTheApp() {
		GameHost host = new GameHost();
		host.toMenu();
		MenuScreen menu = GameScreen.menuScreen;
		host.choose(5);
		assertEquals(14, menu.screenState);
		host.key("SOFT_RIGHT", 150);
		assertEquals(0, menu.screenState);
		host.choose(5);
		host.key("SOFT_LEFT", 150);
		assertEquals("the exit screen", 1, GameScreen.screenState);
		assertEquals("Buy, Exit", 6, GameScreen.leftSlot);
		assertEquals(2, GameScreen.rightSlot);
		host.waitFor(() -> host.activity.isFinishing(), 8000);
		assertTrue(BoxALMidlet.stopped);
		host.waitFor(() -> BoxALCanvas.mainThread == null, 2000);
		assertTrue("the game loop stopped", !BoxALCanvas.mainThreadIsRunning);
	}
}
