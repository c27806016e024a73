/*
 * Starts the game under the French locale, which has no texts, and expects the language screen
 * (state 25) with English as its only item. Confirming it must lead to the main menu with language
 * 0, where text 17 reads "Play".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageFirstRunTest {

	@Test
	public void aLocaleWithNoTextsOpensTheLanguageScreenFirst() {
		// The locale is set before the host is created, so the game starts under it.
		Locale.setDefault(Locale.FRANCE);
		GameHost host = new GameHost();
		host.toMenu();
		MenuScreen menu = GameScreen.menuScreen;
		assertEquals(25, menu.screenState);
		assertEquals(1, menu.itemCount);
		assertEquals("English", GameScreen.getText(0));
		host.key("DPAD_CENTER", 150);
		host.waitMs(300);
		assertEquals("the main menu", 0, menu.screenState);
		assertEquals(0, GameScreen.chosenLanguage);
		assertEquals("Play", GameScreen.getText(17));
	}
}
