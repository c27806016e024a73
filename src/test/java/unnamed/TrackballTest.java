/*
 * Checks that trackball rolls move the main-menu selection like the d-pad and that a press opens
 * the chosen item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackballTest {

	@Test
	public void rollingAndPressingWorkAsTheDpad() {
		GameHost host = new GameHost();
		host.toMenu();
		host.trackball(0, 1);
		assertEquals(1, GameScreen.menuScreen.selectedIndex);
		host.trackball(0, -1);
		assertEquals(0, GameScreen.menuScreen.selectedIndex);
		host.trackball(0, 1);
		// An event with no movement acts as a centre press and opens options, menu state 2.
		host.trackball(0, 0);
		assertEquals("options", 2, GameScreen.menuScreen.screenState);
	}
}
