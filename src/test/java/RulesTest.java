/*
 * Pauses one game for the class, reads the board's private static cell array by reflection, and
 * before each test empties the tower and zeroes the score and end counters. Tests then set cells
 * by hand, eight slots a row, and check what the board, water, drop and high score code makes of
 * them.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, checked in a paused game so that its loop leaves them alone. */
public class RulesTest extends GameHost {

	static Board board;
	static int[] cells;

	@BeforeClass
	public static void pausedGame() throws Exception {
		play();
		press(SOFT_RIGHT);
		assertTrue(game.game_paused);
		board = MFMain.tower_blocks;
		// The field is static, so get(null) reads it without an instance.
		Field f = Board.class.getDeclaredField("cells");
		f.setAccessible(true);
		cells = (int[]) f.get(null);
	}

	@Before
	public void emptyTower() {
		board.reset();
		MFMain.pscore = 0;
		MFMain.gameo_counter = MFMain.gamew_counter = 0;
	}

	/** Fills a row but for one column (-1: all of it). */
	static void fill(int row, int gap) {
		for (int c = 0; c < 7; c++)
			if (c != gap)
				cells[(row << 3) + c] = 29;
	}

	@Test
	public void shapeScoreAndRowBonus() {
		// Each case is a piece, a count of bottom rows filled but for column 3, the expected score
		// and the expected multiplier: one row gives 55 and 0, two give 160 and 1, three give 460
		// and 2.
		int[][] cases = { { 8, 1, 55, 0 }, { 4, 2, 160, 1 }, { 4, 3, 460, 2 } };
		for (int[] c : cases) {
			emptyTower();
			// emptyTower leaves the multiplier alone, so it is cleared here to keep the cases
			// apart.
			game.scrmul = 0;
			for (int r = 0; r < c[1]; r++)
				fill(22 - r, 3);
			assertTrue(Board.canPlace(c[0], 52, 14));
			board.placePiece(c[0]);
			assertEquals("rows " + c[1], c[2], MFMain.pscore);
			assertEquals(c[3], game.scrmul);
			assertTrue(cells[22 * 8 + 3] != 0);
		}
		assertEquals(19, Board.fillHeight);
	}

	@Test
	public void placementThatDoesNotFit() {
		assertTrue(Board.canPlace(0, 52, 14));
		// A single cell at row 21, column 4 is enough to block piece 0 at that spot.
		cells[21 * 8 + 4] = 29;
		assertFalse(Board.canPlace(0, 52, 14));
		assertFalse(Board.canPlace(0, 52, 600));
		assertTrue("the fill block fits where a shape does not", Board.canPlace(32, 52, 14));
	}

	@Test
	public void fillBlockFillsTheLowestGaps() {
		cells[22 * 8] = 29;
		board.updateWobble();
		board.placePiece(32);
		for (int c = 0; c < 7; c++)
			assertTrue(cells[22 * 8 + c] != 0);
		assertEquals(30, cells[21 * 8]);
		assertEquals(0, cells[21 * 8 + 1]);
		assertEquals(5, MFMain.pscore);
		assertEquals(20, Board.fillHeight);
		assertEquals(3 * 22, MFMain.thgt_s);
	}

	@Test
	public void rowWithGapIsRemoved() {
		fill(22, -1);
		assertFalse(board.hasGapInRow(22, true));
		fill(21, 6);
		cells[20 * 8] = 29;
		// With false the gap is only reported, and the row is left as it is.
		assertTrue(board.hasGapInRow(21, false));
		assertEquals(29, cells[21 * 8 + 1]);
		// With true the row is removed and the row above drops into it, so that row's cell reaches
		// row 21 and row 20 empties.
		assertTrue(board.hasGapInRow(21, true));
		assertEquals(29, cells[21 * 8]);
		assertEquals(0, cells[21 * 8 + 1]);
		assertEquals(0, cells[20 * 8]);
	}

	@Test
	public void wobbleRaisesWaterThroughPartialRows() {
		for (int r = 14; r <= 22; r++)
			cells[r << 3] = 29;
		board.updateWobble();
		assertEquals(9, game.wobble_amount);
		board.startWaterRise();
		assertEquals(1000, MFMain.water_rise_delay);
		for (int i = 0; i < 200 && MFMain.water_rise_delay != 1; i++)
			board.stepWaterRise();
		assertEquals(1, MFMain.water_rise_delay);
		board.updateWobble();
		assertEquals(4, game.wobble_amount);
	}

	@Test
	public void waterEndsTheGameAboveTheTower() {
		fill(22, -1);
		fill(21, -1);
		Board.fillHeight = 20;
		MFMain.whgt = 40;
		MFMain.water_rise_delay = -1;
		MFMain.updateWater();
		assertEquals(41, MFMain.whgt);
		assertEquals(0, MFMain.gameo_counter);

		// On an empty tower the next step, taking whgt to 42, ends the game and drops the held
		// block.
		board.reset();
		MFMain.phasblk = 2;
		MFMain.water_rise_delay = -1;
		MFMain.updateWater();
		assertEquals(150, MFMain.gameo_counter);
		assertEquals(-1, MFMain.phasblk);

		MFMain.water_rise_delay = -1;
		MFMain.updateWater();
		assertEquals("no rise once over", 42, MFMain.whgt);
	}

	@Test
	public void catchAndThrow() {
		MFMain.crates.reset();
		MFMain.pysave = 330;
		MFMain.pxpos = 0;
		MFMain.pypos = 400;
		MFMain.phasblk = -1;
		DropManager.spawn(66, 3);
		DropManager.drawDrops(g);
		DropManager.checkCollision();
		assertEquals("a thrown block falls away", -1, MFMain.phasblk);
		MFMain.pypos = 420;
		DropManager.checkCollision();
		assertEquals("too far to the side", -1, MFMain.phasblk);
		// At x 50 the drop is within reach, and catching it also resets psubblk.
		MFMain.pxpos = 50;
		MFMain.psubblk = 2;
		DropManager.checkCollision();
		assertEquals(3, MFMain.phasblk);
		assertEquals(0, MFMain.psubblk);
		MFMain.phasblk = -1;
		DropManager.checkCollision();
		assertEquals("caught once", -1, MFMain.phasblk);
	}

	@Test
	public void hiscorePlaceMovesLowerOnesDown() {
		assertEquals(-1, game.checkForhiscore(99));
		assertEquals(100, game.hiscr_score[4]);
		// 160 takes index 2, the entries from there shift down by one, and the lowest, 100, falls
		// off.
		assertEquals(2, game.checkForhiscore(160));
		assertEquals(150, game.hiscr_score[3]);
		assertEquals("Teed", game.hiscr_name[3].toString());
		assertEquals(125, game.hiscr_score[4]);
		assertEquals("Alen", game.hiscr_name[4].toString());
		assertEquals("Sany", game.hiscr_name[1].toString());
	}
}
