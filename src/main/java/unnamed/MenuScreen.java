/*
 * Runs the game's menu screens: it builds lists of wrapped text rows and selectable items, lays
 * them out, animates a background scene behind top-level menus, and turns key, tap and drag input
 * into screen changes. enter() loads the background level and measures sprites through
 * refreshLayout(), then changeScreen() clears per-screen state with resetState(), fills the
 * parallel vectors menuItems, itemValues and itemBounds from a runScript() byte script or a
 * hardcoded case, and sizes the list with layoutItems() and layoutColumn(). Each frame update()
 * reads input and may call changeScreen() with the chosen action, while paint() draws from the
 * same vectors and indices. Most layout state is static and shared, and game is a static set by
 * the constructor, so one must be constructed before any static method runs. A popup of wrapped
 * text (openPopup/drawPopup) is kept apart from the list.
 */
package unnamed;

import java.util.Vector;

public class MenuScreen
{
  /**
   * Set by the constructor and read by every method, static ones included.
   */
  static GameScreen     game;
  static int            centerX;
  static int            centerY;
  /**
   * Target of drawBox, drawFrame and drawPopup, which draw on it rather than on a passed-in
   * graphics object, so it must be set before they run.
   */
  static CanvasGraphics gfx;
  static int            headerSpriteHeight;
  /**
   * Frame width of arrow sprite 8; highlightAt uses it as the half-width of an arrow's hit box, so
   * the box is twice this wide.
   */
  static int            cursorX;
  /**
   * Rendered rows as font bytes, one per item; index i here matches index i in itemValues and
   * itemBounds.
   */
  static Vector         menuItems;
  static int            headerSpriteWidth;
  static boolean        menuReady;
  static int            screenHeight;
  static int            screenWidth;
  static int            cursorY;
  static int            titleY;
  static int            iconX;
  static int            iconY;
  static int            iconBaseX;
  static int            iconOffsetY;
  /**
   * Frame counter advanced by animateMenu; it drives slot sprite frames, icon bobbing and the
   * title float.
   */
  static int            animTick;
  static int            slotAX;
  static int            slotBX;
  static int            slotCX;
  static int            sliderWidth;
  static int            sliderHeight;
  static int            wobblePhase;
  static int            itemSpacing;
  static int            sliderDrag;
  static int            dragStart;
  static int            thumbWidth;
  static int            thumbHeight;
  static int            slotAY;
  static int            slotBY;
  static int            slotCY;
  /**
   * Output vector and font index used by addRow while wrapText runs; labelCount counts the rows it
   * appended in that call.
   */
  static Vector         wrapRows;
  static int            labelSource;
  static int            labelCount;
  static int            popupTop;
  static int            popupWidth;
  static int            popupHeight;
  static boolean        popupFramed;
  /**
   * Wrapped popup rows; null means no popup is shown.
   */
  static Vector         popupLines;
  static int            itemHeight;
  static int            scrollPad;
  static int            topMargin;
  static int            bottomEdge;
  static int            listHeight;
  static int            listTop;
  static int            listBottom;
  static int            contentTop;
  static int            contentBottom;
  static int            contentHeight;
  static int            listY;
  static int            listEnd;
  /**
   * Makes the first enter() behave as a main-menu entry whatever state it is given.
   */
  static boolean        firstRun    = true;
  /**
   * Handed unchanged to LevelScreen.startLoading when enter() builds the background level.
   */
  static short[]        layoutOps   =
  {
    5, 6, 7, 1, 8, 41, 129, 125, 126, 127, 132, 133, 134, 135, 136, 137, 138, 147, 148, 149, 150
  };
  /**
   * 24 offsets passed with wobblePhase and a length of 24 to drawBytes for the highlighted entry.
   */
  static final int[]    wobbleOffsets =
  {
    0, 0, 0, 0, 0, 0, 0, -1, -1, -2, -2, -1, 0, 2, 4, 5, 4, 2, 0, -2, -4, -5, -4, -2
  };

  // screen scripts, see runScript()
  static byte[] scriptMain   = {1, 19, 17, 31, 19, 19, 2, 19, 20, 4, 19, 25, 5, 22, 0, 21, 23, 26, 18, 24, 27, 16, 19, 2, 14, 11, 80, 2};
  static byte[] scriptSub    = {9, 9, 19, 4, 40, 19, 22, 41, 19, 23, 20, 19, 20, 4, 19, 24, 19, 2};
  static byte[] scriptAudio  = {9, 19, 19, 29, 6, 19, 47, 7, 19, 49, 8, 11, 50, 12, 0, 2};
  static byte[] scriptVideo  = {9, 19, 19, 29, 6, 19, 47, 7, 11, 50, 12, 0, 2};
  static byte[] scriptNet    = {9, 20, 19, 51, 9, 19, 52, 10, 19, 53, 11, 19, 54, 12, 24, 55, 13, 11, 50, 12, 0, 2};
  static byte[] scriptLang   = {9, 25, 5, 10, 43, 10, 44, 10, 45, 11, 50, 12, 0, 2};
  static byte[] scriptDisp   = {9, 30, 19, 7, 33, 19, 8, 32, 11, 50, 19, 3, 2, 11, 101, 2};
  static byte[] scriptSnd    = {9, 33, 19, 7, 35, 19, 8, 34, 11, 50, 19, 3, 2, 11, 101, 2};
  static byte[] scriptCtrl   = {9, 49, 10, 36, 11, 50, 14, 36, 15, 2, 4, 2};
  static byte[] scriptAbout  = {9, 51, 10, 58, 11, 50, 12, 4, 2};
  static byte[] scriptCred   = {9, 52, 10, 59, 11, 50, 12, 4, 2};
  static byte[] scriptEmp    = new byte[0];
  static byte[] scriptQuit   = {9, 54, 10, 64, 11, 50, 12, 4, 2};
  static byte[] scriptRest   = {9, 55, 10, 65, 11, 50, 12, 4, 2};
  static byte[] scriptHelp   = {9, 28, 10, 37, 11, 50, 14, 37, 15, 0, 4, 2};
  static byte[] scriptScor   = {1, 10, 30, 11, 50, 19, 8, 44, 11, -1, 19, 7, 45, 11, 101, 4, 2};
  static byte[] scriptLva    = {9, 27, 10, 41, 17, 6, 38, 18, 3, 0, 4, 2};
  static byte[] scriptLvb    = {9, 27, 10, 41, 17, 6, 38, 18, 2, 37, 4, 2};
  static byte[] scriptLvC    = {9, 26, 10, 40, 17, 8, 38, 18, 7, 0, 4, 2};
  static byte[] scriptPause  = {9, 24, 10, 39, 11, 50, 14, 43, 15, 0, 4, 2};
  static byte[] scriptResume = {9, 23, 10, 39, 11, 50, 14, 42, 15, 0, 4, 2};

  /**
   * Indexed by screen number: changeScreen's default case runs screenScripts[screen], so each
   * script's position is its screen id; entry 11 is the zero-length scriptEmp.
   */
  static byte[][] screenScripts =
  {
    scriptMain, scriptSub, scriptAudio, scriptVideo, scriptNet, scriptLang, scriptDisp, scriptSnd, scriptCtrl, scriptAbout, scriptCred, scriptEmp, scriptQuit, scriptRest, scriptHelp, scriptScor, scriptLva, scriptLvb, scriptLvC, scriptPause, scriptResume
  };

  /**
   * Six background slots: slotOffsets holds x relative to centerX in 1/256 pixel units,
   * slotTargets holds y in pixels.
   */
  static int[]   slotOffsets  = new int[6];
  static int[]   slotTargets  = new int[6];
  /**
   * Knob positions in pixels, 0 to 104, for the music (A) and sound-effect (B) sliders.
   */
  static int     sliderValueA = 50;
  static int     sliderValueB = 50;
  /**
   * Set by openPopup so the next drawPopup plays sound 95 exactly once.
   */
  static boolean popupSoundPending = false;

