import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameHost {

	@Test
	public void playWinAndLose() {
		menu();
		press(FIRE);
		assertEquals(MFMain.MAIN_GAME, MFMain.app_state);
		assertTrue("countdown", MFMain.three21go > 0);
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.three21go == 0;
			}
		}, 5000);
		int x = MFMain.pxpos;
		hold(RIGHT, 3);
		assertTrue(MFMain.pxpos > x);
		x = MFMain.pxpos;
		digit(4);
		assertTrue(MFMain.pxpos < x);
		still(15000);
		// Key 2 starts a move out of the still state, so still() then waits for the next rest.
		digit(2);
		assertNotEquals(MFMain.PSSTILL, MFMain.player_state);
		still(5000);

		// a caught block is turned, thrown away, then another is placed;
		// the drops start again high above, so that none is caught meanwhile
		MFMain.crates.reset();
		// While a block is held, 3 turns it and 1 turns it back, and 9 throws it away.
		MFMain.phasblk = 2;
		MFMain.psubblk = 0;
		digit(3);
		assertEquals(1, MFMain.psubblk);
		digit(1);
		assertEquals(0, MFMain.psubblk);
		digit(9);
		assertEquals(-1, MFMain.phasblk);
		MFMain.phasblk = 1;
		int score = MFMain.pscore;
		press(FIRE);
		assertEquals(-1, MFMain.phasblk);
		// Placing with FIRE clears the held block and adds 10 to the score.
		assertEquals(score + 10, MFMain.pscore);

		// reaching the top wins the level, the next one starts
		still(5000);
		digit(2);
		MFMain.pypos = 0;
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.gamew_counter > 0;
			}
		}, 2000);
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.cur_level == 1 && MFMain.three21go > 0;
			}
		}, 15000);

		// water over the top of the tower ends the game
		MFMain.whgt = 400;
		MFMain.water_rise_delay = 0;
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.gameo_counter > 0;
			}
		}, 2000);
		menu();
	}

	private void still(long ms) {
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.player_state == MFMain.PSSTILL;
			}
		}, ms);
	}
}
