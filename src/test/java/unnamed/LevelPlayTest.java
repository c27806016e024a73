/*
 * Plays the first level from start to finish. It starts the level from the world map and checks
 * the loading screen and level tune, then moves the rescuer by a digit key, by a held on-screen
 * button and by a drag. After everyone is caught, it checks the score in memory and in saved
 * record 0, then returns to the map, where tile 0 carries the score's mark.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPlayTest {

	@Test
	public void loadPlayCatchEveryoneAndGoBackToTheMap() throws Exception {
		GameHost host = new GameHost();
		host.toWorld();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 4, 3000);
		// While screenState is 4, the drawn screen must be 6, the loading screen.
		assertEquals("the loading screen", 6, GameScreen.drawnScreen);
		host.waitFor(() -> GameScreen.screenState == 5, 5000);
		host.waitFor(() -> GameScreen.currentTune == 2, 1000);
		assertEquals(6, HelpScreen.total);
		int x = HelpScreen.rescuerX;
		host.key("6", 200);
		assertTrue("digit 6 moves right", HelpScreen.rescuerX > x);
		x = HelpScreen.rescuerX;
		// A touch held for 300 ms at x 30, y 460, near the bottom-left corner, acts as the left
		// button.
		host.touch(android.view.MotionEvent.ACTION_DOWN, 30, 460);
		host.waitMs(300);
		host.touch(android.view.MotionEvent.ACTION_UP, 30, 460);
		assertTrue("the left button held moves left", HelpScreen.rescuerX < x);
		x = HelpScreen.rescuerX;
		host.drag(160, 300, 220, 300);
		// The rescuer follows the finger one to one: a 60 pixel drag moves it 60, within 1.
		assertEquals("dragging moves it along", x + 60, HelpScreen.rescuerX, 1);

		host.catchAll();
		assertTrue("caught", HelpScreen.rescued > 0);
		// The expected score comes from the same rule applied to the 6 people asserted in total
		// above.
		int score = HelpScreen.scoreFor(HelpScreen.rescued, 6);
		assertEquals(score, HelpScreen.score);
		assertEquals("stored", score, GameScreen.scoreTable[0]);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameCanvasBase.readRecord(0)));
		// The first 19 ints of record 0 are skipped; the level's score and rescued count follow
		// them.
		saved.skipBytes(19 * 4);
		assertEquals("saved", score, saved.readInt());
		assertEquals(HelpScreen.rescued, saved.readInt());

		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 3 && MapScreen.state == 8, 3000);
		assertTrue("slides in from the left", MapScreen.posX < MapScreen.halfWidth);
		host.waitFor(() -> MapScreen.state == 3 || MapScreen.showingMessage, 5000);
		if (MapScreen.showingMessage) {
			// A message over the map is closed by tapping 20 pixels below the popup.
			host.tap(160, MenuScreen.popupTop + MenuScreen.popupHeight + 20);
		}
		host.mapIdle();
		assertEquals("back on world 1", 1, MapScreen.level);
		// A tile's mark is its score plus 3, so a score of 1 shows as 4, as in MapRulesTest.
		assertEquals("the score's mark", score + 3, MapScreen.tileStatus[0]);
	}
}