  /**
   * Text ids handed to game.setButtons at the end of changeScreen; -1 means no label.
   */
  int     leftLabelId;
  int     rightLabelId;
  int     repeatCounter;                                                  // buttons repeat
  byte[]  headerText;
  byte[]  demoLabel;
  /**
   * Integer actions per item: -1 marks a text row that cannot be selected, -2 an item without a
   * screen change (right-aligned and drawn unhighlighted off the options screen), other values are
   * screen ids for changeScreen.
   */
  Vector  itemValues;
  /**
   * int[4] per item: left, top, right, bottom in pixels, written by layoutItems.
   */
  Vector  itemBounds;
  int     scrollOffset;
  /**
   * Number of items layoutItems has already placed, so each call only lays out newer ones.
   */
  int     loadedCount;
  /**
   * Reset to -1 each frame by update; paint highlights this index like the selection.
   */
  int     hoverIndex;
  int     selectionWidth;                                                 // width of selected menu entry
  /**
   * Current screen id; screens below 8 remember their selection in savedIndexes.
   */
  int     screenState;
  int     selectedIndex;
  int     itemCount;
  /**
   * Index of the first row in the visible window; visibleCount rows from here are shown.
   */
  int     firstVisible;
  int     visibleCount;
  /**
   * Vertical distance between rows, including any spread added by layoutColumn.
   */
  int     itemStep;
  int     slideDirection;
  /**
   * A tap sets this to 3; update counts it down and fires the tapped item's action when it reaches
   * 0, three frames later.
   */
  int     slideTimer;
  int     lastSelected;
  /**
   * Set to 1 when an action fires and counted up to 8, where it returns to 0; screen 31 waits for
   * 0, animateMenu eases the icon over it, and paint hides arrows while it runs.
   */
  int     transitionTimer;
  boolean prevShowHeader;
  int     currentTag;
  int     prevTag;
  int     blinkTick;
  int     menuWidth;
  boolean showHeader;
  boolean showIcon;
  boolean multiPage;
  boolean wrapAround;
  boolean subMenu;
  boolean scrolling;
  boolean scrollable;
  boolean showLinks;
  /**
   * -1 means no action; a confirm of -1 falls back to the selected item's value in itemValues.
   */
  int     confirmAction;
  int     cancelAction;
  boolean layoutPending;
  /**
   * Selected index per screen id 0 to 7; enter() also writes saveHeader[0] and saveHeader[2] into
   * slots 6 and 7, which changeScreen then reads as the starting selection of screens 6 and 7.
   */
  int[]   savedIndexes;

  /**
   * Stores g in the static field, so every instance and static method uses the game of the most
   * recently constructed screen.
   */
  MenuScreen(GameScreen g)
  {
    game = g;
    layoutPending = true;
    savedIndexes = new int[8];
  }

  /**
   * Pixel width of text[start, end) in font fontIndex; wrapText uses it to decide where rows
   * break.
   */
  public static int measureText(int fontIndex, String text, int start, int end)
  {
    String ss = SpriteSheet.substring(text, start, end);
    return game.spriteSheets[fontIndex].measureString(ss);
  }

  /**
   * Tests a box of plus or minus cursorX by cursorY around (x, y); a tap or hold stores bit in
   * tappedArrows or heldArrows, which update() ORs into its key bits and clears. A later hit in
   * the same frame replaces, not adds to, an earlier one.
   */
  static void highlightAt(int x, int y, int bit)
  {
    if (game.tapInRect(x - cursorX, y - cursorY, x + cursorX, y + cursorY))
    {
      game.tappedArrows = bit;
    }

    if (game.isHoldingInRect(x - cursorX, y - cursorY, x + cursorX, y + cursorY))
    {
      game.heldArrows = bit;
    }
  }

  /**
   * Draws s centered on centerX with anchor 17; wobbleMode adds the wobble table at the current
   * phase.
   */
  static void drawEntry(CanvasGraphics g, int font, byte[] s, int y, boolean wobbleMode)
  {
    if (wobbleMode)
      game.spriteSheets[font].drawBytes(g, s, centerX, y, 17, wobbleOffsets, wobblePhase, 24);
    else
      game.spriteSheets[font].drawBytes(g, s, centerX, y, 17, null, 0, 0);
  }

  // adds a row
  private static void addRow(String ms, int from, int toCursor)
  {
    // Trims the slice before converting it, so rows never keep leading or trailing blanks.
    String tmp = SpriteSheet.substring(ms, from, toCursor);
    wrapRows.addElement(game.spriteSheets[labelSource].toBytes(tmp.trim()));

    labelCount++;
  }

  // splits a long string of text into lines
  public static void wrapText(String ms, int width, Vector po, int labelSource)
  {
    wrapRows = po;
    MenuScreen.labelSource = labelSource;
    labelCount = 0;

    String scanned = ms;
    int cursor = 0; // scan position
    int from = 0; // start of row
    int lastFit = 0; // break position
    int hardBreak = 0; // force break

    while (cursor < scanned.length())
    {
      char ch = scanned.charAt(cursor);

      // Only blanks, control characters and '|' are examined; other characters just advance the
      // cursor.
      if (ch <= ' ' || ch == '|')
      {
        if (ch < ' ' || ch == '|')
          hardBreak = 1;
        else if (cursor == from)
        {
          // A space at the very start of a row is skipped, moving the row start past it.
          cursor++;
          from = cursor;
          lastFit = cursor;
          continue;
        }

        int printedWidth = measureText(labelSource, scanned, from, cursor);
        // Emits rows until the text from the row start to here fits. Example with 6-pixel
        // characters, width 30, text "ab cd ef gh": at the space before "gh" the width of "ab cd
        // ef" is 48, so "ab cd" is emitted, the row restarts at "ef" (12 pixels) and the loop
        // ends; the tail "ef gh" (30) becomes the last row.
        while (printedWidth > width)
        {
          // No earlier break point in this row: one word is wider than width, so the row is cut
          // here and the word goes out whole.
          if (from == lastFit)
            lastFit = cursor;

          addRow(scanned, from, lastFit);

          // Skips the space at the cut so the next row does not start with it.
          if (scanned.charAt(lastFit) == ' ')
            lastFit++;

          if (cursor > lastFit)
            printedWidth = measureText(labelSource, scanned, lastFit, cursor);
          else
            printedWidth = 0;

          // Nothing remains after the cut, so the row start moves up and the loop ends on its next
          // test.
          if (printedWidth == 0)
          {
            hardBreak = 0;
            from = lastFit;
            lastFit = cursor;
            continue;
          }

          from = lastFit;
          lastFit = cursor;
        }

        // Forced break: emit up to here and start the next row after the break character.
        if (hardBreak != 0)
        {
          addRow(scanned, from, cursor);
          from = cursor + 1;
          lastFit = cursor + 1;
          hardBreak = 0;
        }
        else
          lastFit = cursor;
      }

      cursor++;
    }

    // Handles the text after the last blank, which the loop never measures; it is split once more
    // at lastFit if it is too wide.
    if (cursor > from)
    {
      int printedWidth = measureText(labelSource, scanned, from, cursor);
      if (printedWidth > width && from < lastFit)
      {
        addRow(scanned, from, lastFit);
        from = lastFit + 1;
      }
      if (from < cursor)
        addRow(scanned, from, cursor);
    }
  }

