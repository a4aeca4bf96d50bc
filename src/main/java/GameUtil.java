/*
 * Shared static helpers: screen layout metrics, a random source seeded from the clock, image
 * loading from resources, and a blocking memory-settling routine.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	public static int layoutX;
	public static int layoutY;
	public static int canvasWidth;
	public static int canvasHeight;
	public static int centerX;
	public static int centerY;
	public static int designWidth = 176;
	public static int designHeight = 300;
	public static Random random;
	public static int soundVolume;
	public static int speed;

	static {
		random = new Random(System.currentTimeMillis());
		soundVolume = 100;
		speed = 1;
	}

	/**
	 * Returns null when decoding fails; the stream is closed in either case.
	 */
	public static Image loadImage(String s) {
		InputStream in = GameUtil.class.getResourceAsStream(s);
		try {
			return Image.createImage(in);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}
		}
		return null;
	}

	public static boolean updateLayout(Canvas c) {
		canvasWidth = c.getWidth();
		canvasHeight = c.getHeight();
		centerX = canvasWidth >> 1;
		centerY = canvasHeight >> 1;
		// Example: a 240x320 canvas gives layoutX (240 - 176) / 2 = 32 and layoutY (320 - 300) / 2
		// + 1 = 11.
		layoutX = (canvasWidth - designWidth) / 2;
		if (layoutX < 0)
			layoutX = 0;
		layoutY = (canvasHeight - designHeight) / 2 + 1;
		if (layoutY < 0)
			layoutY = 0;
		return true;
	}

	/**
	 * Two rounds, each a gc followed by about 100 ms of yielding, so the caller blocks for roughly
	 * 200 ms.
	 */
	public static void settleMemory() {
		for (int i = 2; i > 0; i--) {
			System.gc();
			long t1 = System.currentTimeMillis();
			while (System.currentTimeMillis() - t1 < 100L)
				Thread.yield();
		}

	}
}
