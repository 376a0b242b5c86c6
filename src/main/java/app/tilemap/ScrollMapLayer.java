package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollMapLayer
{
  public int[] viewPos = new int[2], viewSize = new int[2], cacheSize = new int[2];
  public boolean wrap = false;
  public int[] scrollOffset = new int[2], lastTarget = new int[2];

  public int[] cellOrigin = new int[2];

  public String label = "", tileSetKey = "", hint = "";
  public boolean locked = false;
  public SpriteFrame tileSet = null, sourceSet = null;

  public int[] drawSize = new int[2], mapSize = new int[2], chunkSize = new int[2];
  public byte[][][][] tiles = null;

  public int fillColor = 0;

  Image cacheImage = null;
  Graphics cacheGraphics = null;
  Image scrollBuffer = null;
  boolean directDraw = false;

  public void releaseResources()
  {
    // After this, paint returns at once because tileSet is null. Calling configure again also
    // needs tiles and chunkSize assigned first.
    cacheImage = null;
    cacheGraphics = null;
    scrollBuffer = null;
    tiles = null;
    chunkSize = null;
    cellOrigin = null;
    hint = null;
    lastTarget = null;
    tileSet = null;
  }

  public void configure(SpriteFrame tileSet, SpriteFrame sourceSet,
                        int x, int y, int w, int h)
  {
    this.tileSet = tileSet;
    this.sourceSet = sourceSet;

    viewPos[0] = x; viewPos[1] = y;
    viewSize[0] = w; viewSize[1] = h;

    // The cache holds one cell more than the view, or two when the view width is not a whole
    // number of cells, so that any sub-cell scroll position is covered. Example: w=100,
    // cellWidth=16 gives (6+2)*16=128; w=96 gives (6+1)*16=112.
    cacheSize[0] = (w / tileSet.cellWidth + (w % tileSet.cellWidth == 0 ? 1 : 2)) * tileSet.cellWidth;
    cacheSize[1] = (h / tileSet.cellHeight + (h % tileSet.cellHeight == 0 ? 1 : 2)) * tileSet.cellHeight;

    cacheImage = Image.createImage(cacheSize[0], cacheSize[1]);
    cacheGraphics = cacheImage.getGraphics();
    cellOrigin = new int[2];
    lastTarget = new int[2];

    // tiles and chunkSize must already be set, and tiles[0] must exist. mapSize is counted in
    // cells and drawSize in pixels.
    mapSize[0] = tiles.length * chunkSize[0];
    mapSize[1] = tiles[0].length * chunkSize[1];
    drawSize[0] = mapSize[0] * tileSet.cellWidth;
    drawSize[1] = mapSize[1] * tileSet.cellHeight;

    // The staging buffer is only needed when the cache is not shifted onto itself.
    if (!directDraw) scrollBuffer = Image.createImage(cacheSize[0], cacheSize[1]);
  }

  // Draw the visible window onto the display graphics.
  public void paint(Graphics g)
  {
    if (tileSet == null) return;

    g.setClip(viewPos[0], viewPos[1], viewSize[0], viewSize[1]);
    // cellOrigin is the cell-aligned start of the cache, at or before scrollOffset. The cache is
    // therefore drawn up to one cell above and left of the view, and the clip hides the overhang.
    g.drawImage(cacheImage,
                cellOrigin[0] - scrollOffset[0] + viewPos[0],
                cellOrigin[1] - scrollOffset[1] + viewPos[1],
                Graphics.TOP | Graphics.LEFT);
  }

  // Center the viewport on the given pixel map location and clamp the
  // scroll offset so the viewport fits the map (no clamping if
  // wrapping is enabled).
  void centerOn(int[] target)
  {
    lastTarget[0] = target[0];
    lastTarget[1] = target[1];

    scrollOffset[0] = target[0] - viewSize[0] / 2;
    scrollOffset[1] = target[1] - viewSize[1] / 2;

    if (!wrap)
    {
      // If the map is smaller than the view, clampTo pins the offset to 0.
      scrollOffset[0] = clampTo(scrollOffset[0], 0, drawSize[0] - viewSize[0]);
      scrollOffset[1] = clampTo(scrollOffset[1], 0, drawSize[1] - viewSize[1]);
    }
  }

  // Recenter on a location and repaint every tile in the cache.
  public void redrawAt(int[] target)
  {
    centerOn(target);
    // cellOrigin has to match the new offset before redrawRegion reads it.
    alignCache();

    Graphics g = cacheGraphics;

    g.setColor(fillColor);
    g.fillRect(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
    redrawRegion(0, 0, cacheSize[0] / tileSet.cellWidth,
                       cacheSize[1] / tileSet.cellHeight);
  }

  // Convert a map pixel location to a screen location - x, y
  public int[] toScreen(int[] point)
  {
    int[] r = new int[2];
    r[0] = point[0] - scrollOffset[0] + viewPos[0];
    r[1] = point[1] - scrollOffset[1] + viewPos[1];
    return r;
  }

  // Recenter the viewport on a new map location.  Incremental scrolling:
  // when the viewport has moved since the last call only the strip of tiles
  // that scrolled in is repainted; on big jumps the whole cache is redrawn.
  public void scrollTo(int[] target)
  {
    // short circuit - nothing to do
    if (lastTarget[0] == target[0] && lastTarget[1] == target[1]) return;

    centerOn(target);

    // find which cache cells the viewport is over
    int x = scrollOffset[0] / tileSet.cellWidth;
    // Adjusts for truncation when the offset is negative, which only happens in wrap mode.
    if (scrollOffset[0] < 0) x--;

    int y = scrollOffset[1] / tileSet.cellHeight;
    if (scrollOffset[1] < 0) y--;

    // find what has changed since last scroll
    int toRepaintCache = 0;

    // This must be read before cellOrigin is overwritten below.
    int oldX = cellOrigin[0] / tileSet.cellWidth;
    int oldY = cellOrigin[1] / tileSet.cellHeight;

    int xDiff = x - oldX, yDiff = y - oldY;

    // update cellOrigin
    cellOrigin[0] = x * tileSet.cellWidth;

    // horizontal repaint
    if (xDiff != 0)
    {
      // A jump wider than the cache leaves nothing reusable. The full redraw waits until both
      // origins are updated, because redrawRegion reads them.
      if (Math.abs(xDiff * tileSet.cellWidth) > cacheImage.getWidth()) toRepaintCache = 1;
      else // incremental refresh
      {
        if (directDraw)
        {
          int count = cacheSize[0] / tileSet.cellWidth - Math.abs(xDiff);
          // Columns are copied in an order that reads each source column before it is overwritten.
          // When moving left, the loop starts at the right edge and steps left. Example: xDiff=1
          // draws the old column 1 into column 0, then column 2 into column 1, and so on.
          int xPos = xDiff < 0 ? cacheSize[0] - tileSet.cellWidth : 0;
          int imageStep = xDiff < 0 ? -tileSet.cellWidth : tileSet.cellWidth;
          int xOffset = -xDiff * tileSet.cellWidth;

          for (int xx = 0; xx < count; xx++)
          {
            cacheGraphics.setClip(xPos, 0, tileSet.cellWidth, cacheSize[1]);
            cacheGraphics.drawImage(cacheImage, xOffset, 0, Graphics.TOP | Graphics.LEFT);
            xPos += imageStep;
          }
        }
        else
        {
          // Copies the whole cache aside first, so the shifted draw back does not read pixels it
          // has already written.
          Graphics preG = scrollBuffer.getGraphics();
          preG.drawImage(cacheImage, 0, 0, Graphics.TOP | Graphics.LEFT);

          // Resets the clip, which redrawRegion leaves narrowed.
          cacheGraphics.setClip(0, 0, cacheSize[0], cacheSize[1]);
          cacheGraphics.drawImage(scrollBuffer, -xDiff * tileSet.cellWidth, 0, Graphics.TOP | Graphics.LEFT);
        }

        // scrolled left, redraw the column at the far left side of the cache
        if (xDiff < 0)
        {
          redrawRegion(0,                                       0, -xDiff, cacheSize[1] / tileSet.cellHeight);
        }
        // scrolled right, redraw the column at the far right side of the cache
        else
        {
          redrawRegion(cacheSize[0] / tileSet.cellWidth - xDiff, 0,  xDiff, cacheSize[1] / tileSet.cellHeight);
        }
      }
    }

    // update cellOrigin
    cellOrigin[1] = y * tileSet.cellHeight;

    // vertical repaint
    if (yDiff != 0)
    {
      if (Math.abs(yDiff * tileSet.cellHeight) > cacheImage.getHeight()) toRepaintCache = 1;
      else // incremental refresh
      {
        if (directDraw)
        {
          int count = cacheSize[1] / tileSet.cellHeight - Math.abs(yDiff);
          int yPos = yDiff < 0 ? cacheSize[1] - tileSet.cellHeight : 0;
          int imageStep = yDiff < 0 ? -tileSet.cellHeight : tileSet.cellHeight;
          int yOffset = -yDiff * tileSet.cellHeight;

          for (int yy = 0; yy < count; yy++)
          {
            cacheGraphics.setClip(0, yPos, cacheSize[0], tileSet.cellHeight);
            cacheGraphics.drawImage(cacheImage, 0, yOffset, Graphics.TOP | Graphics.LEFT);
            yPos += imageStep;
          }
        }
        else
        {
          Graphics preG = scrollBuffer.getGraphics();
          preG.drawImage(cacheImage, 0, 0, Graphics.TOP | Graphics.LEFT);

          cacheGraphics.setClip(0, 0, cacheSize[0], cacheSize[1]);
          cacheGraphics.drawImage(scrollBuffer, 0, -yDiff * tileSet.cellHeight, Graphics.TOP | Graphics.LEFT);
        }

        // scrolled up, redraw the row at the top of the cache
        if (yDiff < 0)
        {
          redrawRegion(0, 0,                                        cacheSize[0] / tileSet.cellWidth,  -yDiff);
        }
        // scrolled down, redraw the row at the bottom of the cache
        else
        {
          redrawRegion(0, cacheSize[1] / tileSet.cellHeight - yDiff, cacheSize[0] / tileSet.cellWidth,  yDiff);
        }
      }
    }

    // occurs on very large scroll changes (up or down)
    if (toRepaintCache != 0) redrawRegion(0, 0, cacheSize[0] / tileSet.cellWidth, cacheSize[1] / tileSet.cellHeight);
  }

  // Return the tile index at a map location, or -1 if out of range.
  public int getTile(int x, int y)
  {
    // short circuit to avoid exceptions
    if (!wrap && (x < 0 || y < 0 || x >= mapSize[0] || y >= mapSize[1])) return -1;

    // The double modulo maps negative coordinates in wrap mode. Example: mapSize 40, x=-3 gives
    // -3, then 37.
    x = x % mapSize[0];
    y = y % mapSize[1];

    x = (x + mapSize[0]) % mapSize[0];
    y = (y + mapSize[1]) % mapSize[1];

    int pageX = x / chunkSize[0];
    int pageY = y / chunkSize[1];
    x = x % chunkSize[0];
    y = y % chunkSize[1];

    // A missing chunk reads as empty and is drawn as fill colour only.
    if (tiles[pageX][pageY] == null) return -1;

    // The byte is sign-extended, so a stored 0xFF returns -1 and is treated like an empty tile.
    return tiles[pageX][pageY][x][y];
  }

  // Convert a pixel location on the map to a cell location.
  public int[] pixelToCell(int px, int py)
  {
    int[] r = new int[2];
    r[0] = px / tileSet.cellWidth;
    r[1] = py / tileSet.cellHeight;
    // integer division truncates toward zero
    if (px < 0 && px % tileSet.cellWidth != 0) r[0] -= 1;
    if (py < 0 && py % tileSet.cellHeight != 0) r[1] -= 1;
    return r;
  }

  // Convert a cell location to the pixel location of its top left corner.
  public int[] cellToPixel(int tx, int ty)
  {
    int[] r = new int[2];
    r[0] = tx * tileSet.cellWidth;
    r[1] = ty * tileSet.cellHeight;
    return r;
  }

  // Find which cache cell the viewport is over and store its pixel origin.
  void alignCache()
  {
    int x = scrollOffset[0] / tileSet.cellWidth;
    if (scrollOffset[0] < 0) x--;
    cellOrigin[0] = x * tileSet.cellWidth;

    int y = scrollOffset[1] / tileSet.cellHeight;
    if (scrollOffset[1] < 0) y--;
    cellOrigin[1] = y * tileSet.cellHeight;
  }

  // Keep a value inside a min/max range.  Used when the viewport is bigger
  // than the map (non-wrapping mode) and the offset has nowhere valid to go.
  int clampTo(int p, int min, int max)
  {
    // An empty range collapses to min.
    if (max < min) max = min;
    if (p < min) return min;
    else if (p > max) return max;
    return p;
  }

  // Replace a tile and keep the cache in step.
  public int replaceTile(int x, int y, int value, boolean commit)
  {
    // short circuit to avoid exceptions
    if (!wrap && (x < 0 || y < 0 || x >= mapSize[0] || y >= mapSize[1])) return -1;

    // Measured against the cache window before wrapping, in the same unwrapped coordinates that
    // cellOrigin uses.
    int relativeX = x - (cellOrigin[0] / tileSet.cellWidth);
    int relativeY = y - (cellOrigin[1] / tileSet.cellHeight);

    x = x % mapSize[0];
    y = y % mapSize[1];

    x = (x + mapSize[0]) % mapSize[0];
    y = (y + mapSize[1]) % mapSize[1];

    int pageX = x / chunkSize[0];
    int pageY = y / chunkSize[1];

    x = x % chunkSize[0];
    y = y % chunkSize[1];

    if (tiles[pageX][pageY] == null) return -1;

    byte tile = tiles[pageX][pageY][x][y];

    // With commit false this is a read only and the cache is untouched.
    if (!commit) return tile;

    tiles[pageX][pageY][x][y] = (byte) value;

    // changed tile is shown in the cache, so redraw the corresponding cache tile
    if (relativeX >= 0 && relativeY >= 0 &&
        relativeX < cacheSize[0] / tileSet.cellWidth &&
        relativeY < cacheSize[1] / tileSet.cellHeight)
    {
        redrawRegion(relativeX, relativeY, 1, 1);
    }

    return tile;
  }

  // Redraw a rectangle of cache tiles from the tile map data.
  public void redrawRegion(int startX, int startY, int tileCountX, int tileCountY)
  {
    Graphics g = cacheGraphics;

    g.setColor(fillColor);
    // The clip keeps tile drawing inside the region. It stays set after return.
    g.setClip(startX * tileSet.cellWidth, startY * tileSet.cellHeight,
              tileCountX * tileSet.cellWidth, tileCountY * tileSet.cellHeight);
    g.fillRect(startX * tileSet.cellWidth, startY * tileSet.cellHeight,
               tileCountX * tileSet.cellWidth, tileCountY * tileSet.cellHeight);

    // Cache cell (0,0) shows map cell (x, y).
    int x = cellOrigin[0] / tileSet.cellWidth, y = cellOrigin[1] / tileSet.cellHeight;

    for (int xx = 0; xx < tileCountX; xx++)
    {
      for (int yy = 0; yy < tileCountY; yy++)
      {
        int tile = getTile(x + startX + xx, y + startY + yy);
        if (tile != -1) tileSet.drawCellAt(g, tile, (startX + xx) * tileSet.cellWidth, (startY + yy) * tileSet.cellHeight, false, false, true);
      }
    }

  }
}