  static void drawBox(int y, int textWidth, int textHeight)
  {
    // The box is at least three text lines tall, and shorter content is centered in it. Example:
    // itemHeight 12 and textHeight 20 make it 36 tall and move it up by 8.
    int minHeight = itemHeight * 3;
    if (textHeight < minHeight)
    {
      // Parsed as (minHeight - textHeight) >> 1.
      y -= minHeight - textHeight >> 1;
    }
    else
    {
      minHeight = textHeight;
    }

    // The box reaches 2 pixels past the text on each side, centered on centerX; the following
    // fills give a light top and right edge and a dark left and bottom edge.
    int left = centerX - (textWidth >> 1) - 2;
    y -= 2;
    int width = textWidth + 4;
    int height = minHeight + 4;

    gfx.setRgb(255, 132, 189);
    gfx.fillRect(left, y, width, height);

    gfx.setRgb(255, 198, 222);
    gfx.fillRect(left, y - 2, width, 2);
    gfx.fillRect(left + width, y, 2, height);
    gfx.fillRect(left - 1, y - 1, 1, 1);
    gfx.fillRect(left + width, y - 1, 1, 1);

    gfx.setRgb(189, 57, 115);
    gfx.fillRect(left - 2, y, 2, height);
    gfx.fillRect(left, y + height, width, 2);
    gfx.fillRect(left - 1, y + height, 1, 1);
    gfx.fillRect(left + width, height + y, 1, 1);
  }

  // title screen animation
  static void drawSlots(CanvasGraphics g)
  {
    for (int i = 0; i < 4; i++)
    {
      // Slots 0 to 3 use sprite 125 with frame i; shifting right by 8 turns the fixed-point offset
      // into pixels.
      game.sprites[125].draw(g, centerX + (slotOffsets[i] >> 8), slotTargets[i], i, 0);
    }

    // Slots 4 and 5 share sprite 126 and switch frame every 4 ticks; slot 4 passes 512 as the last
    // draw argument where slot 5 passes 0.
    game.sprites[126].draw(g, (slotOffsets[4] >> 8) + centerX, slotTargets[4], animTick >> 2 & 1, 512);
    game.sprites[126].draw(g, centerX + (slotOffsets[5] >> 8), slotTargets[5], animTick >> 2 & 1, 0);

    // Optional sprite 129 cycles frames 0 to 3 at the position animateMenu computes.
    if (game.sprites[129] != null)
      game.sprites[129].draw(g, iconX, iconY, animTick & 3, 0);
  }

  static void drawFrame()
  {
    // Restores the clip to the whole screen.
    gfx.setClip(0, 0, screenWidth, screenHeight);
  }

  static void clearPopup()
  {
    popupLines = null;
  }

  // shows a popup text; flags: 4 = bottom, 2 = vertical center, 8 = framed
  static void openPopup(int textId, int flags)
  {
    if (textId == -1)
    {
      // textId -1 closes any open popup.
      clearPopup();
    }
    else
    {
      popupLines = new Vector();
      // 70 percent of the screen, e.g. 168 pixels on a 240-pixel screen; the height is rows times
      // the font 0 line height.
      popupWidth = screenWidth * 7 / 10;
      wrapText(game.getText(textId), popupWidth, popupLines, 0);

      int lineHeight = game.spriteSheets[0].getLineHeight();
      popupHeight = popupLines.size() * lineHeight;

      // Flag 4 is tested before flag 2, so with both set the popup sits at the bottom, 42 pixels
      // above the edge; with neither it starts one line from the top.
      if ((flags & 4) != 0)
      {
        popupTop = screenHeight - popupHeight - 42;
      }
      else if ((flags & 2) != 0)
      {
        popupTop = centerY - popupHeight / 2;
      }
      else
      {
        popupTop = lineHeight;
      }

      popupFramed = (flags & 8) != 0;
      popupSoundPending = true;
    }
  }

  // draw popup
  static void drawPopup()
  {
    if (popupLines != null)
    {
      if (popupFramed)
      {
        drawBox(popupTop, popupWidth, popupHeight);
      }

      int lineHeight = game.spriteSheets[0].getLineHeight();

      // draw the lines
      int y = popupTop;
      int i = 0;
      // Any exception while drawing stops the remaining rows without propagating; the pending
      // sound still plays afterwards.
      try
      {
        while (i < popupLines.size())
        {
          game.spriteSheets[0].drawBytes(gfx, (byte[]) popupLines.elementAt(i), centerX, y, 17, null, 0, 0);
          i++;
          y += lineHeight;
        }
      }
      catch (Exception e)
      {
      }
      if (popupSoundPending)
      {
        game.playSfx(95);
        popupSoundPending = false;
      }
    }
  }

  void refreshLayout()
  {
    // Submenus only recompute the content area; scrollPad, itemSpacing and itemHeight there are
    // the statics left by an earlier main-menu layout, or 0 if none ran.
    screenWidth = game.screenWidth;
    screenHeight = game.screenHeight;

    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;

    // Width used for wrapping and the drag area, e.g. 210 pixels on a 240-pixel screen.
    menuWidth = screenWidth * 7 / 8;

    if (subMenu)
    {
      contentTop = scrollPad + itemSpacing;
      contentBottom = screenHeight - itemHeight;
      contentHeight = contentBottom - contentTop;
    }
    else
    {
      headerSpriteWidth = game.sprites[1].getWidth();
      headerSpriteHeight = game.sprites[1].getHeight();
      cursorX = game.sprites[8].getFrameWidth(); // menu arrow width
      cursorY = game.sprites[8].getFrameHeight(); // menu arrow height
      itemSpacing = game.spriteSheets[3].getLineHeight();
      itemHeight = game.spriteSheets[0].getLineHeight();

      // center the title
      int logoH1 = game.sprites[5].getHeight();
      int logoH2 = game.sprites[6].getHeight();
      // Example: centerY 160, logo heights 40 and 30 give 160 - 20 + 162 - 30 = 272; animateSlots
      // makes the level's scroll target float around this value.
      titleY = centerY - logoH1 / 2 + 162 - logoH2;

      LevelScreen.scrollTarget = titleY;

      // menu item layout
      bottomEdge = screenHeight;
      // Used as the y of the header text in paint and, in submenus, as part of the content top.
      scrollPad = headerSpriteHeight / 8;

      // Example for a 320-pixel screen: topMargin 53 and listHeight 320 - 53 - 14 = 253;
      // listBottom also holds that height and layoutColumn uses it as an area height on header
      // screens.
      topMargin = screenHeight / 6;
      listHeight = bottomEdge - topMargin;
      listHeight -= 14;
      listTop = topMargin;
      listBottom = listHeight;

      // logo position
      iconBaseX = screenWidth / 2;
      iconX = iconBaseX;
      iconOffsetY = screenHeight / 4;
      iconY = iconOffsetY;

      for (int i = 0; i < 6; i++)
      {
        slotTargets[i] = slotY(i);
        // Subtraction binds tighter than the shift, so the random value from randomRange(2 *
        // screenWidth) is lowered by screenWidth before being scaled to 1/256 pixel units.
        slotOffsets[i] = EffectSystem.randomRange(screenWidth << 1) - screenWidth << 8;
      }
    }
    layoutPending = false;
  }

  void enter(int fromState)
  {
    int destScreen;

    // Fresh vectors on each entry; resetState later empties them between screens.
    menuItems = new Vector();
    itemValues = new Vector();
    itemBounds = new Vector();
    menuReady = true;
    subMenu = false;

    // fromState 1 enters the main menu, 2 a submenu, anything else replays music and shows screen
    // 0.
    if (firstRun)
    {
      firstRun = false;
      fromState = 1;
    }

    if (fromState == 1)
    { // main menu
      savedIndexes[6] = game.saveHeader[0];
      savedIndexes[7] = game.saveHeader[2];
      if (game.chosenLanguage < 0)
      {
        // no language chosen yet
        destScreen = 25;
      }
      else
      {
        game.loadLanguage(game.chosenLanguage);
        game.playMusic(0, true);
        if (game.fullVersion)
        {
          // Built only when game.fullVersion is set; paint blinks it under the header.
          demoLabel = game.spriteSheets[3].toBytes(game.getText(15));
        }
        destScreen = 0;
      }
    }
    else if (fromState == 2)
    { // sub menu
      subMenu = true;
      destScreen = 1;
    }
    else
    {
      game.playMusic(0, true);
      destScreen = 0;
    }

    // reset ALL input
    game.pressedKeys = 0;

    if (!subMenu)
    {
      // run the level in the background
      if (fromState != 3)
        LevelScreen.reset();

      LevelScreen.startLoading(layoutOps, 0);
      LevelScreen.build();
      int startSteps = LevelScreen.stepCount();

      GameCanvasBase.loadLogging = true;

      // Every load step runs now, so the level is complete before the first paint.
      for (int i = 0; i < startSteps; i++)
      {
        LevelScreen.loadStep();
      }
      GameCanvasBase.loadLogging = false;
      GameCanvasBase.flush();
    }

    // Must precede changeScreen, since layoutItems and layoutColumn read the screen size, spacing
    // and list area measured here.
    refreshLayout();
    changeScreen(destScreen);
  }

