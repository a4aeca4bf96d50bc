/*
 * Checks that left, right, 4 and 6 move the highlight over six options, wrapping at both ends,
 * that options 1 to 5 each open their state and go back, and that 0 starts a game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameHost {

	@Test
	public void optionsCycleAndChoose() {
		menu();
		press(LEFT);
		assertEquals(5, game.cur_option);
		press(RIGHT);
		assertEquals(0, game.cur_option);
		digit(6);
		digit(6);
		assertEquals(2, game.cur_option);
		digit(4);
		assertEquals(1, game.cur_option);

		int[] states = { 10, MFMain.SHOW_HELP, MFMain.SHOW_ABOUT, MFMain.SHOW_HISCORES, 11 };
		for (int option = 1; option <= 5; option++) {
			while (game.cur_option != option)
				press(RIGHT);
			// Fire chooses even options and the left soft key odd ones, so both ways of choosing
			// are checked.
			press(option % 2 == 0 ? FIRE : SOFT_LEFT);
			assertEquals("option " + option, states[option - 1], MFMain.app_state);
			press(option == 5 ? SOFT_LEFT : SOFT_RIGHT);
			assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		}
		while (game.cur_option != 0)
			press(LEFT);
		press(FIRE);
		waitFor(new Check() {
			public boolean ok() {
				return game.ingame_active && MFMain.app_state == MFMain.MAIN_GAME;
			}
		}, 3000);
	}
}
