/*
 * All state is static. The call order is initLevel, then startLevel, then update and draw each
 * frame; enter places the touch buttons. The people are EffectSystem effects of types 5 and 6.
 * checkLanding decides each person's fate from their fixed-point position and counts each in
 * landed exactly once by marking them for removal. update moves the rescuer from the drag, keys
 * and buttons, spawns people on a countdown, advances the effects, and ends the level when landed
 * reaches total.
 */
package unnamed;

/**
 * One level's play (GameScreen state 5). People fall one by one from the top at random x; the
 * rescuer, moved along the bottom, catches them, and the rest hit the ground. The count and the
 * speed grow with the level's id. When all have landed the result shows, and the score is kept
 * when it is better.
 */
public class HelpScreen {
	static GameScreen game;
	static CanvasGraphics gfx;
	/**
	 * Width in pixels. A catch allows half of this plus 8 on either side of rescuerX.
	 */
	static final int RESCUER_WIDTH = 56;
	static final int RESCUER_SPEED = 12;
	/**
	 * Effect flag of a person who fell past the rescuer.
	 */
	static final int PASSED = 512;

	static int total;
	static int spawned;
	static int rescued;
	static int landed;
	static int spawnInterval;
	static int spawnTimer;
	static int fallBoost;
	static int rescuerX;
	/**
	 * Frames left in which the rescuer sprite shows its catch frame.
	 */
	static int catchFlash;
	/**
	 * 0 while playing, then the result 1..4.
	 */
	static int score;

	HelpScreen(GameScreen g) {
		game = g;
	}

	static int groundY() {
		// The ground line sits 60 pixels above the screen bottom, and the rescuer's top sits 24
		// pixels above the ground.
		return GameScreen.screenHeight - 60;
	}

	static int rescuerTop() {
		return groundY() - 24;
	}

	static void loadAssets() {
		LevelScreen.loadGroup(EffectSystem.effectSprites);
	}

	static void unloadAssets() {
		for (int i = 0; i < EffectSystem.effectSprites.length; i++) {
			GameScreen.sprites[EffectSystem.effectSprites[i]] = null;
		}
	}

	/**
	 * The chosen level's count and speed.
	 */
	static void initLevel() {
		int id = LevelScreen.levelId;
		// Example: level id 10 drops 16 people, one every 20 frames, each starting 160 faster in
		// 1/128 pixels. Ids of 22 or more keep the interval at 8 frames.
		total = 6 + id;
		spawnInterval = Math.max(8, 30 - id);
		fallBoost = id * 16;
	}

	static void startLevel() {
		spawned = 0;
		rescued = 0;
		landed = 0;
		spawnTimer = 0;
		score = 0;
		catchFlash = 0;
		rescuerX = GameScreen.centerX;
		// Clears leftover effects so a restart begins with no one falling.
		EffectSystem.clear();
	}

	/**
	 * The touch buttons: 3 left, 4 right, 5 pause.
	 */
	static void enter() {
		GameScreen.showButton(3, 4, GameScreen.screenHeight - 46);
		GameScreen.showButton(4, GameScreen.screenWidth - 76, GameScreen.screenHeight - 46);
		GameScreen.showButton(5, GameScreen.screenWidth - 76, 4);
	}

	/**
	 * A drag made in the pause menu does not move the rescuer.
	 */
	static void resume() {
		GameScreen.dragX = 0;
	}

	/**
	 * The level's own sounds stop while it is suspended.
	 */
	static void suspend() {
		GameScreen.stopSfx(3);
		GameScreen.stopSfx(4);
	}

	static int scoreFor(int rescued, int total) {
		// Example with total 8: eight caught gives 4, six or seven gives 3 (6*4 = 24 >= 24), four
		// or five gives 2, and fewer gives 1.
		if (rescued == total) {
			return 4;
		}
		if (rescued * 4 >= total * 3) {
			return 3;
		}
		return rescued * 2 >= total ? 2 : 1;
	}

	static void update() {
		if (score > 0) {
			// Once the result shows, a key in this mask or a tap anywhere returns to state 3.
			if ((GameScreen.pressedKeys & 0x20210) != 0 || GameScreen.tapInRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
				game.goToState(3);
			}
			return;
		}
		if ((GameScreen.pressedKeys & 0x400) != 0 || GameScreen.consumeTap(5)) {
			game.goToState(6);
			return;
		}
		// The drag is used up each frame, so one drag moves the rescuer only once.
		int move = GameScreen.dragX;
		GameScreen.dragX = 0;
		// A held key or a held touch button (flag 2) each moves the rescuer 12 pixels, so holding
		// both directions cancels out.
		if ((GameScreen.lastKeys & 0x10001) != 0 || (GameScreen.buttonFlags[3] & 2) != 0) {
			move -= RESCUER_SPEED;
		}
		if ((GameScreen.lastKeys & 0x40002) != 0 || (GameScreen.buttonFlags[4] & 2) != 0) {
			move += RESCUER_SPEED;
		}
		int half = RESCUER_WIDTH / 2;
		// Clamps the centre so the rescuer stays fully on screen.
		rescuerX = Math.max(half, Math.min(GameScreen.screenWidth - half, rescuerX + move));
		// The first person spawns on the first update, because startLevel zeroes the timer and the
		// decrement takes it below 1.
		if (spawned < total && --spawnTimer <= 0) {
			// x runs from 20 to screenWidth-21, keeping people 20 pixels in from the sides.
			int x = EffectSystem.randomRange(GameScreen.screenWidth - 40) + 20;
			// Types alternate between 5 and 6, and the start y of -16 is just above the screen.
			EffectSystem.createEffect(5 + (spawned & 1), x << 7, -16 << 7, x << 7, 0);
			((int[]) EffectSystem.effects.lastElement())[4] += fallBoost;
			spawned++;
			spawnTimer = spawnInterval;
		}
		// Effects move before the landing check, so the check uses this frame's positions.
		EffectSystem.tick();
		checkLanding();
		if (catchFlash > 0) {
			catchFlash--;
		}
		// landed counts caught and grounded people alike, so the level ends when every spawned
		// person is resolved.
		if (landed == total) {
			finishLevel();
		}
	}

