/*
 * Opens the high score table from the menu, checks its five default entries, then reads the first
 * record of the Eggo store to see what was saved.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HiscoreTest extends GameHost {

	@Test
	public void tableShownAndKept() throws Exception {
		menu();
		press(LEFT);
		press(LEFT);
		press(FIRE);
		assertEquals(MFMain.SHOW_HISCORES, MFMain.app_state);
		frame();
		String[] names = { "Read", "Sany", "Teed", "Alen", "XDDY" };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], game.hiscr_name[i].toString());
			// Scores fall by 25 from 200, down to 100.
			assertEquals(200 - i * 25, game.hiscr_score[i]);
		}
		press(FIRE);
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		assertEquals(MFMain.MAIN_MENU, MFMain.app_state);

		RecordStore rs = RecordStore.openRecordStore("Eggo", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		// The record starts with the volume, the speed and a 0, then holds the first score and its
		// name.
		assertEquals(GameUtil.soundVolume, in.readInt());
		assertEquals(GameUtil.speed, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals(200, in.readInt());
		assertEquals("Read", in.readUTF());
	}
}
