import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a scrolling tile map through an off-screen buffer one tile wider and taller than the
 * screen. A move of up to one tile then shifts the buffer and paints a single new column or row
 * instead of redrawing everything.
 */
public class TileMapView {

  private static final int screenWidth = 176;
  private static final int screenHeight = 208;

  public static final int tileSize = 16;

  public static Image buffer = null;
  public static Graphics bufferGraphics = null;

  // number of map columns
  public static byte mapCols = 0;
  // number of map rows
  public static byte mapRows = 0;

  // first tile column in the buffer
  public static byte tileX = 0;
  // first tile row in the buffer
  public static byte tileY = 0;

  public static byte prefetchX = 11; // how many tiles to prefetch on X (+1 more cols)
  public static byte prefetchY = 13; // how many tiles to prefetch on Y (+1 more rows)

  /**
   * The buffer spans prefetchX+1 columns and prefetchY+1 rows: 12×16 = 192 by 14×16 = 224 pixels,
   * one tile beyond the 176×208 screen each way.
   */
  public static int bufferWidth =  (prefetchX+1)*tileSize;
  public static int bufferHeight = (prefetchY+1)*tileSize;

  /**
   * Scroll positions are zero or negative, as drawView clamps them. The drawing code uses their
   * negation as the pixel position into the map.
   */
  public static int scrollX = 0;
  public static int scrollY = 0;

  public static int targetScrollX = 0;
  public static int targetScrollY = 0;

  public static int prevScrollX = 0;   // left pixel
  public static int prevScrollY = 0;   // top pixel

  public static byte offsetX = 0;
  public static byte offsetY = 0;

  public static boolean hasFrame = false;

  // tile indices into the tile info table
  public static byte[][] cells = null;

  public TileMapView() {
    hasFrame = false;

    createBuffer();
  }


  /**
   * If creation fails, buffer stays null and redrawScrolled fills the screen white instead of
   * drawing.
   */
  static final void createBuffer() {

    try {
      buffer = Image.createImage(bufferWidth, bufferHeight);
      bufferGraphics = buffer.getGraphics();

    } catch (Exception e) { }
  }

  static final void releaseBuffer() {

    buffer = null;
    bufferGraphics = null;
  }


  /**
   * Returns column 0 of the tile info entry for a cell, or -1 outside the active map. Mode 1 reads
   * cells bounded by mapRows/mapCols; any other mode reads Game.worldMap bounded by
   * Game.worldRows/worldCols.
   */
  static final int getCellValue(int row, int col) {
    try {
      if (Game.mapMode == 1) {

        if (row >= 0 && col >= 0 && row < mapRows && col < mapCols) {

          // map is limited (movable) tile map
          return (Game.tileInfo[cells[row][col]][0]);

        } else {
          return -1;
        }

      } else {

        if (row >= 0 && col >= 0 && row < Game.worldRows && col < Game.worldCols) {

          // map is full map background
          return (Game.tileInfo[Game.worldMap[row][col]][0]);

        } else {
          return -1;
        }
      }

    } catch (Exception e) {

      System.err.println(e);
      System.out.println("getCellValueError" + cells[row][col]);
      // A failure yields 1, which is below the value 10 that DistanceMap treats as blocking.
      return 1;   // continue anyway
    }
  }


  /**
   * Same lookup as getCellValue but returns column 2. Every failure, including out of range,
   * yields -1.
   */
  static final int getCellFlag(int row, int col) {

    try {
      if (Game.mapMode == 1) {


        if (row >= 0 && col >= 0 && row < mapRows && col < mapCols) {
          // map is limited (movable) tile map

          return (Game.tileInfo[cells[row][col]][2]);

        } else {
          return -1;
        }

      } else {

        if (row >= 0 && col >= 0 && row < Game.worldRows && col < Game.worldCols) {

          // map is full map background
          return (Game.tileInfo[Game.worldMap[row][col]][2]);

        } else {
          return -1;
        }
      }


    } catch (Exception e) {
      return -1;   // ignore
    }
  }


  /**
   * Column 1 of the tile info entry selects the tile image; x and y are buffer pixel coordinates.
   */
  private final void drawTile(int row, int col, int x, int y) {

    try {
      if (Game.mapMode == 1) {

        // map is limited (movable) tile map
        bufferGraphics.drawImage(Game.tileImages[Game.tileInfo[cells[row][col]][1]], x, y, Graphics.LEFT | Graphics.TOP);

      } else {

        // map is full map background
        bufferGraphics.drawImage(Game.tileImages[Game.tileInfo[Game.worldMap[row][col]][1]], x, y, Graphics.LEFT | Graphics.TOP);
      }

    } catch (Exception e) {

       System.out.println("dataInfo[i][j][1]" + Game.tileInfo[cells[row][col]][1]);
    }
  }


