/*
 * Checks field play in the headless emulator. A held arrow moves the player through the running
 * loop, and the view follows him to the map's corner without jumping or leaving the map. Trees
 * stop him, every scroll offset draws each tile in its place, and field enemies wander but stay
 * near their start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FieldTest {

  @Test
  public void anArrowHeldMovesThePlayer() throws Exception {
    GameScreen screen = Emulator.start();
    screen.showNotify();
    Game.dialogueRow = -1;
    int start = Game.playerY;
    screen.keyPressed(GameScreen.keyRight);
    // 600 ms of the running loop must carry the player at least 16 pixels right.
    Thread.sleep(600);
    screen.keyReleased(GameScreen.keyRight);
    assertTrue(Game.playerY >= start + 16);
  }

  @Test
  public void theViewFollowsThePlayerToTheEdgesAndTreesStopHim() throws Exception {
    GameScreen screen = Emulator.newGame();
    // With no enemies, no battle can interrupt the walk.
    Game.enemies = new Enemy[0];
    Image image = Image.createImage(176, 220);
    for (int tick = 0; tick < 200; tick++) {
      int scrollX = TileMapView.scrollX;
      int scrollY = TileMapView.scrollY;
      // 100 ticks right, then 100 down, at 4 pixels each, more than enough to reach the border
      // trees.
      Game.tick(tick < 100 ? 2 : 3);
      screen.paint(image.getGraphics());
      // Each tick the scroll moves at most one tile and stays on the map: x from 0 to 176 - 320 =
      // -144 and y from 0 to 208 - 384 = -176.
      assertTrue(Math.abs(TileMapView.scrollX - scrollX) <= 16 && Math.abs(TileMapView.scrollY - scrollY) <= 16);
      assertTrue(TileMapView.scrollX <= 0 && TileMapView.scrollX >= 176 - 20 * 16);
      assertTrue(TileMapView.scrollY <= 0 && TileMapView.scrollY >= 208 - 24 * 16);
    }
    // the border trees stop the player in the last free column and row
    assertEquals(18 * 16, Game.playerY);
    // Column 18 and row 22 are the last free cells inside the border trees.
    assertEquals(22 * 16, Game.playerX);
    // the view eases by halves onto the edges
    assertEquals(176 - 20 * 16, TileMapView.scrollX);
    assertEquals(208 - 24 * 16, TileMapView.scrollY);
    assertTheMapShows(image);
  }

  @Test
  public void aFullRedrawBetweenTileEdgesShowsEachTileWhereItLies() throws Exception {
    GameScreen screen = Emulator.newGame();
    Game.enemies = new Enemy[0];
    // Offsets that are not multiples of 16 leave tiles cut at the screen edges.
    TileMapView.scrollX = TileMapView.targetScrollX = -37;
    TileMapView.scrollY = TileMapView.targetScrollY = -53;
    TileMapView.hasFrame = false;
    Image image = Image.createImage(176, 220);
    screen.paint(image.getGraphics());
    assertTheMapShows(image);
  }

  // each pixel above the status bar, but the player's, shows the field tile that lies under it
  static void assertTheMapShows(Image image) {
    // Maps each screen pixel back to a map pixel through the scroll, then compares it with the
    // top-left colour of that cell's tile image, skipping the square the player covers.
    int[] rgb = new int[176 * 208];
    image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
    int[] colours = {Emulator.colourAt(Game.tileImages[0], 0, 0), Emulator.colourAt(Game.tileImages[1], 0, 0)};
    for (int y = 0; y < 208; y++) {
      for (int x = 0; x < 176; x++) {
        int row = y - TileMapView.scrollY;
        int col = x - TileMapView.scrollX;
        if (row - Game.playerX < 0 || row - Game.playerX >= 16 || col - Game.playerY < 0 || col - Game.playerY >= 16) {
          assertEquals(colours[Game.tileInfo[Game.fieldMap[row / 16][col / 16]][1]], rgb[y * 176 + x] & 0xFFFFFF);
        }
      }
    }
  }

  @Test
  public void fieldEnemiesWanderWithinTwoTilesOfTheirStart() throws Exception {
    Emulator.newGame();
    boolean[] moved = new boolean[Game.fieldEnemies.length];
    for (int tick = 0; tick < 1000; tick++) {
      Game.tick(-1);
      for (int i = 0; i < moved.length; i++) {
        Enemy enemy = Game.fieldEnemies[i];
        int rows = enemy.posX - Game.fieldEnemyPlaces[i][0] * 16;
        int cols = enemy.posY - Game.fieldEnemyPlaces[i][1] * 16;
        // Two tiles is 32 pixels either way.
        assertTrue(Math.abs(rows) <= 32 && Math.abs(cols) <= 32);
        moved[i] |= rows != 0 || cols != 0;
      }
    }
    for (int i = 0; i < moved.length; i++) {
      // Every enemy must have left its start at least once in 1000 ticks.
      assertTrue(moved[i]);
    }
  }
}
