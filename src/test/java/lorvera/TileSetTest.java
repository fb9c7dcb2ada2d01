/*
 * Builds a tiny image to check how TileSet numbers its frames and clips each draw to one tile.
 */
package lorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.core.TileSet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TileSetTest {
  @Test
  public void framesAreNumberedRowByRowAndOnlyWholeTilesAreCut() throws Exception {
    Emulator.start();
    // A 2x2 sheet of 1-pixel tiles: frame 2 is the bottom-left pixel.
    Image sheet = Image.createRGBImage(new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xffffff}, 2, 2, false);
    TileSet tiles = TileSet.create(sheet, 0, 0, 2, 2, 1, 1);
    Image screen = Image.createImage(3, 3);
    // Anchored by its bottom-right corner at (2,2), the one-pixel frame lands on pixel (1,1).
    tiles.drawFrame(screen.getGraphics(), 2, 2, 2, Graphics.BOTTOM | Graphics.RIGHT);
    int[] pixel = new int[1];
    screen.getRGB(pixel, 0, 1, 1, 1, 1, 1);
    // Alpha is masked off before the colours are compared.
    assertEquals(0x0000ff, pixel[0] & 0xffffff);
    screen.getRGB(pixel, 0, 1, 1, 0, 1, 1);
    // Pixel (0,1) keeps the white of a new mutable image.
    assertEquals("the clip keeps the other frames off", 0xffffff, pixel[0] & 0xffffff);
    // A 3-pixel tile cannot be cut whole from a sheet 2 pixels wide, so create throws.
    assertThrows(IllegalArgumentException.class, () -> TileSet.create(sheet, 0, 0, 2, 2, 3, 1));
  }
}