  // header, text and a back action
  void setup(int headerId, int actionId)
  {
    // Builds a confirmation screen: header, wrapped text, centered layout, and a back button to
    // screen 2 placed at the listEnd this layout just set.
    loadHeader(headerId);
    addStringById(actionId);
    layoutItems(50);

    setBackCommand(2);
  }

  void drawSliders(CanvasGraphics g)
  {
    boolean off = game.saveHeader[2] > 0;

    game.sprites[147].draw(g, slotAX, slotAY, 0, 0);
    game.sprites[147].draw(g, slotBX, slotBY, 0, 0);

    // Knobs sit 38 pixels below their tracks, offset by the value less 7; e.g. sliderValueA 52
    // with slotAX 150 puts the knob at x 195.
    game.sprites[148].draw(g, sliderValueA + slotAX - 7, slotAY + 38, 0, 0);
    game.sprites[148].draw(g, sliderValueB + slotBX - 7, slotBY + 38, 0, 0);

    game.sprites[149].draw(g, slotCX, slotCY, 0, 0);

    // Sprite 150 overlays the toggle while saveHeader[2] is above 0.
    if (off)
      game.sprites[150].draw(g, slotCX, slotCY, 0, 0);
  }

  // add center aligned text lines
  void addTitle(String s)
  {
    // Any text row switches the screen to scrolling layout in layoutColumn; each wrapped row gets
    // action -1 so the vectors stay parallel, using the labelCount wrapText just set.
    scrolling = true;
    wrapText(s, menuWidth, menuItems, 0);
    for (int i = 0; i < labelCount; i++)
    {
      itemValues.addElement(new Integer(-1));
    }
  }

  void addItem(String s, int action)
  {
    menuItems.addElement(game.spriteSheets[3].toBytes(s));
    itemValues.addElement(new Integer(action));
  }

  // runs a screen script: an opcode, a first parameter for opcodes above 8,
  // a second one for opcodes above 16; opcode 2 ends the script
  void runScript(byte[] block)
  {
    // a and b keep their last values when an opcode takes fewer parameters. Example: 19 followed
    // by two bytes reads both and advances ip by 3, while 4 reads none and advances by 1.
    byte b = 0;
    byte a = 0;
    int ip = 0;
    while (true)
    {
      int next = ip + 1;
      byte opc = block[ip];
      if (opc > 8)
      {
        a = block[next];
        next++;
      }
      if (opc > 16)
      {
        b = block[next];
        next++;
      }

      switch (opc)
      {
        case 1:
          showHeader = true;
          break;

        case 3:
          multiPage = true;
          wrapAround = true;
          break;

        case 4:
          showLinks = true;
          break;

        case 5:
          // Adds the application name and version as centered text rows; the version is prefixed
          // with "Demo " when fullVersion is set.
          addTitle(game.appName);
          if (game.fullVersion)
            addTitle("Demo " + game.appVersion + "\n\n");
          else
            addTitle(game.appVersion + "\n\n");
          break;

        case 9:
          loadHeader(a);
          break;

        case 10:
          addStringById(a);
          break;

        case 11:
          layoutItems(a);
          break;

        case 12:
          setHelpCommand(a);
          break;

        case 13:
          setBackCommand(a);
          break;

        case 14:
          setLeftCommand(a);
          break;

        case 15:
          setRightCommand(a);
          break;

        case 17:
          setLeftSoftKey(a, b);
          break;

        case 18:
          setRightSoftKey(a, b);
          break;

        case 19:
          addOptionalItem(a, b);
          break;

        // The item label is game.buttonLabel rather than a text id; parameter a is read but
        // unused.
        case 23:
          if (!game.fullVersion && game.hasMenuButton)
            addItem(game.buttonLabel, b);
          break;

        // Only in fullVersion: with a menu button, id 27 shows the button label and others a text
        // item; without one, only id 55 is added.
        case 24:
          if (game.fullVersion)
          {
            if (game.hasMenuButton)
            {
              if (a == 27)
                addItem(game.buttonLabel, b);
              else
                addOptionalItem(a, b);
            }
            else if (a == 55)
            {
              addOptionalItem(a, b);
            }
          }
          break;

        default:
          break;
      }

      // Opcode 2 still passes the switch first; there is no bounds check, so each script must
      // reach a 2 at an opcode position.
      if (opc == 2)
        return;
      ip = next;
    }
  }