	/**
	 * A person reaching the rescuer's top within its reach is rescued; one that falls past it
	 * lands on the ground.
	 */
	static void checkLanding() {
		for (int k = EffectSystem.effects.size() - 1; k >= 0; k--) {
			int[] e = (int[]) EffectSystem.effects.elementAt(k);
			// Only types 5 and up that are not yet removed are checked; splashes and particles are
			// skipped.
			if (e[8] < 5 || (e[7] & 256) != 0) {
				continue;
			}
			int x = e[1] >> 7;
			int y = e[2] >> 7;
			// Checked once, when a person first reaches the rescuer's top. Outside reach the
			// person is marked PASSED and can then only hit the ground. Example: rescuerX 100
			// catches x from 64 to 136.
			if ((e[7] & PASSED) == 0 && y >= rescuerTop()) {
				if (Math.abs(x - rescuerX) <= RESCUER_WIDTH / 2 + 8) {
					e[7] |= 256;
					rescued++;
					landed++;
					catchFlash = 4;
					for (int i = 0; i < 4; i++) {
						EffectSystem.addRandomParticle(x << 7, y << 7);
					}
					GameScreen.playSfx(3);
					continue;
				}
				e[7] |= PASSED;
			}
			if (y >= groundY()) {
				e[7] |= 256;
				landed++;
				int ground = groundY() << 7;
				// A type 0 effect appears at the landing point, and types 1..3 take their origins
				// up to 40 pixels to the side and 40 below. The offset then sends them upward and
				// away from that side.
				EffectSystem.createEffect(0, x << 7, ground, x << 7, ground);
				for (int t = 1; t <= 3; t++) {
					int side = EffectSystem.randomRange(81) - 40;
					EffectSystem.createEffect(t, x << 7, ground, (x + side) << 7, ground + (40 << 7));
				}
				GameScreen.playSfx(4);
			}
		}
	}

	/**
	 * All have landed: the score and the count are kept when better, and saved.
	 */
	static void finishLevel() {
		score = scoreFor(rescued, total);
		int id = LevelScreen.levelId;
		// Saves only a better score, or the same score with more rescued, so a replay never lowers
		// the record.
		if (score > GameScreen.scoreTable[id] || score == GameScreen.scoreTable[id] && rescued > GameScreen.scoreLevels[id]) {
			GameScreen.scoreTable[id] = score;
			GameScreen.scoreLevels[id] = rescued;
			GameScreen.saveData();
		}
		GameScreen.clearTouches();
	}

	static void draw() {
		GameScreen.clearScreen(gfx, 0x86C8F0);
		SpriteAnim[] sprites = GameScreen.sprites;
		if (sprites[0] != null) {
			// Anchor 20 is top left, so the backdrop covers the screen from its corner.
			sprites[0].draw(gfx, 0, 0, 20);
		}
		if (sprites[12] != null) {
			// Tiles sprite 12 across the width along the ground line.
			for (int x = 0; x < GameScreen.screenWidth; x += sprites[12].getWidth()) {
				sprites[12].draw(gfx, x, groundY(), 20);
			}
		}
		EffectSystem.render(gfx, 0, 0);
		if (sprites[2] != null) {
			// Anchor 17 centres the rescuer on rescuerX with its top at rescuerTop. Frame 1 shows
			// while catchFlash lasts.
			sprites[2].draw(gfx, rescuerX, rescuerTop(), catchFlash > 0 ? 1 : 0, 17);
		}
		SpriteSheet font = GameScreen.spriteSheets[0];
		font.drawBytes(gfx, font.toBytes(GameScreen.getText(390) + " " + rescued + "/" + total), 4, 8, 20, null, 0, 0);
		// The result panel shows only after finishLevel has set a score.
		if (score > 0) {
			SpriteSheet title = GameScreen.spriteSheets[3];
			int y = GameScreen.centerY - 40;
			gfx.setColor(0xFF84BD);
			gfx.fillRect(20, y - 10, GameScreen.screenWidth - 40, 100);
			title.drawBytes(gfx, title.toBytes(GameScreen.getText(391) + " " + score + "/4"), GameScreen.centerX, y + 10, 17, null, 0, 0);
			font.drawBytes(gfx, font.toBytes(GameScreen.getText(390) + " " + rescued + "/" + total), GameScreen.centerX, y + 40, 17, null, 0, 0);
			font.drawBytes(gfx, font.toBytes(GameScreen.getText(392)), GameScreen.centerX, y + 65, 17, null, 0, 0);
		}
	}
}
