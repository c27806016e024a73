/*
 * Indexes a packed sprite archive once, then builds sprites from it on demand and draws their
 * frames. loadArchive must run first: it records each id's entry offset, and load reads that
 * entry's header and decodes its PNG, sharing the decoded image per id through a cache until
 * resetCache. cachePalette stores a colour-scaled copy in GameScreen.sprites, and draw cuts one
 * frame from the horizontal strip and places it by hotspot or anchor.
 */
package unnamed;

import android.graphics.Bitmap;

import j2me.android.J2MEProxy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A sprite from the archive: one image holding its frames side by side, and a hotspot. The archive
 * is a count (u16), then per sprite its id (u16), frame count (u8), frame width and height (u16),
 * hotspot x and y (s16), the PNG's length (u32) and the PNG.
 */
public class SpriteAnim {
	static int screenWidth;
	static int screenHeight;
	private static byte[] archive;
	private static Hashtable entries = new Hashtable();
	private static Hashtable cache = new Hashtable();

	GameImage image;
	int frames;
	int frameWidth;
	int frameHeight;
	int hotX;
	int hotY;

	static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Drops the decoded images, so each sprite is decoded again on its next load.
	 */
	static void resetCache() {
		cache.clear();
	}

	/**
	 * Reads the archive and notes where each sprite's entry starts.
	 */
	static void loadArchive(String path) {
		archive = J2MEProxy.readResourceBytes(path);
		entries.clear();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(archive));
			int count = in.readUnsignedShort();
			// Offsets are absolute in archive; the first entry follows the 2-byte count.
			int offset = 2;
			for (int i = 0; i < count; i++) {
				int id = in.readUnsignedShort();
				entries.put(new Integer(id), new Integer(offset));
				// Skips frame count, width, height and hotspot: 1 + 2 + 2 + 2 + 2 = 9 bytes.
				in.skipBytes(9);
				int length = in.readInt();
				in.skipBytes(length);
				// Each entry is 15 header bytes plus its PNG: an entry at 2 with a 100-byte PNG
				// puts the next at 117.
				offset += 15 + length;
			}
		} catch (IOException e) {
			// A truncated archive ends the scan here; entries read before it stay.
			DebugLog.log(2, "loadArchive " + path + " " + e);
		}
	}

	/**
	 * The sprite of that id, or null when the archive has none.
	 */
	static SpriteAnim load(int id) {
		Integer offset = (Integer) entries.get(new Integer(id));
		if (offset == null) {
			return null;
		}
		SpriteAnim sprite = new SpriteAnim();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(archive));
			// The extra 2 passes the entry's id; the PNG then starts at offset + 15.
			in.skipBytes(offset.intValue() + 2);
			sprite.frames = in.readUnsignedByte();
			sprite.frameWidth = in.readUnsignedShort();
			sprite.frameHeight = in.readUnsignedShort();
			sprite.hotX = in.readShort();
			sprite.hotY = in.readShort();
			int length = in.readInt();
			// Every load makes a new SpriteAnim, but loads of the same id share one image until
			// resetCache.
			sprite.image = (GameImage) cache.get(new Integer(id));
			if (sprite.image == null) {
				sprite.image = GameImage.createFromBytes(archive, offset.intValue() + 15, length);
				cache.put(new Integer(id), sprite.image);
			}
		} catch (IOException e) {
			DebugLog.log(2, "load sprite " + id + " " + e);
			return null;
		}
		return sprite;
	}

	/**
	 * Loads sprite id into GameScreen.sprites with each colour channel scaled by n/256, so 256
	 * keeps it as it is.
	 */
	static void cachePalette(int id, int red, int green, int blue, int alpha, int unusedA, int unusedB) {
		SpriteAnim sprite = load(id);
		if (sprite != null && (red & green & blue & alpha) != 256) {
			Bitmap source = sprite.image.getBitmap();
			int[] pixels = new int[source.getWidth() * source.getHeight()];
			source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				pixels[i] = scale(p >>> 24, alpha) << 24 | scale(p >> 16 & 255, red) << 16
						| scale(p >> 8 & 255, green) << 8 | scale(p & 255, blue);
			}
			// The cache keeps the unscaled image, so a later load of this id starts from the
			// original colours.
			sprite.image = GameImage.createFromRgb(pixels, source.getWidth(), source.getHeight(), true);
		}
		GameScreen.sprites[id] = sprite;
	}

	private static int scale(int value, int factor) {
		// 200 at factor 128 gives 100; 200 at 384 gives 300, capped to 255.
		return Math.min(255, value * factor >> 8);
	}

	/**
	 * Builds the mirrored image now, so the first mirrored draw does not wait for it.
	 */
	void prepare() {
		image.getRotated(2);
	}

	int getWidth() {
		return image.getWidth();
	}

	int getHeight() {
		return image.getHeight();
	}

	int getFrameWidth() {
		return frameWidth;
	}

	int getFrameHeight() {
		return frameHeight;
	}

	int getFrameCount() {
		return frames;
	}

	void draw(CanvasGraphics g, int x, int y, int flags) {
		draw(g, x, y, 0, flags);
	}

	/**
	 * Flags 0 places the frame by its hotspot; the anchor bits 1 hcenter, 2 vcenter, 4 left, 8
	 * right, 16 top and 32 bottom place it by that point; 512 mirrors it in place.
	 */
	void draw(CanvasGraphics g, int x, int y, int frame, int flags) {
		// Frame 7 of a 3-frame sprite draws frame 1.
		frame %= frames;
		boolean mirrored = (flags & 512) != 0;
		int anchor = flags & 63;
		if (anchor == 0) {
			x -= hotX;
			y -= hotY;
		} else {
			// hcenter wins over right and vcenter over bottom; left and top leave the point as
			// given. A 32-wide frame with anchor 1 starts 16 to the left.
			if ((anchor & 1) != 0) {
				x -= frameWidth >> 1;
			} else if ((anchor & 8) != 0) {
				x -= frameWidth;
			}
			if ((anchor & 2) != 0) {
				y -= frameHeight >> 1;
			} else if ((anchor & 32) != 0) {
				y -= frameHeight;
			}
		}
		// Mirrored, slots count from the far end: frame 1 of 4 reads slot 2, at 2 * frameWidth,
		// matching the mirrored image prepare builds.
		int sourceX = (mirrored ? frames - 1 - frame : frame) * frameWidth;
		// x and y are now the frame's top-left, hence anchor 20 (left | top).
		g.drawImageRegion(image, sourceX, 0, frameWidth, frameHeight, mirrored ? 2 : 0, x, y, 20);
	}

	void drawFrame(CanvasGraphics g, int x, int y, int flags) {
		draw(g, x, y, 0, flags);
	}

	void drawFrame(CanvasGraphics g, int x, int y, int frame, int flags) {
		draw(g, x, y, frame, flags);
	}
}
