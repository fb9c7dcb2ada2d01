/*
 * Checks how ScoreStore ranks a new entry, by reading its record store back through a second
 * instance.
 */
package lorvera;

import static org.junit.Assert.assertEquals;

import app.core.ScoreStore;
import org.junit.Test;

public class ScoreStoreTest {
  @Test
  public void aTieRanksBelowTheHolderAndATooLowScoreIsDropped() throws Exception {
    Emulator.start();
    ScoreStore store = new ScoreStore("rules");
    store.addScore("Tie", 60);
    store.addScore("Low", 20);
    ScoreStore reread = new ScoreStore("rules");
    assertEquals("老三", reread.getName(2));
    assertEquals("Tie", reread.getName(3));
    assertEquals(60, reread.getScore(3));
    // After the tie, fifth place holds 40, so 20 is not kept.
    assertEquals(40, reread.getScore(4));
  }
}
