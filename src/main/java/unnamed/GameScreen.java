/*
 * Runs the game's main canvas as a state machine: update() advances it once per frame and
 * paintScreen() draws it, with nearly all shared state held in static fields. Each update reads
 * keys into pressedKeys and lastKeys and refreshes the on-screen touch buttons. It then either
 * waits out a pause or dispatches on screenState, where state 0 walks a boot and load sequence
 * step by step through stepIndex. goToState moves between the menu, map, level loading, play and
 * exit states by calling leaveState and then changeState, and changeState also picks drawnScreen,
 * which selects what paintScreen draws. Music looping, sound effects and saving settings and
 * scores to record 0 are handled here too.
 */
package unnamed;

import j2me.android.J2MEProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameScreen extends GameCanvasBase {
   /**
    * Set only through changeState and exitGame: 0 boot and loading, 1 exit screen, 2 menu, 3 map,
    * 4 level loading, 5 play, 6 in-game menu over play, 7 open buttonUrl and exit.
    */
   static int screenState;
   /**
    * Sub-step counter for the multi-frame states 0 and 4; changeState resets it to 0.
    */
   static int stepIndex;
   /**
    * Chooses the paintScreen branch. It is set separately from screenState, so for example state 3
    * and state 4 both draw screen 6.
    */
   static int drawnScreen;
   static MenuScreen menuScreen;
   static LevelScreen levelScreen;
   static HelpScreen helpScreen;
   static EffectSystem effectSystem;
   static int leftButtonWidth;
   static int rightButtonWidth;
   static String vendorName;
   static String appName;
   static String appVersion;
   static String demoFlag;
   static String buttonLabel;
   static String buttonUrl;
   /**
    * Milliseconds between the last two unpaused updates; time spent paused is excluded through
    * totalPausedTime.
    */
   static int frameDelta;
   static long pauseStartTime;
   static long totalPausedTime;
   static int loadedCount;
   static int loadTotal;
   static MapScreen mapScreen;
   static int screenHeight;
   static int screenWidth;
   static int centerX;
   static int centerY;
   static long stateStartTime;
   static boolean started;
   /**
    * lastKeys is the held-key mask for this frame, pressedKeys holds only the bits newly set since
    * the previous readInput, and prevKeys keeps the held mask for that comparison.
    */
   static int lastKeys;
   static int pressedKeys;
   static int prevKeys;
   static boolean leftTapped;
   static boolean rightTapped;
   static long lastKeyTime;
   static int lastKey;
   static int spareCounter;
   static int spareIndex;
   static boolean anyButtonHeld;
   /**
    * Tune length in ms: positive means manual looping through checkMusicLoop, negative means a
    * streamed tune, and zero means nothing is played.
    */
   static int tuneDuration;
   static boolean loopMusic;
   static boolean restartPending;
   static long tuneStart;
   static int savedLeftSlot;
   static int savedRightSlot;
   static boolean hasCompletionCalc;
   static boolean hideCompletion;
   static boolean stopSoundsOnStop;
   static boolean beepsInMenu;
   /**
    * Position of a pending tap, with -1 meaning none. tapInRect consumes it, and updateTouchTimers
    * drops it after two frames.
    */
   static int touchX = -1;
   static int touchY = -1;
   static int startTouchX;
   static int startTouchY;
   static int dragX;
   static int dragY;
   static int touchFrames;
   static long lastTapTime;
   static boolean soundOn = false;
   static boolean musicOn = false;
   static boolean hintsOn = false;
   static boolean needsRedraw = true;
   /**
    * Bitmask of held keys kept by onKeyPressed and onKeyReleased; 1024 comes from key code -11.
    */
   static int buttonState = 0;
   static boolean repeatTap = false;
   /**
    * Text ids of the soft-key labels, with -1 hiding that side.
    */
   static int leftSlot = -1;
   static int rightSlot = -1;
   static int buttonY = 0;
   static int textColor = 16777215;
   static boolean fullVersion = true;
   static boolean hasMenuButton = false;
   static boolean hasExitButton = false;
   static int chosenLanguage = 0;
   static boolean waitingInput = false;
   /**
    * Pause-adjusted timestamp of the last update, used to compute frameDelta.
    */
   static long frameTimeBase = 1L;
   /**
    * 0 while running and 1 while paused; update and paintScreen both branch on it.
    */
   static int pausePhase = 0;
   /**
    * Saved settings: index 0 music on, 1 skill level, 2 effects enabled, 4 and 5 how far below 100
    * the music and effect volumes are.
    */
   static int[] saveHeader = new int[19];
   /**
    * Saved as 100 pairs, with scoreTable[i] written before scoreLevels[i].
    */
   static int[] scoreTable = new int[100];
   static int[] scoreLevels = new int[100];
   static int loadProgress = 0;
   static int loadedCount2 = 0;
   static int loadStage = 0;
   static int tickCounter = 0;
   static boolean pendingSave = false;
   static int timerTicks = 0;
   static int lastButton = -1;
   /**
    * Index 132 is the touch-button background, and buttonIcons refers to 133 to 138.
    */
   static SpriteAnim[] sprites = new SpriteAnim[155];
   static SpriteSheet[] spriteSheets = new SpriteSheet[5];
   /**
    * Palette ids cached once by cacheImages, which then sets the array to null so later calls do
    * nothing.
    */
   static byte[] imageIds = new byte[]{0, 2, 4, 5, 6, 7, 8, 12, 17, 31, 32};
   static boolean quickTap = false;
   static int touchStage = 0;
   static boolean touchActive = false;
   static boolean touchHeld = false;
   // low byte: sprite index; 0x100000: icon drawn to the right of the button background
   static int[] buttonIcons = new int[]{133, 134, 135, 136, 137, 138, 1048714};
   // bit 1: shown, bit 2: held, bit 4: released inside the button
   static int[] buttonFlags = new int[7];
   /**
    * Top-left corner of each button's 72 by 42 pixel hit box and drawing position.
    */
   static int[] buttonX = new int[7];
   static int[] buttonYs = new int[7];
   static int currentTune = -1;
   static boolean musicPaused = false;
   /**
    * Volumes run from 0 to 100 and are derived from saveHeader in loadData.
    */
   static int musicVolume = 100;
   static int sfxVolume = 100;
   private static int theme = 0;
   private static String[][] textTable = null;
   private static int textTableIndex = 0;
   SpriteAnim splashAnim;
   private int spinnerFrame;
   private long lastSpinTime;
   GameImage logoImage;
   int logoWidth;
   int logoHeight;
   byte[] leftLabel = null;
   byte[] rightLabel = null;
   private int pendingFlags = 0;

   /**
    * Copies the canvas size and caches the centre before anything is drawn. The four config flags
    * are set only when configText200 contains their marker text, so with null config they all stay
    * false.
    */
   public GameScreen() {
      screenWidth = canvasWidth;
      screenHeight = canvasHeight;
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      SpriteAnim.setScreenSize(screenWidth, screenHeight);
      SpriteAnim.resetCache();
      screenState = 0;
      stepIndex = 0;
      drawnScreen = 0;
      totalPausedTime = 0L;
      started = false;
      if (BoxALMidlet.configText200 != null) {
         hasCompletionCalc = BoxALMidlet.configText200.indexOf("COMPLETION_CALCULATE") != -1;
         hideCompletion = BoxALMidlet.configText200.indexOf("DONT_DRAW_COMPLETION") != -1;
         stopSoundsOnStop = BoxALMidlet.configText200.indexOf("STOP_MUSIC_STOP_ALL_SOUNDS") != -1;
         beepsInMenu = BoxALMidlet.configText200.indexOf("BEEPS_IN_MENU") != -1;
      }
   }

   /**
    * Resets the clip to the full screen first, so a clip left by earlier drawing cannot limit the
    * fill.
    */
   static void clearScreen(CanvasGraphics g, int color) {
      g.setColor(color);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }

   /**
    * The font argument indexes spriteSheets, so it must be 0 to 4.
    */
   static void drawText(CanvasGraphics g, byte[] text, int x, int y, int font, int anchor) {
      spriteSheets[font].drawText(g, text, x, y, anchor, false);
   }

   // Consumes a pending tap if it lies inside the rectangle.
   static boolean tapInRect(int left, int top, int right, int bottom) {
      // A negative coordinate means no tap is pending.
      if (touchX < 0 || touchY < 0) {
         return false;
      } else if (touchX < left) {
         return false;
      } else if (touchX >= right) {
         return false;
      } else if (touchY < top) {
         return false;
      } else if (touchY >= bottom) {
         return false;
      } else {
         // Clearing the tap makes one tap activate only one rectangle; later checks in the same
         // frame see nothing.
         touchY = -1;
         touchX = -1;
         return true;
      }
   }

   static void setMusicEnabled(boolean enabled) {
      GameCanvasBase.setSoundState(enabled);
   }

   static void log(String message) {
      GameCanvasBase.log(6, message);
   }

   static void playMusic(int tune, boolean loop) {
      log("PlayMusic( " + tune + " )");
      currentTune = tune;
      loopMusic = loop;
      restartPending = false;
      musicPaused = false;
      // Tune lengths are in seconds, so a length of 30 gives 30000 ms. The sign of the result
      // picks the playback call below.
      tuneDuration = LevelScreen.tuneLengths[tune] * 1000;
      tuneStart = GameCanvasBase.currentTime();
      // configValue74 is set to the music volume before playback starts; playSfx sets it to the
      // effect volume the same way.
      BoxALMidlet.configValue74 = musicVolume;
      GameCanvasBase.stopCurrentMusic();
      if (tuneDuration > 0) {
         GameCanvasBase.playTune(tune);
      } else if (tuneDuration < 0) {
         GameCanvasBase.playStreamedTune(tune, loop);
      }

      GameCanvasBase.setTuneVolume(tune, musicVolume);
   }

   /**
    * Uses the live pointer position instead of the pending tap and consumes nothing, so it reports
    * a continuing hold. Right and bottom edges are exclusive.
    */
   static boolean isHoldingInRect(int left, int top, int right, int bottom) {
      if (!touchActive) {
         return false;
      } else if (pointerX < left) {
         return false;
      } else if (pointerX >= right) {
         return false;
      } else if (pointerY < top) {
         return false;
      } else {
         return pointerY < bottom;
      }
   }

   static String getProperty(String key) {
      String value = BoxALMidlet.instance.readProperty(key);
      // A missing property becomes an empty string, so callers can call String methods on the
      // result without a null check.
      return value == null ? "" : value;
   }

   /**
    * Position is recorded only when the button is not already shown, so calling this every frame
    * keeps the held and released bits intact.
    */
   static void showButton(int button, int x, int y) {
      if ((buttonFlags[button] & 1) == 0) {
         buttonFlags[button] = 1;
         buttonX[button] = x;
         buttonYs[button] = y;
      }

   }

   static void clearTouches() {
      for (int i = 0; i < 7; ++i) {
         buttonFlags[i] = 0;
      }

      anyButtonHeld = false;
   }

   /**
    * Moves each shown button through its touch states. A tap inside sets held (bit 2). Releasing
    * while held turns it into released (bit 4), which consumeTap reports. Sliding out of the box
    * clears held without setting released, so lifting the finger outside does nothing. Because
    * tapInRect consumes the tap, the lowest-indexed overlapping button wins. -3 is the mask ~2.
    */
   static void updateTouchButtons() {
      anyButtonHeld = false;

      for (int i = 0; i < 7; ++i) {
         if ((buttonFlags[i] & 1) != 0) {
            int left = buttonX[i];
            int top = buttonYs[i];
            int right = left + 72;
            int bottom = top + 42;
            if ((buttonFlags[i] & 2) == 0) {
               if (tapInRect(left, top, right, bottom)) {
                  buttonFlags[i] |= 2;
                  anyButtonHeld = true;
               }
            } else if (!touchActive) {
               buttonFlags[i] = buttonFlags[i] & -3 | 4;
            } else if (!isHoldingInRect(left, top, right, bottom)) {
               buttonFlags[i] &= -3;
            } else {
               anyButtonHeld = true;
            }
         }
      }

   }

   /**
    * Queues the layout operations and records their count, which the default branch of state 0
    * uses to advance loadProgress.
    */
   static void startLoad() {
      LevelScreen.startLoading(MenuScreen.layoutOps, 0);
      loadProgress = 0;
      loadedCount = 0;
      loadTotal = LevelScreen.stepCount();
   }

   /**
    * Default settings for a fresh game. loadData runs right after and overwrites them when a saved
    * record exists.
    */
   static void initNewGame() {
      GameCanvasBase.initRecordStore(1);
      saveHeader[0] = 1;
      setMusicEnabled(true);
      saveHeader[1] = 0;
      saveHeader[2] = 1;
      saveHeader[4] = 0;
      saveHeader[5] = 0;
      clearScores();
   }

   static void clearScores() {
      for (int i = 0; i < 100; ++i) {
         scoreTable[i] = 0;
         scoreLevels[i] = 0;
      }

      java.util.Arrays.fill(LevelData.pendingBonus, 0);
   }

   /**
    * Reads record 0 as 19 header ints followed by 100 score and level int pairs. On any exception,
    * such as a short record, the values read so far stay and the rest keep their defaults. The
    * settings below are applied either way. For example, saveHeader[4] = 30 gives musicVolume 70.
    */
   static void loadData() {
      try {
         byte[] data = GameCanvasBase.readRecord(0);

         if (data != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            int i = 0;

            while (i < 19) {
               saveHeader[i] = input.readInt();
               ++i;
            }

            for (i = 0; i < 100; ++i) {
               scoreTable[i] = input.readInt();
               scoreLevels[i] = input.readInt();
            }

            GameCanvasBase.log(6, "!! Data Loaded !!");
            input.close();
         }
      } catch (Exception e) {
         ;
      }

      skillLevel = (byte) saveHeader[1];
      setMusicEnabled(saveHeader[0] > 0);
      sfxVolume = 100 - saveHeader[5];
      musicVolume = 100 - saveHeader[4];
   }

   /**
    * Writes the same layout that loadData reads: 19 * 4 + 100 * 8 = 876 bytes. If writing throws,
    * it returns without logging.
    */
   static void saveData() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);

      int i;
      try {
         for (i = 0; i < 19; ++i) {
            output.writeInt(saveHeader[i]);
         }

         for (i = 0; i < 100; ++i) {
            output.writeInt(scoreTable[i]);
            output.writeInt(scoreLevels[i]);
         }

         GameCanvasBase.writeRecord(0, byteStream.toByteArray());
      } catch (Throwable e) {
         return;
      }

      try {
         output.close();
      } catch (Exception e) {
         ;
      }

      GameCanvasBase.log(6, "!! Data Saved !!");
   }

   /**
    * Registers the whole name table but loads only the non-null entries.
    */
   public static void initSound() {
      log("InitSound ");
      GameCanvasBase.registerSounds(LevelScreen.soundNames);

      for (int i = 0; i < LevelScreen.soundNames.length; ++i) {
         if (LevelScreen.soundNames[i] != null) {
            GameCanvasBase.loadSound(i);
         }
      }

   }

   static void suspendMusic() {
      log("Suspending Music");
      GameCanvasBase.pauseMusic();
      musicPaused = true;
   }

   static void resumeMusic() {
      System.out.println("ResumeMusic()");
      if (musicPaused) {
         GameCanvasBase.resumeMusicPlayback();
         musicPaused = false;
         System.out.println("ResumeMusic()");
      }

   }

   /**
    * Moves tuneStart back so that after about 500 ms checkMusicLoop sees the tune as finished and
    * restarts it. For example, with a duration of 30000 at time 100000, tuneStart becomes 70500,
    * and at 100501 the elapsed time 30001 is over the duration. This works only for looping tunes
    * with a positive length.
    */
   static void restartMusic() {
      System.out.println("RestartMusic()");
      GameCanvasBase.stopCurrentMusic();
      tuneStart = GameCanvasBase.currentTime() + 500L - tuneDuration;
      musicPaused = false;
   }

   /**
    * Restarts in two phases: one call detects that the tune has run past its length and sets
    * restartPending, and the next call replays it, so a restart lags one frame. Streamed and
    * zero-length tunes never take this path.
    */
   static void checkMusicLoop() {
      if (restartPending) {
         log("Restarting tune: " + currentTune);
         GameCanvasBase.stopCurrentMusic();
         GameCanvasBase.playTune(currentTune);
         tuneStart = GameCanvasBase.currentTime();
         GameCanvasBase.setTuneVolume(currentTune, musicVolume);
         restartPending = false;
      }

      if (loopMusic && currentTune >= 0 && tuneDuration > 0 && !musicPaused &&
            GameCanvasBase.currentTime() - tuneStart > tuneDuration) {
         log("Needs Restart");
         restartPending = true;
      }

   }

   /**
    * Setting currentTune to -1 stops setMusicVolume and checkMusicLoop from acting on the stopped
    * tune.
    */
   static void stopMusic() {
      GameCanvasBase.stopCurrentMusic();
      loopMusic = false;
      restartPending = false;
      currentTune = -1;
      if (stopSoundsOnStop) {
         GameCanvasBase.stopAllSounds();
      }

   }

   /**
    * Plays effect first plus the offset returned by EffectSystem.randomRange(range).
    */
   static void playSfxFrom(int first, int range) {
      playSfx(EffectSystem.randomRange(range) + first);
   }

   /**
    * Draws the shared background sprite and then the icon on top, both with frame 1 while held and
    * frame 0 otherwise.
    */
   static void drawTouchButtons(CanvasGraphics g) {
      for (int i = 0; i < 7; ++i) {
         int flags = buttonFlags[i];
         if ((flags & 1) != 0) {
            int x = buttonX[i];
            int y = buttonYs[i];
            boolean pressed = (flags & 2) != 0;
            int icon = buttonIcons[i] & 255;
            int iconOffset = 0;
            int iconFlags = 0;
            if ((buttonIcons[i] & 1048576) != 0) {
               iconOffset = 72;
               iconFlags = 512;
            }

            sprites[132].drawFrame(g, x, y, pressed ? 1 : 0, 0);
            sprites[icon].drawFrame(g, x + iconOffset, y, pressed ? 1 : 0, iconFlags);
         }
      }

   }

   static void hideButton(int button) {
      buttonFlags[button] = 0;
   }

   static void cacheImages() {
      GameCanvasBase.log(6, "cacheTheGamePals");
      if (imageIds != null) {
         GameCanvasBase.loadingMode = true;

         for (int i = 0; i < imageIds.length; ++i) {
            SpriteAnim.cachePalette(imageIds[i], 256, 256, 256, 256, -1, 0);
         }

         imageIds = null;
      }

   }

   /**
    * Clears the released bit so the action fires once per release, drops touchActive and plays
    * sound 24.
    */
   static boolean consumeTap(int button) {
      if ((buttonFlags[button] & 4) != 0) {
         buttonFlags[button] &= -5;
         touchActive = false;
         playSfx(24);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Font 0 is used on the exit screen, in play and in the in-game menu, and font 3 everywhere
    * else. paintScreen sizes the soft-key bar from this.
    */
   static int menuFontIndex() {
      return screenState != 5 && screenState != 6 && screenState != 1 ? 3 : 0;
   }

   /**
    * Ids beyond the sound-name table are ignored.
    */
   static void playSfx(int sound) {
      if (sound < LevelScreen.soundNames.length) {
         log("PlaySFX( " + sound + ": " + LevelScreen.soundNames[sound] + " )");
         BoxALMidlet.configValue74 = sfxVolume;
         GameCanvasBase.playSound(sound);
      }

   }

   static void stopSfx(int sound) {
      if (sound < LevelScreen.soundNames.length) {
         GameCanvasBase.stopSound(sound);
      }

   }

   static void setMusicVolume(int volume) {
      musicVolume = volume;
      if (currentTune >= 0) {
         GameCanvasBase.setTuneVolume(currentTune, musicVolume);
      }

   }

   static void setSfxVolume(int volume) {
      sfxVolume = volume;
   }

   /**
    * Plays only when saveHeader[2] is 1.
    */
   static void playSoundEffect(int effect) {
      if (saveHeader[2] == 1) {
         GameCanvasBase.playEffect(effect);
      }

   }

   static void setTheme(int value) {
      theme = value;
   }

   @Override
   public void onKeyPressed(int keyCode) {
      if (keyCode <= 0) {
         switch (keyCode) {
            case -11:
               buttonState |= 1024;
               break;
            default:
               switch (mapKey(keyCode)) {
                  case 1:
                     buttonState |= 4;
                     buttonState &= -9;
                     break;
                  case 2:
                     buttonState |= 1;
                     buttonState &= -3;
                     break;
                  case 5:
                     buttonState |= 2;
                     buttonState &= -2;
                     break;
                  case 6:
                     buttonState |= 8;
                     buttonState &= -5;
                     break;
                  case 8:
                     buttonState |= 16;
               }
         }
      }

   }

   @Override
   void paintScreen(CanvasGraphics g) {
      if (screenState > 0) {
         LevelScreen.gfx = g;
         HelpScreen.gfx = g;
         MenuScreen.gfx = g;
      }

      if (pausePhase > 0) {
         if (pausePhase == 1) {
            LevelScreen.drawPaused();
         }
      } else {
         needsRedraw = false;
         switch (drawnScreen) {
            case 0:
            case 1:
               drawLogo(g, false);
               break;
            case 2:
               drawSplash(g);
               break;
            case 6:
               LevelScreen.drawLoading(loadProgress);
               break;
            case 7:
               menuScreen.paint(g);
               break;
            case 8:
               MapScreen.paint(g);
               break;
            case 9:
               HelpScreen.draw();
               break;
            case 10:
               HelpScreen.draw();
               menuScreen.paint(g);
               break;
            case 11:
               // In the full version without an exit button, text 42 fills the screen for the
               // first 4000 ms of state 1, and after that the logo is drawn.
               if (fullVersion && !hasExitButton) {
                  if (currentTime() - stateStartTime < 4000L) {
                     clearScreen(g, 16777215);
                     spriteSheets[menuFontIndex()].drawWrappedText(g, getText(42), centerX, centerY, screenWidth - 10, 3);
                     break;
                  }
               }

               drawLogo(g, true);
         }

         // Soft-key taps are tested here during painting and reported through setTapped, so they
         // show up as pressedKeys 512 or 1024 on the next readInput.
         if (screenState != 0) {
            drawTouchButtons(g);
            int font = menuFontIndex();
            int barHeight;
            if (font == 0) {
               barHeight = 20;
            } else {
               barHeight = 31;
            }

            // For example, a 320-pixel-high screen using font 3 puts the labels at y = 289.
            buttonY = screenHeight - barHeight;
            int thirdWidth = screenWidth / 3;
            int rightX = screenWidth - 2 - rightButtonWidth;
            g.setClip(0, 0, screenWidth, screenHeight);
            if (leftSlot != -1) {
               drawText(g, leftLabel, 2, buttonY, font, 20);
               if (tapInRect(2, buttonY, leftButtonWidth + 2, screenHeight)) {
                  setTapped(false);
               }
            }

            if (rightSlot != -1) {
               drawText(g, rightLabel, rightX, buttonY, font, 20);
               if (tapInRect(rightX, buttonY, rightButtonWidth + rightX, screenHeight)) {
                  setTapped(true);
               }
            }
         }

      }
   }

   /**
    * Draws a 22 px outer disc, a 20 px inner disc and an 18 px quarter wedge. The wedge turns 90
    * degrees clockwise for each frame from 0 to 3.
    */
   void drawProgressCircle(CanvasGraphics g, int x, int y, int frame) {
      g.setColor(14078063);
      g.fillArc(x - 1, y - 1, 22, 22, 0, 360);
      g.setColor(3868452);
      g.fillArc(x, y, 20, 20, 0, 360);
      g.setColor(14078063);
      g.fillArc(x + 1, y + 1, 18, 18, -frame * 90, 90);
   }

   /**
    * Shifting binds looser than subtraction, so x is (screenWidth - logoWidth) / 2; for example
    * 240 and 100 give 70. Anchor 20 is TOP | LEFT. If no logo loaded, only the background is
    * drawn.
    */
   void drawLogo(CanvasGraphics g, boolean withButtons) {
      clearScreen(g, -460552);
      if (logoImage != null) {
         g.drawImage(logoImage, screenWidth - logoWidth >> 1, screenHeight - logoHeight >> 1, 20);
      }

   }

   @Override
   void setTapped(boolean right) {
      if (right) {
         rightTapped = true;
      } else {
         leftTapped = true;
      }

   }

   // Reads a property, expands \\uXXXX escapes and limits the result to 16 characters.
   String getLocalizedString(String key) {
      String value = getProperty(key);
      if (value != null && value.length() > 0) {
         StringBuffer buffer;
         if (value.indexOf("\\u") >= 0) {
            buffer = new StringBuffer(value);
            char[] hexDigits = new char[4];
            int index = 0;

            while (true) {
               int next = index + 1;
               char current = buffer.charAt(index);
               if (current == '\\' && buffer.charAt(next) == 'u') {
                  buffer.getChars(next + 1, next + 5, hexDigits, 0);
                  buffer.setCharAt(next - 1, (char) Integer.parseInt(new String(hexDigits), 16));
                  buffer.delete(next, next + 5);
               }

               if (next >= buffer.length()) {
                  value = buffer.toString();
                  break;
               }

               index = next;
            }
         }

         if (value.length() > 16) {
            value = value.substring(0, 16);
         }
      } else {
         value = null;
      }

      return value;
   }

   @Override
   void pause() {
      if (pausePhase == 0 && screenState >= 2) {
         collectGarbage();
         suspendMusic();

         for (int i = 0; i < LevelScreen.soundNames.length; ++i) {
            if (!LevelScreen.keepSounds[i]) {
               GameCanvasBase.stopSound(i);
            }
         }

         pausePhase = 1;
         pauseStartTime = GameCanvasBase.currentTime();
         savedLeftSlot = leftSlot;
         savedRightSlot = rightSlot;
         setButtons(-1, -1, 0);
         buttonState = 0;
         pressedKeys = 0;
         lastKeys = 0;
      }
   }

   @Override
   protected void onKeyReleased(int keyCode) {
      if (keyCode <= 0) {
         switch (keyCode) {
            case -11:
               buttonState &= -1025;
               break;
            default:
               switch (mapKey(keyCode)) {
                  case 1:
                     buttonState &= -5;
                     break;
                  case 2:
                     buttonState &= -2;
                     break;
                  case 5:
                     buttonState &= -3;
                     break;
                  case 6:
                     buttonState &= -9;
                     break;
                  case 8:
                     buttonState &= -17;
               }
         }

      }
   }

   /**
    * Label widths are measured in the font for the current screenState, so changeState sets the
    * state before calling this.
    */
   void setButtons(int leftId, int rightId, int mode) {
      leftSlot = leftId;
      rightSlot = rightId;
      needsRedraw = true;
      leftLabel = null;
      rightLabel = null;
      leftButtonWidth = 0;
      rightButtonWidth = 0;
      SpriteSheet font = spriteSheets[menuFontIndex()];
      if (leftId != -1) {
         leftLabel = font.toBytes(getText(leftId));
         leftButtonWidth = font.measureBytes(leftLabel);
      }

      if (rightId != -1) {
         rightLabel = font.toBytes(getText(rightId));
         rightButtonWidth = font.measureBytes(rightLabel);
      }

   }

   @Override
   void onSoftKeyReleased(boolean right) {
   }

   @Override
   public void update() {
      readInput();
      updateTouchButtons();
      if (pausePhase > 0) {
         boolean tapped = tapInRect(0, 0, screenWidth, screenHeight);
         if (pressedKeys != 0 || tapped) {
            // Adding the pause length keeps frameTimeBase from jumping, so the first frame after
            // resuming gets a normal frameDelta.
            totalPausedTime += GameCanvasBase.currentTime() - pauseStartTime;
            pausePhase = 0;
            setButtons(savedLeftSlot, savedRightSlot, -1);
            needsRedraw = true;
         }

      } else {
         long previousTime = frameTimeBase;
         frameTimeBase = GameCanvasBase.currentTime() - totalPausedTime;
         frameDelta = (int) (frameTimeBase - previousTime);
         checkMusicLoop();
         switch (screenState) {
            case 0:
               switch (stepIndex) {
                  case 0:
                     loadLogo();
                     drawnScreen = 1;
                     stateStartTime = currentTime();
                     GameCanvasBase.loadingMode = true;
                     break;
                  case 1:
                     menuScreen = new MenuScreen(this);
                     mapScreen = new MapScreen(this);
                     levelScreen = new LevelScreen(this);
                     helpScreen = new HelpScreen(this);
                     effectSystem = new EffectSystem(this);
                     SpriteAnim.loadArchive("/res.dat");
                     splashAnim = SpriteAnim.load(7);
                     splashAnim.prepare();
                     break;
                  case 2:
                     long now = currentTime();
                     // Until 4000 ms pass or a key in mask 0x20210 is pressed, decrementing
                     // cancels the increment below, so step 2 repeats.
                     if (now - stateStartTime < 4000L && (pressedKeys & 0x20210) == 0) {
                        --stepIndex;
                     } else {
                        unloadLogo();
                        drawnScreen = 2;
                        stateStartTime = now;
                     }
                     break;
                  case 3:
                     loadAppProperties2();
                     initNewGame();
                     loadData();
                     break;
                  case 4:
                     LevelScreen.loadTables();
                     break;
                  case 5:
                     initSound();
                     loadStage = 1;
                     waitingInput = false;
                     needsRedraw = true;
                     pausePhase = 0;
                     startLoad();
                     break;
                  case 6:
                     LevelScreen.loadCommonData();
                     break;
                  case 7:
                     LevelScreen.loadMenuData();
                     break;
                  case 8:
                     LevelScreen.loadGameData();
                     break;
                  case 9:
                     LevelScreen.loadExtraData();
                     break;
                  default:
                     LevelScreen.loadStep();
                     ++loadedCount;
                     // Progress is scaled to 0 to 256; for example, 5 of 20 steps gives 64.
                     loadProgress = (loadedCount << 8) / loadTotal;
                     if (loadedCount >= loadTotal) {
                        collectGarbage();
                        goToState(2);
                        GameCanvasBase.loadingMode = false;
                        GameCanvasBase.collectGarbage();
                     }
               }

               ++stepIndex;
               break;
            case 1:
               // After 4000 ms this state exits the game. In the full version without an exit
               // button it waits 8000 ms, and paintScreen shows text 42 for the first 4000 ms.
               if (currentTime() - stateStartTime >= 4000L) {
                  if (fullVersion && !hasExitButton) {
                     if (currentTime() - stateStartTime >= 8000L) {
                        exitGame();
                     }
                  } else {
                     exitGame();
                  }
               }

               if (fullVersion || hasExitButton) {
                  // A left soft press opens buttonUrl and then exits the game.
                  if ((pressedKeys & 512) != 0) {
                     GameCanvasBase.openUrl(buttonUrl);
                     exitGame();
                  }

                  // Here the first right press only skips the first 4000 ms, and a later press
                  // exits the game.
                  if ((pressedKeys & 1024) != 0) {
                     if (fullVersion && !hasExitButton) {
                        if (currentTime() - stateStartTime < 4000L) {
                           stateStartTime = currentTime() - 4000L;
                        } else {
                           exitGame();
                        }
                     } else {
                        exitGame();
                     }
                  }
               }
               break;
            case 2:
            case 6:
               menuScreen.update();
               break;
            case 3:
               MapScreen.update();
               break;
            case 4:
               switch (stepIndex) {
                  case 0:
                     cacheImages();
                     GameCanvasBase.loadingMode = true;
                     LevelScreen.releaseMenuData();
                     HelpScreen.unloadAssets();
                     ++stepIndex;
                     break;
                  case 1:
                     stopMusic();
                     HelpScreen.loadAssets();
                     LevelScreen.startLoading(LevelScreen.levelOps, 0);
                     LevelScreen.beginLevelLoad();
                     // stepIndex is 1 here, so with 10 load steps loadTotal is 11. The default
                     // branch then calls loadStep for stepIndex 2 through 11, which is 10 calls,
                     // and finishes at 11.
                     loadTotal = stepIndex + LevelScreen.stepCount();
                     ++stepIndex;
                     break;
                  default:
                     // load in slices of at most about 100 ms per frame
                     long sliceStart = GameCanvasBase.currentTime();
                     boolean loading = true;

                     while (loading) {
                        LevelScreen.loadStep();
                        loadProgress = (stepIndex << 8) / loadTotal;
                        if (stepIndex >= loadTotal) {
                           GameCanvasBase.collectGarbage();
                           HelpScreen.initLevel();
                           HelpScreen.startLevel();
                           goToState(5);
                           GameCanvasBase.loadingMode = false;
                           GameCanvasBase.collectGarbage();
                           LevelScreen.finishLevelLoad();
                           loading = false;
                        }

                        // This also runs after goToState(5) has reset stepIndex, so play starts
                        // with stepIndex 1.
                        ++stepIndex;
                        if (GameCanvasBase.currentTime() - sliceStart > 100L) {
                           loading = false;
                        }
                     }
               }
               break;
            case 5:
               HelpScreen.update();
               break;
            case 7:
               GameCanvasBase.openUrl(buttonUrl);
               exitGame();
         }

      }
   }

   @Override
   protected void onPointerPressed(int pointer) {
      touchActive = true;
      startTouchX = pointerX;
      startTouchY = pointerY;
      dragX = 0;
      dragY = 0;
      if (touchActive) {
         touchX = pointerX;
         touchY = pointerY;
         long now = GameCanvasBase.currentTime();
         if (now - lastTapTime <= 500L) {
            quickTap = true;
         } else {
            quickTap = false;
         }

         lastTapTime = now;
         touchFrames = 2;
      }

   }

   /**
    * Sets the new state before calling setButtons so the labels use the right font. On the exit
    * screen, which soft keys show depends on hasExitButton and fullVersion. The menu is entered
    * with mode 3 when coming back from the map, and the map gets 0 when opened from the menu and 1
    * otherwise.
    */
   void changeState(int newState, int previousState) {
      screenState = newState;
      stepIndex = 0;
      switch (newState) {
         case 1:
            loadLogo();
            if (hasExitButton) {
               if (fullVersion) {
                  setButtons(6, 2, 0);
               } else {
                  setButtons(26, 2, 0);
               }
            } else if (fullVersion) {
               setButtons(-1, 2, 0);
            } else {
               setButtons(-1, -1, 0);
            }

            stateStartTime = currentTime();
            drawnScreen = 11;
            break;
         case 2:
            byte entry = 0;
            if (previousState == 3) {
               entry = 3;
            }

            menuScreen.enter(entry);
            drawnScreen = 7;
            break;
         case 3:
            drawnScreen = 6;
            LevelScreen.resetSelection(-1, -1);
            stopMusic();
            MapScreen.enterLevel(previousState == 2 ? 0 : 1);
            break;
         case 4:
            setButtons(-1, -1, -1);
            loadProgress = 0;
            drawnScreen = 6;
            break;
         case 5:
            // The in-game menu reuses menuScreen drawn over the play view (drawnScreen 10) and
            // suspends music, while entering play resumes it.
            menuScreen.savedIndexes[1] = 0;
            setButtons(-1, -1, -1);
            HelpScreen.enter();
            resumeMusic();
            HelpScreen.resume();
            drawnScreen = 9;
            break;
         case 6:
            suspendMusic();
            HelpScreen.suspend();
            menuScreen.enter(2);
            drawnScreen = 10;
      }

   }

   /**
    * The spinner advances once per paint and cycles through frames 0 to 3.
    */
   void drawSplash(CanvasGraphics g) {
      if (splashAnim != null) {
         clearScreen(g, 3868452);
         splashAnim.draw(g, centerX, centerY, 3);
      }

      ++spinnerFrame;
      if (spinnerFrame == 4) {
         spinnerFrame = 0;
      }

      lastSpinTime = GameCanvasBase.currentTime();
      drawProgressCircle(g, screenWidth - 24, screenHeight - 24, spinnerFrame);
   }

   @Override
   void resume(boolean focused) {
      restartMusic();
   }

   @Override
   protected void onPointerReleased(int pointer) {
      touchActive = false;
      GameCanvasBase.currentTime();
      dragX = 0;
      dragY = 0;
   }

   /**
    * screenState is still the old state when both calls run, so changeState receives it as
    * previousState.
    */
   void goToState(int newState) {
      leaveState(screenState);
      changeState(newState, screenState);
   }

   void leaveState(int state) {
      switch (state) {
         case 0:
            unloadLogo();
            splashAnim = null;
            break;
         case 2:
            menuScreen.exit();
            break;
         case 3:
            MapScreen.releaseLevel();
      }

   }

   /**
    * The buy-setup property enables the menu or exit buy button when it contains "menu" or "exit",
    * in any case. The demo property's trimmed hash is compared with a fixed value to clear
    * fullVersion. A platform string containing JAVASDK sets platformOffset to 56.
    */
   void loadAppProperties2() {
      vendorName = getProperty("MIDlet-Vendor");
      appName = getProperty("MIDlet-Name");
      appVersion = "v" + getProperty("MIDlet-Version");
      chosenLanguage = detectLanguage();

      try {
         String buySetup = getProperty("C2M-BuySetup").toLowerCase();
         if (buySetup.indexOf("menu") != -1) {
            hasMenuButton = true;
         } else {
            hasMenuButton = false;
         }

         if (buySetup.indexOf("exit") != -1) {
            hasExitButton = true;
         } else {
            hasExitButton = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         demoFlag = getProperty("C2M-Demo");
         if (demoFlag.trim().hashCode() == -617740400) {
            fullVersion = false;
         }
      } catch (Exception e) {
         GameCanvasBase.log(6, "loadAppProperties()" + e);
      }

      if (fullVersion) {
         System.out.println("demo version");
      } else {
         System.out.println("retail version");
      }

      String platform = J2MEProxy.getProperty("microedition.platform");
      if (platform != null) {
         platform = platform.toUpperCase();
      }
      System.out.println("platform = " + platform);
      if (platform != null && platform.indexOf("JAVASDK") >= 0) {
         platformOffset = 56;
      }

   }

   /**
    * If loading fails, logoImage becomes null and drawLogo draws only the background.
    */
   void loadLogo() {
      try {
         logoImage = GameImage.createFromResource("/C2M_logo.png");
         logoWidth = logoImage.getWidth();
         logoHeight = logoImage.getHeight();
      } catch (Exception e) {
         logoImage = null;
      }

   }

   void unloadLogo() {
      logoImage = null;
   }

   /**
    * Sets state 1 before destroying the app and stopping the main loop.
    */
   void exitGame() {
      screenState = 1;
      timerTicks = 3;
      BoxALMidlet.instance.destroyApp(false);
      stopMainLoop();
   }

   // 0x200/0x400: left/right soft button tapped, 0x1000000: repeated press
   void readInput() {
      lastKeys = buttonState;
      int newKeys = buttonState & ~prevKeys;
      pressedKeys = newKeys;
      prevKeys = buttonState;
      if (leftTapped) {
         pressedKeys |= 512;
      }

      if (rightTapped) {
         pressedKeys |= 1024;
      }

      leftTapped = false;
      rightTapped = false;
      // When the same set of new keys arrives again within the repeat window (400 ms unless
      // configValue101 is not -999), bit 0x1000000 is added. For example, a press at 0 ms and
      // another at 300 ms counts as a repeat. lastKeys keeps the bit while those keys stay held.
      if (newKeys != 0) {
         int repeatWindow;
         if (BoxALMidlet.configValue101 != -999) {
            repeatWindow = BoxALMidlet.configValue101;
         } else {
            repeatWindow = 400;
         }

         if (newKeys == lastKey && GameCanvasBase.currentTime() - lastKeyTime < repeatWindow) {
            pressedKeys |= 16777216;
            repeatTap = true;
         } else {
            lastKey = newKeys;
         }

         lastKeyTime = GameCanvasBase.currentTime();
      }

      if (repeatTap && lastKeys == lastKey) {
         lastKeys |= 16777216;
      } else {
         repeatTap = false;
      }

      updateTouchTimers();
   }

   /**
    * When there is no URL for the language, both buy buttons are disabled. Without a localized
    * label, the fallback is text 27 in the full version and text 26 otherwise.
    */
   void loadLanguage(int language) {
      loadTextResource("/language", null, language);
      setTheme(language);
      buttonUrl = getProperty("C2M-URL-" + languageCodes[language]);
      if (buttonUrl == null || buttonUrl.length() == 0) {
         hasMenuButton = false;
         hasExitButton = false;
      }

      buttonLabel = getLocalizedString("C2M-Label-" + languageCodes[language]);
      if (buttonLabel == null) {
         byte textId;
         if (fullVersion) {
            textId = 27;
         } else {
            textId = 26;
         }

         buttonLabel = getText(textId);
      }

   }

   /**
    * Clears held keys as well as the touch hold and drag.
    */
   void resetInput() {
      buttonState = 0;
      clearInput();
   }

   void clearInput() {
      onPointerReleased(0);
   }

   void updateTouchTimers() {
      // A tap not consumed within two readInput calls expires.
      if (touchFrames > 0 && --touchFrames == 0) {
         touchY = -1;
         touchX = -1;
      }

      // Adds the pointer movement since the last frame to dragX and dragY, and moves the reference
      // point to the current position.
      if (touchActive || touchHeld) {
         dragX += pointerX - startTouchX;
         startTouchX = pointerX;
         dragY += pointerY - startTouchY;
         startTouchY = pointerY;
      }

   }
}