  void update()
  {
    // Per frame: animate the background, advance timers, then read input and either fire an action
    // through changeScreen or move the selection or window.
    if (!subMenu)
    {
      animateSlots();
      animateMenu();
    }

    // Runs from 1 to 7 and then resets, so a transition lasts 7 frames after it starts.
    if (transitionTimer != 0)
      if (++transitionTimer == 8)
        transitionTimer = 0;

    if (slideDirection != 0)
    {
      if (++slideTimer == 8)
      {
        slideDirection = 0;
        slideTimer = 0;
      }
    }

    // Screen 31 builds no items; it only waits for the transition to end, then stops music and
    // leaves to state 3.
    if (screenState == 31)
    {
      if (transitionTimer == 0)
      {
        game.stopMusic();
        game.goToState(3);
      }
    }
    else
    {
      int bits = game.pressedKeys;
      int heldKeys = game.lastKeys;

      // touch arrows count as keys
      bits |= game.tappedArrows;
      game.tappedArrows = 0;

      heldKeys |= game.heldArrows;
      game.heldArrows = 0;

      if (screenState == 2)
      {
        handleSliders();
      }

      // Buttons 5, 1 and 0 come from setHelpCommand, setRightCommand and
      // setLeftCommand/setBackCommand; later checks overwrite earlier ones, so button 0 wins if
      // several are tapped.
      int action = game.consumeTap(5) ? cancelAction : -1;
      if (game.consumeTap(1))
        action = cancelAction;
      if (game.consumeTap(0))
        action = confirmAction;

      if (slideTimer > 0)
      {
        slideTimer--;
        if (slideTimer == 0 && selectedIndex >= 0)
        {
          action = confirmAction;
          if (action == -1)
          {
            action = ((Integer) itemValues.elementAt(selectedIndex)).intValue();
          }
        }
      }
      else
      {
        // check for pointer events
        hoverIndex = -1;
        boolean success = false;
        if (!scrolling)
        {
          // Hit areas are widened by 12 pixels on each side and the loop does not stop, so the
          // last matching item wins; bounds 20,100,120,115 accept taps in 8..132 by 88..127.
          for (int i = 0; i < itemCount; i++)
          {
            int[] entry = (int[]) itemBounds.elementAt(i);
            if (game.tapInRect(entry[0] - 12, entry[1] - 12, entry[2] + 12, entry[3] + 12))
            {
              selectedIndex = i;
              slideTimer = 3;
              game.playSfx(24);
              success = true;
            }
          }
        }

        if (!success)
        {
          // Scrolling pages take their keys in the scroll branch below, so a press moves them once.
          boolean buttonDown = !scrolling && (bits & 0x100008) != 0;
          boolean buttonUp = !scrolling && (bits & 0x4004) != 0;
          boolean heldDown = !scrolling && (heldKeys & 0x100008) != 0;
          boolean heldUp = !scrolling && (heldKeys & 0x4004) != 0;

          // Key repeat: a press reloads the counter to 5, and holding fires once it runs out and
          // then every second frame. The counter is shared by both directions.
          if (buttonDown)
            repeatCounter = 5;
          else if (heldDown)
          {
            if (--repeatCounter <= 0)
            {
              buttonDown = true;
              repeatCounter = 2;
            }
          }
          if (buttonUp)
            repeatCounter = 5;
          else if (heldUp)
          {
            if (--repeatCounter <= 0)
            {
              buttonUp = true;
              repeatCounter = 2;
            }
          }

          // Moves the window, capped so the last page still fills; with 10 items and 6 visible,
          // firstVisible stops at 4.
          if (buttonDown)
          {
            if (firstVisible < itemCount - visibleCount)
            {
              firstVisible++;
            }
          }
          if (buttonUp)
          {
            if (firstVisible > 0)
            {
              firstVisible--;
            }
          }

          // pointer dragging of the text
          if (scrolling && game.isHoldingInRect(screenWidth - menuWidth >> 1, listY, screenWidth + menuWidth >> 1, listEnd))
          {
            if (firstVisible < itemCount - visibleCount && game.dragY < -itemStep)
            {
              firstVisible++;
              game.dragY += itemStep;
            }
            if (firstVisible > 0 && game.dragY > itemStep)
            {
              firstVisible--;
              game.dragY -= itemStep;
            }
          }
        }
      }

      // Tap-triggered action: remember the selection, start the transition, and on the language
      // list always go to screen 30 so the choice is applied.
      if (action > -1)
      {
        if (screenState < 8)
          savedIndexes[screenState] = selectedIndex;
        transitionTimer = 1;
        if (screenState == 25)
        {
          changeScreen(30);
        }
        else
        {
          if (screenState == 2)
          {
            storeVolumes();
          }
          changeScreen(action);
        }
      }
      else
      {
        // Key-triggered cancel and confirm; with showLinks set, only bit 512 confirms.
        if ((game.pressedKeys & 0x400) != 0)
        {
          action = cancelAction;
        }

        if (((showLinks ? 512 : 131600) & game.pressedKeys) != 0)
        {
          action = confirmAction;
          if (action == -1)
          {
            action = ((Integer) itemValues.elementAt(selectedIndex)).intValue();
          }
        }

        if (action != -1)
        {
          // beepsInMenu plays sound 0, otherwise sound 24 unless silentMenu is set; screens 15 and
          // 25 stay silent either way.
          if (game.beepsInMenu)
          {
            if (screenState != 15 && screenState != 25)
              game.playSfx(0);
          }
          else if (!BoxALMidlet.silentMenu && screenState != 15 && screenState != 25)
          {
            game.playSfx(24);
          }
          game.pressedKeys = 0;

          if (screenState < 8)
            savedIndexes[screenState] = selectedIndex;
          transitionTimer = 1;
          if (screenState == 2)
          {
            storeVolumes();
          }
          changeScreen(action);
        }
        else
        {
          boolean nextItem;
          boolean moveL;
          boolean nextHeld;
          boolean moveLHeld;
          // Multi-page screens step between entries with a different pair of bit masks from
          // vertical lists.
          if (multiPage)
          {
            nextItem = (bits & 0x40002) != 0;
            moveL = (bits & 0x10001) != 0;
            nextHeld = (game.lastKeys & 0x40002) != 0;
            moveLHeld = (game.lastKeys & 0x10001) != 0;
          }
          else
          {
            nextItem = (bits & 0x100008) != 0;
            moveL = (bits & 0x4004) != 0;
            nextHeld = (game.lastKeys & 0x100008) != 0;
            moveLHeld = (game.lastKeys & 0x4004) != 0;
          }
          // Moves the selection and keeps it inside the window; with 5 items, 3 visible and
          // wrapAround, moving back from 0 selects 4 and sets firstVisible to 2.
          if (!scrolling)
          {
            int lastSel = selectedIndex;
            if (nextItem)
            {
              if (selectedIndex < itemCount - 1)
              {
                selectedIndex++;
                if (selectedIndex > firstVisible + visibleCount - 1)
                {
                  firstVisible = selectedIndex - visibleCount + 1;
                }
              }
              else if (wrapAround)
              {
                selectedIndex = 0;
                firstVisible = 0;
              }
            }
            if (moveL)
            {
              if (selectedIndex > 0)
              {
                selectedIndex--;
                if (selectedIndex < firstVisible)
                {
                  firstVisible = selectedIndex;
                }
              }
              else if (wrapAround)
              {
                selectedIndex = itemCount - 1;
                if (firstVisible < itemCount - visibleCount)
                  firstVisible = itemCount - visibleCount;
              }
            }
            // A changed selection restarts the wobble and remeasures the label width that paint
            // uses to space multi-page arrows.
            if (selectedIndex != lastSel)
            {
              wobblePhase = 0;

              if (multiPage)
              {
                slideDirection = nextItem ? 1 : -1;
                slideTimer = 1;
                lastSelected = lastSel;
              }

              if (selectedIndex >= 0)
                selectionWidth = game.spriteSheets[3].measureBytes((byte[]) menuItems.elementAt(selectedIndex));

              if (screenState == 25)
              { // language preview
                // On the language list each item's value is a language index, so moving previews
                // that language and relabels the left button.
                game.textLanguage = (byte) ((Integer) itemValues.elementAt(selectedIndex)).intValue();
                game.setButtons(leftLabelId, -1, -1);
              }
            }
          }
          else
          {
            // Text pages scroll the window with the same repeat timing as the arrow keys above.
            if (nextItem)
            {
              repeatCounter = 5;
            }
            else if (nextHeld)
            {
              if (--repeatCounter <= 0)
              {
                nextItem = true;
                repeatCounter = 2;
              }
            }
            if (moveL)
            {
              repeatCounter = 5;
            }
            else if (moveLHeld)
            {
              if (--repeatCounter <= 0)
              {
                moveL = true;
                repeatCounter = 2;
              }
            }
            if (nextItem)
            {
              if (firstVisible < itemCount - visibleCount)
              {
                firstVisible++;
              }
            }
            if (moveL)
            {
              if (firstVisible > 0)
              {
                firstVisible--;
              }
            }
          }
          // wobblePhase cycles from 23 down to 0, one step per frame, indexing the 24 wobbleOffsets.
          if (--wobblePhase < 0)
          {
            wobblePhase = 23;
          }
        }
      }
    }
  }

  // store changed volumes, when the options screen is left by a tap or by a key
  void storeVolumes()
  {
    boolean changed = false;
    // Volumes are stored inverted: musicVolume 70 saves 30 in saveHeader[4]; data is written only
    // if a value changed.
    int sfx = 100 - game.sfxVolume;
    if (sfx != game.saveHeader[5])
    {
      game.saveHeader[5] = sfx;
      changed = true;
    }
    int music = 100 - game.musicVolume;
    if (music != game.saveHeader[4])
    {
      game.saveHeader[4] = music;
      changed = true;
    }
    if (changed)
    {
      game.saveData();
    }
  }

  void setLeftCommand(int action)
  {
    this.confirmAction = action;
    // Button 0 at one third of the width less 36, at listEnd, so it must run after the list is
    // laid out; on a 240-pixel screen x is 44.
    game.showButton(0, screenWidth / 3 - 36, listEnd);
  }

