/*
 * Draws each sprite sheet with Java2D from one row of the SPRITES table, encodes it as PNG and
 * packs all sheets into one archive behind a big-endian header. The logo and the tones for SOUNDS
 * are built the same way, each tone as generated samples under a WAV header. Every output goes
 * through write, which names the file, so main only chooses content and paths.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder art and sounds into src/main/res/raw: the sprite archive /res.dat, the
 * logo /C2M_logo.png and short tones /sN.wav. Each file is named "f" + the hex CRC-32 of its
 * path, as J2MEProxy.openResource looks it up. Run: java tools/MakeData.java src/main/res/raw
 */
public class MakeData {
	/**
	 * Shape codes for the table; rows use the negative codes for one-off drawings handled in
	 * sprite, and a code matching no case draws nothing but its word.
	 */
	static final int RECT = 0, OVAL = 1, UP = 2, DOWN = 3, LEFT = 4, RIGHT = 5, WORD = 6;

	// id, frames, frame width, frame height, hotspot x, hotspot y, colour, shape, word
	static final Object[][] SPRITES = {
		{1, 1, 80, 72, 0, 0, 0xFF9900, RECT, null},
		{5, 1, 320, 480, 0, 0, 0x4CAF50, -1, null},
		{6, 1, 130, 50, 0, 0, 0xFFD54F, RECT, null},
		{7, 1, 200, 120, 100, 60, 0xFF84BD, OVAL, null},
		{8, 4, 16, 16, 8, 8, 0x7A0040, -2, null},
		{41, 6, 8, 8, 4, 4, 0xFFE040, -3, null},
		{125, 4, 48, 24, 24, 12, 0xFFFFFF, OVAL, null},
		{126, 2, 24, 12, 12, 6, 0x303030, OVAL, null},
		{127, 1, 16, 16, 8, 8, 0xFFFFFF, OVAL, null},
		{129, 4, 40, 40, 20, 20, 0xFF6F00, OVAL, null},
		{132, 2, 72, 42, 0, 0, 0x3060C0, RECT, null},
		{133, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "OK"},
		{134, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "CANCEL"},
		{135, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "GO"},
		{136, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "LEFT"},
		{137, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "RIGHT"},
		{138, 2, 72, 42, 0, 0, 0xFFFFFF, WORD, "BACK"},
		{147, 1, 104, 6, 0, -45, 0x1A1A60, RECT, null},
		{148, 1, 14, 20, 0, 0, 0xFFE040, RECT, null},
		{149, 1, 48, 24, 0, 0, 0x808080, RECT, "OFF"},
		{150, 1, 48, 24, 0, 0, 0x30A030, RECT, "ON"},
		// the map
		{92, 1, 150, 90, 0, 0, 0x7CB342, -4, null},
		{93, 1, 36, 44, 18, 40, 0x8E24AA, RECT, null},
		{94, 5, 16, 16, 8, 16, 0xFFEB3B, OVAL, null},
		{95, 1, 36, 44, 18, 40, 0xE53935, RECT, null},
		{96, 1, 24, 16, 12, 16, 0xFFFFFF, RIGHT, null},
		{97, 1, 24, 16, 12, 16, 0xFFEB3B, LEFT, null},
		{98, 1, 36, 44, 18, 40, 0x00897B, RECT, null},
		{99, 1, 36, 44, 18, 40, 0x5D4037, RECT, null},
		{100, 1, 36, 44, 18, 40, 0x1E88E5, RECT, null},
		{101, 7, 16, 16, 8, 16, 0xFF7043, UP, null},
		{102, 1, 36, 44, 18, 40, 0xFB8C00, RECT, null},
		{103, 1, 32, 40, 16, 36, 0x2E7D32, UP, null},
		{104, 1, 32, 40, 16, 36, 0x33691E, UP, null},
		{105, 1, 32, 40, 16, 36, 0x1B5E20, OVAL, null},
		{106, 1, 32, 40, 16, 36, 0x558B2F, OVAL, null},
		{107, 1, 160, 100, 0, 0, 0x66BB6A, OVAL, null},
		{108, 4, 24, 32, 12, 32, 0xD81B60, RECT, null},
		{109, 5, 40, 44, 20, 40, 0x1E88E5, OVAL, null},
		{110, 5, 40, 44, 20, 40, 0x5D4037, OVAL, null},
		{111, 5, 40, 44, 20, 40, 0x00897B, OVAL, null},
		{112, 5, 40, 44, 20, 40, 0xFB8C00, OVAL, null},
		{113, 5, 40, 44, 20, 40, 0x8E24AA, OVAL, null},
		{114, 2, 40, 44, 20, 40, 0xE53935, OVAL, null},
		{115, 1, 44, 48, 22, 44, 0x455A64, RECT, null},
		{116, 1, 44, 48, 22, 44, 0xFFD600, OVAL, null},
		{117, 2, 44, 48, 22, 44, 0x6A1B9A, UP, null},
		{118, 7, 20, 20, 10, 20, 0xCD7F32, OVAL, null},
		{119, 7, 20, 20, 10, 20, 0xC0C0C0, OVAL, null},
		{120, 7, 20, 20, 10, 20, 0xFFD700, OVAL, null},
		{121, 5, 20, 20, 10, 20, 0x90A4AE, OVAL, null},
		{122, 2, 20, 20, 10, 20, 0xFFFF00, UP, null},
		{123, 1, 20, 24, 10, 24, 0x37474F, RECT, null},
		{130, 1, 320, 480, 0, 0, 0x3B0724, RECT, null},
		{151, 8, 48, 48, 24, 24, 0xFF84BD, OVAL, null},
		{152, 8, 48, 48, 24, 24, 0xFFE040, UP, null},
		// the level
		{0, 1, 320, 40, 0, 0, 0xB0BEC5, RECT, null},
		{2, 2, 56, 24, 28, 0, 0xE53935, RECT, null},
		{12, 1, 64, 60, 0, 0, 0x43A047, RECT, null},
		{39, 2, 8, 8, 4, 4, 0xFFFFFF, OVAL, null},
		{42, 4, 24, 12, 12, 12, 0xB71C1C, OVAL, null},
		{43, 4, 6, 6, 3, 3, 0x795548, RECT, null},
		{44, 4, 6, 6, 3, 3, 0x9E9E9E, RECT, null},
		{45, 4, 6, 6, 3, 3, 0xFF9800, RECT, null},
		{46, 2, 16, 24, 8, 24, 0x1565C0, RECT, null},
		{47, 2, 16, 24, 8, 24, 0x6A1B9A, RECT, null},
		{49, 2, 8, 8, 4, 4, 0xFFEB3B, OVAL, null},
	};

