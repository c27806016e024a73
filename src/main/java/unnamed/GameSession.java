/*
 * A restart rebuilds the level's count and speed and then resets its progress. Leaving clears the
 * effects and passes -1 to resetSelection.
 */
package unnamed;

/**
 * The level being played, as the pause menu restarts or leaves it.
 */
public class GameSession {
	/**
	 * Starts the level again from its beginning.
	 */
	static void begin() {
		HelpScreen.initLevel();
		HelpScreen.startLevel();
	}

	/**
	 * Leaves the level without a score.
	 */
	static void finish() {
		EffectSystem.clear();
		LevelScreen.resetSelection(-1, -1);
	}
}
