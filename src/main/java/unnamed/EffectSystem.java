/*
 * Keeps two lists of short-lived screen effects. Effects are animated sprites that may move, fall
 * or shed particles; particles play sprite 41's frames once. createEffect sets an effect's start
 * frame, flags and velocity from its type. tick advances both lists and drops effects flagged 256,
 * and render draws them offset by the camera. All state is static and shared, and the constructor
 * sets the screen, the view size and new lists, so it must run first. Flag bits: 1 holds the
 * frame, 2 moves, 4 adds gravity, 8 sheds particles, 16 loops, 32 plays backwards, 64 plays sound
 * 200, 256 marks for removal.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Positions are fixed point with 7 fraction bits: drawing shifts right by 7 to get pixels before
 * subtracting the camera.
 */
public class EffectSystem {
    static GameScreen screen;
    static int cameraX, cameraY;
    static CanvasGraphics graphics;
    static int view_width, view_height;
    /**
     * The frame count of sprite 41, refreshed each tick. A particle is removed once its frame
     * reaches this count.
     */
    static int particleFrames;

    // Effect records: [0] frame, [1] x, [2] y, [3] dx, [4] dy, [5] sprite, [6] frame count, [7] flags, [8] type
    static Vector effects, particles;
    /**
     * These two arrays give, per effect type, the sprite index and the starting flags.
     * createEffect indexes both by type, so types run 0..8.
     */
    static int[] effectSprites = { 42, 43, 44, 45, 45, 46, 47, 39, 49 };
    static int[] effectFlags = { 64, 22, 7, 15, 15, 22, 7, 64, 0 };

    static Random random = new Random();
    // Quarter sine wave in 33 steps, scaled to 1024
    static int[] sin = { 0, 50, 100, 150, 200, 249, 297, 345, 392, 438, 483,
                         526, 569, 610, 650, 688, 724, 759, 792, 822, 851,
                         878, 903, 926, 946, 964, 980, 993, 1004, 1013, 1019,
                         1023, 1024 };

    EffectSystem(GameScreen gameScreen) {
        screen = gameScreen;
        view_height = GameScreen.screenHeight;
        view_width = GameScreen.screenWidth;
        effects = new Vector();
        particles = new Vector();
    }

    /**
     * Returns 0 to n-1 for positive n; randomRange(2) is 0 or 1.
     */
    static int randomRange(int n) {
        // Takes ten random bits (0..1023), scales them by n and divides by 1024. Example: n = 8
        // with bits 1023 gives 1023*8 >> 10 = 7.
        return ((random.nextInt() & 1023) * n) >> 10;
    }

    /**
     * Scales phase so one period spans 0..4096 and negates the second half; phase = period/4 gives
     * m.
     */
    static int orbitOffset(int phase, int period, int m) {
        // Example with period 100 and m 40: phase 25 scales to 1024, and sine(1024) = 1024 gives
        // 40. Phase 75 scales to 3072, drops by 2048 to 1024 with the sign flipped, and gives -40.
        // Phase 50 gives 0.
        phase = (phase * 4096) / period;
        int p = 1;
        if (phase > 2048) {
            phase -= 2048;
            p = -1;
        }
        return p * ((sine(phase > 1024 ? 2048 - phase : phase) * m) >> 10);
    }

    static void tick() {
        int k;
        // While sprite 41 is not loaded, particles are neither aged nor removed.
        if (GameScreen.sprites[41] != null) {
            particleFrames = GameScreen.sprites[41].getFrameCount();
            // Walks backwards so removing an element does not skip the next one.
            for (k = particles.size() - 1; k >= 0; k--)
                if (!advanceParticle((int[]) particles.elementAt(k)))
                    particles.removeElementAt(k);
        }
        // All effects advance before the removal pass, so indexes stay stable while advancing.
        for (k = 0; k < effects.size(); k++)
            advanceEffect((int[]) effects.elementAt(k));
        for (k = effects.size() - 1; k >= 0; k--)
            if ((((int[]) effects.elementAt(k))[7] & 256) != 0)
                effects.removeElementAt(k);
    }

    static void addParticle(int x, int y) {
        // A particle record is [0] frame, [1] x and [2] y, in the same fixed point as effects.
        int[] d = new int[3];
        particles.addElement(d);
        d[1] = x;
        d[2] = y;
        d[0] = 0;
    }

