/*
 * Opens help and about from the main menu and checks that each one's back key returns there.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest extends GameHost {

	@Test
	public void helpAndAboutGoBack() {
		menu();
		// Each 6 moves the highlight on by one, so two of them reach help.
		digit(6);
		digit(6);
		press(FIRE);
		assertEquals(MFMain.SHOW_HELP, MFMain.app_state);
		frame();
		press(SOFT_RIGHT);
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		digit(6);
		press(SOFT_LEFT);
		assertEquals(MFMain.SHOW_ABOUT, MFMain.app_state);
		frame();
		press(FIRE);
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
	}
}
