/*
 * Runs a map screen whose nodes sit on an elliptical ring that turns around a fixed centre: level
 * 0 shows six world nodes plus scenery, and levels 1 to 6 show the nodes listed for that world in
 * LevelData.levelLayouts. enterLevel scores progress from GameScreen.scoreTable, queues sprite
 * loads and picks the next state. update then advances one load per frame in state 1, calls
 * startLevel when loading is done, and drives a state machine for slides, popups, unlock
 * animations and input. buildMap turns the layouts into int[8] tile records in tiles; layoutTiles
 * projects them each frame through computeOffset and depth-sorts them into slotOwners; paint draws
 * them in that order. All state is static, so methods pass results through shared fields such as
 * deltaX, deltaY, currentNode and unlockCursor rather than through return values.
 */
package unnamed;

import java.util.Vector;

public class MapScreen {

    static GameScreen game;
    static int posX;
    static int posY;
    static CanvasGraphics graphics;
    static int screenHeight;
    static int tileHeight;
    static int moveDir;
    static int frameCounter;
    static int moveStep;
    static int unlockCursor;
    static int loadedCount;
    static int shadowOffset;
    static int loadTotal;
    /**
     * Current state of the update switch: 1 loading, 2 and 8 slide in, 3 interactive, 6 and 7
     * slide out, 9 splash message, 10 settle and popups, 11 unlock animation.
     */
    static int state;
    static int nextState;
    static int stateTimer;
    static int tileWidth;
    static int screenWidth;
    static int halfWidth;
    static int level;
    static int solvedCount;
    static int animPhase;
    static int pendingDir;
    /**
     * deltaX and deltaY are the output of computeOffset, read right after each call by layoutTiles
     * and applyUnlock.
     */
    static int deltaX;
    static int deltaY;
    static int cursorIndex;
    static boolean showingMessage;
    /**
     * Each element is an int[8]: [0] recipe index into recipeTable and hitBounds, [1] badge
     * status, [2] angle, [3] radius, [4] and [5] screen offset, [6] current frame, [7] frame
     * count.
     */
    static Vector tiles;
    /**
     * Index in tiles of node 0, so node n is tiles[tileBase + n].
     */
    static int tileBase;
    /**
     * Depth buckets built by layoutTiles: slot k holds the tile index drawn at row offset k -
     * tileHeight, or -1 when empty.
     */
    static int[] slotOwners;
    static boolean[] locked;
    static boolean needUnlock;
    static boolean needBonusNotice;
    /**
     * Badge status each node should show now; levelStates holds the one last shown, and
     * applyUnlock animates any difference between them.
     */
    static int[] tileStatus;
    static int unlockDepth;
    static byte[] bannerText;
    static byte[] headerText;
    static Vector titleLines;
    static Vector textLines;
    /**
     * Ring rotation in 4096 units per turn, kept in 0..4095.
     */
    static int cameraAngle;
    static int currentNode;
    static int nodeCount;
    static int[] nodeAngles;
    static int fromNode;
    static int toNode;
    static int fromAngle;
    static int toAngle;
    /**
     * Saved badge statuses per map: index 0 for the overview and 1 to 6 for the worlds.
     */
    static int[][] levelStates;
    static int angleStep;
    static int[] hudSprites;
    static int[] splashSprites;
    static int[] worldTitleIds;
    static int[] levelSpritesA;
    static int[] levelSpritesB;
    static int[] levelSpritesC;
    static int[] levelSpritesD;
    static int[] levelSpritesE;
    static int[] levelSpritesF;
    static int[] levelSpritesG;
    static int[][] levelSpriteSets;
    static int[] emptyRecipe;
    static int[] cursorRecipe;
    static int[] pathRecipe;
    static int[] arrowRecipe;
    static int[] wheelRecipe;
    static int[] stepRecipeA;
    static int[] stepRecipeB;
    static int[] stepRecipeC;
    static int[] stepRecipeD;
    static int[] stepRecipeE;
    static int[] stepRecipeF;
    static int[] hopRecipeA;
    static int[] hopRecipeB;
    static int[] lockRecipeA;
    static int[] lockRecipeB;
    static int[] lockRecipeC;
    static int[] lockRecipeD;
    static int[] lockRecipeE;
    static int[] lockRecipeF;
    static int[] lockRecipeG;
    static int[] lockRecipeH;
    static int[] lockRecipeI;
    static int[] lockRecipeJ;
    static int[] doneRecipeA;
    static int[] doneRecipeB;
    static int[] doneRecipeC;
    static int[] doneRecipeD;
    static int[] starRecipe;
    static int[] starRecipeB;
    static int[][] recipeTable;
    static int[] nodeLayout;
    static int[] nodeKind1;
    static int[] nodeKind2;
    static int[] nodeKind3;
    static int[] nodeKind4;
    static int[] nodeKind5;
    static int[] nodeKind6;
    static int[][] nodeKindTable;
    static int[] angleOffsets;
    static int frameCount;
    static int animFrames;
    static int animIndex;
    static int spinIndex;
    static int[] hitBoundsA;
    static int[] hitBoundsB;
    static int[] hitBoundsC;
    static int[] hitBoundsD;
    static int[] hitBoundsE;
    static int[] hitBoundsF;
    static int[] hitBoundsG;
    static int[] hitBoundsH;
    static int[] hitBoundsI;
    static int[] hitBoundsJ;
    static int[] hitBoundsK;
    static int[] hitBoundsL;
    static int[] hitBoundsM;
    static int[] hitBoundsN;
    static int[] hitBoundsO;
    static int[][] hitBounds;
    static int lastHudState;
    static int lastIconState;
    static int keyFlags;
    static int variant;
    static int hitIndex;
    static int hitCooldown;
    static int pendingSlot;

    /**
     * Stores the canvas in a static field, so the last instance made sets game for every static
     * method.
     */
    MapScreen(GameScreen cv) {
        game = cv;
    }

