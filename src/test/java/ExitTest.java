/*
 * Checks the exit prompt: no returns to the menu, and yes leads to a screen whose right soft key
 * ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHost {

	@Test
	public void confirmThenExit() {
		menu();
		StringBuffer asked = hostMessages();
		press(LEFT);
		press(FIRE);
		assertEquals(11, MFMain.app_state);
		frame();
		press(SOFT_LEFT); // no
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		press(FIRE);
		press(SOFT_RIGHT); // yes
		assertEquals(12, MFMain.app_state);
		frame();
		MFMain.cur_screen.keyPressed(SOFT_RIGHT); // exit
		waitForEnd();
		// Exiting must not ask the host to show anything.
		assertEquals("", asked.toString());
	}
}