	// id, seconds, notes (Hz; 0 is a rest)
	static final Object[][] SOUNDS = {
		{0, 4.0, new int[] {523, 659, 784, 659, 587, 698, 880, 698}},
		{1, 4.0, new int[] {392, 494, 587, 494, 440, 523, 659, 523}},
		{2, 4.0, new int[] {330, 392, 494, 392, 349, 440, 523, 0}},
		{3, 0.2, new int[] {1047, 1319}},
		{4, 0.3, new int[] {196, 147}},
		{13, 2.0, new int[] {523, 659, 784, 1047}},
		{16, 0.3, new int[] {784, 1047, 1319}},
		{24, 0.08, new int[] {1568}},
		{28, 0.3, new int[] {659, 880}},
		{95, 0.2, new int[] {880, 698}},
	};

	/**
	 * args[0] must name an existing directory, since FileOutputStream does not create missing
	 * folders.
	 */
	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(archive);
		// Archive layout: a short count, then per sprite a short id, a byte frame count, four
		// shorts for frame width, height and hotspot x and y, an int PNG length and the PNG bytes.
		// The shorts are signed, so a hotspot of -45 is stored as is, and the frame count must fit
		// in one byte.
		out.writeShort(SPRITES.length);
		for (Object[] s : SPRITES) {
			// The PNG is encoded first because its length is written ahead of its bytes.
			byte[] png = png(sprite(s));
			out.writeShort((Integer) s[0]);
			out.writeByte((Integer) s[1]);
			out.writeShort((Integer) s[2]);
			out.writeShort((Integer) s[3]);
			out.writeShort((Integer) s[4]);
			out.writeShort((Integer) s[5]);
			out.writeInt(png.length);
			out.write(png);
		}
		write(dir, "/res.dat", ".dat", archive.toByteArray());
		// The logo is one rounded rectangle; the corners stay transparent because the image has an
		// alpha channel.
		BufferedImage logo = new BufferedImage(160, 90, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = logo.createGraphics();
		g.setColor(new Color(0xC0306A));
		g.fillRoundRect(0, 0, 160, 90, 30, 30);
		write(dir, "/C2M_logo.png", ".png", png(logo));
		for (Object[] s : SOUNDS) {
			// Sound ids become paths such as "/s24.wav".
			write(dir, "/s" + s[0] + ".wav", ".wav", wav((Double) s[1], (int[]) s[2]));
		}
	}

