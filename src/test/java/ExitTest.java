import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHost {

	@Test
	public void confirmThenExit() {
		menu();
		final StringBuffer asked = new StringBuffer();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				asked.append(text);
			}
		});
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
		sleep(1500);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
		assertNull(MFMain.cur_screen);
		assertEquals("", asked.toString());
	}
}
