/*
 * Runs the game from a dedicated loop thread and turns canvas callbacks (keys, pointer, show,
 * hide, paint) into calls on the static game object. Each pass of run updates the game, pumps
 * input and sleeps so that a pass lasts about framePeriod milliseconds. onPaint does one of three
 * things: first-paint setup, a reorientation screen, or game rendering. Pausing and resuming share
 * pauseGameStartTime, justBackedFromPause and lastFrameElapsed, so that time spent paused or
 * reorienting is added to DebugLog.totalElapsed. All state is in static fields, and instance holds
 * the last canvas constructed.
 */
package unnamed;

public class BoxALCanvas extends BoxALCanvasX implements Runnable {
	static Thread mainThread;

	/**
	 * Set in run to the time from just after DebugLog.tick to the end of the frame sleep, so it
	 * covers the sleep and not game.update.
	 */
	static long milisecondsNeededToDrawFrame;

	/**
	 * Milliseconds since the previous pass of run ended; run subtracts it from framePeriod to
	 * shorten the sleep.
	 */
	static long currentTime_gap_from_last_frame;

	/**
	 * Holds the previous isActive result, used only under configFlag14 to detect active/inactive
	 * transitions.
	 */
	static boolean wasActive;

	/**
	 * While true, run keeps looping and restarts itself when the loop exits; once false, run shuts
	 * the game down and takes the exit path.
	 */
	static boolean mainThreadIsRunning = true;

	/**
	 * run creates the application only after firstPaint is cleared and this is true; onPaint or
	 * markGameAfterFirstPaint sets it.
	 */
	static boolean gameAfterFirstPaint = false;

	static BoxALCanvas instance = null;

	static DisplayController display = null;

	static boolean framePeriodUnread = true;

	/**
	 * 50 ms until run reads game.getFrameTime once; onShow also compares against twice this value.
	 */
	static long framePeriod = 50L;

	/**
	 * Floor on each loop sleep, so the thread yields at least 3 ms even when a pass overran the
	 * frame period.
	 */
	static int minFrameSleep = 3;

	static boolean allowScreenPositionChange = false;

	static int screenPositionChangeDelay = 2000;

	/**
	 * The -9999 sentinel means no pass has finished yet. On the first pass the gap is huge, tm
	 * goes negative and the sleep is clamped to minFrameSleep.
	 */
	static long lastFrameElapsed = -9999;

	static boolean gamePaused = false;

	static String exitUrl = null;

	static DebugLog game = null;

	static boolean drawReorientText = false;

	/**
	 * Holds drawReorientText from the previous paint, so onPaint can detect entering and leaving
	 * the reorientation screen.
	 */
	static boolean reorientShown = drawReorientText;

	static boolean firstPaint = true;

	static long lastPaintCall = -1;

	static boolean screenDimensionsSet = false;

	static long pauseGameStartTime = -9999;

	/**
	 * Stamped by handleResume under configFlag28; onShow skips its own resume if this is less than
	 * two frame periods old.
	 */
	static long lastCallPaintEnded = -1;

	static int frameCount = 0;

	/**
	 * Left soft key sets bits 3 and 7 (mask 136), right sets bits 4 and 13 (mask 8208).
	 */
	static int softKeyPress = 0;

	/**
	 * Bit n is set while the digit key '0'+n is held.
	 */
	static int digitKeyPress = 0;

	static int keysPressed = 0;

	/**
	 * 4567 means no row selected; otherwise it is a row index into staticKeys, the same values
	 * detectDeviceType returns.
	 */
	static int currentPlatform = 4567;
	
	// key code tables, one row per platform id
	 public static final short[][] staticKeys =
		    {
		      {0, -1, -2, -21, -22, -5, -6, 0, -20},
		      {0, -1, -3, -6, -7, -4, -2, 0, -5},
		      {0, -1, -3, -7, -6, -4, -2, 0, -5},
		      {0, -1, -3, -202, -203, -4, -2, 0, -5},
		      {0, -59, -61, -1, -4, -62, -60, 0, -26},
		      {0, 1, 2, 21, 22, 5, 6, 0, 20},
		      {0, 1, 2, 21, 22, 5, 6, 0, 8},
		      {0, -1, -2, -21, -22, -5, -6, 0, -8},
		      {0, -1, -3, 105, 106, -4, -2, 0, -5},
		      {0, -1, -3, -7, -8, -4, -2, 0, -5}
		    };