	/**
	 * A sheet holds its frames side by side, frames times w wide, with frame f starting at x = f *
	 * w; frame 3 of sprite 8 starts at x = 48.
	 */
	static BufferedImage sprite(Object[] s) {
		int frames = (Integer) s[1], w = (Integer) s[2], h = (Integer) s[3], shape = (Integer) s[7];
		Color color = new Color((Integer) s[6]);
		BufferedImage image = new BufferedImage(frames * w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int f = 0; f < frames; f++) {
			int x = f * w;
			// later frames are darker, so frames and states tell apart
			Color c = frames > 1 && f > 0 && shape != WORD ? shade(color, 1f - 0.12f * f) : color;
			g.setColor(c);
			switch (shape) {
			case RECT:
				// The corner arc is a third of the shorter side, 14 pixels for a 72 by 42 frame.
				g.fillRoundRect(x, 0, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
				break;
			case OVAL:
				g.fillOval(x, 0, w, h);
				break;
			case UP: case DOWN: case LEFT: case RIGHT:
				g.fillPolygon(triangle(shape, x, w, h));
				break;
			case WORD:
				// WORD draws no shape; frame 0 keeps the table colour and later frames switch to
				// yellow, and the text step below draws in that colour.
				g.setColor(f == 0 ? color : new Color(0xFFE040));
				break;
			case -1: // the main menu's hill
				// The oval is twice the sheet width and starts half a width to the left, with its
				// top 120 pixels above the bottom edge, so only its upper arc shows.
				g.fillOval(-w / 2, h - 120, w * 2, 240);
				break;
			case -2: // arrows: up, down, left, right
				// UP + f relies on UP, DOWN, LEFT and RIGHT being consecutive, so frames 0 to 3
				// give the four directions in that order.
				g.fillPolygon(triangle(UP + f, x, w, h));
				break;
			case -3: // particles shrink frame by frame
				int d = w - f;
				// The square shrinks by one pixel per frame and stays centred: for 8-pixel frames
				// its side goes from 8 down to 3, and never below 2.
				g.fillRect(x + (w - d) / 2, (h - d) / 2, Math.max(2, d), Math.max(2, d));
				break;
			case -4: // the left half of the map's ring, an ellipse band
				g.setStroke(new BasicStroke(18));
				// An 18-pixel stroke inset by 9 stays inside the frame's height; the oval is twice
				// the frame width, so only its left half lands in the 150-pixel image.
				g.drawOval(x + 9, 9, w * 2 - 18, h - 18);
				break;
			}
			if (s[8] != null) {
				// Text over a shape is white; a WORD row keeps the colour chosen for that frame.
				g.setColor(shape == WORD ? g.getColor() : Color.WHITE);
				// Frames taller than 30 pixels get 14-point text, others 12-point.
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h > 30 ? 14 : 12));
				String word = (String) s[8];
				int tw = g.getFontMetrics().stringWidth(word);
				// The word is centred across the frame, and its baseline is half the ascent below
				// the middle, raised by 2 pixels.
				g.drawString(word, x + (w - tw) / 2, h / 2 + g.getFontMetrics().getAscent() / 2 - 2);
			}
		}
		return image;
	}

	/**
	 * Each triangle spans its frame from x to x + w and the full height; the default branch draws
	 * RIGHT and any other code.
	 */
	static Polygon triangle(int shape, int x, int w, int h) {
		switch (shape) {
		case UP: return new Polygon(new int[] {x, x + w / 2, x + w}, new int[] {h, 0, h}, 3);
		case DOWN: return new Polygon(new int[] {x, x + w / 2, x + w}, new int[] {0, h, 0}, 3);
		case LEFT: return new Polygon(new int[] {x + w, x, x + w}, new int[] {0, h / 2, h}, 3);
		default: return new Polygon(new int[] {x, x + w, x}, new int[] {0, h / 2, h}, 3);
		}
	}

	static Color shade(Color c, float k) {
		// Each channel is scaled by k and alpha stays opaque; k must stay between 0 and 1, which
		// holds for sheets of up to 8 frames.
		return new Color((int) (c.getRed() * k), (int) (c.getGreen() * k), (int) (c.getBlue() * k));
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** 8 kHz, 8-bit mono: the notes one after another, each with a short fade. */
	static byte[] wav(double seconds, int[] notes) throws IOException {
		// A tone has rate * seconds samples split evenly between its notes: 0.08 s gives 640
		// samples for one note, and 4.0 s with 8 notes gives 4000 per note. Samples left over by
		// the division go to the last note.
		int rate = 8000, n = (int) (rate * seconds), per = n / notes.length;
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			int note = notes[Math.min(i / per, notes.length - 1)];
			// t runs from 0 to 1 within a note; the fade factor (1 - t) * 8 stays capped at 1
			// until the last eighth of the note, then falls to 0.
			double t = (double) (i % per) / per;
			// The sine phase follows the overall sample index, not the index within the note.
			// Rests are silent, and the amplitude is half of full scale.
			double v = note == 0 ? 0 : Math.sin(2 * Math.PI * note * i / rate) * 0.5 * Math.min(1, (1 - t) * 8);
			// 8-bit WAV samples are unsigned with silence at 128, so values run from about 65 to
			// 191.
			data[i] = (byte) (128 + (int) (v * 127));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes big-endian while WAV fields are little-endian, hence the
		// reverseBytes calls. The RIFF size 36 + n counts the 4-byte WAVE tag, the 24-byte fmt
		// chunk and the 8-byte data header.
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		// fmt chunk: size 16, format 1 (PCM), one channel, the sample rate, a byte rate equal to
		// the rate, a block of 1 byte and 8 bits per sample.
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		out.write(data);
		return bytes.toByteArray();
	}

	static void write(File dir, String path, String ext, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		// The CRC is taken over the path as given, leading slash included; getBytes uses the
		// default charset, which gives the same bytes for these ASCII paths.
		crc.update(path.getBytes());
		// Long.toHexString gives lowercase hex without leading zeros, so the lookup must format
		// the CRC the same way; an existing file of that name is overwritten, and the stream is
		// closed even if the write fails.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "f" + Long.toHexString(crc.getValue()) + ext))) {
			out.write(data);
		}
	}
}
