/*
 * Runs the demo from the menu: it must score, 5 must leave it and reset the score, and it must end
 * by itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoTest extends GameHost {

	private void demo() {
		menu();
		waitFor(new Check() {
			public boolean ok() {
				return game.demo_mode && game.ingame_active;
			}
		}, 20000);
	}

	@Test
	public void demoPlaysAndEnds() {
		demo();
		// the recorded keys catch and place blocks
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.pscore > 0;
			}
		}, 15000);
		digit(5);
		assertFalse(game.demo_mode);
		menu();
		assertEquals(0, MFMain.pscore);

		demo();
		// Moving the offset near 6300 lets the demo end without a key.
		game.attract_mode_offset = 6300 - 7;
		menu();
		assertFalse(game.demo_mode);
	}
}