	/**
	 * Set only when pauseGame finds a game; handleResume uses it to count the paused time, then
	 * clears it.
	 */
	boolean justBackedFromPause = false;

	/**
	 * Unless configFlag1 is set, starts the loop on its own thread; with configFlag1, hands this
	 * Runnable to the display's runAfterSuspend instead.
	 */
	public BoxALCanvas() {
		super(false);
		if (!BoxALMidlet.configFlag25) {
			onVisibility(true);
		}
		if (!BoxALMidlet.configFlag1) {
			System.out.println("first launchMainThread()");
			launchMainThread();
		} else {
			getDisplay().runAfterSuspend(this);
		}
		DebugLog.log(2, "mainthread.start();");
		instance = this;
	}

	/**
	 * The net result is true unless configFlag131 is set without configMode3.
	 */
	static void markGameAfterFirstPaint() {
		gameAfterFirstPaint = true;
		if (BoxALMidlet.configFlag131 && !BoxALMidlet.configMode3) {
			gameAfterFirstPaint = false;
		}
	}

	static DisplayController getDisplay() {
		if (display == null) {
			display = DisplayController.getInstance(BoxALMidlet.instance);
		}
		return display;
	}

	/**
	 * Only the first call creates the canvas and makes it the current display; later calls do
	 * nothing.
	 */
	static void initBoxALCanvas() {
		if (instance == null) {
			DebugLog.log(2, "initBoxALCanvas");
			instance = new BoxALCanvas();
			DisplayController.getInstance(BoxALMidlet.instance).setDisplay(
					instance);
		}
	}

	/**
	 * Nothing is recorded when there is no game. Left adds 128|8 = 136 to both masks, right adds
	 * 8192|16 = 8208.
	 */
	private void pressSoftKey(boolean right) {
		if (game != null) {
			game.pressSoftKey(right);
			int bits;
			if (!right) {
				bits = 128 | 8;
			} else {
				bits = 8192 | 16;
			}
			softKeyPress |= bits;
			keysPressed |= bits;
		}
	}

