/*
 * Follows start-up from the logo, skipped by a fire press, through the splash to the main menu,
 * and checks what each screen draws against the colours that MakeData bakes into the logo image
 * and the splash sprite.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void logoThenSplashThenTheMainMenu() {
		GameHost host = new GameHost();
		host.waitFor(() -> GameScreen.screenState == 0 && GameScreen.stepIndex == 2, 10000);
		host.waitMs(200);
		// The centre of the 320 by 480 screen shows the logo's fill colour.
		assertEquals("the logo", 0xFFC0306A, host.frame().getPixel(160, 240));
		long pressed = System.currentTimeMillis();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.drawnScreen == 2, 3000);
		// Fire must bring up the splash well before the logo would end on its own.
		assertTrue("fire skips the logo", System.currentTimeMillis() - pressed < 3000);
		host.waitMs(100);
		// The splash is sprite 130, a full-screen block of one colour.
		assertEquals("the splash", 0xFF3B0724, host.frame().getPixel(4, 4));
		host.waitFor(() -> GameScreen.screenState == 2, 20000);
		host.waitMs(500);
		MenuScreen menu = GameScreen.menuScreen;
		assertEquals(0, menu.screenState);
		assertEquals("play, options, help, about, buy, exit", 6, menu.itemCount);
		assertNotNull("the demo label", menu.demoLabel);
		assertEquals("the menu's sky", 0xFFA0D8FF, host.frame().getPixel(2, 40));
		int title = LevelScreen.scrollTarget;
		// The menu's scroll target must change within 2 seconds, so the title scroll is moving.
		host.waitFor(() -> LevelScreen.scrollTarget != title, 2000);
		assertTrue("portrait only, from /boxal.inf", BoxALMidlet.configFlag131 && BoxALMidlet.configMode1);
	}
}
