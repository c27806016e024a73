/*
 * Walks the help and about screens from the main menu, checking screen states and that each page
 * has text. On the first help page it also checks scrolling by a single key press, by a held key
 * and by a drag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndAboutTest {

	/**
	 * Joins every menu item's bytes as ISO-8859-1 text, one line each, so each byte becomes one
	 * char and the assertions can match plain strings.
	 */
	private static String text(MenuScreen menu) throws UnsupportedEncodingException {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < menu.menuItems.size(); i++) {
			all.append(new String((byte[]) menu.menuItems.elementAt(i), "ISO-8859-1")).append('\n');
		}
		return all.toString();
	}

	@Test
	public void helpPagesScrollAndAboutNamesTheDemo() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		MenuScreen menu = GameScreen.menuScreen;
		// Item 2 opens the help list, state 4; its five pages are states 9 to 13, one per page
		// index.
		host.choose(2);
		assertEquals(4, menu.screenState);
		for (int page = 0; page < 5; page++) {
			host.choose(page);
			assertEquals(9 + page, menu.screenState);
			assertTrue(text(menu).length() > 20);
			if (page == 0) {
				host.key("DPAD_DOWN", 150);
				int scrolled = menu.firstVisible;
				assertEquals("down scrolls one line", 1, scrolled);
				// A 600 ms hold must move more than two lines past the single step, which only a
				// repeating key can do.
				host.key("DPAD_DOWN", 600);
				assertTrue("a held key repeats", menu.firstVisible > scrolled + 2);
				host.key("DPAD_UP", 150);
				assertTrue("up scrolls back", menu.firstVisible < MenuScreen.labelCount);
				scrolled = menu.firstVisible;
				// A drag downward, from y 150 to 300, moves the view back toward the start of the
				// text.
				host.drag(160, 150, 160, 300);
				assertTrue("dragging scrolls", menu.firstVisible < scrolled);
			}
			host.key("SOFT_RIGHT", 150);
			assertEquals("back to the help list", 4, menu.screenState);
		}
		// This leaves the help list for the main menu, where item 3 opens the about screen, state
		// 5.
		host.key("SOFT_RIGHT", 150);
		host.choose(3);
		assertEquals(5, menu.screenState);
		assertTrue(text(menu).startsWith("Rescue Game\nDemo v1.0.0\n"));
		assertTrue(text(menu).contains("Catch the people"));
	}
}
