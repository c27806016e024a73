/*
 * From world 1's level map, checks eight levels with the first four open, the first marked new and
 * the first level's name shown. It then checks leaving to the ring by soft-right and by tapping
 * the world's own piece, the locked message on level 4, and starting the gate level, 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapWorldTest {

	@Test
	public void aWorldShowsItsLevelsGoesBackAndStartsAnOpenOne() {
		GameHost host = new GameHost();
		host.toWorld();
		assertEquals("world 1", 1, MapScreen.level);
		assertEquals(8, MapScreen.nodeCount);
		assertEquals("the first level is new", 1, MapScreen.tileStatus[0]);
		for (int n = 0; n < 8; n++) {
			assertEquals("level " + n, n > 3, MapScreen.locked[n]);
		}
		assertEquals("the level's name", "Harbour 1: first steps", new String((byte[]) MapScreen.textLines.elementAt(0)));

		host.key("SOFT_RIGHT", 150);
		host.mapIdle();
		assertEquals("back on the ring", 0, MapScreen.level);
		assertEquals(0, MapScreen.currentNode);
		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		// The world's own piece sits at posX, posY; a tap 20 pixels above it goes back to the
		// ring.
		host.tap(MapScreen.posX, MapScreen.posY - 20);
		host.mapIdle();
		assertEquals("a tap on the world's own piece goes back", 0, MapScreen.level);

		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		// Four steps left from node 0 on the eight-node ring pass 7, 6 and 5 and reach node 4, the
		// first locked level.
		for (int i = 0; i < 4; i++) {
			host.key("DPAD_LEFT", 100);
			host.mapIdle();
		}
		assertEquals(4, MapScreen.currentNode);
		host.key("DPAD_CENTER", 150);
		assertTrue(MapScreen.showingMessage);
		assertTrue(new String((byte[]) MenuScreen.popupLines.elementAt(0)).startsWith("This level is locked"));
		host.key("DPAD_CENTER", 150);
		// After the message closes, one more step left reaches node 3, the gate level, and fire
		// starts it.
		host.key("DPAD_LEFT", 100);
		host.mapIdle();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 5, 5000);
		assertEquals("the gate level", 3, LevelScreen.levelId);
		assertFalse(MapScreen.showingMessage);
	}
}
