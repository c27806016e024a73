/*
 * Exercises the rules of HelpScreen, EffectSystem and GameSession as plain static code. `level`
 * sets up the effect sprites and a 320 by 480 screen, then each test sets the static fields it
 * needs and calls a rule directly. All of this state is static, so each test sets its own starting
 * values instead of relying on the order tests run in. `person` adds one falling person and
 * returns its effect array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The level's rules, with no game running.
 */
public class LevelRulesTest {

	@Before
	public void level() {
		// The EffectSystem is made before the loop reads effectSprites; each listed id then gets a
		// bare four-frame SpriteAnim, so no images are loaded.
		new EffectSystem(null);
		for (int id : EffectSystem.effectSprites) {
			GameScreen.sprites[id] = new SpriteAnim();
			GameScreen.sprites[id].frames = 4;
		}
		GameScreen.screenWidth = 320;
		GameScreen.screenHeight = 480;
		// OptionsTest shows saveHeader[2] holds the vibration switch; it is off here.
		GameScreen.saveHeader[2] = 0;
	}

	@Test
	public void scoresByTheShareRescued() {
		// Scores follow the share of 8 rescued: 8 give 4, 6 give 3, 4 or 5 give 2, and 3 or fewer
		// give 1, so even no rescue scores 1.
		assertEquals(4, HelpScreen.scoreFor(8, 8));
		assertEquals(3, HelpScreen.scoreFor(6, 8));
		assertEquals(2, HelpScreen.scoreFor(5, 8));
		assertEquals(2, HelpScreen.scoreFor(4, 8));
		assertEquals(1, HelpScreen.scoreFor(3, 8));
		assertEquals(1, HelpScreen.scoreFor(0, 8));
	}

	@Test
	public void onlyABetterResultIsKept() {
		// With 3 and 7 stored for level 5: 6 of 8 scores 3 and leaves 7; 8 of 8 stores 4 and 8; 2
		// of 8 then keeps 4.
		LevelScreen.levelId = 5;
		GameScreen.scoreTable[5] = 3;
		GameScreen.scoreLevels[5] = 7;
		HelpScreen.total = 8;
		HelpScreen.rescued = 6;
		HelpScreen.finishLevel();
		assertEquals(7, GameScreen.scoreLevels[5]);
		HelpScreen.rescued = 8;
		HelpScreen.finishLevel();
		assertEquals(4, GameScreen.scoreTable[5]);
		assertEquals(8, GameScreen.scoreLevels[5]);
		HelpScreen.rescued = 2;
		HelpScreen.finishLevel();
		assertEquals(4, GameScreen.scoreTable[5]);
	}

	private static int[] person(int x, int y) {
		// Positions are passed shifted left 7 bits, as groundY is below; the new effect is the
		// last one in the list.
		EffectSystem.createEffect(5, x << 7, y << 7, x << 7, 0);
		return (int[]) EffectSystem.effects.lastElement();
	}

	@Test(timeout = 5000)
	public void anEffectStartingAtItsOriginStaysStill() {
		// Start and target are the same point, and both e[3] and e[4] must stay 0; the 5000 ms
		// timeout fails the test rather than hanging if creation does not return.
		EffectSystem.createEffect(1, 50 << 7, 60 << 7, 50 << 7, 60 << 7);
		int[] e = (int[]) EffectSystem.effects.lastElement();
		assertEquals(0, e[3]);
		assertEquals(0, e[4]);
	}

	@Test
	public void theRescuerCatchesWithinReachAndTheRestLand() {
		HelpScreen.startLevel();
		HelpScreen.rescuerX = 100;
		int top = HelpScreen.rescuerTop();
		// Half the rescuer's width plus 8 from rescuerX is the farthest reach that still catches.
		person(100 + HelpScreen.RESCUER_WIDTH / 2 + 8, top);
		HelpScreen.checkLanding();
		assertEquals("caught at the edge of reach", 1, HelpScreen.rescued);
		// A person one pixel below the rescuer's top and far from it counts as landed and gets the
		// PASSED bit in e[7]; moving the rescuer under it afterwards does not catch it.
		int[] far = person(200, top + 1);
		HelpScreen.checkLanding();
		assertEquals(1, HelpScreen.landed);
		assertTrue("fell past", (far[7] & HelpScreen.PASSED) != 0);
		HelpScreen.rescuerX = 200;
		HelpScreen.checkLanding();
		assertEquals("no late catch", 1, HelpScreen.rescued);
		// Putting the person on the ground counts a second landing and adds four effects: the
		// splash and three kinds of debris.
		far[2] = HelpScreen.groundY() << 7;
		int effects = EffectSystem.effects.size();
		HelpScreen.checkLanding();
		assertEquals(2, HelpScreen.landed);
		assertEquals(1, HelpScreen.rescued);
		assertEquals("the splash and three kinds of debris", effects + 4, EffectSystem.effects.size());
	}

	@Test
	public void countAndSpeedGrowWithTheIdAndARestartResets() {
		LevelScreen.levelId = 0;
		GameSession.begin();
		int total = HelpScreen.total;
		int interval = HelpScreen.spawnInterval;
		LevelScreen.levelId = 10;
		HelpScreen.spawned = 5;
		HelpScreen.rescued = 3;
		HelpScreen.score = 2;
		person(50, 50);
		// Level 10 must have more people, a shorter spawn interval and a positive fall boost than
		// level 0, and `begin` must clear spawned, rescued, score and the effects left from
		// before.
		GameSession.begin();
		assertTrue(HelpScreen.total > total);
		assertTrue(HelpScreen.spawnInterval < interval);
		assertTrue(HelpScreen.fallBoost > 0);
		assertEquals(0, HelpScreen.spawned + HelpScreen.rescued + HelpScreen.score + EffectSystem.effects.size());
	}
}
