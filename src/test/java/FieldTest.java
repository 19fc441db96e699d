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
    Thread.sleep(600);
    screen.keyReleased(GameScreen.keyRight);
    assertTrue(Game.playerY >= start + 16);
  }

  @Test
  public void theViewFollowsThePlayerToTheEdgesAndTreesStopHim() throws Exception {
    GameScreen screen = Emulator.start();
    screen.hideNotify();
    Thread.sleep(200);
    Game.newGame();
    Game.enemies = new Enemy[0];
    Image image = Image.createImage(176, 220);
    for (int tick = 0; tick < 200; tick++) {
      int scrollX = TileMapView.scrollX;
      int scrollY = TileMapView.scrollY;
      Game.tick(tick < 100 ? 2 : 3);
      screen.paint(image.getGraphics());
      assertTrue(Math.abs(TileMapView.scrollX - scrollX) <= 16 && Math.abs(TileMapView.scrollY - scrollY) <= 16);
      assertTrue(TileMapView.scrollX <= 0 && TileMapView.scrollX >= 176 - 20 * 16);
      assertTrue(TileMapView.scrollY <= 0 && TileMapView.scrollY >= 208 - 24 * 16);
    }
    // the border trees stop the player in the last free column and row
    assertEquals(18 * 16, Game.playerY);
    assertEquals(22 * 16, Game.playerX);
    // the view eases by halves, truncated, so it stops within a pixel of the edges
    assertEquals(176 - 20 * 16, TileMapView.scrollX, 1);
    assertEquals(208 - 24 * 16, TileMapView.scrollY, 1);
  }

  @Test
  public void fieldEnemiesWanderWithinTwoTilesOfTheirStart() throws Exception {
    GameScreen screen = Emulator.start();
    screen.hideNotify();
    Thread.sleep(200);
    Game.newGame();
    boolean[] moved = new boolean[Game.fieldEnemies.length];
    for (int tick = 0; tick < 1000; tick++) {
      Game.tick(-1);
      for (int i = 0; i < moved.length; i++) {
        Enemy enemy = Game.fieldEnemies[i];
        int rows = enemy.posX - Game.fieldEnemyPlaces[i][0] * 16;
        int cols = enemy.posY - Game.fieldEnemyPlaces[i][1] * 16;
        assertTrue(Math.abs(rows) <= 32 && Math.abs(cols) <= 32);
        moved[i] |= rows != 0 || cols != 0;
      }
    }
    for (int i = 0; i < moved.length; i++) {
      assertTrue(moved[i]);
    }
  }
}
