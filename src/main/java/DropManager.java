/*
 * Manages falling pickup items held in parallel static slot arrays, whose loops cover slots 11
 * down to 1. reset builds a 128-entry queue of item types and x positions and pre-places four
 * items. tick moves the next queue entry into a free slot every 42 calls. drawDrops advances and
 * renders each active item relative to MFMain.pysave and flags the ones on screen. checkCollision
 * then tests only those flagged items against the player. The static methods read arrays that the
 * constructor allocates, so an instance must be built (and release not yet called) before any of
 * them run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropManager {

	private MFMain game;
	private static boolean drop_active[];
	/**
	 * Set only by drawDrops, when the item lies inside the visible window on that frame;
	 * checkCollision tests only flagged slots.
	 */
	private static boolean drop_falling[];
	private static int drop_type[];
	private static int drop_x[];
	private static int drop_y[];
	private static int drop_speed[];
	private int spawn_timer;
	private static Image img_drops;
	/**
	 * Read position in the 128-entry queue; wraps to 0.
	 */
	private static int cur_drop;
	private static int drop_array_type[];
	private static int drop_array_x[];
	/**
	 * Indexed by (type << 2) + cur_spr, so there are four frames per type and nine types (0 to 8);
	 * each value is a 22-pixel row in the drops strip.
	 */
	private static int frame_lookup[] = { 0, 0, 0, 0, 1, 9, 1, 9, 2, 2, 2, 2, 3,
			10, 11, 12, 4, 13, 4, 13, 5, 14, 5, 14, 6, 15, 6, 15, 7, 16, 17,
			18, 8, 8, 8, 8 };

	public DropManager(MFMain game1) {
		game = game1;
		drop_active = new boolean[12];
		drop_falling = new boolean[12];
		drop_type = new int[12];
		drop_x = new int[12];
		drop_y = new int[12];
		drop_speed = new int[12];
		drop_array_type = new int[128];
		drop_array_x = new int[128];
		// The image is a vertical strip of 22x22 frames; drawing at y - frame*22 under a 22x22
		// clip shows a single frame.
		img_drops = GameUtil.loadImage("/drops.png");
		reset();
	}

	public final void release() {
		game = null;
		drop_active = null;
		drop_falling = null;
		drop_type = null;
		drop_x = null;
		drop_y = null;
		drop_speed = null;
		img_drops = null;
		drop_array_type = null;
		drop_array_x = null;
		GameUtil.settleMemory();
	}

	public final void reset() {
		for (int i = 11; i > 0; i--) {
			drop_active[i] = false;
			drop_falling[i] = false;
		}

		int j;
		int i;
		for (i = 0; i < 128; i++) {
			j = GameUtil.random.nextInt() & 7;
			drop_array_type[i] = j;
			// Column 0..7 is clamped to 0..6 and shifted by 4, giving x from 0 to 96 (for example
			// 7 becomes 6, then 96).
			j = GameUtil.random.nextInt() & 7;
			if (j == 7)
				j--;
			drop_array_x[i] = j << 4;
		}

		// Forces type 8 at a level-dependent stride: level 0 gives entries 20, 40 … 120, and level
		// 3 gives 26, 52, 78, 104.
		for (i = 20 + (MFMain.cur_level << 1); i < 128; i += 20
				+ (MFMain.cur_level << 1)) {
			drop_array_type[i] = 8;
		}

		// In demo mode the first 64 entries come from recorded pairs starting at offset 6300, so
		// the demo replays the same drops.
		if (game.demo_mode) {
			for (i = 0; i < 64; i++) {
				drop_array_type[i] = game.attract_mode_data[6300 + (i << 1)];
				drop_array_x[i] = game.attract_mode_data[6300 + (i << 1) + 1];
			}

		}
		cur_drop = 0;
		// Slots 11..8 get j = 1..4, so y = 42j - 16 = 26, 68, 110, 152. This matches the 42-tick
		// spawn spacing at speed 1.
		for (i = 11; i > 7; i--) {
			drop_active[i] = true;
			j = 11 - i + 1;
			drop_y[i] = j * 42;
			drop_y[i] -= 16;
			drop_speed[i] = 1;
			drop_type[i] = drop_array_type[cur_drop];
			drop_x[i] = drop_array_x[cur_drop];
			cur_drop++;
			if (cur_drop >= 128) {
				cur_drop = 0;
			}
		}

		// Starting at 127 (at least 42) makes the first tick spawn at once.
		spawn_timer = 127;
		System.gc();
	}

	public static void drawDrops(Graphics g) {
		int j;
		for (int i = 11; i > 0; i--) {
			g.setClip(0, 0, GameUtil.designWidth - 22, GameUtil.designHeight - 46);
			if (drop_active[i]) {
				// Positions advance here, so item movement is tied to draw calls rather than to
				// tick.
				drop_y[i] += drop_speed[i];
				if (drop_y[i] > 528) {
					drop_active[i] = false;
					drop_falling[i] = false;
				} else {
					drop_falling[i] = false;
					// Screen y is world y minus pysave plus 100; the item is drawn only when that
					// value lies between -22 and designHeight - 45.
					j = drop_y[i] - MFMain.pysave;
					j += 100;
					if (j < GameUtil.designHeight - 45 && j > -22) {
						drop_falling[i] = true;
						g.clipRect(drop_x[i], j, 22, 22);
						g.drawImage(img_drops, drop_x[i], j - drop_type[i] * 22, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		g.setClip(0, 0, GameUtil.designWidth - 22, GameUtil.designHeight - 45);
	}

	/**
	 * Draws one item at a world position with an explicit animation frame, independent of the slot
	 * arrays.
	 */
	public static void drawDrop(Graphics g, int drop_type, int x, int y,
			int cur_spr) {
		g.setClip(0, 0, GameUtil.designWidth - 22, GameUtil.designHeight - 45);
		y -= MFMain.pysave;
		y += 100;
		g.clipRect(x, y, 22, 22);
		int f = frame_lookup[(drop_type << 2) + cur_spr];
		g.drawImage(img_drops, x, y - f * 22, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameUtil.designWidth - 22, GameUtil.designHeight - 45);
	}

	/**
	 * Every 42 calls, fills the highest-numbered free slot; if all slots are busy nothing spawns
	 * that round.
	 */
	public final void tick() {
		spawn_timer++;
		if (spawn_timer >= 42) {
			spawn_timer = 0;
			int i = 11;
			do {
				if (i <= 0)
					break;
				if (drop_active[i]) {
					i--;
				} else {
					drop_active[i] = true;
					drop_y[i] = -22;
					drop_speed[i] = 1;
					drop_type[i] = drop_array_type[cur_drop];
					drop_x[i] = drop_array_x[cur_drop];
					cur_drop++;
					if (cur_drop >= 128) {
						cur_drop = 0;
						return;
					}
					break;
				}
			} while (true);
		}
	}

	/**
	 * Hit when the item's x is within 11 and its y within 22 of the player point (pxpos + 16,
	 * pypos + 16). Only the first hit is consumed per call, and it stores the item type in
	 * phasblk.
	 */
	public static void checkCollision() {
		int playerCenterX = MFMain.pxpos + 16;
		int playerCenterY = MFMain.pypos + 16;
		for (int i = 11; i > 0; i--)
			if (drop_falling[i]) {
				int dx = drop_x[i] - playerCenterX;
				if (dx < 0)
					dx = -dx;
				int dy = drop_y[i] - playerCenterY;
				if (dy < 0)
					dy = -dy;
				if (dy <= 22 && dx <= 11) {
					MFMain.phasblk = drop_type[i];
					MFMain.psubblk = 0;
					drop_active[i] = false;
					drop_falling[i] = false;
					return;
				}
			}

	}

	/**
	 * Places an item just below the player moving at speed 8; the call does nothing when no slot
	 * is free.
	 */
	public static void spawn(int x, int type) {
		int i = 11;
		do {
			if (i <= 0)
				break;
			if (drop_active[i]) {
				i--;
			} else {
				drop_active[i] = true;
				drop_y[i] = MFMain.pypos + 35;
				drop_speed[i] = 8;
				drop_type[i] = type;
				drop_x[i] = x;
				return;
			}
		} while (true);
	}
}
