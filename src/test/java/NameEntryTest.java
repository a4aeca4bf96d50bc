/*
 * Ends a game with a score of 180 through the pause menu, types a name on the letter grid, and
 * checks that it takes second place, moves lower entries down and is saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest extends GameHost {

	@Test
	public void newHiscoreAsksForName() {
		play();
		MFMain.pscore = 180;
		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE);
		press(SOFT_LEFT);
		waitFor(new Check() {
			public boolean ok() {
				return MFMain.app_state == MFMain.ENTER_HISCORE;
			}
		}, 5000);
		press(FIRE); // A
		press(RIGHT);
		// 5 enters a letter just as fire does.
		digit(5); // B
		assertEquals("AB--", game.enter_buffer.toString());
		for (int i = 0; i < 3; i++)
			press(DOWN);
		for (int i = 0; i < 4; i++)
			digit(6);
		press(FIRE); // the back icon
		assertEquals("A---", game.enter_buffer.toString());
		digit(4);
		press(FIRE); // Z
		press(RIGHT);
		press(RIGHT);
		press(FIRE); // the tick
		menu();
		// Unused places, shown as dashes while typing, are stored as spaces.
		assertEquals("AZ  ", game.hiscr_name[1].toString());
		assertEquals(180, game.hiscr_score[1]);
		assertEquals("Sany", game.hiscr_name[2].toString());
		assertEquals(175, game.hiscr_score[2]);
		assertEquals("Alen", game.hiscr_name[4].toString());

		game.hiscr_score[1] = 0;
		game.loadHiscores();
		assertEquals("saved", 180, game.hiscr_score[1]);
	}
}
