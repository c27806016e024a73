/*
 * Checks main menu input. Arrow and digit keys move the selection with wrap-around, and soft-left
 * opens the highlighted item. The on-screen back button returns to the menu, and raw touches set
 * and clear touchActive. Tapping an item's bounds opens that item, and the touch arrow under a
 * help page's list scrolls it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuNavigationTest {

	/**
	 * The center of the item's bounds box is computed from entries 0 and 2 for x and 1 and 3 for
	 * y, and is tapped.
	 */
	private static void tapItem(GameHost host, MenuScreen menu, int item) {
		int[] bounds = (int[]) menu.itemBounds.elementAt(item);
		host.tap((bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2);
	}

	@Test
	public void keysTapsAndArrowsMoveAndOpen() {
		GameHost host = new GameHost();
		host.toMenu();
		MenuScreen menu = GameScreen.menuScreen;
		host.key("DPAD_DOWN", 150);
		assertEquals(1, menu.selectedIndex);
		// '8' moves down like DPAD_DOWN; '2' below moves up like DPAD_UP.
		host.key("8", 150);
		assertEquals(2, menu.selectedIndex);
		host.key("2", 150);
		host.key("DPAD_UP", 150);
		assertEquals(0, menu.selectedIndex);
		host.key("DPAD_UP", 150);
		// Up from the first of six items goes to the last, index 5.
		assertEquals("wraps to the last item", 5, menu.selectedIndex);

		host.key("DPAD_DOWN", 150);
		host.key("DPAD_DOWN", 150);
		// From index 5, two downs wrap to 0 and then 1, the options item, which soft-left opens.
		host.key("SOFT_LEFT", 150);
		host.waitMs(200);
		assertEquals("options", 2, menu.screenState);
		// The back button sits 40 pixels from the right and 25 from the bottom of the 320 by 480
		// screen.
		host.tap(320 - 40, 480 - 25);
		host.waitMs(300);
		assertEquals("the back button", 0, menu.screenState);

		host.touch(MotionEvent.ACTION_DOWN, 5, 5);
		host.waitMs(150);
		assertTrue("touch down presses", GameScreen.touchActive);
		host.touch(MotionEvent.ACTION_UP, 5, 5);
		host.waitMs(150);
		assertFalse("touch up releases", GameScreen.touchActive);

		tapItem(host, menu, 2);
		host.waitMs(400);
		assertEquals("help", 4, menu.screenState);
		host.key("DPAD_CENTER", 150);
		host.waitMs(300);
		assertEquals("the first help page", 9, menu.screenState);
		assertTrue(menu.scrollable);
		// The scroll arrow lies at the screen's center x, half a cursorY below listEnd.
		host.tap(MenuScreen.centerX, MenuScreen.listEnd + (MenuScreen.cursorY >> 1));
		host.waitMs(300);
		assertTrue("the touch arrow scrolls", menu.firstVisible > 0);
	}
}