  void animateSlots()
  {
    LevelScreen.frameCount++;

    // float title
    LevelScreen.scrollTarget = titleY + EffectSystem.orbitOffset(animTick & 0x7f, 128, 10);

    for (int i = 0; i < 6; i++)
    {
      // Each slot moves left by (target - centerY) * 256 / centerY fixed-point units per frame, so
      // lower slots move faster; with centerY 160 and target 200 that is 64 units, a quarter
      // pixel.
      slotOffsets[i] -= (slotTargets[i] - centerY << 8) / centerY;
      // A slot past one screen width left of center respawns one width to the right with a new y.
      if (slotOffsets[i] >> 8 < -screenWidth)
      {
        slotOffsets[i] = screenWidth << 8;
        slotTargets[i] = slotY(i);
      }
    }
  }

  void setRightCommand(int action)
  {
    this.cancelAction = action;
    // Button 1 at two thirds of the width less 36, at listEnd.
    game.showButton(1, screenWidth * 2 / 3 - 36, listEnd);
  }

  void exit()
  {
    // resetState needs the vectors, so it runs before they are dropped; enter() creates new ones.
    resetState();

    menuItems = null;
    itemValues = null;
    itemBounds = null;
  }

  void changeScreen(int screen)
  {
    // Negative actions, such as -1 for none and -2 for label items, leave the screen unchanged.
    if (screen < 0)
      return;

    // Read before resetState empties itemValues, so screen 30 still knows which language item was
    // picked.
    int selectedOption = selectedIndex >= 0 && selectedIndex < itemValues.size() ? ((Integer) itemValues.elementAt(selectedIndex)).intValue() : 0;

    resetState();

    screenState = screen;

    switch (screen)
    {
      case 0:
        // In a submenu screen 0 runs script 1 instead.
        if (subMenu)
          screenState = 1;
        runScript(screenScripts[screenState]);
        if (!subMenu)
          game.playMusic(0, true);
        break;

      // Options screen: two -2 slider labels, the toggle row, a link to screen 8 and, with more
      // than one language, a link to screen 25; layoutSliders then places the sliders relative to
      // the first three items.
      case 2: // options with volume sliders
        loadHeader(19);
        addOptionalItem(376, -2);
        addOptionalItem(377, -2);
        addOptionalItem(47, -2);
        addOptionalItem(49, 8);
        if (game.languageCount > 1)
          addOptionalItem(374, 25);
        layoutItems(50);
        layoutSliders();
        setHelpCommand(0);
        break;

      // Screen 11 is built here in code; its slot in screenScripts is empty.
      case 11:
        loadHeader(53);
        addStringById(60);
        if (game.hasMenuButton && !game.fullVersion)
          addTitle(game.buttonLabel + game.getText(61));
        if (game.fullVersion)
          addTitle(game.buttonLabel + game.getText(62));
        addStringById(63);
        layoutItems(50);
        setHelpCommand(4);
        break;

      case 25: // language selection
        for (int i = 0; i < game.languageAvailable.length; i++)
        {
          if (game.languageAvailable[i])
          {
            game.textLanguage = (byte) i;
            // The loop leaves textLanguage at the last available language, and it is reset to
            // the first item right after. At least one language must be available.
            addOptionalItem(0, i);
          }
        }
        // Starts the preview on the first listed language.
        selectedIndex = 0;
        game.textLanguage = (byte) ((Integer) itemValues.elementAt(selectedIndex)).intValue();
        setLeftSoftKey(1, 30);
        break;

      // Applies the chosen language, then rebuilds screen 0 through a recursive call.
      case 30: // language chosen
        game.chosenLanguage = selectedOption;
        game.loadLanguage(game.chosenLanguage);
        if (game.fullVersion)
          demoLabel = game.spriteSheets[3].toBytes(game.getText(15));
        changeScreen(0);
        return;

      case 31:
        return;

      // Screens 32 to 35 switch music or sound on or off, saving only on a real change, then show
      // a confirmation through setup.
      case 32:
        if (game.saveHeader[0] == 0)
        {
          game.saveHeader[0] = 1;
          game.setMusicEnabled(true);
          game.saveData();
          game.musicTime = 0L;
        }
        setup(30, 31);
        break;

      case 33:
        if (game.saveHeader[0] == 1)
        {
          game.saveHeader[0] = 0;
          game.setMusicEnabled(false);
          game.saveData();
        }
        setup(30, 32);
        break;

      case 34:
        if (game.saveHeader[2] == 0)
        {
          game.saveHeader[2] = 1;
          game.saveData();
          game.playSound(100);
        }
        setup(33, 34);
        break;

      case 35:
        if (game.saveHeader[2] == 1)
        {
          game.saveHeader[2] = 0;
          game.saveData();
        }
        setup(33, 35);
        break;

      case 36: // reset scores
        game.clearScores();
        game.saveData();
        setup(49, 38);
        break;

      // These cases leave the menu for another game state and return before any layout or button
      // update.
      case 37:
        game.goToState(1);
        game.stopMusic();
        return;

      case 38:
        game.goToState(7);
        game.stopMusic();
        return;

      case 40:
        game.goToState(5);
        return;

      case 41:
        GameSession.begin();
        game.goToState(5);
        return;

      case 42:
        GameSession.finish();
        game.goToState(3);
        return;

      case 43:
        GameSession.finish();
        game.goToState(2);
        return;

      case 44:
        game.saveHeader[0] = 1;
        game.setMusicEnabled(true);
        game.playMusic(0, true);
        runScript(screenScripts[0]);
        break;

      case 45:
        game.saveHeader[0] = 0;
        game.setMusicEnabled(false);
        runScript(screenScripts[0]);
        break;

      case 46:
        game.firstOptionChosen = true;
        changeScreen(0);
        return;

      case 47:
        game.secondOptionChosen = true;
        changeScreen(0);
        return;

      case 48:
        game.exitChosen = true;
        game.goToState(3);
        return;

      default:
        // screen must index screenScripts (0 to 20); other unhandled values throw. State 11 is
        // handled above, so the empty scriptEmp is not run from here, which matters because
        // runScript reads block[0] unconditionally.
        runScript(screenScripts[screen]);
        break;
    }

    // Lays out items no earlier call placed; items already placed are skipped because loadedCount
    // equals their count.
    layoutItems(50);

    itemCount = menuItems.size();

    selectedIndex = 0;
    if (screenState < 8)
      selectedIndex = savedIndexes[screenState];
    if (selectedIndex >= 0)
    {
      selectionWidth = game.spriteSheets[3].measureBytes((byte[]) menuItems.elementAt(selectedIndex));
    }
    // Sizes the window for the whole list; layoutItems only counted newly added items. Example: 12
    // items, 5 visible, selection 7 leads the loop below to firstVisible 3.
    layoutColumn(itemCount);

    firstVisible = 0;
    while (selectedIndex >= firstVisible + visibleCount)
    {
      firstVisible++;
    }

    // Clears input so the key that opened this screen does not also act on it.
    game.heldArrows = 0;
    // reset ALL input
    game.pressedKeys = 0;

    game.setButtons(leftLabelId, this.rightLabelId, -1);
  }

  void setLeftSoftKey(int textId, int action)
  {
    // Only records the label and action; the label appears when changeScreen calls setButtons.
    this.leftLabelId = textId;
    this.confirmAction = action;
  }

