/*
 * Drives the options menu by key presses to the reset-progress dialog twice: cancelling leaves the
 * scores alone, and confirming clears scoreTable, scoreLevels and the pending bonus and saves the
 * result.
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
public class ResetProgressTest {

	@Test
	public void cancelKeepsAndConfirmClearsTheScoresAndTheBonus() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		GameScreen.scoreTable[3] = 4;
		GameScreen.scoreLevels[3] = 9;
		// The bonus entry is a flag combined with a count, so any non-zero value shows that a
		// bonus is pending.
		LevelData.pendingBonus[0] = LevelData.AFTER_PERFECT | 6;
		// choose(1) opens options, whose menu state is 2.
		host.choose(1);
		MenuScreen menu = GameScreen.menuScreen;
		host.key("DPAD_UP", 150);
		assertEquals("wraps to the last row", 3, menu.selectedIndex);
		host.key("DPAD_CENTER", 150);
		// State 8 is the confirmation dialog; SOFT_RIGHT cancels it and SOFT_LEFT confirms.
		assertEquals(8, menu.screenState);
		host.key("SOFT_RIGHT", 150);
		assertEquals("cancel", 2, menu.screenState);
		assertEquals(4, GameScreen.scoreTable[3]);

		host.key("DPAD_CENTER", 150);
		host.key("SOFT_LEFT", 150);
		assertEquals(0, GameScreen.scoreTable[3]);
		assertEquals(0, GameScreen.scoreLevels[3]);
		assertEquals("the bonus goes with the scores", 0, LevelData.pendingBonus[0]);
		GameScreen.scoreTable[3] = 2;
		// Writing 2 into memory and loading again shows that the store itself holds the 0.
		GameScreen.loadData();
		assertEquals("the cleared scores were saved", 0, GameScreen.scoreTable[3]);
	}
}
