/*
 * Fills the grid by hand, runs markGroups to look for a path of pieces from the fire to the
 * firecrackers, then checks found and the marked count, and after dropCells checks where the
 * pieces ended up.
 */
package lorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Board's cells are [column 0-5][row 0-7]: the fire is column 0, the firecrackers column 5. */
public class BoardTest {
  @Test
  public void aPathMustOpenIntoEachNeighbourAndTowardTheFirecrackers() {
    // cells is static, so every Board shares this one grid.
    Board board = new Board();
    for (int column = 0; column < 5; column++) {
      Board.cells[column][7] = 1;
    }
    Board.cells[5][7] = 9;
    board.markGroups();
    assertFalse("an upright piece does not join a level one", board.found);
    Board.cells[5][7] = 2;
    board.markGroups();
    assertFalse("the last piece turns away from the firecracker", board.found);
    assertEquals(0, board.countMarked());
  }

  @Test
  public void aBendingPathBurnsOnlyItsOwnPiecesAndThoseAboveFall() {
    Board board = new Board();
    Board.cells[0][6] = 1;
    Board.cells[1][6] = 2;
    Board.cells[1][7] = 11;
    for (int column = 2; column < 6; column++) {
      Board.cells[column][7] = 1;
    }
    Board.cells[3][6] = 1;
    board.markGroups();
    assertTrue(board.found);
    // Seven pieces are marked: the two in row 6 at columns 0 and 1, the bend at [1][7], and the
    // level pieces of columns 2 to 5. [3][6] is not on the path.
    assertEquals(7, board.countMarked());
    board.dropCells();
    assertEquals(1, Board.cells[3][7]);
    assertEquals(0, Board.cells[3][6]);
    assertEquals(0, Board.cells[1][7]);
    assertEquals(7, board.findTopEmpty(1));
  }
}
