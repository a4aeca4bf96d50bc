/*
 * Shows another screen over the game, as a call would, and checks that the game pauses, stays
 * paused after it comes back, and resumes on a key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class IncomingCallTest extends GameHost {

	@Test
	public void hiddenThenAnyKeyResumes() {
		play();
		Display display = Display.getDisplay(game);
		display.setCurrent(new Form("call"));
		sleep(300);
		assertTrue(game.game_paused);
		display.setCurrent(MFMain.cur_screen);
		sleep(300);
		assertTrue(game.game_laidian);
		frame();
		frame();
		assertTrue("stays paused", game.game_paused);
		digit(0);
		assertFalse(game.game_paused);
		assertFalse(game.game_laidian);
	}
}
