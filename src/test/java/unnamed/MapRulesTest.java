/*
 * Tests MapScreen's rules directly on the tables loaded by LevelScreen.loadTables, with a 320 by
 * 480 screen, 150 by 45 tiles, all scores cleared and the cursor on node 0. `worldOne` writes the
 * given scores from level 0 on, builds world 1 and returns a clone of its locked flags.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map's rules, on the map's own data, with no game running.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Before
	public void map() {
		LevelScreen.loadTables();
		new EffectSystem(null);
		MapScreen.game = new GameScreen();
		GameScreen.screenWidth = 320;
		GameScreen.screenHeight = 480;
		MapScreen.tileWidth = 150;
		MapScreen.tileHeight = 45;
		// scoreTable is static and other tests leave scores in it, so it is cleared before each
		// test.
		Arrays.fill(GameScreen.scoreTable, 0);
		MapScreen.currentNode = 0;
	}

	private static boolean[] worldOne(int... scores) {
		for (int n = 0; n < scores.length; n++) {
			GameScreen.scoreTable[n] = scores[n];
		}
		MapScreen.level = 1;
		MapScreen.buildMap();
		return MapScreen.locked.clone();
	}

	@Test
	public void eachFlagKindOpensByItsOwnRule() {
		// o marks an open level and x a locked one, so each array reads as world 1's eight levels
		// in order.
		boolean o = false;
		boolean x = true;
		// With no scores, only levels 0 to 3 are open; level 3 is the gate for those after it.
		assertArrayEquals("the gate locks what follows", new boolean[] {o, o, o, o, x, x, x, x}, worldOne(0, 0, 0, 0));
		assertEquals("marked new", 1, MapScreen.tileStatus[0]);
		// Scores on levels 0 and 3 open levels 4 and 5; levels 6 and 7 keep their own rules.
		assertArrayEquals("the gate is passed", new boolean[] {o, o, o, o, o, o, x, x}, worldOne(1, 0, 0, 1));
		assertEquals("score 1's mark", 4, MapScreen.tileStatus[0]);
		// A score of 4 on level 0 opens level 6, flag 0x20000; a 4 on the gate, level 3, does not.
		assertArrayEquals("any perfect opens 0x20000", new boolean[] {o, o, o, o, o, o, o, x}, worldOne(4, 0, 0, 1));
		assertArrayEquals("a gate's perfect does not", new boolean[] {o, o, o, o, o, o, x, x}, worldOne(1, 0, 0, 4));
		// Scores on levels 0 to 5, none of them perfect, open level 7, flag 0x40000, but not level
		// 6.
		assertArrayEquals("a solved world opens 0x40000", new boolean[] {o, o, o, o, o, o, x, o}, worldOne(2, 2, 3, 1, 2, 2));
		// A level with no score is marked 1, new; a scored level is marked its score plus 3, so 1
		// gives 4 and 3 gives 6.
		assertEquals("score 3's mark", 6, MapScreen.tileStatus[2]);
	}

	@Test
	public void progressRisesOnlyAndTheDemoOpensOneWorld() {
		GameScreen.saveHeader[3] = 0;
		// Without perfect scores, entering from level 0 sets unlockDepth to 1, leaves
		// saveHeader[3] at 0 and goes to state 2.
		MapScreen.enterLevel(0);
		assertEquals(1, MapScreen.unlockDepth);
		assertEquals(0, GameScreen.saveHeader[3]);
		assertEquals(2, MapScreen.nextState);
		Arrays.fill(GameScreen.scoreTable, 4);
		// All perfect scores raise the progress to 3 and go to the progress screen, state 9;
		// later, lower scores never lower it.
		MapScreen.enterLevel(0);
		assertEquals("all perfect", 3, GameScreen.saveHeader[3]);
		assertEquals("the progress screen", 9, MapScreen.nextState);
		Arrays.fill(GameScreen.scoreTable, 2);
		MapScreen.enterLevel(0);
		assertEquals("never falls", 3, GameScreen.saveHeader[3]);
	}

	@Test
	public void theRingWrapsAndTurnsBack() {
		MapScreen.level = 0;
		MapScreen.buildMap();
		// Moving back from node 0 wraps to node 5; reversing then heads back to node 0, with step
		// 1 and node 5 as the origin.
		MapScreen.moveCursor(-1);
		assertEquals(5, MapScreen.currentNode);
		MapScreen.reverseDirection();
		assertEquals(0, MapScreen.currentNode);
		assertEquals(1, MapScreen.moveStep);
		assertEquals(5, MapScreen.fromNode);
	}

	@Test
	public void aTapHitsTheTileUnderItAfterItsBlink() {
		MapScreen.level = 0;
		MapScreen.initLayout();
		MapScreen.buildMap();
		MapScreen.layoutTiles();
		int[] tile = (int[]) MapScreen.tiles.elementAt(1);
		// A touch 20 pixels above tile 1's point hits it at once, but the slot is chosen only
		// after five more checks, the tile's blink.
		GameScreen.touchX = MapScreen.posX + tile[4];
		GameScreen.touchY = MapScreen.posY + tile[5] - 20;
		MapScreen.checkHits();
		assertEquals(1, MapScreen.hitIndex);
		for (int i = 0; i < 5; i++) {
			MapScreen.checkHits();
		}
		assertEquals(1, MapScreen.pendingSlot);
		MapScreen.pendingSlot = -1;
		// A touch at (2, 2) lands on the sky and hits no tile, so no cooldown starts.
		GameScreen.touchX = 2;
		GameScreen.touchY = 2;
		MapScreen.checkHits();
		assertEquals("the sky holds nothing", 0, MapScreen.hitCooldown);
	}
}