    /**
     * num 0 restarts on the overview at node 0 and slides in from the right (state 2); num 1
     * resets LevelData and slides in from the left (state 8); any other value goes straight to
     * state 10 with no slide.
     */
    static void enterLevel(int num) {
        if (num == 0) {
            level = 0;
            currentNode = 0;
            cursorIndex = 0;
            moveDir = 0;
            nextState = 2;
        } else if (num == 1) {
            nextState = 8;
            LevelData.reset();
        } else {
            nextState = 10;
        }

        // Worlds with index at or above unlockDepth are locked on the overview by buildMap. It
        // starts at 1 when fullVersion is set and at 99 otherwise, and the scan below can only
        // lower it.
        unlockDepth = GameScreen.fullVersion ? 1 : 99;
        boolean allSolved = true;
        boolean allPerfect = true;

        // Each layout is a list of (text id, flags) pairs, and the low 8 bits of flags index
        // scoreTable. A gate whose score is below 1 caps unlockDepth at its world index plus one:
        // an open gate in world 2 gives 3, so worlds 3 to 5 stay locked.
        for (int depth = 0; depth < 6; ++depth) {
            int[] nodes = LevelData.levelLayouts[depth];

            for (int n = 0; n < nodes.length; n += 2) {
                int flags = nodes[n + 1];
                if ((LevelData.GATE & flags) != 0) {
                    if (GameScreen.scoreTable[flags & 255] < 1) {
                        allSolved = false;
                        if (depth + 1 < unlockDepth) {
                            unlockDepth = depth + 1;
                        }
                    }
                } else if (((LevelData.AFTER_PERFECT | LevelData.AFTER_WORLD) & flags) == 0) {
                    if (GameScreen.scoreTable[flags & 255] < 2) {
                        allSolved = false;
                        if (unlockDepth > 5) {
                            unlockDepth = 5;
                        }
                    }

                    if (GameScreen.scoreTable[flags & 255] < 4) {
                        allPerfect = false;
                    }
                }
            }
        }

        // Ranks 3 for all perfect, 2 for all solved, 1 when nothing capped unlockDepth below 6,
        // and 0 otherwise. Example: every gate passed and every ordinary node at 2 or more, but
        // one node at 3, gives 2.
        int progress = allPerfect ? 3 : (allSolved ? 2 : (unlockDepth >= 6 ? 1 : 0));
        int improved = progress > GameScreen.saveHeader[3] ? 1 : 0;
        // A rank is saved only when it rises above the stored one.
        if (improved != 0) {
            GameScreen.saveHeader[3] = progress;
            GameScreen.saveData();
        }

        // A rise, or hintsOn, loads the splash sprites instead of the map sprites and routes to
        // state 9. The map sprites are loaded later, when state 9 calls enterLevel(2).
        if (GameScreen.hintsOn || improved != 0) {
            GameScreen.hintsOn = false;
            loadSprites(splashSprites);
            nextState = 9;
        } else {
            loadSprites(hudSprites);
            loadSprites(levelSpriteSets[level]);
        }

        // LevelData.load queues the loads; update performs one per frame while state stays 1.
        LevelData.load();
        loadTotal = LevelData.getLoadCount();
        loadedCount = 0;
        GameScreen.loadProgress = 0;
        state = 1;

        DebugLog.loadLogging = true;
        DebugLog.log(6, "num to load = " + loadTotal);

        keyFlags = 0;
        game.setButtons(-1, -1, -1);
        GameScreen.clearTouches();
        // -1 is the value update uses for no button, so the first later frame that needs a button
        // shows it again.
        lastHudState = -1;
        lastIconState = -1;
        solvedCount = 0;

        // Counts scoreTable entries 0 to 99 whose score is at least 2.
        for (int i = 0; i < 100; ++i) {
            if (GameScreen.scoreTable[i] >= 2) {
                ++solvedCount;
            }
        }

        EffectSystem.clear();
        // With nothing queued, start at once, so state 1 is never left in place with loadTotal 0;
        // paint divides by loadTotal in that state.
        if (loadTotal == 0) {
            startLevel();
        }

    }

    /**
     * Drops the tile data. buildMap must run again before layoutTiles, drawTiles or checkHits
     * touch tiles or slotOwners.
     */
    static void releaseLevel() {
        tiles = null;
        slotOwners = null;
        GameScreen.clearTouches();
    }

    /**
     * The angle is wrapped to 0..4095. Each quadrant folds it into 0..1024 for EffectSystem.sine
     * and fixes the signs: 0 to 1023 gives +x +y, 1024 to 2047 +x -y, 2048 to 3071 -x -y, 3072 to
     * 4095 -x +y.
     */
    static void computeOffset(int angle, int radius) {
        int wrapped = angle & 4095;
        if (wrapped < 1024) {
            deltaX = EffectSystem.sine(wrapped);
            deltaY = EffectSystem.sine(1024 - wrapped);
        } else if (wrapped < 2048) {
            deltaX = EffectSystem.sine(2048 - wrapped);
            deltaY = -EffectSystem.sine(wrapped - 1024);
        } else if (wrapped < 3072) {
            deltaX = -EffectSystem.sine(wrapped - 2048);
            deltaY = -EffectSystem.sine(3072 - wrapped);
        } else {
            deltaX = -EffectSystem.sine(4096 - wrapped);
            deltaY = EffectSystem.sine(wrapped - 3072);
        }

        // x is scaled by tileWidth * 12 and y by tileHeight * 12, or by 11 when y is negative
        // (higher on screen), which pulls the far half of the ring in slightly; both are then
        // shifted right by 14.
        deltaX = deltaX * tileWidth * 12 >> 14;
        if (deltaY < 0) {
            deltaY = deltaY * tileHeight * 11 >> 14;
        } else {
            deltaY = deltaY * tileHeight * 12 >> 14;
        }

        // radius scales linearly with 1024 as one; for example 512 gives half the offset of 1024,
        // and 0 puts the tile at the centre.
        deltaX = deltaX * radius >> 10;
        deltaY = deltaY * radius >> 10;
    }

    /**
     * angleOffsets runs 0..6 and then -5..-1 as animIndex cycles. Negative entries draw the
     * absolute frame mirrored with flag 512, so the sprite swings forward and back. Drawn 16 px
     * above the tile anchor, like the other badges.
     */
    static void drawCursor(int sprite, int offsetX, int offsetY) {
        int frame = angleOffsets[animIndex];
        int flip;
        if (frame < 0) {
            flip = 512;
            frame = -frame;
        } else {
            flip = 0;
        }

        GameScreen.sprites[sprite].draw(graphics, posX + offsetX, posY + offsetY - 16, frame, flip);
    }

    /**
     * A recipe is [part count, frames per part] followed, for each part, by sprite id, y offset, x
     * offset and one frame entry per animation frame, a stride of frames + 3. A negative entry
     * hides that part for that frame. Example with cursorRecipe at frame 2: sprite 95 draws frame
     * 0, sprite 96 is hidden (-1), and sprite 97 draws frame 0 at y - 52.
     */
    static void drawSequence(int recipe, int x, int y, int frame) {
        int[] parts = recipeTable[recipe];
        int partCount = parts[0];
        int frameTotal = parts[1];

        for (int part = 0; part < partCount; ++part) {
            int base = (frameTotal + 3) * part + 2;
            int sprite = parts[base + 0];
            int partY = parts[base + 1];
            int partX = parts[base + 2];
            int spriteFrame;
            // Recipes with 0 frames have no frame entries; each part always draws frame 0.
            if (frameTotal > 0) {
                spriteFrame = parts[base + 3 + frame];
            } else {
                spriteFrame = 0;
            }

            if (spriteFrame >= 0) {
                GameScreen.sprites[sprite].drawFrame(graphics, x + partX, y + partY, spriteFrame, 0);
            }
        }

    }

