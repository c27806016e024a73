/*
 * Chooses the next level to load from packed flags whose low byte is its id.
 */
package unnamed;

public class ItemSounds {
	/**
	 * Chooses the level to load next; its id is flags & 255.
	 */
	static void play(int flags) {
		LevelScreen.resetSelection(flags & 255, flags);
	}
}
