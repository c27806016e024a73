/*
 * Checks the options screen: four rows, since only one language ships. It covers the music slider
 * under a held key and its effect on the player's volume, the effects slider under a drag, and the
 * vibration switch by tap and by fire. Leaving must save both volumes in record 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class OptionsTest {

	@Test
	public void slidersSwitchAndSavingOnLeave() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		host.choose(1);
		MenuScreen menu = GameScreen.menuScreen;
		assertEquals(2, menu.screenState);
		assertEquals("one language ships: no Language row", 4, menu.itemCount);

		host.key("DPAD_LEFT", 400);
		assertTrue(GameScreen.musicVolume < 100);
		// The player's left volume must equal the music volume divided by 100.
		assertEquals("the music really is quieter", GameScreen.musicVolume / 100f,
				shadowOf(GameHost.player(0)).getLeftVolume(), 0.001f);

		// A 2.5 s hold reaches 0, and the value must not go below it.
		host.key("DPAD_LEFT", 2500);
		assertEquals("held left stops at 0", 0, GameScreen.musicVolume);

		// The knob's x works out to slotBX plus sliderValueB; pressing there and dragging 52
		// pixels left must leave about 50, within 3.
		int knobX = MenuScreen.slotBX - 7 + MenuScreen.sliderValueB + 7;
		int knobY = MenuScreen.slotBY + 38 + 10;
		host.drag(knobX, knobY, knobX - 52, knobY);
		assertEquals("dragged half way", 50, GameScreen.sfxVolume, 3);

		host.tap(MenuScreen.slotCX + 10, MenuScreen.slotCY + 10);
		assertEquals("the switch turns vibration off", 0, GameScreen.saveHeader[2]);
		host.key("DPAD_DOWN", 150);
		host.key("DPAD_DOWN", 150);
		host.key("DPAD_CENTER", 150);
		// Fire on the switch's row turns it back on, after the tap turned it off.
		assertEquals("fire on its row turns it on", 1, GameScreen.saveHeader[2]);

		host.key("SOFT_RIGHT", 150);
		assertEquals("back in the main menu", 0, menu.screenState);
		// Record 0 starts with six ints; the fifth and sixth hold 100 minus the music and effects
		// volumes.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameCanvasBase.readRecord(0)));
		int[] header = new int[6];
		for (int i = 0; i < header.length; i++) {
			header[i] = saved.readInt();
		}
		assertEquals(100 - GameScreen.musicVolume, header[4]);
		assertEquals(100 - GameScreen.sfxVolume, header[5]);
	}
}
