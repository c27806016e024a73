/*
 * Maps J2ME font requests to Android paint settings. create keeps only the bold and italic bits,
 * ignores the face, and turns size 8 into 12 pixels, 16 into 20, and any other size into 16. The
 * height is measured once from a Paint and then cached; -1 means not yet measured.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A device font: a typeface style and a text size in pixels. J2ME sizes are 8 small, 0 medium and
 * 16 large; styles are 1 bold and 2 italic.
 */
public class Font {
	private static Font defaultFont;
	private final int style;
	private final int size;
	private int height = -1;

	Font(int style, int size) {
		this.style = style;
		this.size = size;
	}

	public static Font getDefault() {
		if (defaultFont == null) {
			defaultFont = create(0, 0, 0);
		}
		return defaultFont;
	}

	public static Font create(int face, int style, int size) {
		return new Font(style & 3, size == 8 ? 12 : size == 16 ? 20 : 16);
	}

	public int getHeight() {
		if (height < 0) {
			Paint paint = new Paint();
			applyTo(paint);
			height = paint.getFontMetricsInt(null);
		}
		return height;
	}

	public void applyTo(Paint paint) {
		paint.setTypeface(Typeface.defaultFromStyle(style));
		paint.setTextSize(size);
	}
}
