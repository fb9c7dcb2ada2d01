/*
 * Holds the puzzle state in static grids, finds connected groups of squares and removes them.
 * cells stores one value per square, 0 meaning empty. markGroups rebuilds up to eight groups, each
 * grown from a non-empty square at first index 0 by appending neighbours whose values connect,
 * then sets marks to 0 on members of groups that also reach first index 5 with an accepted value.
 * dropCells then deletes those marked squares and shifts the survivors toward index 7. Because the
 * grids are static, every Board shares them.
 */
package lorvera;

import java.util.Date;
import java.util.Random;
import java.util.Stack;

class Board {
  Date date;

  /**
   * Indexed [first 0..5][second 0..7]; 0 is an empty square.
   */
  static byte cells[][] = new byte[6][8];
  /**
   * -1 keeps a square, and 0 marks it for removal by dropCells.
   */
  static byte[][] marks = new byte[6][8];

  // groups are linearly represented; index 0 holds the number of squares in the group
  static byte groupRows[][] = new byte[8][55]; // rows of squares of different groups, for checking complete...
  /**
   * Parallel to groupRows: slot j gives the second index of member j. Slot 0 is not read as a
   * count.
   */
  static byte groupCols[][] = new byte[8][55]; // columns of squares of different groups, for checking complete...

  Random random;

  boolean found = false; // flag, true means find complete group

  Board() {
    date = new Date();
    // Seeded from the current time, so each run draws a different sequence.
    random = new Random(date.getTime());

    clearAll();
  }

  /**
   * Returns a value in [start, end). A negative draw is mapped to -(temp+1), which stays
   * non-negative even for Integer.MIN_VALUE, and is then reduced modulo the range. E.g. start 1,
   * end 12 and draw 25 give 1 + 25 % 11 = 4. end must exceed start, because equal bounds divide by
   * zero.
   */
  byte randomInRange(int start, int end) {
    int temp = random.nextInt();
    if(temp<0) temp=-(temp+1);
    temp=start+temp%(end-start);
    return (byte)temp;
  }

  /**
   * Scans the second index from 7 down to 0 at first index col, so it returns the highest empty
   * index. It also prints the board whenever it finds one.
   */
  int findTopEmpty(int col) { // find the top empty square in a column
    for (int i = 7; i > -1; i--) {
      if (cells[col][i] == 0) {
        printBoard(cells);
        System.out.println("top" + i);
        return i;
      }
    }
    return -1; // column full
  }

  void markGroups() { //find complete groups
    found = false;
    // clear groups
    for (int i = 0; i < 8; i++) {
      // Counts must be reset before any seeding, because findGroup reads every group and stale
      // members would block new seeds.
      groupRows[i][0] = 0;
    }

    // find new groups
    for (int i = 0; i < 8; i++) {
      // A square already absorbed by an earlier group is not reseeded, so each square belongs to
      // at most one group.
      if (findGroup(0, i) == -1 && cells[0][i] > 0) { // can start from this position,
        groupRows[i][0]++;
        groupRows[i][1] = 0;
        groupCols[i][1] = (byte) i;
        // The count grows while this loop runs, so the member list acts as a work queue: each
        // appended square is expanded in turn until no new neighbours appear.
        for (byte j = 1; groupRows[i][0] >= j; j++) {
          System.out.println("parse" + groupRows[i][j] + "--" + groupCols[i][j]);
          addNeighbours(groupRows[i][j], groupCols[i][j], i); // 2-d loop equivt. for DFS
        }
      }
    }

    // mark complete group
    for (int i = 0; i < 6; i++) {
      for (int k = 0; k < 8; k++) {
        marks[i][k] = -1;
      }
    }

    // Every complete group marks its members with 0, while squares of incomplete groups keep the
    // -1 set just above.
    for (int i = 0; i < 8; i++) { // for 8 groups
      if (isComplete(i)) {
        found = true;///make vibrate because one group complete
        RocketCanvas.vibrate = true;
        for (int j = 1; j <= groupRows[i][0]; j++) {
          marks[groupRows[i][j]][groupCols[i][j]] = 0;
        }
      }
    }
    System.out.println();
  }

  /**
   * A group is complete when it touches first index 0 and has a member at first index 5 whose
   * value is 1, 3, 4, 5, 7, 8 or 11. An empty group is never complete.
   */
  boolean isComplete(int groupNum) { // check complete
    // there are two conditions:
    // 1. find at least one marked square in top line
    // 2. should markable square in bottom line
    boolean topFound = false, bottomFound = false;
    if (groupRows[groupNum][0] <= 0) {
      return false;
    }
    for (int i = 1; i <= groupRows[groupNum][0]; i++) { // squares in the group
      if (groupRows[groupNum][i] == 0) { //top row
        topFound = true;
      }
      if (groupRows[groupNum][i] == 5) { //bottom row
        switch (cells[groupRows[groupNum][i]][ groupCols[groupNum][i]]) {
          case 1:
          case 4:
          case 7:
          case 11:
            bottomFound = true;
            break;
          case 3:
          case 5:
          case 8:
            bottomFound = true;
            break;
          default:;
        }
        ;
      }
    }
    return (topFound & bottomFound);
  }

  /**
   * Linear scan of all eight groups that returns the first group containing the square, or -1. It
   * runs for every neighbour test, so its cost grows with the total group size.
   */
  int findGroup(int row, int col) { //points in groups
    for (int i = 0; i < 8; i++) {
      for (int j = 1; j <= groupRows[i][0]; j++) {
        if ( (row == groupRows[i][j]) & (col == groupCols[i][j])) {
          return i; //group index
        }
      }
    }
    return -1;
  }

