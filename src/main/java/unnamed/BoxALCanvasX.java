/*
 * An item screen that reports the frame count DebugLog.renderGame keeps, and whether the inherited
 * active flag is set.
 */
package unnamed;

/**
 * The item screen the game canvas is drawn on.
 */
public class BoxALCanvasX extends ItemScreen {
	/**
	 * Name of the record store that keeps the settings and scores.
	 */
	static String storeName = "boxal";

	BoxALCanvasX(boolean slim) {
		super(slim);
	}

	int getFrameCount() {
		return DebugLog.framesRendered;
	}

	boolean isActive() {
		return active;
	}
}
