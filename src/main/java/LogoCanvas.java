/*
 * A splash screen shown before the game canvas. It displays a logo for 2 seconds, then steps
 * through the frames table over a background image, then hands the display to GameCanvas. The
 * constructor loads the images, prepares a MIDI player, makes itself current and starts a thread
 * on run. run sets the timing and advances frameIndex, and paint reads frameIndex to draw each
 * column. When the sequence ends or throws, the finally block frees the images and player, sets
 * MFMain flags and switches the display. Soft keys set GameUtil.soundVolume to 100 or 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class LogoCanvas extends Canvas implements Runnable {

	private MFMain game;
	private int width;
	private int height;
	private int canvasWidth;
	private int canvasHeight;
	private MIDlet midlet;
	private GameCanvas gameCanvas;
	/**
	 * These static flags are shared by the run thread and paint: showingLogo covers the first
	 * phase, and animating stays true while table rows remain.
	 */
	private static boolean animating = true;
	private static boolean showingLogo = true;
	private static boolean pendingStop = false;
	private Image logoImage;
	private volatile Thread thread;
	private long lastFrameTime = 0L;
	/**
	 * Default per-row delay in ms; run also uses it as the minimum spacing between frames.
	 */
	private static int frameDelay = 40;
	private int leftSoftKey = -6;
	private int rightSoftKey = -7;
	private Image logo51Image = null;
	private Image logo52Image = null;
	private Player player;
	private Image backgroundImage = null;
	private Image logoImages[];
	private static int frameIndex = 0;
	/**
	 * Horizontal centers of the three columns.
	 */
	private int columnX[] = { 50, 120, 190 };
	/**
	 * Vertical offsets added to y = 150 for every image kind except 5.
	 */
	private int offsets[] = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * When the kind is 5, these choose the variant to draw; spriteIds[3] (0) matches no branch, so
	 * that column is blank on that row.
	 */
	private int spriteIds[] = { 18, 15, -2, 0 };

	// each row: three (image, offset) pairs for the columns, then the delay in ms
	private int frames[][] = {
			
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay },
			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2 },
			{ -1, spriteIds[0], -1, spriteIds[0], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[0], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[1], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[2], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[3], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[0], -1, spriteIds[0], frameDelay },
			{ -1, spriteIds[0], 5, spriteIds[1], 5, spriteIds[0], frameDelay, 1 },
			{ -1, spriteIds[0], 5, spriteIds[2], 5, spriteIds[1], frameDelay },
			{ 5, spriteIds[0], 5, spriteIds[3], 5, spriteIds[2], frameDelay },
			{ 5, spriteIds[1], 5, spriteIds[0], 5, spriteIds[3], frameDelay },
			{ 5, spriteIds[2], 5, spriteIds[1], 5, spriteIds[0], frameDelay },
			{ 5, spriteIds[3], 5, spriteIds[2], 5, spriteIds[1], frameDelay },
			{ 5, spriteIds[0], 5, spriteIds[3], 5, spriteIds[2], frameDelay },
			{ 5, spriteIds[1], 5, spriteIds[0], 5, spriteIds[3], frameDelay },
			{ 5, spriteIds[2], 2, offsets[0], 5, spriteIds[0], frameDelay },
			{ 5, spriteIds[3], 2, offsets[1], 5, spriteIds[1], frameDelay },
			{ 5, spriteIds[0], 2, offsets[2], 5, spriteIds[2], frameDelay },
			{ 5, spriteIds[1], 2, offsets[3], 5, spriteIds[3], frameDelay },
			{ 5, spriteIds[2], 2, offsets[4], 5, spriteIds[0], frameDelay },
			{ 5, spriteIds[3], 2, offsets[5], 5, spriteIds[1], frameDelay },
			{ 3, offsets[0], 2, offsets[6], 5, spriteIds[2], frameDelay },
			{ 3, offsets[1], 2, offsets[6], 5, spriteIds[3], frameDelay },
			{ 3, offsets[2], 2, offsets[6], 5, spriteIds[0], frameDelay },
			{ 3, offsets[3], 2, offsets[6], 5, spriteIds[1], frameDelay },
			{ 3, offsets[4], 2, offsets[6], 5, spriteIds[2], frameDelay },
			{ 3, offsets[5], 2, offsets[6], 5, spriteIds[3], frameDelay },
			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 }

	};

	/**
	 * width and height come from GameCanvas fields fixed at 240x320, not from this canvas's real
	 * size. A player that fails to load stays null.
	 */
	public LogoCanvas(MIDlet midlet1, GameCanvas gameCanvas1, MFMain game1) {
		setFullScreenMode(true);
		game = game1;
		midlet = midlet1;
		gameCanvas = gameCanvas1;
		canvasWidth = gameCanvas1.width;
		canvasHeight = gameCanvas1.height;
		width = gameCanvas1.width;
		height = gameCanvas1.height;
		loadImages();
		try {
			player = Manager.createPlayer(midlet1.getClass()
					.getResourceAsStream("/logo/sound1.mid"), "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Exception ex) {
		}
		Display.getDisplay(midlet1).setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == leftSoftKey) {
			GameUtil.soundVolume = 100;
			animating = true;
			pendingStop = false;
		} else if (keyCode == rightSoftKey) {
			GameUtil.soundVolume = 0;
			animating = true;
			pendingStop = false;
		}
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * In the logo phase the screen is filled black and the logo is centered.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		if (showingLogo) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		if (animating) {
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(backgroundImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < 3; i++) {
				// Kind -1 leaves the column empty for that row.
				if (frames[frameIndex][i << 1] == -1)
					continue;
				int x = columnX[i];
				// Kinds 3 and 4 draw at the left and right column x whatever the current column.
				if (frames[frameIndex][i << 1] == 3) {
					x = columnX[0];
				} else if (frames[frameIndex][i << 1] == 4) {
					x = columnX[2];
				}
				// For kind 5, spriteIds[0] and spriteIds[2] draw logo51 at y 123 and logo52 at y
				// 122, with columns 1 and 2 shifted one pixel left; spriteIds[1] draws
				// logoImages[5] centered at y 150.
				if (frames[frameIndex][i << 1] == 5) {
					int o[] = { 0, -1, -1 };
					if (frames[frameIndex][(i << 1) + 1] == spriteIds[0]) {
						g.drawImage(logo51Image, x + o[i], 123,
								Graphics.TOP | Graphics.HCENTER);
					} else if (frames[frameIndex][(i << 1) + 1] == spriteIds[1]) {
						g.drawImage(logoImages[frames[frameIndex][i << 1]], x,
								150, Graphics.VCENTER | Graphics.HCENTER);
					} else if (frames[frameIndex][(i << 1) + 1] == spriteIds[2]) {
						g.drawImage(logo52Image, x + o[i], 122,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					// Example: row {2, offsets[2], …} draws logoImages[2] in column 0 at x 50, y
					// 150 + 5 = 155.
					g.drawImage(logoImages[frames[frameIndex][i << 1]], x,
							150 + frames[frameIndex][(i << 1) + 1],
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}

			return;
		}
	}

	/**
	 * This only drops the reference; the running thread is not interrupted.
	 */
	private synchronized void stopThread() {
		if (thread != null)
			thread = null;
	}

	public final void run() {
		try {
			if (showingLogo) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000L);
				showingLogo = false;
				animating = true;
				pendingStop = false;
			}
			while (animating) {
				repaint();
				serviceRepaints();
				// Sleeps for the current row's delay (element 6) before advancing. The following
				// check tops up the wait so frames are at least frameDelay apart.
				Thread.sleep(frames[frameIndex][6]);
				frameIndex++;
				if (lastFrameTime != 0L) {
					long elapsed = System.currentTimeMillis() - lastFrameTime;
					if (elapsed < frameDelay) {
						Thread.sleep(frameDelay - elapsed);
					}
				}
				lastFrameTime = System.currentTimeMillis();
				// The sequence ends after the last of the 34 rows.
				if (frameIndex >= frames.length)
					animating = false;
			}
		} catch (Exception _ex) {
		} finally {
			stopThread();
			// The handoff frees images and the player, primes the game's title state, and switches
			// the display to the game canvas.
			if (gameCanvas != null) {
				if (player != null) {
					player.close();
					player = null;
				}
				logoImage = null;
				backgroundImage = null;
				logoImages = null;
				logo51Image = null;
				logo52Image = null;
				game.cur_option = 0;
				MFMain.socOv = false;
				MFMain.yanshi = true;
				game.titleRedrawPending = true;
				MFMain.repaintGame();
				Display.getDisplay(midlet).setCurrent(gameCanvas);
			}
		}
		// This is reached only on normal completion and forces an immediate paint of the game
		// canvas.
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
	}

	/**
	 * The first failing load abandons the rest, leaving later images null.
	 */
	private void loadImages() {
		try {
			logoImage = Image.createImage("/logo/gameLogo.png");
			backgroundImage = Image.createImage("/logo/bg.png");
			logoImages = new Image[6];
			for (int i = 0; i < 6; i++)
				logoImages[i] = Image
						.createImage(("/logo/logo" + i + ".png"));

			logo51Image = Image.createImage("/logo/logo51.png");
			logo52Image = Image.createImage("/logo/logo52.png");
		} catch (Exception _ex) {
		}
	}

}
