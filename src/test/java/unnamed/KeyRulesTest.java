/*
 * Checks key translation without running the game: DebugLog.translateKey maps device codes through
 * one row of BoxALCanvas.staticKeys, and GameScreen turns the translated codes into bits of
 * buttonState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyRulesTest {

	@Test
	public void deviceCodesBecomeTheStandardCodeOfTheirColumn() {
		// With row 6 in force, 1, 2, 21, 22, 5, 6 and 8 map to -1 to -7, while '5', -11 and -6
		// come back unchanged.
		DebugLog.keyArray = BoxALCanvas.staticKeys[6];
		int[][] cases = {{1, -1}, {2, -3}, {21, -6}, {22, -7}, {5, -4}, {6, -2}, {8, -5}, {'5', '5'}, {-11, -11}, {-6, -6}};
		for (int[] c : cases) {
			assertEquals("raw " + c[0], c[1], DebugLog.translateKey(c[0]));
		}
	}

	@Test
	public void translatedCodesAreGameActionsAndDigitsHoldTheirBits() {
		GameScreen game = new GameScreen();
		GameScreen.buttonState = 0;
		assertEquals(8, game.mapKey(-5));
		game.sendKey(-4);
		assertEquals("right", 2, GameScreen.buttonState);
		// Pressing left after right leaves only the left bit, 1, set.
		game.sendKey(-3);
		assertEquals("left clears right", 1, GameScreen.buttonState);
		game.releaseKey(-3);
		game.sendKey(-11);
		assertEquals("back", 1024, GameScreen.buttonState);
		game.releaseKey(-11);
		game.sendKey('8');
		assertEquals("digit 8 is down", 0x100000, GameScreen.buttonState);
		game.releaseKey('8');
		// '3' sets no bit, so after '8' is released the state is back to 0.
		game.sendKey('3');
		assertEquals("digit 3 has no bit", 0, GameScreen.buttonState);
	}
}