    static void paint(CanvasGraphics g) {
        graphics = g;
        if (state == 1) {
            LevelData.drawBackground();
            // Progress in 256ths: 3 of 12 loaded gives (3 << 8) / 12 = 64.
            LevelData.setProgress((loadedCount << 8) / loadTotal);
        } else if (state == 9) {
            GameScreen.sprites[130].drawFrame(graphics, 0, 0, 0);
            // Both overlays step through frames 0 to 7, one frame every two updates.
            GameScreen.sprites[151].drawFrame(graphics, 246, 120, frameCounter >> 1 & 7, 0);
            GameScreen.sprites[152].drawFrame(graphics, 246, 120, frameCounter >> 1 & 7, 0);
            GameScreen.spriteSheets[3].drawBytes(graphics, bannerText, halfWidth, 16, 17, MenuScreen.wobbleOffsets, animPhase, 24);
            int lineHeight = GameScreen.spriteSheets[0].getLineHeight();
            int lineY = screenHeight;

            // Lines are drawn bottom-up from screenHeight, so the last wrapped line sits at the
            // bottom edge.
            for (int line = textLines.size() - 1; line >= 0; --line) {
                GameScreen.spriteSheets[0].drawBytes(graphics, (byte[]) textLines.elementAt(line), halfWidth, lineY, 33, null, 0, 0);
                lineY -= lineHeight;
            }
        } else {
            LevelData.drawBackground();
            if (GameScreen.sprites[92] != null) {
                GameScreen.sprites[92].drawFrame(graphics, posX - tileWidth, posY - tileHeight + shadowOffset, 0);
                GameScreen.sprites[92].drawFrame(graphics, posX, posY - tileHeight + shadowOffset, 512);
            }

            // Draw order: ring tiles, player on top of them, particles, then titles and header
            // only in states 3 and 11, and the popup last.
            drawTiles();
            drawPlayer();
            EffectSystem.render(graphics, 0, 0);
            if (state == 3 || state == 11) {
                drawTitles();
                GameScreen.spriteSheets[0].drawBytes(graphics, headerText, halfWidth, 0, 17, null, 0, 0);
            }

            if (showingMessage) {
                MenuScreen.drawPopup();
            }
        }

    }

