import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest extends GameHost {

	@Test
	public void openLinkThenEnd() {
		menu();
		StringBuffer asked = hostMessages();
		// RIGHT from option 0 highlights option 1, and FIRE opens its screen, app state 10.
		press(RIGHT);
		press(FIRE);
		assertEquals(10, MFMain.app_state);
		frame();
		press(SOFT_RIGHT); // back
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		press(FIRE);
		frame();
		// OK, as the game loop reads it, whether or not the key handler has run yet
		MFMain.cur_screen.keyStates[MFMain.SOFT_KEY3] = true;
		waitForEnd();
		assertTrue(asked.toString(), asked.indexOf("http://games.example/go") >= 0);
	}
}
