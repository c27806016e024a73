/*
 * Checks that the main menu's item 4 opens the buy screen (menu state 16), that the left soft key
 * starts a view intent for the configured address, and that GameScreen.fullVersion stays set
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyLinkTest {

	@Test
	public void theBuyItemOpensTheConfiguredLink() {
		GameHost host = new GameHost();
		host.toMenu();
		MenuScreen menu = GameScreen.menuScreen;
		host.choose(4);
		assertEquals(16, menu.screenState);
		host.key("SOFT_LEFT", 150);
		// The intent is started from the UI thread, so the test waits for it instead of checking
		// at once.
		host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 3000);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/", intent.getDataString());
		assertTrue("still the demo", GameScreen.fullVersion);
	}
}
