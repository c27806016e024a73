package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class LevelPlayTest {

	@Test
	public void loadPlayCatchEveryoneAndGoBackToTheMap() throws Exception {
		GameHost host = new GameHost();
		host.toMenu();
		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		host.key("DPAD_CENTER", 150);
		host.mapIdle();
		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 4, 3000);
		assertEquals("the loading screen", 6, GameScreen.pendingAction);
		host.waitFor(() -> GameScreen.screenState == 5, 5000);
		host.waitFor(() -> GameScreen.currentTune == 2, 1000);
		assertEquals(6, HelpScreen.total);

		host.catchAll();
		assertEquals("all rescued", 6, HelpScreen.rescued);
		assertEquals(4, HelpScreen.score);
		assertEquals(4, GameScreen.scoreTable[0]);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameCanvasBase.readRecord(0)));
		saved.skipBytes(19 * 4);
		assertEquals("saved", 4, saved.readInt());
		assertEquals(6, saved.readInt());

		host.key("DPAD_CENTER", 150);
		host.waitFor(() -> GameScreen.screenState == 3 && MapScreen.state == 8, 3000);
		assertTrue("slides in from the left", MapScreen.posX < MapScreen.halfWidth);
		host.waitFor(() -> MapScreen.showingMessage, 3000);
		assertEquals("the perfect score opened the bonus level", "A new level is open!",
				new String((byte[]) MenuScreen.po3.elementAt(0)));
		host.tap(160, MenuScreen.po2x + MenuScreen.po2y + 20);
		host.mapIdle();
		assertEquals("back on world 1", 1, MapScreen.level);
		assertEquals("the score's mark", 7, MapScreen.tileStatus[0]);
	}
}
