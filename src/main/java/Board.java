/*
 * Keeps the stacking board for a falling-block game: a grid of 28 rows with 8 cells each, where
 * columns 0 to 6 hold block types and reset lays a solid floor on row 23. canPlace drops a piece
 * from a pointer position until its lowest row is supported, storing the landing spot in static
 * fields that drawPiece outlines and placePiece writes into the grid, scoring the piece and any
 * rows it completes. updateWobble recounts each row into rowFill, which the fill piece and
 * startWaterRise read; stepWaterRise then removes the chosen gap rows one per timed step.
 * drawBoard paints the nine rows visible at MFMain.pysave, and isPathClear, isOccupied and
 * isOccupiedCol map pixel positions to cells.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board
{
  /**
   * Tiles indexed by the block type stored in cells; drawBoard skips type 0, so slot 0 is never
   * drawn.
   */
  private Image[] blockImages;
  // Shape layout: left edge flag, width, lowest row, height offset, score, then a 3x3 grid of block types.
  private static int[] shapeA = new int[] {0, 3, 2, 0, 35, 0, 1, 0, 2, 3, 4, 0, 5, 0};
  private static int[] shapeB = new int[] {0, 2, 1, 0, 15, 0, 1, 0, 2, 6, 0, 0, 0, 0};
  private static int[] shapeC = new int[] {1, 3, 1, 0, 15, 0, 1, 0, 0, 7, 4, 0, 0, 0};
  private static int[] shapeD = new int[] {1, 3, 2, 1, 15, 0, 0, 0, 0, 8, 4, 0, 5, 0};
  private static int[] shapeE = new int[] {0, 2, 2, 1, 15, 0, 0, 0, 2, 9, 0, 0, 5, 0};
  private static int[] shapeF = new int[] {0, 3, 1, 0, 20, 2, 9, 0, 0, 7, 4, 0, 0, 0};
  private static int[] shapeG = new int[] {1, 3, 2, 0, 20, 0, 0, 1, 0, 8, 6, 0, 5, 0};
  private static int[] shapeH = new int[] {0, 3, 2, 1, 20, 0, 0, 0, 2, 9, 0, 0, 7, 4};
  private static int[] shapeI = new int[] {0, 2, 2, 0, 20, 0, 1, 0, 8, 6, 0, 5, 0, 0};
  private static int[] shapeJ = new int[] {1, 2, 2, 0, 10, 0, 10, 0, 0, 11, 0, 0, 12, 0};
  private static int[] shapeK = new int[] {0, 3, 1, 1, 10, 0, 0, 0, 13, 14, 15, 0, 0, 0};
  private static int[] shapeL = new int[] {1, 2, 1, 1, 5, 0, 0, 0, 0, 16, 0, 0, 0, 0};
  private static int[] shapeM = new int[] {1, 2, 1, 0, 10, 0, 17, 0, 0, 18, 0, 0, 0, 0};
  private static int[] shapeN = new int[] {1, 3, 1, 1, 10, 0, 0, 0, 0, 19, 20, 0, 0, 0};
  private static int[] shapeO = new int[] {1, 2, 2, 1, 10, 0, 0, 0, 0, 17, 0, 0, 18, 0};
  private static int[] shapeP = new int[] {0, 2, 1, 1, 10, 0, 0, 0, 19, 20, 0, 0, 0, 0};
  private static int[] shapeQ = new int[] {0, 3, 1, 0, 20, 0, 21, 20, 19, 22, 0, 0, 0, 0};
  private static int[] shapeR = new int[] {1, 3, 2, 0, 20, 0, 17, 0, 0, 23, 24, 0, 0, 18};
  private static int[] shapeS = new int[] {0, 3, 2, 1, 20, 0, 0, 0, 0, 21, 20, 19, 22, 0};
  private static int[] shapeT = new int[] {0, 2, 2, 0, 20, 17, 0, 0, 23, 24, 0, 0, 18, 0};
  private static int[] shapeU = new int[] {0, 3, 1, 0, 30, 25, 14, 26, 12, 0, 12, 0, 0, 0};
  private static int[] shapeV = new int[] {1, 3, 2, 0, 30, 0, 13, 26, 0, 0, 11, 0, 13, 27};
  private static int[] shapeW = new int[] {0, 3, 2, 1, 30, 0, 0, 0, 10, 0, 10, 28, 14, 27};
  private static int[] shapeX = new int[] {0, 2, 2, 0, 30, 25, 15, 0, 11, 0, 0, 28, 15, 0};
  /**
   * Indexed by piece number with four entries per piece type, since callers take piece >> 2 as the
   * type; type 8 (pieces 32 to 35) has no entry, and canPlace, placePiece and drawPiece each test
   * for it before looking a piece up.
   */
  private static int[][] shapeTable = {shapeA, shapeA, shapeA, shapeA, shapeJ, shapeK, shapeJ, shapeK, shapeL, shapeL, shapeL, shapeL, shapeB, shapeC, shapeD, shapeE, shapeM, shapeN, shapeO, shapeP, shapeQ, shapeR, shapeS, shapeT, shapeF, shapeG, shapeH, shapeI, shapeU, shapeV, shapeW, shapeX };
  // Outline rectangles as x, y, width, height groups, ended by 127.
  private static int[] rectSetY = new int[] {22, 0, 22, 66, 0, 22, 66, 22, 127};
  private static int[] rectSetZ = new int[] {22, 0, 22, 44, 0, 22, 44, 22, 127};
  private static int[] rectSetA = new int[] {22, 0, 22, 44, 22, 22, 44, 22, 127};
  private static int[] rectSetB = new int[] {22, 22, 22, 44, 22, 22, 44, 22, 127};
  private static int[] rectSetC = new int[] {22, 22, 22, 44, 0, 22, 44, 22, 127};
  private static int[] rectSetD = new int[] {0, 0, 44, 22, 22, 22, 44, 22, 127};
  private static int[] rectSetE = new int[] {22, 22, 22, 44, 44, 0, 22, 44, 127};
  private static int[] rectSetF = new int[] {0, 22, 44, 22, 22, 44, 44, 22, 127};
  private static int[] rectSetG = new int[] {22, 0, 22, 44, 0, 22, 22, 44, 127};
  private static int[] rectSetH = new int[] {22, 0, 22, 66, 127};
  private static int[] rectSetI = new int[] {0, 22, 66, 22, 127};
  private static int[] rectSetJ = new int[] {22, 22, 22, 22, 127};
  private static int[] rectSetK = new int[] {22, 0, 22, 44, 127};
  private static int[] rectSetL = new int[] {22, 22, 44, 22, 127};
  private static int[] rectSetM = new int[] {22, 22, 22, 44, 127};
  private static int[] rectSetN = new int[] {0, 22, 44, 22, 127};
  private static int[] rectSetO = new int[] {22, 0, 44, 22, 0, 22, 44, 22, 127};
  private static int[] rectSetP = new int[] {22, 0, 22, 44, 44, 22, 22, 44, 127};
  private static int[] rectSetQ = new int[] {22, 22, 44, 22, 0, 44, 44, 22, 127};
  private static int[] rectSetR = new int[] {0, 0, 22, 44, 22, 22, 22, 44, 127};
  /**
   * The three-rectangle sets from here on carry no 127 marker; drawPiece stops after three
   * rectangles anyway.
   */
  private static int[] rectSetS = new int[] {0, 0, 66, 22, 0, 0, 22, 44, 44, 0, 22, 44};
  private static int[] rectSetT = new int[] {22, 0, 44, 22, 22, 44, 44, 22, 44, 0, 22, 66};
  private static int[] rectSetU = new int[] {0, 22, 22, 44, 44, 22, 22, 44, 0, 44, 66, 22};
  private static int[] rectSetV = new int[] {0, 0, 22, 66, 0, 0, 44, 22, 0, 44, 44, 22};
  /**
   * Parallel to shapeTable, giving outline rectangles in pixels relative to the grid's top-left
   * cell.
   */
  private static int[][] rectTable = {rectSetY, rectSetY, rectSetY, rectSetY, rectSetH, rectSetI, rectSetH, rectSetI, rectSetJ, rectSetJ, rectSetJ, rectSetJ, rectSetZ, rectSetA, rectSetB, rectSetC, rectSetK, rectSetL, rectSetM, rectSetN, rectSetO, rectSetP, rectSetQ, rectSetR, rectSetD, rectSetE, rectSetF, rectSetG, rectSetS, rectSetT, rectSetU, rectSetV };
  /**
   * Landing spot from the latest canPlace call, read by drawPiece and placePiece; pieceCell is the
   * cell index of the grid's top-left corner and pieceShift its pixel offset from the pointer
   * column.
   */
  private static int pieceX;
  private static int pieceY;
  private static int pieceCell;
  private static int pieceShift;
  /**
   * Outline brightness, bounced between 128 and 255 by drawPiece in steps of flashStep.
   */
  public static int flashLevel;
  public static int flashStep;
  private boolean waterRising;
  /**
   * riseIndex walks riseRows; riseRow counts the rows already removed during the current rise.
   */
  private static int riseIndex;
  private static int riseRow;
  /**
   * Lowered by placePiece to one above the highest row a piece reaches and raised by one per
   * removeRow, clamped to 0..23; MFMain.thgt_s is recomputed as (23 - fillHeight) * 22 at each
   * change.
   */
  public static int fillHeight;
  /**
   * Occupied cells per row, written only by updateWobble, so it can lag behind cells.
   */
  private static int[] rowFill;
  /**
   * Up to five gap rows chosen by startWaterRise, lowest first, followed by 127 markers.
   */
  private static int[] riseRows;
  private int riseDelay;
  /**
   * Cell index is row * 8 + column; column 7 is padding that the fill, draw and scan loops step
   * over.
   */
  private static int[] cells;
  private MFMain game;

  /**
   * Cuts the 22-pixel tiles of /blks1.png, laid out eight per row, into separate images; index 31,
   * the last slot of the 4 by 8 sheet, is skipped because the array holds 31.
   */
  public Board(MFMain game)
  {
    this.game = game;
    cells = new int[224];
    rowFill = new int[28];
    riseRows = new int[9];
    blockImages = new Image[31];
    Image image = GameUtil.loadImage("/blks1.png");
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 8; col++) {
        int index = (row << 3) + col;
        if ((index < 0) || (index >= 31))
          continue;
        blockImages[index] = Image.createImage(22, 22);
        Graphics graphics = blockImages[index].getGraphics();
        graphics.drawImage(image, -(col * 22), -(row * 22), Graphics.TOP | Graphics.LEFT);
      }
    }
    System.gc();
  }

  /**
   * Drops references so memory can be reclaimed; the static methods that read cells must not run
   * after this.
   */
  public final void release()
  {
    game = null;
    rowFill = null;
    riseRows = null;
    cells = null;
    for (int i = 0; i < 31; i++) {
      blockImages[i] = null;
    }
    GameUtil.settleMemory();
  }

  /**
   * Empties the grid and fill counts, lays floor blocks of type 29 on row 23 (cells 184 to 190),
   * and restarts the outline flash, fillHeight and water state.
   */
  public final void reset()
  {
    for (int i = 0; i < 224; i++)
      cells[i] = 0;
    for (int i = 0; i < 28; i++)
      rowFill[i] = 0;
    for (int i = 0; i < 7; i++)
      cells[(i + 184)] = 29;
    flashLevel = 255;
    flashStep = -16;
    fillHeight = 23;
    waterRising = false;
  }

  /**
   * Drops the piece from pointer position (x, y) to where it would land and reports whether it
   * fits there; the spot is left in pieceX, pieceY, pieceCell and pieceShift.
   */
  public static boolean canPlace(int piece, int x, int y)
  {
    int pieceType = piece >> 2;
    x += 25;
    y -= 14;
    // After the offsets y must lie in 0..483, pixel rows of 22 covering grid rows 0 to 21;
    // otherwise pieceY becomes -1 so drawPiece draws nothing.
    if ((y > 483) || (y < 0)) {
      pieceY = -1;
      return false;
    }
    // The fill piece needs no landing spot and always fits.
    if (pieceType == 8) return true;

    if (x < 0) x = 0;

    int dataOff = 5;
    // Example: x 60 and y 50 after the offsets give cell 2 * 8 + 2 = 18, then 17 below, so the
    // pointer column is the grid's middle column.
    int cellPos = y / 22 << 3;
    cellPos += x / 22;
    int[] data = shapeTable[piece];
    cellPos--;
    pieceShift = -22;
    // Near the right edge a three-wide grid moves one more column left to end at column 6; near
    // the left edge shapes with flag 0, whose left grid column holds blocks, start at the pointer
    // column instead.
    if (x > 22)
    {
      if (x >= 132)
      {
        if (data[1] == 3) {
          cellPos--;
          pieceShift = -44;
        }
      }
    }
    else {
      if (data[0] == 0) {
        cellPos++;
        pieceShift = 0;
      }
    }

    int startCell = cellPos;
    // data[2] is the lowest grid row holding blocks; only its cells are tested for support while
    // dropping.
    int rows = data[2];
    int leftBit = data[(5 + rows * 3)];
    int midBit = data[(6 + rows * 3)];
    int rightBit = data[(7 + rows * 3)];

    // Drop the piece row by row until its lowest row would rest on a block.
    for (;;)
    {
      // Each pass tests the board row just below that grid row, under the columns where it has
      // blocks, and moves the grid down a row when all are empty.
      cellPos = startCell + (rows << 3);
      if (((leftBit == 0) || (cells[(cellPos + 8)] == 0)) && ((midBit == 0) || (cells[(cellPos + 9)] == 0)) && ((rightBit == 0) || (cells[(cellPos + 10)] == 0)))
      {
        y += 22; startCell += 8;
        // Past row 23 there is nothing to land on; the spot is still recorded but the piece does
        // not fit.
        if (startCell / 8 > 23)
        {
          pieceX = x;
          pieceY = y;
          pieceCell = startCell;
          return false;
        }
      }
      else
        break;
    }
    pieceX = x;
    pieceY = y;
    pieceCell = startCell;

    // The whole 3x3 grid must cover empty cells; adding 5 after three cells reaches the same
    // column of the next row (3 + 5 = 8).
    for (int i = 0; i < 3; i++)
    {
      for (int j = 0; j < 3; j++) {
        if (data[(dataOff++)] != 0)
        {
          if (cells[startCell] != 0)
            return false;
        }
        startCell++;
      }
      startCell += 5;
    }

    return true;
  }

  /**
   * Writes the piece at the spot from the latest canPlace call, so canPlace must run for this
   * piece first, then adds its score and any bonus for rows it completes.
   */
  public final void placePiece(int piece)
  {
    // The fill piece puts seven blocks of type 30 into empty cells, scanning rows upward from 22
    // and skipping rows rowFill marks full, so it may spread over several rows.
    if (piece >> 2 == 8)
    {
      int cellsLeft = 7;
      int fillRow = 0;
      for (int y = 22; y >= 0; y--)
      {
        if (rowFill[y] != 7)
        {
          fillRow = y;
          for (int x = 0; x < 7; x++) {
            int idx = (y << 3) + x;
            if (cells[idx] == 0)
            {
              cells[idx] = 30;
              cellsLeft--;
              if (cellsLeft <= 0) {
                y = -1;
                break;
              }
            }
          }
        }
      }
      MFMain.pscore += 5;
      // fillRow is the last and highest row visited.
      if (fillRow < fillHeight) {
        fillHeight = (fillRow - 1);
        if (fillHeight < 0) fillHeight = 0;
        MFMain.thgt_s = (23 - fillHeight) * 22;
      }
      return;
    }

    int y = 0;
    int rowFilled = 0;
    int dataOff = 5;
    int startCell = pieceCell;
    int[] data = shapeTable[piece];
    // data[3] is the offset of the first grid row with blocks, so y is the top row the piece
    // occupies.
    y = (startCell >> 3) + data[3];
    if (y < fillHeight) {
      fillHeight = (y - 1);
      if (fillHeight < 0) fillHeight = 0;
      MFMain.thgt_s = (23 - fillHeight) * 22;
    }

    MFMain.pscore += data[4];
    for (int i = 0; i < 3; i++)
    {
      int fillRow = 0;
      for (int j = 0; j < 3; j++) {
        int type = data[(dataOff++)];
        if (type != 0)
        {
          cells[startCell] = type;
          fillRow = 1;
        }
        startCell++;
      }
      if (fillRow != 0)
      {
        // startCell - 1 is the grid row's last cell, so clearing the low three bits gives its
        // board row's start, e.g. 45 & 248 = 40, row 5.
        int rowStart = startCell - 1;
        rowStart &= 248;
        int count = 0;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[(rowStart++)] != 0) count++;
        if (cells[rowStart] != 0) count++; 
        if (count == 7)
          rowFilled++;
      }
      startCell += 5;
    }

    // One full row adds 50; two add 150 with multiplier 1; three add 450 with multiplier 2; each
    // multiplier also sets scrmul_disp to 20.
    if (rowFilled == 1)
    {
      MFMain.pscore += 50;
    } else if (rowFilled == 2)
    {
      MFMain.pscore += 150;
      game.scrmul = 1;
      game.scrmul_disp = 20;
    } else if (rowFilled == 3)
    {
      MFMain.pscore += 450;
      game.scrmul = 2;
      game.scrmul_disp = 20;
    }
  }

  /**
   * True when any of the row's seven cells is empty, removing the row first if removeIfGap is set;
   * a full row is kept and yields false.
   */
  public final boolean hasGapInRow(int row, boolean removeIfGap)
  {
    int idx = row << 3;
    for (int i = 0; i < 7; i++)
      if (cells[(idx + i)] == 0)
      {
        if (removeIfGap)
          removeRow(idx >> 3);
        return true;
      }
    return false;
  }

  /**
   * Copies each row into the one below, working upward from row toward row 1; after seven cells
   * idx is row * 8 + 6, so subtracting 14 lands on the start of the row above.
   */
  private static void removeRow(int row)
  {
    int idx = row << 3;
    for (int i = row; i > 1; i--)
    {
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx++;
      cells[idx] = cells[(idx - 8)];
      idx -= 14;
    }
    idx += 8;
    cells[(idx++)] = 0;
    cells[(idx++)] = 0;
    cells[(idx++)] = 0;
    cells[(idx++)] = 0;
    cells[(idx++)] = 0;
    cells[(idx++)] = 0;
    cells[idx] = 0;
    // Each removal raises fillHeight by one row, at most to 23, and updates MFMain.thgt_s to
    // match.
    if (++fillHeight > 23) fillHeight = 23;
    MFMain.thgt_s = (23 - fillHeight) * 22;
  }

  /**
   * Outlines the landing spot from the latest canPlace call, green when fits is true and red
   * otherwise, at brightness flashLevel.
   */
  public static void drawPiece(Graphics g, int piece, boolean fits)
  {
    if ((MFMain.pypos > 483) || (pieceY < 0)) {
      return;
    }
    if (piece >> 2 == 8) return;

    // Snaps the pointer pixels to the cell grid; pieceShift then moves to the grid's left column.
    int x = pieceX - pieceX % 22;
    int y = pieceY - pieceY % 22;

    x += pieceShift;
    int idx = 0;
    int c = 3;
    int[] data = rectTable[piece];
    if (fits)
      g.setColor(0, flashLevel, 0);
    else
      g.setColor(flashLevel, 0, 0);
    int w;
    // At most three rectangles, shorter sets ending at 127; each is shifted up by MFMain.pysave
    // and down 100 pixels, matching drawBoard.
    while (c-- > 0)
    {
      if ((w = data[idx++]) == 127)
        break;
      int h = data[idx++];
      g.fillRect(w + x, h - MFMain.pysave + y + 100, data[idx++], data[idx++]);
    }

    // From 255 with step -16 the level passes 127 on the eighth frame, is clamped to 128 and the
    // step turns positive, climbing back to 255.
    flashLevel += flashStep;
    if (flashLevel >= 255)
    {
      flashStep = -flashStep;
      flashLevel = 255;
    }
    else if (flashLevel < 128)
    {
      flashStep = -flashStep;
      flashLevel = 128;
    }
  }

  /**
   * Draws the nine rows visible at scroll offset MFMain.pysave: pysave 50 starts at row 2 (cell
   * 16) and lifts everything 50 % 22 = 6 pixels.
   */
  public final void drawBoard(Graphics g)
  {
    // Subtracting getTranslateY turns the relative translate into an absolute offset.
    g.translate(0, GameUtil.layoutY - MFMain.pysave % 22 - g.getTranslateY());
    int idx = MFMain.pysave / 22 << 3;

    for (int n = 8; n >= 0; n--)
    {
      for (int m = 0; m < 7; m++) {
        int bt;
        if ((bt = cells[(idx++)]) != 0)
          g.drawImage(blockImages[bt], m * 22, 100, Graphics.TOP | Graphics.LEFT);
      }
      // Skips the padding column, then moves the origin down a row so every tile is drawn at y
      // 100.
      idx++;
      g.translate(0, 22);
    }

    // Restores the origin to the layout corner.
    g.translate(GameUtil.layoutX - g.getTranslateX(), GameUtil.layoutY - g.getTranslateY());
  }

  /**
   * Samples columns at x + 20 and x + 28 and rows at y + 45 and y + 37; it returns false, setting
   * MFMain.pontower, only when the lower row has a block under either column and the upper row is
   * empty under both. Outside pixel rows 0..483 it returns true.
   */
  public static boolean isPathClear(int x, int y)
  {
    if ((y > 483) || (y < 0)) return true;

    int cx1 = (x + 20) / 22;
    int cx2 = (x + 28) / 22;
    // Below -22 both samples use the right column.
    if (x < -22) cx1 = cx2;
    // The rows differ only when (y + 45) % 22 is below 8: y 6 gives rows 2 and 1, y 7 gives row 2
    // twice, so the false case cannot occur there.
    int row1 = (y + 45) / 22 << 3;
    int row2 = (y + 37) / 22 << 3;

    int c1row1 = cells[(row1 + cx1)];
    int c2row1 = cells[(row1 + cx2)];
    if ((c1row1 == 0) && (c2row1 == 0))
      return true;
    int c1row2 = cells[(row2 + cx1)];
    int c2row2 = cells[(row2 + cx2)];
    if ((c1row2 == 0) && (c2row2 == 0))
    {
      MFMain.pontower = true;
      return false;
    }

    return true;
  }

  /**
   * Recounts rows 22 up to 0 into rowFill and passes the number of partly filled rows, those with
   * 1 to 6 blocks, to game.wobble_amount; the floor row is not counted.
   */
  public final void updateWobble()
  {
    int partialRows = 0;
    int idx = 176;
    for (int y = 22; y >= 0; y--)
    {
      int sum = 0;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      if (cells[(idx++)] != 0) sum++;
      rowFill[y] = sum;
      if ((sum != 0) && (sum < 7)) {
        partialRows++;
      }
      // After seven reads idx is row * 8 + 7; minus 15 is the start of the row above.
      idx -= 15;
    }

    game.wobble_amount = partialRows;
  }

  /**
   * Picks up to five partly filled rows, lowest first, from the counts left by updateWobble and
   * arms stepWaterRise; a call during a running rise does nothing.
   */
  public final void startWaterRise()
  {
    if (waterRising) return;
    riseIndex = 0;
    // Marking all nine slots 127 leaves at least four markers after the list, which stepWaterRise
    // uses as its stop.
    riseRows[0] = 127;
    riseRows[1] = 127;
    riseRows[2] = 127;
    riseRows[3] = 127;
    riseRows[4] = 127;
    riseRows[5] = 127;
    riseRows[6] = 127;
    riseRows[7] = 127;
    riseRows[8] = 127;
    for (int i = 22; i >= 0; i--)
    {
      if ((rowFill[i] == 0) || (rowFill[i] >= 7))
        continue;
      riseRows[(riseIndex++)] = i;
      if (riseIndex > 4)
        break;
    }

    riseRow = 0;
    riseIndex = 0;
    riseDelay = 0;
    waterRising = true;

    MFMain.water_rise_delay = 1000;
    MFMain.waterRiseRequested = false;
  }

  /**
   * Handles one listed row per 21 calls: the first acts at once, then riseDelay counts 20 calls
   * down.
   */
  public final void stepWaterRise()
  {
    if (!waterRising) return;

    if (riseDelay-- > 0) return;
    riseDelay = 20;

    // + binds tighter than <<, so base starts row riseRows[riseIndex] + riseRow; riseRow adds one
    // per removed row because removeRow moves higher rows down. Example: with rows 22 and 20
    // listed, after 22 goes old row 20 sits at 21.
    int base = riseRows[riseIndex] + riseRow << 3;
    boolean rowFull = true;
    if (cells[base] == 0) rowFull = false;
    if (cells[(base + 1)] == 0) rowFull = false;
    if (cells[(base + 2)] == 0) rowFull = false;
    if (cells[(base + 3)] == 0) rowFull = false;
    if (cells[(base + 4)] == 0) rowFull = false;
    if (cells[(base + 5)] == 0) rowFull = false;
    if (cells[(base + 6)] == 0) rowFull = false;

    // A listed row that filled up since startWaterRise is kept, and riseRow stays unchanged.
    if (!rowFull)
    {
      removeRow(riseRows[riseIndex] + riseRow);
      riseRow += 1;
    }
    riseIndex += 1;
    // The 127 marker ends the rise and sets MFMain.water_rise_delay to 1.
    if (riseRows[riseIndex] == 127)
    {
      waterRising = false;
      MFMain.water_rise_delay = 1;
    }
  }

  /**
   * True when the column at x + 20 has a block in the row of y + 29 or y + 40; negative y or x
   * below -22 yields false.
   */
  public static boolean isOccupied(int x, int y)
  {
    if ((x < -22) || (y < 0)) return false;
    int cx1 = (x + 20) / 22;
    int row1 = (y + 29) / 22 << 3;
    int row2 = (y + 40) / 22 << 3;
    if ((cells[(row1 + cx1)] | cells[(row2 + cx1)]) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Same test for the column at x + 28, with only the y check.
   */
  public static boolean isOccupiedCol(int x, int y)
  {
    if (y < 0) return false;
    int cx1 = (x + 28) / 22;
    int row1 = (y + 29) / 22 << 3;
    int row2 = (y + 40) / 22 << 3;
    if ((cells[(row1 + cx1)] | cells[(row2 + cx1)]) != 0) {
      return true;
    }
    return false;
  }
}
