/*
 * EventCanvas with no painting, no graphics and no key states; refresh flushes input, then waits
 * until ready.
 */
package unnamed;

public class ItemScreen extends EventCanvas {
	protected ItemScreen(boolean slim) {
	}

	protected CanvasGraphics getGraphics() {
		return null;
	}

	@Override
	public void onPaint(CanvasGraphics g) {
	}

	public int getKeyStates() {
		return 0;
	}

	public void refresh() {
		flushInput();
		waitForReady();
	}
	
}
