/*
 * Starts the MIDlet, checks that the logo's soft keys turn the sound off or on, even with no music
 * player, then that the menu is current, set up and drawn.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameHost {

	@Test
	public void logoThenMainMenu() throws Exception {
		start();
		sleep(500);
		LogoCanvas logo = (LogoCanvas) Display.getDisplay(game).getCurrent();
		logo.keyPressed(SOFT_RIGHT);
		assertEquals(0, GameUtil.soundVolume);
		// a phone with no MIDI player: the logo still hands on to the menu
		Field player = LogoCanvas.class.getDeclaredField("player");
		player.setAccessible(true);
		player.set(logo, null);
		logo.keyPressed(SOFT_LEFT);
		assertEquals(100, GameUtil.soundVolume);

		menu();
		assertSame(MFMain.cur_screen, Display.getDisplay(game).getCurrent());
		assertTrue(MFMain.boFinishedInitialisation);
		assertNotNull(game.pgraptrs[0]);
		assertEquals(0, game.cur_option);
		// Two frames let the menu draw its title.
		frame();
		frame();
		assertFalse("the title was drawn", game.titleRedrawPending);
	}
}