	/**
	 * Clearing mainThread makes run's keepRunning check fail on its next pass. The URL is
	 * requested only under configFlag103 with configValue103 == 1, and platformRequest failures
	 * are ignored.
	 */
	static void stopAndOpenExitUrl() {
		mainThread = null;
		if (BoxALMidlet.configFlag103) {
			if (BoxALMidlet.configValue103 == 1) {
				if (exitUrl != null) {
					try {
						BoxALMidlet.instance.platformRequest(exitUrl);
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * With configFlag41, builds a row from config values in the same column order as staticKeys,
	 * with columns 0 and 7 zero. Otherwise currentPlatform must be 0–9 or 4567; 4567 leaves
	 * keyArray unchanged.
	 */
	static void loadKeyMap() {
		if (!BoxALMidlet.configFlag41) {
			if (currentPlatform != 4567) {
				DebugLog.keyArray = staticKeys[currentPlatform];
			}
		} else {

			DebugLog.keyArray = new short[]{
					0,
					(short) BoxALMidlet.configValue41d,
					(short) BoxALMidlet.configValue41f,
					(short) BoxALMidlet.configValue41a,
					(short) BoxALMidlet.configValue41b, (short) BoxALMidlet.configValue41g,
					(short) BoxALMidlet.configValue41e,
					0,
					(short) BoxALMidlet.configValue41c
			};
		}
	}

	@Override
	protected	void onKeyPressed(int keyCode) {
		// Keys are ignored while the reorientation text is up or no game exists; translated codes
		// -6 and -7 are the soft keys.
		if (!drawReorientText && game != null) {
			int k = DebugLog.translateKey(keyCode);
			DebugLog.log(2,
					"protected void keyPressed(" + keyCode + ");");
			if (k == -6) {
				pressSoftKey(false);
			} else if (k == -7) {
				pressSoftKey(true);
			} else {
				// Raw codes 48–57 are the digits; for example '5' (53) sets bit 5, value 32.
				if (keyCode >= 48 && keyCode <= 57) {
					digitKeyPress |= 1 << (keyCode - 48);
				}
				game.sendKey(k);
				keysPressed |= 1 << DebugLog.keyBit(k);
			}
		}

	}

	@Override
	protected void onSizeChanged(int width, int height) {
		if (game == null) {
		}
	}

	@Override
	public void onPaint(CanvasGraphics g) {
		// Under configFlag11, a gap between paints longer than configValue11 is treated as a
		// pause: elapsedMs becomes the gap, and the game is paused and resumed at once.
		if (BoxALMidlet.configFlag11) {
			if (lastPaintCall != -1) {
				int time = (int) (System.currentTimeMillis() - lastPaintCall);
				if (time > BoxALMidlet.configValue11) {
					DebugLog.elapsedMs = time;
					pauseGame();
					handleResume(false);
				}
			}
			lastPaintCall = System.currentTimeMillis();
		}
		// The first paint only records the screen size from the clip (unless it is already set)
		// and runs DebugLog.setup; it draws nothing else.
		if (firstPaint) {
			firstPaint = false;
			if (!screenDimensionsSet) {
				DebugLog.screenHeight = g.getClipHeight(); // screen height
				DebugLog.screenWidth = g.getClipWidth(); // screen width
				DebugLog.log(5, "screen size from clip, "
						+ DebugLog.screenWidth + "," + DebugLog.screenHeight);
			}
			DebugLog.setup();
		} else if (game == null
				&& gameAfterFirstPaint
				&& !BoxALMidlet.configFlag131) {
			g.setColor(0xff00ff);
			DebugLog.drawBuffer(g, 0, 0, DebugLog.screenWidth, DebugLog.screenHeight);
		} else {
			// A nonzero rdoff means the orientation is wrong, and it doubles as the text's x
			// offset. configMode3 flags a width change from the recorded one, configMode1 flags
			// landscape and configMode2 flags portrait.
			int rdoff = 0;
			if (BoxALMidlet.configFlag131) {
				if (BoxALMidlet.configMode3) {
					if (getScreenWidth() != DebugLog.screenWidth) {
						rdoff = 4;
					}
				} else if (BoxALMidlet.configMode1) {
					if (getScreenWidth() > getScreenHeight()) {
						rdoff = 4;
					}
				} else if (BoxALMidlet.configMode2) {
					if (getScreenWidth() < getScreenHeight()) {
						rdoff = 4;
					}
				}
			}
			{
				// Reset on each paint under configFlag131 so it is recomputed from rdoff; without
				// that flag rdoff stays 0 and the game branch runs.
				if (BoxALMidlet.configFlag131)
					drawReorientText = false;
			}
			if (rdoff > 0) {
				drawReorientText = true;
				// The pause happens only when the screen first turns wrong, not on every paint
				// while it stays wrong.
				if (!reorientShown) {
					pauseGame();
					if (BoxALMidlet.configFlag28) {
						DisplayController.getInstance(BoxALMidlet.instance).setDisplay(
								instance);
					}
				}
				reorientShown = drawReorientText;
				int w = getScreenWidth();
				int h = getScreenHeight();
				DebugLog.prepareBuffer(g, 0, 0, w, h);
				g.setColor(0x000000);
				DebugLog.drawBuffer(g, 0, 0, w, h);
				// Side = largest of current and recorded width and height; for example current
				// 240x320 and recorded 320x240 give a 320x320 square.
				if (DebugLog.screenWidth > w) {
					w = DebugLog.screenWidth;
				}
				if (DebugLog.screenHeight > h) {
					h = DebugLog.screenHeight;
				}
				if (h > w) {
					w = h;
				}
				// square area covering the larger side
				try {
					DebugLog.prepareBuffer(g, 0, 0, w, w);
				} catch (Exception ex) {

				}
				try {
					DebugLog.drawBuffer(g, 0, 0, w, w);
				} catch (Exception ex) {
				}
				g.setFont(Font.create(0, 0, 8));
				g.setColor(0xffffff);
				// The five lines are 20 px apart, running from 40 px above to 40 px below the
				// vertical middle.
				int offset = 40;
				int size = 20;
				int x = rdoff;

				g.drawString("Please Reorientate Handset Screen", x,
						(getScreenHeight() >> 1) - offset, size);
				g.drawString(
						"Réorientez l’écran s’il vous plaît", x,
						(getScreenHeight() >> 1) - offset / 2, size);
				g.drawString("Riposiziona Schermo", x,
						(getScreenHeight() >> 1), size);
				g.drawString("Bitte richte Display neu aus", x,
						(getScreenHeight() >> 1) + offset / 2, size);
				g.drawString("Reorienta la pantalla del móvil",
						x, (getScreenHeight() >> 1) + offset, size);
			} else {
				// On leaving reorientation, re-reads the clip size if it was never set and game
				// painting has not begun, then resumes.
				if (reorientShown) {
					if (!screenDimensionsSet && !gameAfterFirstPaint) {
						DebugLog.screenHeight = g.getClipHeight(); // screen
						// height
						DebugLog.screenWidth = g.getClipWidth(); // screen
						// width
					}
					handleResume(justBackedFromPause);
				}
				reorientShown = drawReorientText;
				// The first normal paint only sets the flag; game rendering starts on the next
				// one that finds the game created.
				if (!gameAfterFirstPaint) {
					gameAfterFirstPaint = true;
				} else if (game != null) {
					game.updateFrame(g);
					DebugLog.renderGame(g);
				}
			}
		}
	}

	/**
	 * Only softKeyPress is cleared here; keysPressed keeps the bits set by pressSoftKey.
	 */
	void releaseSoftKey(boolean right) {
		if (game != null) {
			if (!right) {
				// Integer.MAX_VALUE - 136 clears bits 3 and 7 and also the sign bit.
				softKeyPress &= Integer.MAX_VALUE - (128 + 8);
			} else {
				softKeyPress &= Integer.MAX_VALUE - (8192 + 16);
			}
			game.releaseSoftKey(right);
		}
	}

	@Override
	protected 	void onKeyReleased(int keyCode) {
		if (!drawReorientText && game != null) {
			int k = DebugLog.translateKey(keyCode);
			if (k == -6) {
				releaseSoftKey(false);
			} else if (k == -7) {
				releaseSoftKey(true);
			} else {
				if (keyCode >= 48 && keyCode <= 57) {
					// 4095 minus the bit clears that digit and also masks off everything above bit
					// 11; releasing '3' (51) ands with 4087.
					digitKeyPress &= 4095 - (1 << (keyCode - 48));
				}
				game.releaseKey(k);
			}
		}

	}

	@Override
	protected 	void onPointerPressed(int x, int y) {
		DebugLog.pointerOn = true;
		DebugLog.pointerX = x;
		// Y is shifted by DebugLog.pointerAdjustY; the position is stored even when no game
		// exists.
		DebugLog.pointerY = DebugLog.pointerAdjustY + y;
		if (game != null) {
			game.pressPointer(0);
		}
	}

	/**
	 * Under configFlag28, stamps lastCallPaintEnded and resets the display. With sinceLastFrame,
	 * elapsedMs becomes the time since the last finished pass, unless no pass has finished yet.
	 * totalElapsed then grows by the paused span when returning from a pause, otherwise by
	 * elapsedMs.
	 */
	protected void handleResume(boolean sinceLastFrame) {
		if (BoxALMidlet.configFlag28 && BoxALMidlet.instance != null && instance != null) {
			BoxALCanvas.lastCallPaintEnded = System.currentTimeMillis();
			DisplayController.getInstance(BoxALMidlet.instance).setDisplay(
					instance);
		}
		if (sinceLastFrame) {
			if (lastFrameElapsed != -9999) {
				DebugLog.elapsedMs = (int) (System.currentTimeMillis() - lastFrameElapsed);
			}
		}
		if (justBackedFromPause) {
			DebugLog.totalElapsed += System.currentTimeMillis() - pauseGameStartTime;
		} else {
			DebugLog.totalElapsed += DebugLog.elapsedMs;
		}
		if (game != null) {
			// The flag is cleared only when a game received it; without a game it stays set for a
			// later resume.
			game.setVisible(justBackedFromPause);
			justBackedFromPause = false;
		}
	}

	// returns -1879048191 when the key code cannot be mapped
	int isKeySupported(int k) {
		try {
			return mapKey(k);
		} catch (Exception ex) {
		}
		return -1879048191;
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		DebugLog.pointerX = x;
		DebugLog.pointerY = DebugLog.pointerAdjustY + y;
		if (game != null) {
			game.releasePointer(0);
		}
	}

	@Override
	protected void onPointerMove(int x, int y) {
		// Only the position is updated; the game is not notified of moves.
		DebugLog.pointerX = x;
		DebugLog.pointerY = DebugLog.pointerAdjustY + y;
	}

	/**
	 * A new thread replaces mainThread, so a run loop on an older thread fails its keepRunning
	 * check and exits.
	 */
	void launchMainThread() {
		mainThread = new Thread(this);
		mainThread.setName("Main Thread");
		mainThread.start();
	}

	public void pumpEvents() {
		// Without configFlag27, requests a repaint and, under configFlag26, blocks until the proxy
		// is ready. With configFlag27, the getKeyStates result is passed to onKeyPressed as a key
		// code and errors are dropped.
		if (!BoxALMidlet.configFlag27) {
			flushInput();
			if (BoxALMidlet.configFlag26) {
				waitForReady();
			}
		} else {
			try {
				onKeyPressed(getKeyStates());
			} catch (Throwable ex) {

			}
			refresh();
		}
	}

	@Override
	protected void onShow() {
		// Skipped under noResumeOnShow or configFlag11, where onPaint detects gaps. Under
		// configFlag28 it is also skipped if handleResume ran within 2*framePeriod ms, which is
		// 100 ms at the default.
		if ((!BoxALMidlet.configFlag28
				|| System.currentTimeMillis() - lastCallPaintEnded >= framePeriod << 1)
				&& !BoxALMidlet.noResumeOnShow && !BoxALMidlet.configFlag11) {
			handleResume(true);
		}
	}

	@Override
	protected void onHide() {
		DebugLog.log(3, "hideNotify = " + System.currentTimeMillis());
		if (!BoxALMidlet.configFlag11) {
			pauseGame();
		}
	}

	void pauseGame() {
		// The start time is recorded even without a game, but justBackedFromPause is set only when
		// a game is suspended.
		pauseGameStartTime = System.currentTimeMillis();
		if (game != null) {
			game.suspend();
			justBackedFromPause = true;
		}
	}

	/**
	 * Returns a staticKeys row index or 4567, and the first match wins. Probes such as -20, 20, 8,
	 * -8 and -26 each test whether a row's column-8 code maps to 8. Otherwise the choice rests on
	 * the -6/-7 soft keys, the -202/-203 pair, the 105/106 pair and platform-string markers.
	 */
	int detectDeviceType() {
		int result;
		if (BoxALMidlet.containsIgnoreCase(BoxALMidlet.platform, "GX")) {
			result = 6;
		} else if (isKeySupported(-20) == 8) {
			result = 0;
		} else if (isKeySupported(20) == 8) {
			result = 5;
		} else if (isKeySupported(8) == 8) {
			result = 6;
		} else if (isKeySupported(-8) == 8) {
			result = 7;
		} else if (isKeySupported(-26) == 8) {
			result = 4;
		} else {
			boolean hasSoftKeys = isKeySupported(-6) != -1879048191
					&& isKeySupported(-7) != -1879048191;

			boolean blackberryNew = isKeySupported(-202) != -1879048191
					&& isKeySupported(-203) != -1879048191;

			if (blackberryNew && BoxALMidlet.containsIgnoreCase(BoxALMidlet.platform, "Jbed")) {
				result = 3;
				if (BoxALMidlet.containsIgnoreCase(BoxALMidlet.platform, "FastBCC")) {
					result = 9;
				}
			} else if (hasSoftKeys) {
				result = 1;
				if (BoxALMidlet.containsIgnoreCase(BoxALMidlet.platform, "j2me")) {
					int w = getScreenWidth();
					int h = getScreenHeight();
					// With soft keys on a platform containing "j2me", screens of 176x195 or
					// 128x142/144 select row 2 instead of row 1.
					boolean samsung1 = w == 176 && h == 195;
					boolean samsung2 = w == 128 && (h == 142 || h == 144);
					if (samsung1 || samsung2) {
						result = 2;
					}
				}
			} else {
				boolean androidNew = isKeySupported(105) != -1879048191
						&& isKeySupported(106) != -1879048191;

				result = 4567;
				if (!blackberryNew && androidNew) {
					result = 8;
				}
				if (blackberryNew && !androidNew) {
					result = 3;
				}
			}
		}
		return result;
	}

	@Override
	public void run() {
		boolean keepRunning;
		do {
			if (game != null) {
				// the frame period is read from the game once
				if (framePeriodUnread) {
					framePeriodUnread = false;
					framePeriod = game.getFrameTime();
				}
				// instance must already be set once a game exists.
				frameCount = instance.getFrameCount();
			}
			try {
				if (game != null) {
					try {
						if (BoxALMidlet.configFlag14) {
							boolean app = isActive();
							if (wasActive && !app) {
								pauseGame();
							}
							if (!wasActive && app) {
								handleResume(justBackedFromPause);
							}
							wasActive = app;
						}

						// Updates are skipped while reorienting or while
						// DebugLog.umRamInitInProgress is nonzero; an update exception is printed
						// and the loop continues.
						if (!drawReorientText
								&& DebugLog.umRamInitInProgress == 0) {
							game.update();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					if (!firstPaint && gameAfterFirstPaint) {

						System.out.println("makeBoxALApplication in BoxALCanvas.run()");
						BoxALMidlet.createApplication();
					}
				}
				if (mainThreadIsRunning) {
					pumpEvents();
				}
				DebugLog.tick();

				long t1 = System.currentTimeMillis();
				currentTime_gap_from_last_frame = t1 - lastFrameElapsed;
				try {
					// The sleep is framePeriod minus the time since the last pass, capped at
					// framePeriod and floored at minFrameSleep. With 50 ms, a 20 ms gap sleeps 30
					// ms and a 70 ms gap sleeps 3 ms. configFlag2 replaces this with a fixed
					// configValue2.
					long tm = framePeriod
							- currentTime_gap_from_last_frame;
					if (tm > framePeriod) {
						tm = framePeriod;
					}
					if (BoxALMidlet.configFlag2) {
						Thread.sleep(BoxALMidlet.configValue2);
					} else {

						if (tm < minFrameSleep) {
							tm = minFrameSleep;
						}
						if (tm > 0) {
							Thread.sleep(tm);
						}
					}
				} catch (Exception ex) {
					DebugLog.log(2, "Exception " + ex);
					ex.printStackTrace();
					DebugLog.log(2, "EXCEPTION IN FRAMELOCK " + ex);
				}
				long t3 = System.currentTimeMillis();
				milisecondsNeededToDrawFrame = t3 - t1;

				// While reorienting, the whole pass duration is added to totalElapsed.
				if (drawReorientText) {
					DebugLog.totalElapsed += t3 - lastFrameElapsed;
				}
				lastFrameElapsed = t3;
			} catch (Throwable ex) {
				DebugLog.log(2, "EXCEPTION IN MAIN FRAME " + ex);
				ex.printStackTrace();
			}
			// The loop ends when stopAndOpenExitUrl clears mainThread, when another thread becomes
			// mainThread, or after one pass under configFlag1.
			keepRunning = !BoxALMidlet.configFlag1 && mainThread == Thread.currentThread() && mainThreadIsRunning;
		} while (keepRunning);
		// If still running, another pass is scheduled on a fresh thread, or through
		// runAfterSuspend under configFlag1; otherwise the game is shut down and the exit path
		// runs.
		if (mainThreadIsRunning) {
			if (!BoxALMidlet.configFlag1) {
				instance.launchMainThread();
			} else {
				getDisplay().runAfterSuspend(this);
			}
		} else {
			if (game != null) {
				game.shutdown();
			}
			stopAndOpenExitUrl();
		}
	}
}
