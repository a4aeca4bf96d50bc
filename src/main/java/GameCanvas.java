/*
 * A full-screen canvas that hands painting to MFMain.draw and turns key events into boolean flags
 * in keyStates for the game loop to read. Its constructor registers it as MFMain.cur_screen and
 * starts a thread on the game object, so the game loop runs from the moment the canvas exists. Key
 * presses also end demo mode, drive the soft-key exit screens for app_state 10 to 12, and clear
 * the game_laidian pause. showNotify and hideNotify set and clear the pause flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

	int width;
	int height;
	private MFMain game;
	public boolean keyStates[];
	private static int repaintCount = 0;
	private static int keyHandleQueue[] = new int[20];
	private static int skiptimes = 0;
	public static int scrollY = 0;
	private boolean started;

	public GameCanvas(MFMain game1) {
		width = 240;
		height = 320;
		started = false;
		game = game1;
		setFullScreenMode(true);
		GameUtil.updateLayout(this);
		// Digit keys use indices 0 to 9 via keyCode - KEY_NUM0; the MFMain key constants index the
		// rest.
		keyStates = new boolean[21];
		MFMain.cur_screen = this;
		Thread thread = new Thread(game1);
		thread.start();
	}

	/**
	 * Recomputes centering offsets and clamps them at 0; paint calls updateLayout each time, which
	 * overwrites these values.
	 */
	protected final void sizeChanged(int w, int h) {
		GameUtil.canvasWidth = w;
		GameUtil.canvasHeight = h;
		GameUtil.centerX = GameUtil.canvasWidth >> 1;
		GameUtil.centerY = GameUtil.canvasHeight >> 1;
		GameUtil.layoutX = (GameUtil.canvasWidth - GameUtil.designWidth) / 2;
		if (GameUtil.layoutX < 0)
			GameUtil.layoutX = 0;
		GameUtil.layoutY = (GameUtil.canvasHeight - 176) / 2;
		if (GameUtil.layoutY < 0)
			GameUtil.layoutY = 0;
	}

	public final void release() {
		game = null;
		keyStates = null;
		GameUtil.settleMemory();
	}

	protected final void paint(Graphics g) {
		// the very first paint request is skipped
		if (!started) {
			started = true;
			return;
		}
		GameUtil.updateLayout(this);
		if (!MFMain.boFinishedInitialisation) {
			return;
		}
		try {
			game.draw(g);
			skiptimes = 0;
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				Thread.sleep(2000L);
			} catch (Exception _ex) {
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		setKeyState(keyCode, true);
		// Any key ends the demo and clears every key flag, including the one just set, so that
		// press does not carry into play.
		if (game.demo_mode) {
			MFMain.pscore = 0;
			game.demo_mode = false;
			game.ingame_active = false;
			for (int i = 0; i < 21; i++)
				this.keyStates[i] = false;

		}
		if (MFMain.app_state == 12 && keyCode == -6) {
			game.openMoreGamesOnExit = true;
			game.endapp = true;
		}
		if (MFMain.app_state == 12 && keyCode == -7) {
			MFMain.querentuichu = true;
		}
		// This is checked after the state-12 branches, so a single press that moves state 11 to 12
		// does not also trigger them.
		if (MFMain.app_state == 11 && keyCode == -7) {
			MFMain.app_state = 12;

		}
		if (MFMain.app_state == 10 && keyCode == -6) {
			game.openMoreGamesOnExit = true;
			game.endapp = true;
		}
		if (game.game_laidian) {
			game.game_laidian = false;
			game.game_paused = false;
		}
	}

	protected final void keyReleased(int keyCode) {
		setKeyState(keyCode, false);
	}

	/**
	 * Unknown codes can make getGameAction throw; that case counts as no action. Soft keys are
	 * tested first, so they never map to directions. A digit key can set both its digit flag and a
	 * direction flag.
	 */
	private void setKeyState(int keyCode, boolean pressed) {
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			action = 0;
		}
		// Every press or release resets the demo idle timer.
		game.demo_start_time = 0;
		if (keyCode == -7) {
			keyStates[MFMain.SOFT_KEY2] = pressed;
		} else if (keyCode == -6) {
			keyStates[MFMain.SOFT_KEY3] = pressed;
		} else if (action == UP) {
			keyStates[MFMain.UP] = pressed;
		} else if (action == DOWN) {
			keyStates[MFMain.DOWN] = pressed;
		} else if (action == LEFT) {
			keyStates[MFMain.LEFT] = pressed;
		} else if (action == RIGHT) {
			keyStates[MFMain.RIGHT] = pressed;
		} else if (action == FIRE) {
			keyStates[MFMain.SOFT_KEY1] = pressed;
			keyStates[MFMain.SEVEN] = pressed;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			keyStates[keyCode - KEY_NUM0] = pressed;
	}

	protected final void showNotify() {
		game.game_paused = false;
		MFMain.app_paused = false;
		MFMain.clear_screen = true;
		MFMain.full_refresh = true;
		game.chiscore_screen = true;
		game.update_wobblem = true;
		// On return to state 0 the game stays paused with game_laidian set until the next key
		// press clears both.
		if (MFMain.app_state == 0) {
			game.game_laidian = true;
			game.game_paused = true;
		}		
	}

	protected final void hideNotify() {
		if (game != null) {
			game.game_paused = true;
			MFMain.app_paused = true;
		}
	}

	public static void requestRepaint() {
		repaintCount++;
		MFMain.repaintGame();
	}

}