  /**
   * Repaints every buffered tile from the current scroll. Example: scrollX = -37 gives tileX 2 and
   * offsetX 5.
   */
  private final void redrawAll(Graphics g) {

    int x = -scrollX;
    int y = -scrollY;

    // setup tilecolumn and tilerow for top left corner of the screen
    tileX = (byte) ((x) / tileSize);
    tileY = (byte) ((y) / tileSize);

    // calculate x pixel offset of the current tile
    offsetX = (byte) ((x) % (tileSize));
    offsetY = (byte) ((y) % (tileSize));

    int posX = 0;
    int posY = 0;

    // draw visible tiles
    for (int row = tileY; row < mapRows && posY < bufferHeight; row++, posY += tileSize) {
      for (int col = tileX; col < mapCols && posX < bufferWidth; col++, posX += tileSize) {

        drawTile(row, col, posX, posY);
      }
      posX = 0;
    }

    // remember the drawn scroll position
    prevScrollX = x;
    prevScrollY = y;

    g.drawImage(buffer, -offsetX, -offsetY, Graphics.LEFT | Graphics.TOP);
    hasFrame = true;
  }


  // screen pixels in x direction that was scrolled between updates
  private final void redrawScrolled(Graphics g) {

    int x = -scrollX;
    int y = -scrollY;

    int newOffsetX = x - prevScrollX;   // added offset pixels from previous update
    int newOffsetY = y - prevScrollY;   // added offset pixels from previous update

    // no buffer created yet
    if (buffer == null) {

      g.setColor(0x00ffffff);
      g.fillRect(0, 0, screenWidth, 220);

      return;
    }

    // if scrolled too much
    if (!hasFrame || (newOffsetX > tileSize || newOffsetX < -tileSize ||
                      newOffsetY > tileSize || newOffsetY < -tileSize)) {

      // A move larger than one tile cannot be covered by rolling a single column or row, so the
      // whole buffer is rebuilt. This also covers the first frame.
      redrawAll(g);
      return;
    }


    // we add tiles if full tilearea has been scrolled
    byte addedTilesX = 0;
    byte addedTilesY = 0;


    // check would if X movement would be out of bounds
    if (newOffsetX != 0) {

      // left scroll of screen
      if (newOffsetX < 0) {

        // would go out of bounds
        if (offsetX+newOffsetX < 0) {

          // still something hidden left, add tile to begin
          if (tileX > 0) {

            tileX--;
            // Example: offsetX 3 and a move of -5 give tileX one lower and offsetX 3 + (16 - 5) =
            // 14.
            offsetX += (tileSize+newOffsetX);

            addedTilesX = 1;
          }
          // else already dont see any more tiles, just wait for the actual offset to be restored to zero

        // stil some offset left, just update offset
        } else {

          offsetX += newOffsetX;
        }

      } else {

        // right scroll of screen would go out of bounds
        if (offsetX+newOffsetX > (tileSize-1)) {

          // still something hidden on right, update tiles
          if (tileX < mapCols-1) {

            tileX++;
            // Example: offsetX 12 and a move of +6 give offsetX 12 + 6 - 16 = 2.
            offsetX += (newOffsetX-tileSize);

            addedTilesX = 1;
          }


        // stil some offset left, just update offset
        } else {
          offsetX += newOffsetX;
        }
      }
    }

    // we must update tiles since width moved below tile pixel level
    if (addedTilesX != 0) {

      // Rolling copies the buffer onto itself through one tile-wide clip at a time. For a left
      // shift the clips go left to right, so each column is read before a later step overwrites
      // it.
      if (newOffsetX > 0) {

        int posY = 0;

        // roll on right scroll
        for (int i = 0; i < bufferWidth; i+=tileSize) {

          // rolled tilearea
          bufferGraphics.setClip(i, 0, tileSize, bufferHeight);

          // shift image left for next tile update
          bufferGraphics.drawImage(buffer, -tileSize, 0, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);


        // draw tiles for rightside region
        if (tileX + prefetchX < mapCols) {

          // The new rightmost buffer column, at pixel 176, holds map column tileX + prefetchX.
          for (int row = tileY; posY < bufferHeight && row < mapRows; row++, posY += tileSize) {

            // draw a new column
            drawTile(row, tileX + prefetchX, bufferWidth - tileSize, posY);
          }
        }


      } else {


        // left scroll would go out of bounds
        // roll right on left scroll
        for (int i = 0; i < bufferWidth; i+=tileSize) {

          // Clips run from the rightmost column leftwards, so the right shift reads each column
          // before it is overwritten.
          bufferGraphics.setClip(bufferWidth - tileSize - i, 0, tileSize, bufferHeight);
          bufferGraphics.drawImage(buffer, tileSize, 0, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);

        int posY = 0;


        // draw tiles for leftside region
        for (int row = tileY; posY < bufferHeight && row < mapRows; row++, posY += tileSize) {

          // draw a new column
          drawTile(row,  tileX, 0, posY);
        }
      }
    }

    // needed to check X updates later
    prevScrollX = x;


    // Y movement, tileheight checks
    if (newOffsetY != 0) {

      // down scroll of screen
      if (newOffsetY > 0) {

        // would go out of bounds
        if (offsetY+newOffsetY > (tileSize-1)) {

          // still something hidden below, update tiles
          if (tileY + prefetchY < mapRows) {

            tileY++;
            addedTilesY = 1;
            offsetY += (newOffsetY-tileSize);

          }
        // stil some offset left, just update offset
        } else {
          offsetY += newOffsetY;
        }


      // up scroll of screen
      } else {

        // scroll would go out of bounds
        if (offsetY+newOffsetY < 0) {

          // still something hidden above, add tile to begin
          if (tileY > 0) {

            tileY--;
            addedTilesY = 1;
            offsetY += (tileSize+newOffsetY);

          }
          // else already dont see any more tiles, just wait for the actual offset to be restored to zero

        } else {

          offsetY += newOffsetY;
        }
      }
    }


    // we must update tiles Y since width moved below tile pixel level
    if (addedTilesY != 0) {

      int posX = 0;

      // roll on down scroll
      if (newOffsetY > 0) {

        for (int i = 0; i < bufferHeight; i+=tileSize) {

          bufferGraphics.setClip(0, i, bufferWidth, tileSize);
          // Same roll as the horizontal case, shifting rows up one tile from top to bottom.
          bufferGraphics.drawImage(buffer, 0, -tileSize, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);

        // draw tiles for downside region
        if (tileY + prefetchY < mapRows) {

          // The new bottom row, at pixel 208, holds map row tileY + prefetchY.
          for (int col = tileX; posX < bufferWidth && col < mapCols; col++, posX += tileSize) {

            // draw bottom line
            drawTile(tileY + prefetchY,  col, posX, bufferHeight - tileSize);
          }
        }

      } else {


        // roll down on upscroll
        for (int i = 0; i < bufferHeight; i+=tileSize) {

          bufferGraphics.setClip(0, bufferHeight - i - tileSize, bufferWidth, tileSize);
          bufferGraphics.drawImage(buffer, 0, tileSize, Graphics.LEFT | Graphics.TOP);
        }
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);

        // draw tiles for upside region
        for (int col = tileX; posX < bufferWidth && col < mapCols; col++, posX += tileSize) {

          // draw top line
          drawTile(tileY,  col, posX, 0);
        }
      }
    }

    // needed to check Y updates later
    prevScrollY = y;


    // Clipping to 176×208, the screen size, keeps the buffer's spare column and row hidden.
    g.setClip(0, 0, bufferWidth-tileSize, bufferHeight-tileSize);
    g.drawImage(buffer, -offsetX, -offsetY, Graphics.LEFT | Graphics.TOP);

  }


  /**
   * Eases the scroll toward its target each frame, then redraws.
   */
  public final void drawView(Graphics g) {

    // direction changed to the other axis: stop the target on that axis at the current scroll
    if ((Math.abs(Game.scrollDirection-Game.lastScrollDirection)&1) == 1) {

      // Directions differ by an odd amount only when switching between the 0/2 and 1/3 pairs. The
      // target on the other axis is then frozen at the current position.
      switch (Game.scrollDirection) {

        case 0:
        case 2:

          targetScrollY = scrollY;
          break;

        case 1:
        case 3:

          targetScrollX = scrollX;
          break;
      }
    }


    int targetX = targetScrollX;
    int targetY = targetScrollY;

    int prevX = scrollX;
    int prevY = scrollY;

    // dont allow over scanning edges
    if (targetX > 0) targetX = 0;
    // The lower bound is the map width minus the screen width, negated: 20 columns give -(320 -
    // 176) = -144.
    if (targetX < -(mapCols*tileSize-screenWidth)) targetX = -(mapCols*tileSize-screenWidth);
    if (targetY > 0) targetY = 0;
    if (targetY < -(mapRows*tileSize-screenHeight)) targetY = -(mapRows*tileSize-screenHeight);

    // Each frame covers half the remaining distance, the half left truncated toward zero so that
    // the scroll reaches its target: scrollX 0 with target -100 gives -50.
    scrollX = targetX + (scrollX - targetX) / 2;
    scrollY = targetY + (scrollY - targetY) / 2;


    // limited scroll on layer
    if (prevX - scrollX > tileSize) {
      // The step is capped at one tile per frame, so redrawScrolled needs only a single column or
      // row roll; the -50 above becomes -16.
      scrollX = prevX - tileSize;

    } else if (prevX - scrollX < -tileSize) {
      scrollX = prevX + tileSize;
    }

    if (prevY - scrollY > tileSize) {
      scrollY = prevY - tileSize;

    } else if (prevY - scrollY < -tileSize) {
      scrollY = prevY + tileSize;
    }

    // dont allow over scanning edges
    if (scrollX > 0) scrollX = 0;
    if (scrollX <= -(mapCols*tileSize-screenWidth)) scrollX = -(mapCols*tileSize-screenWidth);
    if (scrollY > 0) scrollY = 0;
    if (scrollY <= -(mapRows*tileSize-screenHeight)) scrollY = -(mapRows*tileSize-screenHeight);


    redrawScrolled(g);
  }

}