    static void createEffect(int t, int x, int y, int o_x, int o_y) {
        GameCanvasBase.log(6, "Create Effect: " + t);
        int[] e = new int[9];
        effects.addElement(e);
        e[8] = t;
        e[1] = x;
        e[2] = y;
        e[7] = effectFlags[t];
        e[5] = effectSprites[t];
        // Sprite e[5] must already be loaded.
        int tframes = GameScreen.sprites[e[5]].getFrameCount();
        e[0] = 0;
        e[6] = tframes;
        int maxSpeed = 0;
        switch (t) {
        case 1:
            // Types 1, 2 and 6 begin on a random frame from 0 to tframes-1.
            e[0] = randomRange(tframes);
            maxSpeed = 1000;
            int q = randomRange(2);
            if (q == 0)
                e[7] |= 32;
            break;
        case 2:
            e[0] = randomRange(tframes);
            maxSpeed = 1000;
            break;
        case 3:
            // Start frame is 0 to tframes-2.
            e[0] = randomRange(tframes - 1);
            maxSpeed = 2000;
            break;
        case 4:
            // Type 4's flags include bit 1, so its frame is held and it shows its last frame
            // throughout.
            e[0] = tframes - 1;
            maxSpeed = 4000;
            // Clears bit 4, so this effect moves without gravity.
            e[7] &= -5;
            break;
        case 5:
            // Types 5 and 6 take no speed from the origin because maxSpeed stays 0. They get no
            // sideways speed and a random downward speed of 0..511, and gravity builds on it.
            e[3] = 0;
            e[4] = randomRange(512);
            break;
        case 6:
            e[0] = randomRange(tframes);
            e[3] = 0;
            e[4] = randomRange(512);
            break;
        }
        if (maxSpeed > 0) {
            // Speed is the offset from the origin times 1.0 to 1.25, then halved or doubled until
            // its larger component is between maxSpeed/2 and maxSpeed. Example: 3000,500 with
            // maxSpeed 1000 becomes 750,125. No offset leaves the effect still.
            int k = ((x - o_x) * (256+randomRange(64))) >> 8;
            int l = (((y - o_y) * (256+randomRange(64))) >> 8);
            int xy_max = maxAbs(k,l);
            
            while (xy_max > maxSpeed) {
                k = k >> 1;
                l = l >> 1;
                xy_max = xy_max >> 1;
            }
            // The xy_max > 0 test keeps this loop from running without end when both components
            // are zero.
            while (xy_max > 0 && xy_max < (maxSpeed/2)) {
                k = k << 1;
                l = l << 1;
                xy_max = xy_max << 1;
            }
            
            e[3] = k;
            e[4] = l;
        }
        // Types whose flags include 64 (types 0 and 7) play sound 200 when they are created.
        if ((e[7] & 64) != 0)
            GameScreen.playSoundEffect(200);
    }

    static void render(CanvasGraphics g, int _x, int _y) {
        // The graphics and camera are kept in statics for drawParticle and drawEffect to read
        // during this call.
        graphics = g;
        cameraX = _x;
        cameraY = _y;
        // Particles are drawn first, so effects appear on top of them.
        for (int k = 0; k < particles.size(); k++)
            drawParticle((int[]) particles.elementAt(k));
        for (int l = 0; l < effects.size(); l++)
            drawEffect((int[]) effects.elementAt(l));
    }

    /**
     * Bit 1 holds the frame; movement and particles still apply.
     */
    static void advanceEffect(int[] e) {
        int f = e[7];
        if ((f & 1) == 0)
            if ((f & 32) == 0) {
                e[0]++;
                // Past the last frame, a looping effect (bit 16) wraps to frame 0. Any other
                // effect is marked 256 and tick's second pass removes it.
                if (e[0] >= e[6]) {
                    if ((f & 16) != 0)
                        e[0] = 0;
                    else
                        e[7] |= 256;
                }
            } else {
                // Backwards play wraps from frame 0 to the last frame, so this path never ends the
                // effect.
                e[0]--;
                if (e[0] < 0)
                    e[0] = e[6] - 1;
            }
        if ((f & 2) != 0) {
            e[1] += e[3];
            e[2] += e[4];
            // Gravity adds 128 to the y speed each frame, which is one pixel per frame once
            // shifted by 7.
            if ((f & 4) != 0)
                e[4] += 128;
        }
        if ((f & 8) != 0) {
            // Sheds two particles per frame, each placed at random near the effect.
            addRandomParticle(e[1], e[2]);
            addRandomParticle(e[1], e[2]);
        }
    }