  void paint(CanvasGraphics g)
  {
    // Painted back to front: background level and slots, list box, header, title text, sliders,
    // items, then arrows on top.
    if (!subMenu)
    {
      LevelScreen.drawLevel(); // paint gameplay background
      drawSlots(g);
    }

    int quarterWidth = screenWidth * 3 / 4;

    // draw text list background
    if (subMenu)
    {
      int top = listY;
      int height = listEnd - listY;
      // A scrollable submenu box grows by cursorY above and below to enclose the arrows.
      if (scrollable)
      {
        top -= cursorY;
        height += cursorY << 1;
      }
      drawBox(top, screenWidth * 7 >> 3, height);
    }

    if (showHeader)
    {
      if (game.sprites[1] != null)
      {
        game.sprites[1].draw(g, 40, 150, 0, 20);
      }

      // blinking demo label
      if (game.fullVersion && demoLabel != null && blinkTick % 10 > 7)
      {
        game.spriteSheets[3].drawBytes(g, demoLabel, 40 - 20, 150, 36, null, 0, 0);
      }
      blinkTick++;
    }

    if (showIcon)
    {
      drawEntry(g, 3, headerText, scrollPad, false);
    }

    if (screenState == 2)
    {
      drawSliders(g);
    }

    // text lines and menu items
    int offsetY = listY;
    for (int i = 0; i < itemCount; i++)
    {
      byte[] ms = (byte[]) menuItems.elementAt(i);
      int[] item = (int[]) itemBounds.elementAt(i);
      int action = ((Integer) itemValues.elementAt(i)).intValue();

      boolean wobble = false;
      int font;

      // Text rows are stacked from listY by itemStep and only inside the window; selectable items
      // use their stored bounds.
      if (action == -1)
      {
        if (i >= firstVisible && i < firstVisible + visibleCount)
        {
          game.spriteSheets[0].drawBytes(g, ms, item[0], offsetY, 20, null, 0, 0);
          offsetY = itemStep + offsetY;
        }
      }
      else
      {
        // Reads as (action == -2 and not the options screen) or (neither selected nor hovered):
        // those use plain font 4, the rest font 3 with wobble.
        if (action == -2 && screenState != 2 || i != selectedIndex && i != hoverIndex)
        {
          font = 4;
        }
        else
        {
          font = 3;
          wobble = true;
        }

        if (wobble)
          game.spriteSheets[font].drawBytes(g, ms, item[0], item[1], 20, wobbleOffsets, wobblePhase, 24);
        else
          game.spriteSheets[font].drawBytes(g, ms, item[0], item[1], 20, null, 0, 0);
      }
    }

    // scroll arrows
    if (scrollable && transitionTimer == 0)
    {
      boolean up;
      boolean down;
      // Text pages show arrows from the window position; lists from the selection, with both
      // always shown when wrapAround is set.
      if (scrolling)
      {
        up = firstVisible > 0;
        down = firstVisible + visibleCount < itemCount;
      }
      else
      {
        up = selectedIndex > 0 || wrapAround;
        down = selectedIndex < itemCount - 1 || wrapAround;
      }

      if (multiPage)
      {
        if (slideDirection == 0)
        {
          // Arrows sit half the label width plus cursorX from center, at least centerX/2; example
          // centerX 120, cursorX 10, label 60: 40 is raised to 60, arrows at x 60 and 180.
          int distF = (selectionWidth >> 1) + cursorX;
          int minDist = centerX >> 1;
          int maxDist = centerX - (cursorX >> 1);

          if (distF < minDist)
            distF = minDist;
          if (distF <= maxDist)
            maxDist = distF;

          // Midpoint of the list, lifted one menu-font line when it would sit in the last line of
          // the screen.
          int sy = listY + listEnd >> 1;

          if (sy >= screenHeight - game.spriteSheets[game.menuFontIndex()].getLineHeight())
          {
            sy -= game.spriteSheets[game.menuFontIndex()].getLineHeight();
          }
          if (up)
          {
            game.sprites[8].draw(g, centerX - maxDist, sy, 2, 0);
            // Arrow bits line up with the key masks: 1 with 0x10001, 2 with 0x40002, 4 with 0x4004
            // and 8 with 0x100008, so tapping an arrow acts like that key.
            highlightAt(centerX - maxDist, sy, 1);
          }
          if (down)
          {
            game.sprites[8].draw(g, centerX + maxDist, sy, 3, 0);
            highlightAt(centerX + maxDist, sy, 2);
          }
        }
      }
      else
      {
        if (up)
        {
          game.sprites[8].draw(g, centerX, listY - (cursorY >> 1), 0, 0);
          highlightAt(centerX, listY - (cursorY >> 1), 4);
        }
        if (down)
        {
          game.sprites[8].draw(g, centerX, (cursorY >> 1) + listEnd, 1, 0);
          highlightAt(centerX, listEnd + (cursorY >> 1), 8);
        }
      }
    }
  }

  void layoutSliders()
  {
    // sliders are 104 pixels wide for a volume of 100
    sliderValueA = game.musicVolume * 104 / 100;
    sliderValueB = game.sfxVolume * 104 / 100;
    int sliderJustifyX = screenWidth * 5 / 8;

    slotCX = sliderJustifyX;
    slotBX = sliderJustifyX;
    slotAX = sliderJustifyX;
    sliderDrag = 0;

    sliderWidth = game.sprites[148].getWidth();
    sliderHeight = game.sprites[148].getHeight();
    thumbWidth = game.sprites[149].getWidth();
    thumbHeight = game.sprites[149].getHeight();
    // Reads the bounds of the first three items, so layoutItems must already have placed at least
    // three.
    slotAY = ((int[]) itemBounds.elementAt(0))[1] - 20;
    slotBY = ((int[]) itemBounds.elementAt(1))[1] - 20;
    slotCY = ((int[]) itemBounds.elementAt(2))[1] + 5;
  }

  // lays out the items added since the last call; centerPercent is the horizontal center in percent
  void layoutItems(int centerPercent)
  {
    scrollOffset = 0;
    int nitems = menuItems.size();

    // Counts only items added since the last call and hides the itemCount field.
    int itemCount = nitems - loadedCount;

    if (itemCount > 0)
    {
      // Percentages outside 0 to 100 stack the new items against the bottom edge at itemSpacing.
      if (centerPercent > -1 && centerPercent < 101)
        layoutColumn(itemCount);
      else
      {
        itemStep = itemSpacing;
        listEnd = screenHeight;
        listY = listEnd - itemCount * itemStep;
      }

      int itemJustifyX = screenWidth * centerPercent / 100;

      int offsetY = listY;
      for (int i = loadedCount; i < nitems; i++)
      {
        byte[] ms = (byte[]) menuItems.elementAt(i);
        int action = ((Integer) itemValues.elementAt(i)).intValue();

        int font = (action == -1) ? 0 : 3;
        int labelWidth = game.spriteSheets[font].measureBytes(ms);

        // Centered on the justify point; -2 items end there instead. On a 240-pixel screen at 50
        // percent a 60-pixel label starts at 90, or 60 if right-aligned.
        int itemLeft = itemJustifyX - (labelWidth >> 1);
        // right align
        if (action == -2)
        {
          itemLeft = itemJustifyX - labelWidth;
        }

        // Keeps labels at least 8 pixels inside both screen edges.
        if (itemLeft <= 8)
        {
          itemLeft = 8;
        }

        if (itemLeft + labelWidth > screenWidth - 8)
        {
          itemLeft = screenWidth - 8 - labelWidth;
        }
        // Text rows are one font 0 line tall; items use the larger item spacing.
        int[] rc = new int[]
        {
          itemLeft, offsetY, labelWidth + itemLeft, ((action == -1) ? itemHeight : itemSpacing) + offsetY
        };
        itemBounds.addElement(rc);

        GameCanvasBase.log(6, "MenuItem: " + i + " - " + itemLeft + "," + offsetY);
        offsetY = itemStep + offsetY;
      }
    }

    // Marks every item as placed, so the next call only handles newer ones.
    loadedCount = nitems;
  }

  void setRightSoftKey(int textId, int action)
  {
    this.rightLabelId = textId;
    this.cancelAction = action;
  }

  void loadHeader(int title)
  {
    showIcon = true;

    // Ids 27 and 26 show game.buttonLabel instead of a looked-up text; showIcon makes paint draw
    // the header at y scrollPad.
    String s = title != 27 && title != 26 ? game.getText(title) : game.buttonLabel;
    headerText = game.spriteSheets[3].toBytes(s);
  }

  void addStringById(int id)
  {
    addTitle(game.getText(id));
  }

