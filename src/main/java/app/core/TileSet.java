/*
 * Cuts a rectangular region of an image into equal tiles and draws any one of them by clipping to
 * a tile-sized rectangle and offsetting the whole image. create checks the region and computes
 * each tile's origin in row-major order. drawFrame resolves the anchor, optionally remaps the
 * frame through frameMap, and draws. nextFrame and setFrame move currentFrame, which drawCurrent
 * uses.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSet
{
    private static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    /**
     * Optional remapping from the frame number passed to drawFrame to a tile index; null means the
     * number is used as is.
     */
    public int[] frameMap;
    public int currentFrame;
    protected int[] frameXs;
    protected int[] frameYs;

    private TileSet()
    {
        // Must be instantiated via factory method
    }

    public static TileSet create(Image image,
                                 int x, int y, int width, int height,
                                 int tileWidth, int tileHeight)
    {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // The region must lie inside the image and divide exactly into tiles; otherwise
        // IllegalArgumentException is thrown.
        if (( x>=0 )
                && ( y>=0 )
                && ( width > 0 )
                && ( height > 0 )
                && ( (x +width ) <= imageWidth)
                && ( (y + height) <= imageHeight)
                && ( tileWidth > 0 )
                && ( tileHeight > 0 )
                && ((width % tileWidth) == 0)
                && ((height % tileHeight) == 0)
        )
        {
            TileSet newTileSet = new TileSet();
            newTileSet.image = image;
            newTileSet.frameWidth = tileWidth;
            newTileSet.frameHeight = tileHeight;

            int columns = width / tileWidth;
            int rows = height / tileHeight;
            int totalFrames = columns * rows;

            newTileSet.frameXs = new int[totalFrames];
            newTileSet.frameYs = new int[totalFrames];

            int offset = 0;

            for (int ir = rows; --ir >=0; )
            {
                for (int ic = columns; --ic >=0; )
                {
                    // Row-major index, so the reversed loop order does not change the result.
                    // Example: a 64x32 region at 0,0 with 16x16 tiles gives 4 columns, 2 rows and
                    // 8 frames; frame 5 is row 1, column 1, at (16,16).
                    offset = ir * columns + ic;
                    newTileSet.frameXs[offset] = x + tileWidth * ic;
                    newTileSet.frameYs[offset] = y + tileHeight * ir;
                }
            }

            newTileSet.frameCount = totalFrames;

            return newTileSet;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public void drawCurrent(Graphics g, int x, int y, int anchor)
    {
        drawFrame(g, currentFrame, x, y, anchor);
    }

    public void drawFrame(Graphics g,
                          int modelFrame,
                          int x, int y,
                          int anchor)
    {
        int left = 0;
        int top = 0;

        // HCENTER wins over RIGHT and VCENTER over BOTTOM; anything else is treated as left or
        // top. Example: frameWidth 16 with x 50 and HCENTER gives left 42.
        if ((anchor & Graphics.HCENTER) != 0)
        {
            left = x - frameWidth / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            left = x - frameWidth;
        }
        else
        {
            left = x;
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            top = y - frameHeight / 2;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            top = y - frameHeight;
        }
        else
        {
            top = y;
        }

        int mapIndex = modelFrame;

        if (frameMap != null)
        {
            mapIndex = frameMap[modelFrame];
        }

        // The clip is replaced rather than intersected or restored, so callers must reset it for
        // later drawing.
        g.setClip(left, top, frameWidth, frameHeight);

        // Shifting the image back by the tile's origin puts that tile exactly at left, top inside
        // the clip.
        g.drawImage(image, left - frameXs[mapIndex],
                top - frameYs[mapIndex],
                ANCHOR_TOP_LEFT);
    }

    public void nextFrame()
    {
        currentFrame++;

        // Wraps to 0 after the last frame.
        if (currentFrame >= frameCount)
        {
            currentFrame = 0;
        }
    }

    public void setFrame(int frame)
    {
        // Not range-checked. drawFrame indexes arrays with it, so it must be below frameCount or,
        // when a frameMap is set, a valid index into that map.
        currentFrame = frame;
    }
}
