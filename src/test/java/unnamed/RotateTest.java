/*
 * Turns the screen to landscape and checks that the game stops to show its reorient message on a
 * 480-pixel-wide frame blacked out at its right edge, then turns back to portrait and checks the
 * menu responds to keys again.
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
public class RotateTest {

	@Test
	public void landscapeShowsTheReorientMessageAndPortraitGoesOn() {
		GameHost host = new GameHost();
		host.toMenu();
		host.rotate();
		assertTrue(BoxALCanvas.drawReorientText);
		assertEquals(480, host.frame().getWidth());
		assertEquals(0xFF000000, host.frame().getPixel(470, 5));
		host.rotate();
		// The wait gives the game time to clear the message and redraw before keys are sent.
		host.waitMs(300);
		assertTrue(!BoxALCanvas.drawReorientText);
		host.key("DPAD_CENTER", 150);
		host.key("DPAD_DOWN", 150);
		assertEquals("the menu goes on", 1, GameScreen.menuScreen.selectedIndex);
	}
}