  void animateMenu()
  {
    // The icon's base height drifts one pixel per frame toward a quarter of the screen height.
    int targetY = screenHeight / 4;
    if (iconOffsetY < targetY)
      iconOffsetY++;
    if (iconOffsetY > targetY)
      iconOffsetY--;

    iconX = iconBaseX;

    // On screen 31 the icon eases off to the right over the 8-step transition.
    if (screenState == 31)
      iconX = EffectSystem.ease(iconBaseX, iconBaseX + screenWidth + centerX, transitionTimer, 8, 2);

    // animTick & 0x1f repeats every 32 frames to bob the icon.
    iconY = iconOffsetY + EffectSystem.orbitOffset(animTick & 0x1f, 32, 12);

    animTick++;
  }

  void layoutColumn(int itemCount)
  {
    // The area is the submenu content area, the header list area, or by default the margin-based
    // list.
    int areaHeight = listHeight;
    int areaTop = topMargin;

    if (subMenu)
    {
      areaHeight = contentHeight;
      areaTop = contentTop;
    }
    else if (showHeader)
    {
      areaHeight = listBottom;
      areaTop = listTop;
    }

    // Text pages fit unscrolled if one spare row remains; area 253 with 12-pixel rows fits up to
    // 20 rows, while 25 rows become scrollable with the area shrunk by two arrow heights.
    if (scrolling)
    {
      itemStep = itemHeight;
      if (areaHeight / itemStep >= itemCount + 1)
      {
        visibleCount = itemCount;
        scrollable = false;
      }
      else
      {
        scrollable = true;
        areaHeight -= cursorY * 2;
        visibleCount = areaHeight / itemStep;
      }
    }
    else if (multiPage)
    {
      // Multi-page screens show one entry at a time and need arrows if there are more.
      visibleCount = 1;
      itemStep = itemSpacing;
      scrollable = itemCount > 1;
    }
    else
    {
      itemStep = itemSpacing;
      scrollable = false;
      visibleCount = itemCount;
    }

    int centerOffset = visibleCount * itemStep;

    if (scrolling)
    {
      listY = areaTop + (areaHeight - centerOffset) / 2;
      if (scrollable)
        listY += cursorY;
    }
    else
    {
      // spread the items evenly over the area
      int sizeinc = (areaHeight - centerOffset) / (visibleCount + 1);
      listY = areaTop + sizeinc;
      itemStep += sizeinc;
      centerOffset = itemStep * visibleCount - sizeinc + 9;
    }
    listEnd = centerOffset + listY;
  }

  void handleSliders()
  {
    // No drag yet: a tap on the toggle flips saveHeader[2] and saves; holding a knob starts a drag
    // from its value, and the sound knob wins if both are held.
    if (sliderDrag == 0)
    {
      int top = slotCY;

      // sound on/off button
      if (game.tapInRect(slotCX, slotCY, slotCX + thumbWidth, top + thumbHeight))
      {
        if (game.saveHeader[2] == 0)
        {
          game.saveHeader[2] = 1;
          game.playSound(100);
        }
        else
        {
          game.saveHeader[2] = 0;
        }
        game.saveData();
      }

      int left = slotAX - 7 + sliderValueA;
      top = slotAY + 38;
      if (game.isHoldingInRect(left, top, sliderWidth + left, top + sliderHeight))
      {
        sliderDrag = 1;
        dragStart = sliderValueA;
      }

      left = slotBX - 7 + sliderValueB;
      top = slotBY + 38;
      if (game.isHoldingInRect(left, top, sliderWidth + left, top + sliderHeight))
      {
        sliderDrag = 2;
        dragStart = sliderValueB;
      }
    }
    else if (game.touchActive)
    { // active dragging
      // The knob follows the drag from where it started, clamped to 0 to 104, and the volume is
      // applied live.
      int i = dragStart + game.dragX;
      if (i < 0)
        i = 0;
      if (i > 104)
        i = 104;

      if (sliderDrag == 1)
      {
        sliderValueA = i;
        game.setMusicVolume(sliderValueA * 100 / 104);
      }
      else
      {
        sliderValueB = i;
        game.setSfxVolume(sliderValueB * 100 / 104);
      }
    }
    else
    {
      // released
      sliderDrag = 0;
    }

    // Keys adjust the selected row each frame while held, 5 pixels at a time, e.g. 52 to 47; the
    // saved volumes change only when storeVolumes runs on leaving.
    if (selectedIndex >= 0)
    {
      System.out.println("selected menu option: " + selectedIndex);
      switch (selectedIndex)
      {
        case 0:
          if ((game.lastKeys & 0x10001) != 0)
          {
            sliderValueA -= 5;
            System.out.println("music left: " + sliderValueA);
          }
          else if ((game.lastKeys & 0x40002) != 0)
          {
            sliderValueA += 5;
            System.out.println("music right: " + sliderValueA);
          }
          if (sliderValueA < 0)
            sliderValueA = 0;
          if (sliderValueA > 104)
            sliderValueA = 104;
          game.setMusicVolume(sliderValueA * 100 / 104);
          break;

        case 1:
          if ((game.lastKeys & 0x10001) != 0)
          {
            sliderValueB -= 5;
            System.out.println("music left: " + sliderValueB);
          }
          else if ((game.lastKeys & 0x40002) != 0)
          {
            sliderValueB += 5;
            System.out.println("music right: " + sliderValueB);
          }
          if (sliderValueB < 0)
          {
            sliderValueB = 0;
          }
          if (sliderValueB > 104)
          {
            sliderValueB = 104;
          }
          game.setSfxVolume(sliderValueB * 100 / 104);
          break;

        case 2:
          // Row 2 toggles on a press of bit 0x10, like a tap on the toggle.
          if ((game.pressedKeys & 0x10) != 0)
          {
            if (game.saveHeader[2] == 0)
            {
              game.saveHeader[2] = 1;
              game.playSound(100);
            }
            else
            {
              game.saveHeader[2] = 0;
            }
            game.saveData();
          }
          break;

        default:
          break;
      }
    }
  }

  void setHelpCommand(int action)
  {
    this.cancelAction = action;
    // Button 5 sits at the bottom right, e.g. at 164, 274 on a 240 by 320 screen.
    game.showButton(5, screenWidth - 72 - 4, screenHeight - 42 - 4);
  }

  void addOptionalItem(int textId, int action)
  {
    // Items leading to screen 7 are dropped when hideSoundMenu is set.
    if (action != 7 || !BoxALMidlet.hideSoundMenu)
      addItem(game.getText(textId), action);
  }

  void resetState()
  {
    // Clears everything one screen sets up, keeping the previous header flag and tag; wrapAround
    // defaults to true.
    prevShowHeader = showHeader;
    prevTag = currentTag;
    showHeader = false;
    showIcon = false;
    scrolling = false;
    multiPage = false;
    wrapAround = true;
    showLinks = false;
    leftLabelId = -1;
    rightLabelId = -1;
    confirmAction = -1;
    cancelAction = -1;
    headerText = null;
    menuItems.removeAllElements();
    itemValues.removeAllElements();
    itemCount = 0;
    selectedIndex = 0;
    slideDirection = 0;
    slideTimer = 0;
    itemBounds.removeAllElements();
    scrollOffset = 0;
    loadedCount = 0;

    game.clearTouches();
  }

  void setBackCommand(int action)
  {
    this.confirmAction = action;
    // Button 0 centered less 36, at listEnd.
    game.showButton(0, centerX - 36, listEnd);
  }

  // vertical position of a title screen slot
  int slotY(int i)
  {
    // Slots 0 to 3 sit 1 to 4 steps of a 24th of the height below center, slot 4 six and slot 5
    // nine, plus random jitter; on a 320-pixel screen slot 5 is at 13 * 9 + 160 = 277 plus jitter.
    int offset = screenHeight / 24;
    int jitter = EffectSystem.randomRange(offset);
    return offset * ((i == 5) ? 9 : ((i == 4) ? 6 : (i + 1))) + centerY + jitter;
  }
}
