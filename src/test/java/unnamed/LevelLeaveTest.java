/*
 * Checks that losing focus mid-level pauses the level and freezes the spawn count and spawn timer.
 * It also checks that a later key press resumes the same level with those values unchanged.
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
public class LevelLeaveTest {

	@Test
	public void focusLossPausesTheLevelAndAKeyGoesOnWithoutAJump() {
		GameHost host = new GameHost();
		host.toWorld();
		host.key("DPAD_CENTER", 150);
		// This waits until the level runs and the first person has spawned, so the frozen values
		// are taken mid-level.
		host.waitFor(() -> GameScreen.screenState == 5 && HelpScreen.spawned == 1, 6000);
		host.focus(false);
		int spawned = HelpScreen.spawned;
		int timer = HelpScreen.spawnTimer;
		assertEquals(1, GameScreen.pausePhase);
		host.waitMs(2000);
		host.focus(true);
		assertEquals(spawned, HelpScreen.spawned);
		assertEquals(timer, HelpScreen.spawnTimer);
		// Regaining focus alone does not resume; this key press clears pausePhase.
		host.key("DPAD_CENTER", 150);
		assertEquals(0, GameScreen.pausePhase);
		assertEquals("goes on where it was", 5, GameScreen.screenState);
		assertEquals(spawned, HelpScreen.spawned);
	}
}