    /**
     * Input 0..1024 maps to a quarter sine with linear interpolation: 48 gives 50 + (50*16 >> 5) =
     * 75.
     */
    static int sine(int tpercent) {
        // The input falls into 32 steps of 32 units each, and the remainder r interpolates toward
        // the next table entry.
        int index = tpercent >> 5;
        int r = tpercent & 31;
        int s = sin[index];
        // At 1024 the remainder is 0, so sin[33] is never read.
        if (r > 0)
            s += ((sin[index + 1] - s) * r) >> 5;
        return s;
    }

    /**
     * Bit 16 runs time backwards; low bits 2, 3 and 4 pick ease-in, ease-out and ease-in-out, and
     * other values stay linear.
     */
    static int ease(int v0, int v1, int time, int max_time, int e) {
        int delta = v1 - v0;
        if (time < 0)
            time = 0;
        if (time > max_time)
            time = max_time;
        // t is the progress from 0 to 1024, and max_time must be positive. Example: time 5 of
        // max_time 10 gives t = 512, so linear easing returns v0 + delta/2.
        int t = (time << 10) / max_time;
        if ((e & 16) > 0)
            t = 1024 - t;
        switch (e & 15) {
        case 2:
            // Ease-in starts slowly. At t = 512, sine(512) is 724, so t becomes 300.
            t = 1024 - sine(1024 - t);
            break;
        case 3:
            t = sine(t);
            break;
        case 4:
            // Ease-in-out fits a quarter sine into each half. Example: t = 768 gives 512 +
            // (sine(512) >> 1) = 512 + 362 = 874.
            if (t >= 512)
                t = 512 + (sine((t - 512) << 1) >> 1);
            else
                t = 512 - (sine((512 - t) << 1) >> 1);
            break;
        }
        return v0 + ((delta * t) >> 10);
    }

    static void clear() {
        particles.removeAllElements();
        effects.removeAllElements();
    }

    static void addRandomParticle(int x, int y) {
        int[] d = new int[3];
        particles.addElement(d);
        // Offset is -8..7 shifted by 8, so after the draw shift of 7 it lands -16..14 pixels away
        // in 2-pixel steps.
        d[1] = ((randomRange(16) - 8) << 8) + x;
        d[2] = ((randomRange(16) - 8) << 8) + y;
        d[0] = 0;
    }

    static void drawEffect(int[] e) {
        // An effect already marked 256 is not drawn, but it stays in the list until the next tick
        // removes it.
        if ((e[7] & 256) == 0) {
            int xpos = (e[1] >> 7) - cameraX;
            int ypos = (e[2] >> 7) - cameraY;
            GameScreen.sprites[e[5]].draw(graphics, xpos, ypos, e[0], 0);
            // Moving effects are culled 20 pixels past the sides or bottom, never the top, after
            // this frame is drawn.
            if ((e[7] & 2) != 0 && (xpos < -20 || xpos > view_width + 20))
                e[7] |= 256;
            else if ((e[7] & 2) != 0 && ypos > view_height + 20)
                e[7] |= 256;
        }
    }

    static int maxAbs(int v1, int v2) {
        if (v1 < 0) v1 = -v1;
        if (v2 < 0) v2 = -v2;
        return (v1) > (v2) ? v1 : v2;
    }

    /**
     * Returns false once the frame reaches particleFrames, and tick then removes the particle.
     */
    static boolean advanceParticle(int[] d) {
        d[0]++;
        return d[0] < particleFrames;
    }

    static void drawParticle(int[] d) {
        int xpos = (d[1] >> 7) - cameraX;
        int ypos = (d[2] >> 7) - cameraY;
        GameScreen.sprites[41].draw(graphics, xpos, ypos, d[0], 0);
    }
}
