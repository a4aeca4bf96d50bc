/*
 * Checks that the right soft key pauses and resumes, the pause menu's highlight keys, its help and
 * about screens, going back to play, and leaving for the main menu after first declining.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends GameHost {

	@Test
	public void pauseAndPauseMenu() {
		play();
		press(SOFT_RIGHT);
		assertTrue(game.game_paused);
		frame();
		press(SOFT_RIGHT);
		assertFalse(game.game_paused);

		press(SOFT_LEFT);
		assertTrue(game.game_paused);
		assertEquals(0, MFMain.PauseMenuHighlight);
		// 2 moves the highlight up, wrapping from 0 to 3.
		digit(2);
		assertEquals(3, MFMain.PauseMenuHighlight);
		// 8 moves down as DOWN does, so three steps from 3 reach 2.
		digit(8);
		press(DOWN);
		press(DOWN);
		assertEquals(2, MFMain.PauseMenuHighlight);
		press(FIRE); // help: the highlight no longer moves
		digit(8);
		assertEquals(2, MFMain.PauseMenuHighlight);
		frame();
		press(SOFT_RIGHT);
		assertFalse(game.game_paused);

		press(SOFT_LEFT);
		press(UP);
		digit(5); // about
		press(DOWN);
		assertEquals(3, MFMain.PauseMenuHighlight);
		press(SOFT_RIGHT);
		assertFalse(game.game_paused);

		press(SOFT_LEFT);
		press(FIRE); // back to the game
		assertFalse(game.game_paused);

		press(SOFT_LEFT);
		press(DOWN);
		press(SOFT_LEFT); // to the main menu: asks first
		frame();
		press(SOFT_RIGHT);
		assertFalse(game.game_paused);
		assertTrue(game.ingame_active);
		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE);
		// This time the left soft key accepts and the game ends.
		press(SOFT_LEFT);
		menu();
	}
}
