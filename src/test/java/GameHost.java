import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: starts MFMain in MicroEmulator's headless host (one MIDlet a
 * test class, each in its own JVM), paints frames as a host does and presses
 * keys through the game's canvas.
 */
public class GameHost {

	/**
	 * Key codes as the game's canvas receives them; digit keys are sent as their character codes
	 * instead.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * This is shared by every test in the JVM, and menu() starts the MIDlet only while it is null.
	 */
	static MFMain game;
	static Graphics g;

	interface Check {
		boolean ok();
	}

	/** Has the host create and start the MIDlet. */
	static void start() {
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "MFMain" });
		game = (MFMain) MIDletBridge.getCurrentMIDlet();
		// The image has the same 240x320 size as the screen the host was started with.
		g = Image.createImage(240, 320).getGraphics();
	}

	/** Starts the MIDlet once and waits for the main menu after the logo. */
	static void menu() {
		if (game == null)
			start();
		waitFor(new Check() {
			public boolean ok() {
				// the menu loop runs once it counts idle frames
				return MFMain.yanshi && MFMain.app_state == MFMain.MAIN_MENU && !game.ingame_active
						&& game.demo_start_time > 1;
			}
		}, 15000);
	}

	/** Paints one frame into an off-screen image, as the host's paint would. */
	static void frame() {
		MFMain.cur_screen.paint(g);
		// Each frame takes at least 50 ms, so press() keeps a key down for at least 150 ms.
		sleep(50);
	}

	static void waitFor(Check c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			// The check runs before painting, so a condition that already holds costs no frame.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			frame();
		}
	}

	/** Holds a key for the given number of frames. */
	static void hold(int keyCode, int frames) {
		MFMain.cur_screen.keyPressed(keyCode);
		for (int i = 0; i < frames; i++)
			frame();
		MFMain.cur_screen.keyReleased(keyCode);
		frame();
	}

	static void press(int keyCode) {
		hold(keyCode, 3);
	}

	static void digit(int d) {
		press('0' + d);
	}

	/** From the main menu, starts a game and waits for the end of the countdown. */
	static void play() {
		menu();
		press(FIRE);
		waitFor(new Check() {
			public boolean ok() {
				return game.ingame_active && MFMain.three21go == 0;
			}
		}, 10000);
	}

	/** Collects what the host is asked to show, such as a link to open. */
	static StringBuffer hostMessages() {
		final StringBuffer text = new StringBuffer();
		// The listener is never removed and stays for the rest of the JVM.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String message, Throwable t) {
				text.append(message);
			}
		});
		return text;
	}

	/** Waits for the MIDlet to end and hand the host back to its launcher. */
	static void waitForEnd() {
		// This polls up to 100 times at 50 ms each, about 5 seconds in all.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++)
			sleep(50);
		if (MIDletBridge.getCurrentMIDlet() == game || MFMain.cur_screen != null)
			throw new AssertionError("the MIDlet did not end");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
