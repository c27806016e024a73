/*
 * Covers the pause menu inside a level: opening it by soft-right, back or the pause button, and
 * play freezing while it is open. It checks resume, restart, help and back, and two confirmed
 * exits: quitting to the map with no score, and leaving to the main menu.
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
public class PauseMenuTest {

	/**
	 * From the first world's levels into its first level.
	 */
	private static void toLevel(GameHost host) {
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 5, 6000);
		// The test waits for the second spawn, so a restart, which goes back to one, can be told
		// apart from a resume.
		host.waitFor(() -> HelpScreen.spawned == 2, 6000);
	}

	@Test
	public void resumeRestartHelpAndQuitting() {
		GameHost host = new GameHost();
		host.toWorld();
		toLevel(host);
		MenuScreen menu = GameScreen.menuScreen;
		host.key("SOFT_RIGHT", 150);
		assertEquals("the pause menu", 6, GameScreen.screenState);
		assertEquals(1, menu.screenState);
		assertEquals(5, menu.itemCount);
		// landed must not change during 1.5 s with the pause menu open.
		int landed = HelpScreen.landed;
		host.waitMs(1500);
		assertEquals("frozen", landed, HelpScreen.landed);
		host.choose(0);
		assertEquals("resumed", 5, GameScreen.screenState);
		assertEquals(2, HelpScreen.spawned);

		host.key("BACK", 150);
		host.choose(1);
		assertEquals("restarted", 5, GameScreen.screenState);
		assertEquals(1, HelpScreen.spawned);

		// The pause button sits 40 pixels from the right and 25 from the top.
		host.tap(320 - 40, 25);
		assertEquals("the pause button", 6, GameScreen.screenState);
		host.choose(3);
		assertEquals("help", 4, menu.screenState);
		host.key("SOFT_RIGHT", 150);
		assertEquals(1, menu.screenState);

		host.choose(2);
		// Quit asks first, state 20; soft-left confirms and returns to the map, with scoreTable[0]
		// still 0.
		assertEquals("asks first", 20, menu.screenState);
		host.key("SOFT_LEFT", 150);
		host.mapIdle();
		assertEquals("no score", 0, GameScreen.scoreTable[0]);

		toLevel(host);
		host.key("SOFT_RIGHT", 150);
		host.choose(4);
		// Item 4 asks first, state 19; confirming leads to the main menu, game state 2.
		assertEquals(19, menu.screenState);
		host.key("SOFT_LEFT", 150);
		assertEquals("the main menu", 2, GameScreen.screenState);
		assertEquals(0, menu.screenState);
	}
}
