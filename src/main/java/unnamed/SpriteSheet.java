/*
 * Wraps a font and colour for the game's text, and measures and draws byte strings with them.
 * Bytes become a String through ISO-8859-1, so each byte is one character; drawBytes draws the
 * string whole or, given an offset table, one character at a time in a vertical wave, and
 * drawWrappedText splits text with MenuScreen.wrapText before drawing each line.
 */
package unnamed;

import android.graphics.Paint;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The game's text drawing. Text is kept as bytes, one byte a character (ISO-8859-1), and drawn
 * with a device font at this sheet's size and colour.
 */
public class SpriteSheet {
	private static final String CHARSET = "ISO-8859-1";
	final int index;
	final Font font;
	final int color;
	private final Paint paint = new Paint();

	/**
	 * index is the sheet's place in GameScreen.spriteSheets, which wrapText measures with.
	 */
	SpriteSheet(int index, Font font, int color) {
		this.index = index;
		this.font = font;
		this.color = color;
		font.applyTo(paint);
	}

	static String substring(String text, int start, int end) {
		return text.substring(start, end);
	}

	byte[] toBytes(String text) {
		try {
			return text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset if ISO-8859-1 is unavailable.
			return text.getBytes();
		}
	}

	private static String toText(byte[] bytes) {
		try {
			return new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	int measureString(String text) {
		// Rounded up to whole pixels: a width of 10.2 gives 11.
		return (int) Math.ceil(paint.measureText(text));
	}

	int measureBytes(byte[] text) {
		return measureString(toText(text));
	}

	int getLineHeight() {
		return font.getHeight();
	}

	void drawText(CanvasGraphics g, byte[] text, int x, int y, int anchor, boolean unused) {
		drawBytes(g, text, x, y, anchor, null, 0, 0);
	}

	/**
	 * With offsets, character i moves down by offsets[(phase + i) % period].
	 */
	void drawBytes(CanvasGraphics g, byte[] text, int x, int y, int anchor, int[] offsets, int phase, int period) {
		if (text == null) {
			return;
		}
		String s = toText(text);
		g.setFont(font);
		g.setColor(color);
		if (offsets == null) {
			g.drawString(s, x, y, anchor);
			return;
		}
		// Character-by-character drawing can't use the hcenter or right anchor, so the start is
		// moved here and those bits (1 | 8 = 9) are cleared below.
		if ((anchor & 1) != 0) {
			x -= measureString(s) >> 1;
		} else if ((anchor & 8) != 0) {
			x -= measureString(s);
		}
		for (int i = 0; i < s.length(); i++) {
			String c = s.substring(i, i + 1);
			// period must be above 0; with offsets {0, 2}, period 2 and phase 1, character 0 drops
			// 2 and character 1 drops 0.
			g.drawString(c, x, y + offsets[(phase + i) % period], anchor & ~9);
			x += measureString(c);
		}
	}

	/**
	 * Wraps the text to width with MenuScreen.wrapText and draws its lines from y down.
	 */
	void drawWrappedText(CanvasGraphics g, String text, int x, int y, int width, int anchor) {
		Vector lines = new Vector();
		MenuScreen.wrapText(text, width, lines, index);
		for (int i = 0; i < lines.size(); i++) {
			drawBytes(g, (byte[]) lines.elementAt(i), x, y + i * getLineHeight(), anchor, null, 0, 0);
		}
	}
}
