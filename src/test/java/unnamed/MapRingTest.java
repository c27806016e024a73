/*
 * Opens the world ring from the main menu: six worlds, with only the first open and the map tune
 * playing. It then checks cursor moves by key, reversal midway, wrap-around, turning by tap, and
 * the locked-world message.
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
public class MapRingTest {

	@Test
	public void theRingTurnsAndOnlyTheFirstWorldOpensInTheDemo() {
		GameHost host = new GameHost();
		host.toMenu();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> MapScreen.state == 1, 5000);
		host.mapIdle();
		assertEquals("the world ring", 0, MapScreen.level);
		assertEquals(6, MapScreen.nodeCount);
		assertEquals(1, GameScreen.currentTune);
		assertFalse(MapScreen.locked[0]);
		for (int n = 1; n < 6; n++) {
			assertTrue("world " + n, MapScreen.locked[n]);
		}

		// DPAD_RIGHT starts a turn to node 1; pressing '4' before the turn settles reverses it
		// back to node 0.
		host.key("DPAD_RIGHT", 100);
		assertEquals(1, MapScreen.currentNode);
		host.key("4", 100);
		assertEquals("reversed midway", 0, MapScreen.currentNode);
		host.mapIdle();
		host.key("DPAD_LEFT", 100);
		host.mapIdle();
		// Left from node 0 wraps to node 5 on the six-node ring.
		assertEquals("wraps round", 5, MapScreen.currentNode);

		int[] tile = (int[]) MapScreen.tiles.elementAt(0);
		// Entries 4 and 5 of a tile are offsets from posX and posY; a tap 20 pixels above that
		// point hits tile 0.
		host.tap(MapScreen.posX + tile[4], MapScreen.posY + tile[5] - 20);
		host.mapIdle();
		assertEquals("a tap turns to that world", 0, MapScreen.currentNode);
		host.key("DPAD_RIGHT", 100);
		host.mapIdle();

		// With node 1 selected, fire shows the locked message instead of entering; fire again
		// closes it and the ring stays, level 0.
		host.key("DPAD_CENTER", 150);
		assertTrue("locked", MapScreen.showingMessage);
		assertEquals("This world is locked in the", new String((byte[]) MenuScreen.popupLines.elementAt(0)));
		host.key("DPAD_CENTER", 150);
		assertFalse(MapScreen.showingMessage);
		assertEquals(0, MapScreen.level);
	}
}
