/*
 * Checks the sound rules from the menu: music 0 starts and is replaced by a new player after its
 * length, the click effect plays at the effects volume, and switching music off releases the music
 * player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

	@Test
	public void menuMusicLoopsEffectsPlayAtTheirVolumeAndMusicOffStops() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		MediaPlayer music = GameHost.player(0);
		assertEquals(State.STARTED, shadowOf(music).getState());
		// Sound 0 lasts 4 seconds, so within 6 seconds the music slot must hold a different,
		// non-null player.
		host.waitFor(() -> {
			try {
				return GameHost.player(0) != music && GameHost.player(0) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, 6000);
		assertNotSame("restarted by its length", music, GameHost.player(0));

		// The volume is a percentage; 40 gives a left-channel volume of 0.4.
		GameScreen.setSfxVolume(40);
		host.choose(3);
		// Sound 24 is the short click that a menu choice plays.
		assertEquals("the click", State.STARTED, shadowOf(GameHost.player(24)).getState());
		assertEquals(0.4f, shadowOf(GameHost.player(24)).getLeftVolume(), 0.001f);

		GameScreen.setMusicEnabled(false);
		assertNull("music off stops it", GameHost.player(0));
	}
}
