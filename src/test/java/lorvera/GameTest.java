/*
 * Plays the game end to end on the one MIDlet that Emulator starts. Sorting by name runs job1 to
 * job8 in order, and each job takes over the screen, menu cursor and score table that the one
 * before left. Checks that touch the canvas run inside sync, between frames. waitFor polls for
 * changes that come from the game's own timers.
 */
package lorvera;

import static lorvera.Emulator.keys;
import static lorvera.Emulator.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.MenuCanvas;
import app.core.ScoreStore;
import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the game in the order a player meets them, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static RocketCanvas canvas;
  static int left, right, down, fire;
  /**
   * A one-element array, so the anonymous Sound below can count calls to play.
   */
  static int[] plays = new int[1];

  @BeforeClass
  public static void start() throws Exception {
    Emulator.start();
    canvas = LorveRa.canvas;
    left = canvas.getKeyCode(Canvas.LEFT);
    right = canvas.getKeyCode(Canvas.RIGHT);
    down = canvas.getKeyCode(Canvas.DOWN);
    fire = canvas.getKeyCode(Canvas.FIRE);
    // play only counts here, which lets jobs 2 and 8 see when the tune starts.
    canvas.bgmSound = new Sound(new byte[0], 1) {
      public void play(int loop) {
        plays[0]++;
      }
    };
  }

  static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
    // Polls up to 100 times at 50 ms (about 5 s), then asserts the final state.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(what, done.getAsBoolean());
  }

  /** Empties the board and puts the falling piece in the given column at the given height. */
  static void fresh(int column, int fallOffset) {
    canvas.board.clearAll();
    canvas.board.found = false;
    canvas.score = 0;
    canvas.column = column;
    // Row 7 is the bottom row, where a piece lands in an empty column.
    canvas.nextRow = 7;
    canvas.fallOffset = fallOffset;
  }

  @Test
  public void job1StartFillsTheLoadingBarThenShowsTheSplash() {
    long loading = System.currentTimeMillis() - Emulator.startMillis;
    // Time since Emulator.start began includes the loading bar.
    assertTrue("loading bar took " + loading, loading >= 4500);
    assertSame(canvas, Emulator.display.getCurrent());
    assertEquals(0, canvas.state);
  }

  @Test
  public void job2AnyKeyStartsPlayAndTheTuneThenTheReadyScreenWaitsForOneKey() throws Exception {
    keys(right);
    sync(() -> {
      assertEquals(1, canvas.state);
      assertEquals(1, plays[0]);
      assertFalse(canvas.started);
    });
    keys(right);
    sync(() -> assertTrue(canvas.started));
  }

  @Test
  public void job3KeysMoveTurnAndSpeedThePieceWhichLandsAndScores() throws Exception {
    sync(() -> {
      fresh(0, 24);
      canvas.keyPressed(left);
      assertEquals("not past the edge", 0, canvas.column);
      canvas.keyPressed(right);
      assertEquals(1, canvas.column);
      Board.cells[2][5] = Board.cells[2][6] = Board.cells[2][7] = 9;
      canvas.fallOffset = 80;
      canvas.keyPressed(right);
      assertEquals("not into a column stacked above it", 1, canvas.column);
      canvas.currentPiece = 2;
      canvas.keyPressed(fire);
      assertEquals(10, canvas.currentPiece);
      canvas.keyPressed(down);
      canvas.dropStep();
      // 80 + 7: while down is held, a step moves the piece 7 px at score 0.
      assertEquals(87, canvas.fallOffset);
      canvas.keyReleased(down);
      canvas.score = 250;
      canvas.dropStep();
      // 87 + 4 with down released at score 250, so a plain step at level 1 is 2 px.
      assertEquals("level 3 drops 2 px faster", 91, canvas.fallOffset);

      canvas.score = 0;
      canvas.fallOffset = 115;
      canvas.nextPiece = 7;
      // At 115 the piece lands. Piece 10 fills the bottom of column 1, the landing scores 2,
      // nextPiece becomes current and fallOffset restarts at 24.
      canvas.dropStep();
      assertEquals(10, Board.cells[1][7]);
      assertEquals(2, canvas.score);
      assertEquals(7, canvas.currentPiece);
      assertEquals(24, canvas.fallOffset);
    });
  }

  @Test
  public void job4ConnectedFusesBurnScoreAndFallAfterSixFrames() throws Exception {
    sync(() -> {
      fresh(5, 115);
      for (int column = 0; column < 5; column++) {
        Board.cells[column][7] = 1;
      }
      Board.cells[2][6] = 9;
      canvas.currentPiece = 1;
      canvas.soundOn = true;
      // Piece 1 lands at [5][7] and completes a level row from column 0 to column 5, so 6 pieces
      // burn: 6 + 2 for the landing = 8.
      canvas.dropStep();
      assertTrue(canvas.board.found);
      assertEquals(0, Board.marks[5][7]);
      assertEquals(-1, Board.marks[2][6]);
      assertEquals("six burned pieces and the landing", 8, canvas.score);
      assertTrue(RocketCanvas.vibrate);
    });
    long landed = System.currentTimeMillis();
    waitFor("burned pieces removed", () -> !canvas.board.found);
    // landed is read only after sync returns, so checking for 500 ms leaves slack under the six
    // 100 ms frames.
    assertTrue("burned for 6 frames of 100 ms", System.currentTimeMillis() - landed >= 500);
    sync(() -> {
      // The upright piece at [2][6] was not on the path, so it fell into the emptied [2][7].
      assertEquals("the unburned piece fell", 9, Board.cells[2][7]);
      assertEquals(0, Board.cells[0][7]);
      assertFalse("the phone vibrated", RocketCanvas.vibrate);
    });
  }

  @Test
  public void job5AFullColumnEndsTheGameAndAHighScoreOpensTheForm() throws Exception {
    sync(() -> {
      fresh(1, 24);
      for (int row = 1; row < 8; row++) {
        Board.cells[1][row] = 9;
      }
      // Column 1 is full from row 1 down, so landing at the row findTopEmpty gives ends the game.
      canvas.nextRow = canvas.board.findTopEmpty(1);
      canvas.score = 10;
      canvas.dropStep();
      assertTrue(canvas.gameOver);
      canvas.keyPressed(fire);
      // A score of 10 does not enter the table, so the canvas stays current; 30, set next, does
      // enter it.
      assertSame("10 does not beat the fifth place", canvas, Emulator.display.getCurrent());
      canvas.score = 30;
    });
    keys(fire);
    waitFor("the high-score form", () -> Emulator.display.getCurrent() == LorveRa.highScoreForm);
  }

  @Test
  public void job6SavingANameRanksTheScoreAndShowsTheRanking() throws Exception {
    sync(() -> {
      LorveRa.highScoreForm.nameField.setString("Ann");
      Emulator.access().commandAction(LorveRa.highScoreForm.saveCommand, LorveRa.highScoreForm);
    });
    waitFor("the ranking", () -> Emulator.display.getCurrent() == canvas);
    sync(() -> {
      assertEquals(2, canvas.state);
      assertEquals(0, canvas.score);
    });
    // A fresh ScoreStore rereads the in-memory record store. It shows that 30 took the last place,
    // below the name still at index 3.
    ScoreStore reread = new ScoreStore("high_score");
    assertEquals("Ann", reread.getName(4));
    assertEquals(30, reread.getScore(4));
    assertEquals("老四", reread.getName(3));
  }

  @Test
  public void job7RankingFromTheMenuAndAnyKeyReturnsToPlay() throws Exception {
    keys(right);
    sync(() -> assertEquals(1, canvas.state));
    // The menu cursor starts at 0 here, so two downs reach the ranking item at index 2.
    keys(-6, down, down, fire);
    waitFor("the ranking", () -> Emulator.display.getCurrent() == canvas);
    sync(() -> assertEquals(2, canvas.state));
    keys(left);
    sync(() -> assertEquals(1, canvas.state));
  }

  @Test
  public void job8MenuWrapsTogglesEffectsShowsPagesRestartsAndExits() throws Exception {
    // The menu keeps the ranking item selected from job 7.
    keys(-7);
    sync(() -> {
      assertTrue(Emulator.display.getCurrent() instanceof MenuCanvas);
      assertTrue(canvas.menuOpen);
    });
    // A second -7 closes the menu without making a choice.
    keys(-7);
    sync(() -> assertFalse(canvas.menuOpen));
    int before = canvas.fallOffset;
    waitFor("the repaint loop resumed", () -> canvas.fallOffset != before);

    plays[0] = 0;
    // From the ranking item at 2, three ups go to 1, then 0, then wrap to 6. Four downs wrap to 0
    // and stop at 3, the effects item, which fire turns off.
    keys(-6, canvas.getKeyCode(Canvas.UP), canvas.getKeyCode(Canvas.UP),
        canvas.getKeyCode(Canvas.UP), down, down, down, down, fire);
    sync(() -> assertFalse("6 wraps to 0, then down to effects", canvas.soundOn));
    keys(down, fire, fire, -6, -7);
    waitFor("back in the game", () -> Emulator.display.getCurrent() == canvas);
    sync(() -> assertEquals("effects off, no music", 0, plays[0]));

    // From where the cursor now stands, four downs and fire pick restart, which shows the splash
    // and empties the board.
    keys(-6, down, down, down, down, fire);
    waitFor("the splash again", () -> canvas.state == 0);
    sync(() -> assertEquals(0, Board.cells[1][7]));

    keys(fire, fire, -6, down, down, down, down, down);
    // Sent without the event-thread waits of keys(); the test polls for the cleared instance
    // instead.
    Emulator.access().keyPressed(fire);
    waitFor("the MIDlet destroyed", () -> LorveRa.instance == null);
  }
}
