import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest extends GameHost {

	@Test
	public void openLinkThenEnd() {
		menu();
		final StringBuffer asked = new StringBuffer();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				asked.append(text);
			}
		});
		press(RIGHT);
		press(FIRE);
		assertEquals(10, MFMain.app_state);
		frame();
		press(SOFT_RIGHT); // back
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		press(FIRE);
		frame();
		MFMain.cur_screen.keyPressed(SOFT_LEFT); // OK
		sleep(1500);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
		assertNull(MFMain.cur_screen);
		assertTrue(asked.toString(), asked.indexOf("http://games.example/go") >= 0);
	}
}