  /**
   * Keeps the unmarked squares (marks not 0) in order and shifts them toward index 7, filling the
   * freed low indexes with 0. E.g. with values a..h at 0..7 and index 2 marked, it pushes
   * h,g,f,e,d,b,a and then one 0, and popping yields 0,a,b,d,e,f,g,h. It relies on marks from the
   * latest markGroups.
   */
  void dropCells() { // remove marked squares and let the rest fall
    for (int j = 0; j < 6; j++) {
      Stack stack = new Stack();

      for (int k = 7; k >= 0; k--) {
        if (marks[j][k] != 0) {
          stack.push(new Byte(cells[j][k]));
        }
      }
      int size = stack.size();
      for (int k = 1; k <= 8 - size; k++) {
        try {
          stack.push(new Byte( (byte) 0));
        }
        catch (Exception ex) {
          System.out.println(ex);
        }
      }
      for (int k = 0; k < 8; k++) {
        Byte b = (Byte) stack.pop();
        cells[j][k] = b.byteValue();
      }
    }
  }

  /**
   * Counts the squares markGroups flagged for removal, i.e. those whose marks equal 0.
   */
  int countMarked() {
    int count = 0;
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 8; j++) {
        if (marks[i][j] == 0) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Empties and unmarks every square (-1), and also zeroes the counts of groups 0 to 5.
   */
  void clearAll() {
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 8; j++) {
        cells[i][j] = 0;
        marks[i][j] = -1;
      }
      groupRows[i][0] = 0;
      groupCols[i][0] = 0;
    }
  }

  /**
   * Appends to group groupNum each in-bounds neighbour that is not yet in any group, when the
   * current square's value allows that direction and the neighbour's value is one of those listed.
   * An empty current square (0) matches no case, so it adds nothing.
   */
  void addNeighbours(byte row, byte col, int groupNum) { // DFS part: search for diff directions
    if (col <= 0 || findGroup(row, col - 1) >= 0) {
    }
    else { //left
      switch (cells[row][col]) {
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
          if ( (cells[row][col - 1] == 2) | (cells[row][col - 1] == 3) |
              (cells[row][col - 1] == 4)
              | (cells[row][col - 1] == 5) | (cells[row][col - 1] == 6)
              | (cells[row][col - 1] == 7) | (cells[row][col - 1] == 9)) {
            groupRows[groupNum][0]++; // increase count
            groupRows[groupNum][groupRows[groupNum][0]] = row;
            groupCols[groupNum][groupRows[groupNum][0]] = (byte) (col - 1);
          }
          break;
        default: //(ignored)
        ;
      }
    }
    if (row >= 5 || findGroup(row + 1, col) >= 0) {
    }
    else { // down
      switch (cells[row][col]) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 11:
          if ( (cells[row + 1][col] == 1) | (cells[row + 1][col] == 2) |
              (cells[row + 1][col] == 4)
              | (cells[row + 1][col] == 5) | (cells[row + 1][col] == 6) |
              (cells[row + 1][col] == 8) | (cells[row + 1][col] == 10)) {
            groupRows[groupNum][0]++; // increase count
            groupRows[groupNum][groupRows[groupNum][0]] = (byte) (row + 1);
            groupCols[groupNum][groupRows[groupNum][0]] = col;
          }
          break;
        default: //(ignored)
        ;
      }
    }
    if (row <= 0 || findGroup(row - 1, col) >= 0) {
    }
    else { // up
      switch (cells[row][col]) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 8:
        case 10:
          if ( (cells[row - 1][col] == 1) | (cells[row - 1][col] == 3) |
              (cells[row - 1][col] == 4)
              | (cells[row - 1][col] == 5) | (cells[row - 1][col] == 7) |
              (cells[row - 1][col] == 8) | (cells[row - 1][col] == 11)) {
            groupRows[groupNum][0]++; // increase count
            groupRows[groupNum][groupRows[groupNum][0]] = (byte) (row - 1);
            groupCols[groupNum][groupRows[groupNum][0]] = col;
          }
          break;
        default: //(ignored)
        ;
      }
    }
    if (col >= 7 || findGroup(row, col + 1) >= 0) {
    }
    else { //right
      switch (cells[row][col]) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
          if ( (cells[row][col + 1] == 4) | (cells[row][col + 1] == 6) |
              (cells[row][col + 1] == 7)
              | (cells[row][col + 1] == 8) | (cells[row][col + 1] == 9) |
              (cells[row][col + 1] == 10) | (cells[row][col + 1] == 11)) {
            groupRows[groupNum][0]++; // increase count
            groupRows[groupNum][groupRows[groupNum][0]] = row;
            groupCols[groupNum][groupRows[groupNum][0]] = (byte) (col + 1);
          }
          break;
        default: //(ignored)
      }
    }
  }

  /**
   * Prints each group on one line as 1-based first-second index pairs.
   */
  void printGroups() {
    for (int i = 0; i < 8; i++) {
      for (int j = 1; j <= groupRows[i][0]; j++) {
        System.out.print( (groupRows[i][j] + 1) + "-" +
                         (groupCols[i][j] + 1) + "  ");
      }
      System.out.println();
    }
  }

  /**
   * Prints transposed: each output line holds one second index across all six first indexes.
   */
  void printBoard(byte[][] board) {
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < 6; j++) {
        System.out.print(board[j][i] + "  ");
      }
      System.out.println("");
    }
    System.out.println("__________________");
  }
}