    /**
     * Queues every listed sprite id with LevelData.loadSprite.
     */
    static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            LevelData.loadSprite(ids[i]);
        }

    }

    static void loadTitles() {
        // On the overview the title follows the cursor node, and in a level the level's own title.
        // textLines takes the text id at the even entry of the node's pair.
        int titleIndex = level == 0 ? currentNode : level - 1;
        titleLines = new Vector();
        MenuScreen.wrapText(GameScreen.getText(worldTitleIds[titleIndex]), screenWidth - 2, titleLines, 3);
        // textLines is rebuilt only inside a level; on the overview it keeps its old contents,
        // which drawTitles does not read there.
        if (level > 0) {
            textLines = new Vector();
            MenuScreen.wrapText(GameScreen.getText(LevelData.levelLayouts[level - 1][currentNode << 1]), screenWidth - 2, textLines, 3);
        }

    }

    static void drawTitles() {
        int lineHeight = GameScreen.spriteSheets[3].getLineHeight();
        int line = 0;

        int lineY;
        // Title lines start one line height down, so the first baseline is not at y 0.
        for (lineY = lineHeight; line < titleLines.size(); lineY += lineHeight) {
            GameScreen.spriteSheets[3].drawBytes(graphics, (byte[]) titleLines.elementAt(line), halfWidth, lineY, 17, null, 0, 0);
            ++line;
        }

        // Node text shows only inside a level, while the map is not animating a status, from
        // y 96.
        if (state == 3 && level > 0) {
            line = 0;

            for (lineY = 96; line < textLines.size(); lineY += lineHeight) {
                GameScreen.spriteSheets[3].drawBytes(graphics, (byte[]) textLines.elementAt(line), halfWidth, lineY, 17, null, 0, 0);
                ++line;
            }
        }
    }

    /**
     * Places the ring centre at mid-width and three quarters down, less 8. Tile size comes from
     * sprite 92: a 64x40 sprite gives tileWidth 64, tileHeight 20 and shadowOffset (20 * 3) >> 4 =
     * 3, which also lifts posY by 3.
     */
    static void initLayout() {
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        halfWidth = screenWidth >> 1;
        posY = screenHeight * 3 / 4 - 8;
        posX = screenWidth / 2;
        if (GameScreen.sprites[92] != null) {
            tileWidth = GameScreen.sprites[92].getWidth();
            tileHeight = GameScreen.sprites[92].getHeight() >> 1;
            shadowOffset = tileHeight * 3 >> 4;
            posY -= shadowOffset;
        }

    }

    /**
     * step is +1 or -1 and wraps around the ring: -1 from node 0 goes to nodeCount - 1, and +1
     * from the last node goes to 0. currentNode jumps to the target at once, so titles and
     * selection refer to the destination while update turns the camera.
     */
    static void moveCursor(int step) {
        moveStep = step;
        fromNode = currentNode;
        toNode = currentNode + moveStep;
        if (toNode < 0) {
            toNode = nodeCount - 1;
        }

        if (toNode >= nodeCount) {
            toNode = 0;
        }

        fromAngle = nodeAngles[fromNode];
        toAngle = nodeAngles[toNode];
        currentNode = toNode;
        loadTitles();
    }

    /**
     * Runs when loading ends. The splash path only builds its text; otherwise tiles are built and
     * laid out once, so slotOwners is filled before the first paint.
     */
    static void startLevel() {
        initLayout();
        if (nextState == 9) {
            loadMessage();
        } else {
            buildMap();
            layoutTiles();
            stateTimer = 0;
            // Slides start a full screen width off to the right for state 2 or to the left for
            // state 8; update eases posX back to halfWidth.
            if (nextState == 2) {
                posX = halfWidth + screenWidth;
            } else if (nextState == 8) {
                posX = halfWidth - screenWidth;
            }
        }

        if (nextState == 2 || nextState == 8) {
            GameScreen.playMusic(1, true);
        }

        // state takes nextState only after the setup above, so no update sees a half-built map.
        state = nextState;
        GameScreen.drawnScreen = 8;
    }

    /**
     * Counts animPhase down from 23 to 0 and wraps it; it is the wobble phase of the splash
     * banner.
     */
    static void tickAnimation() {
        --animPhase;
        if (animPhase < 0) {
            animPhase = 23;
        }

    }

    /**
     * Rebuilds tiles from nodeKindTable[level] plus, inside a level, one tile per node, fills
     * locked and tileStatus, and decides which popups state 10 will show.
     */
    static void buildMap() {
        DebugLog.log(6, "Init Map");
        // Layouts are (recipe, angle, radius) triplets. The overview uses the full ring; each
        // level uses a single centre tile whose recipe is the level number.
        int[] layout = nodeKindTable[level];
        if (tiles == null) {
            tiles = new Vector();
        }

        tiles.removeAllElements();
        // One slot per row from -tileHeight to +tileHeight offset, plus one spare per layout tile,
        // which layoutTiles uses when rows collide.
        slotOwners = new int[tileHeight * 2 + layout.length / 3];
        int[] nodes = null;
        if (level == 0) {
            nodeCount = 6;
        } else {
            nodes = LevelData.levelLayouts[level - 1];
            nodeCount = nodes.length / 2;
        }

        locked = new boolean[nodeCount];
        tileStatus = new int[nodeCount];
        needUnlock = false;
        needBonusNotice = false;
        if (level == 0) {
            for (int n = 0; n < nodeCount; ++n) {
                locked[n] = n >= unlockDepth;
            }
        }

        int tileIndex = 0;
        int pos = 0;

        while (pos < layout.length) {
            int[] tile = new int[8];
            tile[0] = layout[pos];
            tile[2] = layout[pos + 1];
            tile[3] = layout[pos + 2];
            tile[1] = 0;
            // Recipes 1 to 6 are world nodes; their status goes by node index tile[0] - 1 and is 2
            // when locked, 0 when open. On the overview tileIndex equals that node, because
            // nodeLayout lists recipes 1 to 6 first.
            if (tile[0] <= 6) {
                int node = tile[0] - 1;
                if (locked[node]) {
                    tileStatus[tileIndex] = 2;
                } else {
                    tileStatus[tileIndex] = 0;
                }
            }

            int frames = recipeTable[tile[0]][1];
            tile[7] = frames;
            int frame;
            // Example: a tile at layout position 15 with 4 frames starts on frame 3, so tiles
            // sharing a recipe begin out of step.
            if (frames > 0) {
                // starting frame is the layout position modulo the frame count
                for (frame = pos; frame >= frames; frame -= frames) {
                }
            } else {
                frame = 0;
            }

            tile[6] = frame;
            tiles.addElement(tile);
            pos += 3;
            ++tileIndex;
        }

        // On the overview the node tiles are the first six layout tiles; inside a level they
        // follow the single layout tile.
        tileBase = level == 0 ? 0 : tiles.size();
        nodeAngles = new int[nodeCount];

        // Nodes are spaced evenly; 6 nodes give angles 0, 682, 1365, 2048, 2730 and 3413.
        for (int n = 0; n < nodeCount; ++n) {
            nodeAngles[n] = n * 4096 / nodeCount;
        }

        moveStep = 0;
        // The camera starts facing the current node with no turn in progress.
        cameraAngle = nodeAngles[currentNode];
        toNode = currentNode;
        loadTitles();
        if (level == 0) {
            headerText = GameScreen.spriteSheets[0].toBytes(GameScreen.getText(372));
        } else {
            headerText = GameScreen.spriteSheets[0].toBytes(GameScreen.getText(373));
        }

        // First pass over the level: allSolved needs every ordinary node at score 2 or more,
        // anyPerfect needs any non-gate node at 4, and firstOpenGate is the lowest gate with score
        // 0.
        if (nodes != null) {
            boolean allSolved = true;
            boolean anyPerfect = false;
            int firstOpenGate = 99;

            for (int n = 0; n < nodeCount; ++n) {
                int flags = nodes[(n << 1) + 1];
                int score = GameScreen.scoreTable[flags & 255];
                if ((LevelData.GATE & flags) != 0) {
                    if (score == 0 && n < firstOpenGate) {
                        firstOpenGate = n;
                    }
                } else {
                    if (score == 4) {
                        anyPerfect = true;
                    }

                    if ((flags & (LevelData.GATE | LevelData.AFTER_PERFECT | LevelData.AFTER_WORLD)) == 0 && score < 2) {
                        allSolved = false;
                    }
                }
            }

            // Base recipe per world: level 1 gives 11, level 3 gives 15, level 6 gives 21. A node
            // with any score uses the next recipe, so level 3 gives 15 unscored and 16 scored.
            int baseType = (level - 1) * 2 + 11;

            for (int n = 0; n < nodeCount; ++n) {
                int[] tile = new int[8];
                int flags = nodes[(n << 1) + 1];
                int score = GameScreen.scoreTable[flags & 255];
                int type;
                // Gate nodes take precedence, then AFTER_PERFECT, then AFTER_WORLD; in level 6
                // AFTER_WORLD nodes use the world's own recipe.
                if ((LevelData.GATE & flags) != 0) {
                    type = 23;
                } else if ((LevelData.AFTER_PERFECT & flags) != 0) {
                    type = 25;
                } else if ((LevelData.AFTER_WORLD & flags) != 0 && level < 6) {
                    type = 27;
                } else {
                    type = baseType;
                }

                if ((LevelData.NEW & flags) != 0) {
                    tileStatus[n] = 1;
                }

                // AFTER_WORLD nodes stay locked until allSolved, AFTER_PERFECT nodes until
                // anyPerfect, and the rest once they come after the first unscored gate: with that
                // gate at node 3, nodes 4 and up are locked.
                boolean lock;
                if ((LevelData.AFTER_WORLD & flags) != 0) {
                    lock = !allSolved;
                } else if ((flags & LevelData.AFTER_PERFECT) != 0) {
                    lock = !anyPerfect;
                } else {
                    lock = n > firstOpenGate;
                }

                if (score > 0) {
                    ++type;
                }

                tile[0] = type;
                tile[2] = nodeAngles[n];
                tile[3] = 950;
                // Locking adds 2, so status 0 becomes 2 and NEW (1) becomes 3. An open node whose
                // saved status was 2 or 3 has opened since the last visit and triggers the unlock
                // popup.
                if (lock) {
                    locked[n] = true;
                    tileStatus[n] += 2;
                } else if (levelStates[level] != null) {
                    int saved = levelStates[level][n];
                    if (saved == 2 || saved == 3) {
                        needUnlock = true;
                    }
                }

                int frames = recipeTable[tile[0]][1];
                tile[7] = frames;
                int frame;
                if (frames > 0) {
                    for (frame = n; frame >= frames; frame -= frames) {
                    }
                } else {
                    frame = 0;
                }

                tile[6] = frame;
                // A score replaces any earlier status: scores 1 to 4 map to 4 to 7, which
                // drawTiles draws as the spinner (4) or the sprite 118 to 120 badges (5 to 7).
                // locked[n] keeps its value.
                if (score > 0) {
                    tileStatus[n] = score + 4 - 1;
                }

                tiles.addElement(tile);
            }

            // Finds the lowest world saved as locked (status 2) on the overview; if unlockDepth is
            // now above it, that world has opened and the bonus notice is shown.
            if (needUnlock && levelStates[0] != null) {
                int firstUnlocked = 99;

                for (int n = 0; n < 6; ++n) {
                    if (levelStates[0][n] == 2 && n < firstUnlocked) {
                        firstUnlocked = n;
                    }
                }

                if (unlockDepth > firstUnlocked) {
                    needBonusNotice = true;
                }
            }
        }

        // A first visit stores the current statuses as already shown, so nothing animates. Later
        // visits keep the older values, so hasStateChange can find differences.
        if (levelStates[level] == null) {
            levelStates[level] = new int[nodeCount];

            for (int n = 0; n < nodeCount; ++n) {
                levelStates[level][n] = tileStatus[n];
            }
        }

        // Badges start at the saved statuses; applyUnlock moves them on to tileStatus.
        for (int n = 0; n < nodeCount; ++n) {
            ((int[]) tiles.elementAt(tileBase + n))[1] = levelStates[level][n];
        }

    }

    /**
     * Picks the splash text by saved progress: 3 gives 381, 2 gives 380, anything else 73. With
     * progress 0 the text rotates through variant across calls: 73, then 380, then 381, then back
     * to 73.
     */
    static void loadMessage() {
        animPhase = 0;
        bannerText = GameScreen.spriteSheets[3].toBytes(GameScreen.getText(72));
        GameScreen.pressedKeys = 0;
        int progress = GameScreen.saveHeader[3];
        if (progress == 0) {
            progress = variant;
            ++variant;
            if (variant > 3) {
                variant = 1;
            }
        }

        int textId = progress == 3 ? 381 : (progress == 2 ? 380 : 73);
        textLines = new Vector();
        MenuScreen.wrapText(GameScreen.getText(textId), screenWidth * 15 / 16, textLines, 0);
        GameScreen.playMusic(13, false);
    }

    /**
     * Runs one frame. The switch advances the state; afterwards the shared animation counters tick
     * and buttons are updated when their state changed.
     */
    static void update() {
        frameCounter++;
        // An open popup takes all input and pauses the state machine until it is dismissed.
        if (showingMessage) {
            boolean pressed = (GameScreen.pressedKeys & 131600) != 0;
            boolean tapped = GameScreen.consumeTap(0);
            if (pressed || tapped) {
                showingMessage = false;
                MenuScreen.clearPopup();
                GameScreen.pressedKeys = 0;
                GameScreen.hideButton(0);
            }

        } else {
            // Both default to -1 (no button); each state sets the ones it needs, and the result is
            // compared with the last sent values below.
            int hudState = -1;
            int iconState = -1;
            switch (state) {
                case 1:
                    // One queued load per frame; startLevel runs on the frame that reaches
                    // loadTotal.
                    LevelData.advanceLoad();
                    if (++loadedCount >= loadTotal) {
                        startLevel();
                        DebugLog.loadLogging = false;
                        DebugLog.flush();
                    }

                    if (loadTotal != 0) {
                        GameScreen.loadProgress = (loadedCount << 8) / loadTotal;
                    }

                    DebugLog.log(6, "Loaded: " + loadedCount);
                    break;
                // 12-frame ease from a screen width to the right; state 8 mirrors it from the
                // left. Both end in state 10.
                case 2:
                    if (++stateTimer >= 12) {
                        posX = halfWidth;
                        state = 10;
                    } else {
                        posX = EffectSystem.ease(halfWidth + screenWidth, halfWidth, stateTimer, 12, 3);
                    }
                    break;
                case 3: {
                    posX = halfWidth;
                    boolean back = (GameScreen.pressedKeys & 1024) != 0;
                    if (GameScreen.consumeTap(5)) {
                        back = true;
                    }

                    // On the overview, back slides out through state 7. Inside a level it returns
                    // to the overview with the cursor on this world, and no slide.
                    if (back) {
                        if (level == 0) {
                            stateTimer = 0;
                            state = 7;
                            return;
                        }

                        currentNode = level - 1;
                        level = 0;
                        enterLevel(2);
                        return;
                    }

                    // moveStep is 0 when idle, ±1 for a key turn and ±2 for a tap turn. During a
                    // key turn, pressing the other direction reverses it; tap turns ignore keys.
                    switch (moveStep) {
                        case -1:
                            if ((GameScreen.lastKeys & 262146) != 0) {
                                reverseDirection();
                            }
                            break;
                        case 0: {
                            if (!locked[currentNode]) {
                                hudState = 1;
                            }

                            boolean pressed = (GameScreen.pressedKeys & 131600) != 0;
                            // A tap that landed on the node already in front counts as a select.
                            if (pendingSlot == currentNode) {
                                pendingSlot = -1;
                                pressed = true;
                            }

                            boolean tapped = GameScreen.consumeTap(2);
                            if (pressed || tapped) {
                                // A locked node opens popup 70, or 71 on the overview in the full
                                // version, with its button under the popup, unless soundOn is set.
                                if (locked[currentNode] && !GameScreen.soundOn) {
                                    MenuScreen.openPopup(GameScreen.fullVersion && level == 0 ? 71 : 70, 10);
                                    showingMessage = true;
                                    int popupBottom = MenuScreen.popupTop + MenuScreen.popupHeight;
                                    GameScreen.hideButton(0);
                                    GameScreen.showButton(0, halfWidth - 36, popupBottom);
                                    return;
                                }

                                // Selecting on the overview enters world currentNode + 1 at node
                                // 0. A pending bonus for that world is cleared and played, and
                                // control goes to state 4 instead of the map.
                                if (level == 0) {
                                    level = currentNode + 1;
                                    currentNode = 0;
                                    int bonus = LevelData.pendingBonus[level - 1];
                                    if (bonus > 0) {
                                        LevelData.pendingBonus[level - 1] = 0;
                                        ItemSounds.play(bonus);
                                        game.goToState(4);
                                        return;
                                    }

                                    enterLevel(2);
                                    return;
                                }

                                // Inside a level the node's flags go to ItemSounds.play, and the
                                // map slides out through state 6.
                                ItemSounds.play(LevelData.levelLayouts[level - 1][(currentNode << 1) + 1]);
                                stateTimer = 0;
                                state = 6;
                                return;
                            }

                            if ((GameScreen.lastKeys & 262146) != 0) {
                                moveCursor(1);
                            } else if ((GameScreen.lastKeys & 65537) != 0) {
                                moveCursor(-1);
                            }
                            break;
                        }
                        case 1:
                            if ((GameScreen.lastKeys & 65537) != 0) {
                                reverseDirection();
                            }
                            break;
                        default:
                            break;
                    }

                    // A tap on another node turns straight toward it, possibly several nodes away,
                    // in the direction chosen by checkHits.
                    if (pendingSlot >= 0 && pendingSlot != currentNode) {
                        moveStep = pendingDir;
                        fromNode = currentNode;
                        toNode = pendingSlot;
                        fromAngle = nodeAngles[fromNode];
                        toAngle = nodeAngles[toNode];
                        currentNode = toNode;
                        loadTitles();
                        pendingSlot = -1;
                    }

                    // The camera turns angleStep (32) per frame whatever the size of moveStep, and
                    // snaps when within 32 of the target. Example: 682 apart takes 21 frames,
                    // leaving 10 to snap. Crossing zero, from 3410 upward to 0, the angle wraps to
                    // 18 and then snaps.
                    if (moveStep > 0) {
                        cameraAngle = cameraAngle + angleStep & 4095;
                        LevelData.stepCount++;
                    } else if (moveStep < 0) {
                        cameraAngle = cameraAngle - angleStep & 4095;
                        LevelData.stepCount--;
                    }

                    int distance = cameraAngle - toAngle;
                    if ((distance < 0 ? -distance : distance) <= angleStep) {
                        moveStep = 0;
                        cameraAngle = toAngle;
                    }

                    layoutTiles();
                    if (state == 3) {
                        checkHits();
                    }

                    iconState = 3;
                    break;
                }
                // Slides left over 12 frames, then marks the node and hands over to state 4.
                case 6:
                    if (++stateTimer >= 12) {
                        LevelData.markSolved(level, currentNode);
                        game.goToState(4);
                    } else {
                        posX = EffectSystem.ease(halfWidth, halfWidth - screenWidth, stateTimer, 12, 2);
                    }
                    break;
                case 7:
                    // Uses > rather than >=, so this slide runs 13 updates before handing over to
                    // state 2.
                    if (++stateTimer > 12) {
                        posX = halfWidth + screenWidth;
                        game.goToState(2);
                        return;
                    }

                    posX = EffectSystem.ease(halfWidth, halfWidth + screenWidth, stateTimer, 12, 2);
                    break;
                case 8:
                    if (++stateTimer >= 12) {
                        posX = halfWidth;
                        state = 10;
                    } else {
                        posX = EffectSystem.ease(halfWidth - screenWidth, halfWidth, stateTimer, 12, 2);
                    }
                    break;
                case 9: {
                    tickAnimation();
                    boolean pressed = (GameScreen.pressedKeys & 131600) != 0;
                    if (GameScreen.consumeTap(2)) {
                        pressed = true;
                    }

                    // Returns to the overview with the cursor on the world just played; level 0
                    // gives -1, which is clamped to 0.
                    if (pressed) {
                        GameScreen.pressedKeys = 0;
                        currentNode = level - 1;
                        if (currentNode < 0) {
                            currentNode = 0;
                        }

                        level = 0;
                        GameScreen.playMusic(1, true);
                        enterLevel(2);
                        return;
                    }

                    hudState = 4;
                    break;
                }
                case 10:
                    posX = halfWidth;
                    // Each popup leaves state 10 unchanged, so after it is dismissed the next
                    // check runs. After both, state 11 animates any status change; otherwise the
                    // map goes to state 3.
                    if (needUnlock) {
                        needUnlock = false;
                        MenuScreen.openPopup(347, 10);
                        showingMessage = true;
                        int popupBottom = MenuScreen.popupTop + MenuScreen.popupHeight;
                        GameScreen.hideButton(0);
                        GameScreen.showButton(0, halfWidth - 36, popupBottom);
                        break;
                    }

                    if (needBonusNotice) {
                        needBonusNotice = false;
                        MenuScreen.openPopup(348, 10);
                        showingMessage = true;
                        int popupBottom = MenuScreen.popupTop + MenuScreen.popupHeight;
                        GameScreen.hideButton(0);
                        GameScreen.showButton(0, halfWidth - 36, popupBottom);
                        break;
                    }

                    if (hasStateChange()) {
                        state = 11;
                        applyUnlock();
                    } else {
                        state = 3;
                    }
                    break;
                case 11:
                    applyUnlock();
                    break;
                default:
                    break;
            }

            EffectSystem.tick();
            // On odd frames the spinner (0 to 4) and the swing (0 to 11) step; layoutTiles steps
            // tile frames on even frames. Every animation runs at half the update rate.
            if ((frameCounter & 1) != 0) {
                if (++spinIndex >= animFrames) {
                    spinIndex = 0;
                }

                if (++animIndex >= frameCount) {
                    animIndex = 0;
                }
            }

            // Buttons are sent only when their state changes, not every frame.
            if (hudState != lastHudState) {
                if (hudState == 4) {
                    GameScreen.showButton(2, screenWidth - 72 - 4, screenHeight - 42 - 4);
                } else if (hudState == 1) {
                    GameScreen.showButton(2, halfWidth - 36, screenHeight - 42 - 4);
                } else {
                    GameScreen.hideButton(2);
                }

                lastHudState = hudState;
            }

            if (iconState != lastIconState) {
                if (iconState == -1) {
                    GameScreen.hideButton(5);
                } else {
                    GameScreen.showButton(5, screenWidth - 72 - 4, screenHeight - 42 - 4);
                }

                lastIconState = iconState;
            }

        }
    }

    /**
     * Swaps the ends of the turn and negates its direction; currentNode becomes the node being
     * left, and the camera heads back from its current angle.
     */
    static void reverseDirection() {
        moveStep = -moveStep;
        int swapNode = fromNode;
        fromNode = toNode;
        toNode = swapNode;
        currentNode = toNode;
        loadTitles();
        int swapAngle = fromAngle;
        fromAngle = toAngle;
        toAngle = swapAngle;
    }

    /**
     * Angles are taken relative to cameraAngle, so the node the camera faces sits at relative
     * angle 0. Each tile goes into slot deltaY + tileHeight, or the next free one below it: two
     * tiles at deltaY 5 with tileHeight 20 take slots 25 and 26.
     */
    static void layoutTiles() {
        for (int slot = 0; slot < slotOwners.length; ++slot) {
            slotOwners[slot] = -1;
        }

        for (int index = 0; index < tiles.size(); ++index) {
            int[] tile = (int[]) tiles.elementAt(index);
            int frames = tile[7];
            // Tile frames advance on even frames only, wrapping at the recipe's frame count.
            if ((frameCounter & 1) == 0 && frames > 0) {
                tile[6]++;
                if (tile[6] >= frames) {
                    tile[6] = 0;
                }
            }

            computeOffset(tile[2] - cameraAngle, tile[3]);
            tile[4] = deltaX;
            tile[5] = deltaY;

            // depth-sort by screen row, taking the next free slot
            int slot;
            for (slot = deltaY + tileHeight; slotOwners[slot] >= 0; ++slot) {
            }

            slotOwners[slot] = index;
        }

    }

    /**
     * Ascending slots mean rows lower on screen are drawn later, on top. Any exception ends the
     * pass silently for that frame.
     */
    static void drawTiles() {
        try {
            for (int slot = 0; slot < slotOwners.length; ++slot) {
                if (slotOwners[slot] >= 0) {
                    boolean visible = true;
                    int index = slotOwners[slot];
                    int[] tile = (int[]) tiles.elementAt(index);
                    int recipe = tile[0];
                    int offsetX = tile[4];
                    int offsetY = tile[5];
                    // During the tap cooldown the tapped tile is skipped on odd counts (5, 3, 1),
                    // so it blinks.
                    if (index == hitIndex && (hitCooldown & 1) != 0) {
                        visible = false;
                    }

                    if (visible) {
                        drawSequence(recipe, posX + offsetX, posY + offsetY, tile[6]);
                        // Badges by status: 1 blinks sprite 122, 2 and 3 show sprite 123, 4 spins
                        // sprite 121, and 5 to 7 swing sprites 118 to 120.
                        switch (tile[1]) {
                            case 1:
                                GameScreen.sprites[122].draw(graphics, posX + offsetX, posY + offsetY - 16, frameCounter >> 1 & 1, 0);
                                break;
                            case 2:
                            case 3:
                                GameScreen.sprites[123].draw(graphics, posX + offsetX, posY + offsetY - 16, 0);
                                break;
                            case 4:
                                GameScreen.sprites[121].draw(graphics, posX + offsetX, posY + offsetY - 16, spinIndex, 0);
                                break;
                            case 5:
                                drawCursor(118, offsetX, offsetY);
                                break;
                            case 6:
                                drawCursor(119, offsetX, offsetY);
                                break;
                            case 7:
                                drawCursor(120, offsetX, offsetY);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * A tap first starts a 5-call cooldown, during which the tile blinks; when the count reaches
     * 0, the hit becomes pendingSlot, which update handles as a select or a turn.
     */
    static void checkHits() {
        if (hitCooldown > 0) {
            --hitCooldown;
            if (hitCooldown == 0) {
                pendingSlot = hitIndex - tileBase;
                // Inside a level, the layout tile sits below tileBase, so tapping it gives a
                // negative slot and returns to the overview with the cursor on this world.
                if (pendingSlot < 0) {
                    currentNode = level - 1;
                    level = 0;
                    enterLevel(2);
                }
            }

        } else {
            // Every tappable tile whose rectangle holds the tap overwrites hitIndex, so among
            // overlapping tiles the one in the lowest slot, scanned last, is kept. Bounds {23, 24,
            // 50, 6} at (100, 150) give x 77 to 124 and y 100 to 156.
            for (int slot = slotOwners.length - 1; slot >= 0; --slot) {
                if (slotOwners[slot] >= 0) {
                    int index = slotOwners[slot];
                    int[] tile = (int[]) tiles.elementAt(index);
                    int recipe = tile[0];
                    int[] bounds = hitBounds[recipe];
                    if (bounds != null) {
                        int x = posX + tile[4];
                        int y = posY + tile[5];
                        int left = x - bounds[0];
                        int right = x + bounds[1];
                        if (GameScreen.tapInRect(left, y - bounds[2], right, bounds[3] + y)) {
                            hitIndex = index;
                            hitCooldown = 5;
                            // Tiles left of centre turn the ring negative (-2) and all others
                            // positive (2).
                            pendingDir = tile[4] < 0 ? -2 : 2;
                            GameScreen.playSfx(24);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first node whose saved status differs and points unlockCursor at its step 0.
     */
    static boolean hasStateChange() {
        for (int n = 0; n < nodeCount; ++n) {
            if (levelStates[level][n] != tileStatus[n]) {
                unlockCursor = n * 8;
                return true;
            }
        }

        return false;
    }

    static void applyUnlock() {
        // unlockCursor holds node index * 8 plus the animation step
        int node = unlockCursor >> 3;
        int step = unlockCursor & 7;
        int[] tile = (int[]) tiles.elementAt(tileBase + node);
        // Even steps show the old status and odd steps the new one, so the badge flickers over the
        // node's 8 frames.
        tile[1] = (step & 1) == 0 ? levelStates[level][node] : tileStatus[node];
        // At step 4, five particles burst at the badge position. Sound 16 plays if the node was
        // saved as locked (2 or 3), otherwise 28.
        if (step == 4) {
            computeOffset(tile[2] - cameraAngle, tile[3]);
            // Particle coordinates carry 7 fractional bits, as EffectSystem draws them. + binds
            // tighter than <<, so this is (deltaX + posX) * 128, and the ±4 spreads are in the same
            // 1/128-pixel units.
            int x = deltaX + posX << 7;
            int y = deltaY + posY - 16 << 7;
            EffectSystem.addRandomParticle(x - 4, y - 4);
            EffectSystem.addRandomParticle(x + 4, y + 4);
            EffectSystem.addRandomParticle(x - 4, y + 4);
            EffectSystem.addRandomParticle(x + 4, y - 4);
            EffectSystem.addRandomParticle(x, y);
            if (levelStates[level][node] != 2 && levelStates[level][node] != 3) {
                GameScreen.playSfx(28);
            } else {
                GameScreen.playSfx(16);
            }
        } else if (step == 7) {
            levelStates[level][node] = tileStatus[node];

            for (int next = node + 1; next < nodeCount; ++next) {
                if (levelStates[level][next] != tileStatus[next]) {
                    unlockCursor = next * 8;
                    return;
                }
            }

            state = 3;
        }

        unlockCursor++;
    }

    /**
     * Alternates frames 0 and 1 every two updates. moveDir above 1 faces unflipped, below -1
     * mirrored with flag 512, and otherwise frames 2 and 3 are used.
     */
    static void drawPlayer() {
        int frame = frameCounter >> 1 & 1;
        int flip;
        if (moveDir > 1) {
            flip = 0;
        } else if (moveDir < -1) {
            flip = 512;
        } else {
            frame += 2;
            flip = 0;
        }

        GameScreen.sprites[108].drawFrame(graphics, posX + 4, posY + tileHeight - 10, frame, flip);
    }

    static {
        // Seven entries, the overview plus six worlds, filled lazily by buildMap.
        levelStates = new int[7][];
        angleStep = 32;
        hudSprites = new int[]{5, 6, 7, 8, 41, 125, 126, 127, 132, 133, 134, 135, 136, 137, 138, 92, 107, 108, 105, 106, 123, 121, 118, 119, 120, 122};
        splashSprites = new int[]{130, 151, 152};
        worldTitleIds = new int[]{90, 91, 92, 93, 94, 95};
        levelSpritesA = new int[]{95, 96, 97, 102, 93, 94, 98, 99, 100, 101, 103, 104};
        levelSpritesB = new int[]{95, 96, 97, 114, 115, 116, 117};
        levelSpritesC = new int[]{102, 112, 115, 116, 117};
        levelSpritesD = new int[]{100, 101, 113, 115, 116, 117};
        levelSpritesE = new int[]{93, 94, 109, 115, 116, 117};
        levelSpritesF = new int[]{99, 110, 115, 116, 117};
        levelSpritesG = new int[]{98, 111, 115, 116, 117};
        levelSpriteSets = new int[][]{levelSpritesA, levelSpritesB, levelSpritesC, levelSpritesD, levelSpritesE, levelSpritesF, levelSpritesG};
        emptyRecipe = new int[0];
        // Recipe layout as read by drawSequence: part count, frames per part, then per part the
        // sprite, y, x and frame entries.
        cursorRecipe = new int[]{3, 4, 95, 0, 0, 0, 0, 0, 0, 96, -51, 0, 0, 0, -1, -1, 97, -52, 0, -1, -1, 0, 0};
        pathRecipe = new int[]{1, 0, 102, 0, 0};
        arrowRecipe = new int[]{2, 12, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, -60, -4, 0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};
        wheelRecipe = new int[]{2, 5, 93, 0, 0, 0, 0, 0, 0, 0, 94, -64, 2, 0, 1, 2, 3, 4};
        stepRecipeA = new int[]{1, 0, 99, 0, 0};
        stepRecipeB = new int[]{1, 0, 98, 0, 0};
        stepRecipeC = new int[]{1, 0, 104, 0, 0};
        stepRecipeD = new int[]{1, 0, 103, 0, 0};
        stepRecipeE = new int[]{1, 0, 105, 0, 0};
        stepRecipeF = new int[]{1, 0, 106, 0, 0};
        hopRecipeA = new int[]{1, 2, 114, 0, 0, 0, 1};
        hopRecipeB = new int[]{1, 1, 114, 0, 0, 1};
        lockRecipeA = new int[]{1, 4, 112, 0, 0, 0, 1, 2, 3};
        lockRecipeB = new int[]{1, 1, 112, 0, 0, 4};
        lockRecipeC = new int[]{1, 4, 113, 0, 0, 0, 1, 2, 3};
        lockRecipeD = new int[]{1, 1, 113, 0, 0, 4};
        lockRecipeE = new int[]{1, 4, 109, 0, 0, 0, 1, 2, 3};
        lockRecipeF = new int[]{1, 1, 109, 0, 0, 4};
        lockRecipeG = new int[]{1, 4, 110, 0, 0, 0, 1, 2, 3};
        lockRecipeH = new int[]{1, 1, 110, 0, 0, 4};
        lockRecipeI = new int[]{1, 4, 111, 0, 0, 0, 1, 2, 3};
        lockRecipeJ = new int[]{1, 1, 111, 0, 0, 4};
        doneRecipeA = new int[]{1, 0, 115, 0, 0};
        doneRecipeB = new int[]{1, 0, 115, 0, 0};
        doneRecipeC = new int[]{1, 0, 116, 0, 0};
        doneRecipeD = new int[]{1, 0, 116, 0, 0};
        starRecipe = new int[]{1, 6, 117, 0, 0, 0, 0, 0, 0, 1, 1};
        starRecipeB = new int[]{1, 1, 117, 0, 0, 0};
        // Indexed by tile[0]. Entries 11 to 22 are world node pairs, 23 to 28 are gate,
        // AFTER_PERFECT and AFTER_WORLD pairs, and the second of each pair is used once a node has
        // a score.
        recipeTable = new int[][]{emptyRecipe, cursorRecipe, pathRecipe, arrowRecipe, wheelRecipe, stepRecipeA, stepRecipeB, stepRecipeC, stepRecipeD, stepRecipeE, stepRecipeF, hopRecipeA, hopRecipeB, lockRecipeA, lockRecipeB, lockRecipeC, lockRecipeD, lockRecipeE, lockRecipeF, lockRecipeG, lockRecipeH, lockRecipeI, lockRecipeJ, doneRecipeA, doneRecipeB, doneRecipeC, doneRecipeD, starRecipe, starRecipeB};
        // Overview triplets (recipe, angle, radius): world nodes 1 to 5 at radius 900, node 6 at
        // the centre, then scenery tiles with recipes 7 to 10.
        nodeLayout = new int[]{1, 0, 900, 2, 682, 900, 3, 1364, 900, 4, 2046, 900, 5, 2728, 900, 6, 0, 0, 10, 3660, 1000, 10, 3160, 1000, 10, 3710, 700, 10, 3110, 700, 10, 3760, 400, 10, 3060, 400, 9, 341, 550, 7, 1023, 500, 9, 1705, 700, 8, 2387, 500, 9, 2933, 550};
        nodeKind1 = new int[]{1, 0, 0};
        nodeKind2 = new int[]{2, 0, 0};
        nodeKind3 = new int[]{3, 0, 0};
        nodeKind4 = new int[]{4, 0, 0};
        nodeKind5 = new int[]{5, 0, 0};
        nodeKind6 = new int[]{6, 0, 0};
        // Indexed by level: the overview ring at 0, then one centre tile per world.
        nodeKindTable = new int[][]{nodeLayout, nodeKind1, nodeKind2, nodeKind3, nodeKind4, nodeKind5, nodeKind6};
        // Swing frames for drawCursor; a negative entry means mirrored.
        angleOffsets = new int[]{0, 1, 2, 3, 4, 5, 6, -5, -4, -3, -2, -1};
        frameCount = 12;
        animFrames = 5;
        animIndex = 0;
        spinIndex = 0;
        hitBoundsA = new int[]{23, 24, 50, 6};
        hitBoundsB = new int[]{28, 28, 61, 4};
        hitBoundsC = new int[]{19, 20, 65, 6};
        hitBoundsD = new int[]{22, 24, 70, 6};
        hitBoundsE = new int[]{29, 30, 50, 6};
        hitBoundsF = new int[]{27, 29, 105, 6};
        hitBoundsG = new int[]{24, 24, 43, 6};
        hitBoundsH = new int[]{17, 20, 51, 4};
        hitBoundsI = new int[]{20, 22, 45, 4};
        hitBoundsJ = new int[]{18, 18, 44, 4};
        hitBoundsK = new int[]{20, 22, 60, 4};
        hitBoundsL = new int[]{20, 22, 40, 4};
        hitBoundsM = new int[]{18, 19, 42, 4};
        hitBoundsN = new int[]{16, 16, 49, 4};
        hitBoundsO = new int[]{22, 22, 80, 3};
        // Parallel to recipeTable, each entry {left, right, above, below} in pixels from the tile
        // anchor; null entries (0 and 7 to 10) cannot be tapped.
        hitBounds = new int[][]{null, hitBoundsA, hitBoundsB, hitBoundsC, hitBoundsD, hitBoundsE, hitBoundsF, null, null, null, null, hitBoundsG, hitBoundsG, hitBoundsH, hitBoundsH, hitBoundsI, hitBoundsI, hitBoundsJ, hitBoundsJ, hitBoundsK, hitBoundsK, hitBoundsL, hitBoundsL, hitBoundsM, hitBoundsM, hitBoundsN, hitBoundsN, hitBoundsO, hitBoundsO};
        lastHudState = -1;
        lastIconState = -1;
        keyFlags = 0;
        variant = 1;
        // -1 means no tile hit and no tap waiting.
        hitIndex = -1;
        hitCooldown = 0;
        pendingSlot = -1;
    }
}
