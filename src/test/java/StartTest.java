/*
 * Starts the game on a fresh store and checks that it opens on the field at the start position
 * with conversation 0 showing. It then paints one frame and compares the pixels at the player and
 * at each enemy on screen with the first pixel of their images.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

  @Test
  public void startShowsANewGameOnTheFieldWithThePlayerAndTheEnemies() throws Exception {
    GameScreen screen = Emulator.start();
    // a fresh record store gives a new game, which conversation 0 opens
    assertEquals(Game.startX, Game.playerX);
    assertEquals(Game.startY, Game.playerY);
    assertEquals(0, Game.dialogueRow);
    assertEquals(1, Game.gameMode);
    assertSame(Game.fieldMap, TileMapView.cells);
    assertEquals(6, Game.enemies.length);

    Image image = Image.createImage(176, 220);
    screen.paint(image.getGraphics());
    int cameraX = TileMapView.scrollX;
    int cameraY = TileMapView.scrollY;
    // Positions are kept swapped: playerY plus the x scroll, plus 8, gives the screen column.
    assertEquals(Emulator.colourAt(Game.playerImage, 0, 0), Emulator.colourAt(image, Game.playerY + cameraX + 8, Game.playerX + cameraY + 8));
    int shown = 0;
    for (int i = 0; i < Game.enemies.length; i++) {
      Enemy enemy = Game.enemies[i];
      int x = enemy.posY + cameraX + 8;
      int y = enemy.posX + cameraY + 8;
      if (x >= 0 && x < 176 && y >= 0 && y < 208) {
        assertEquals(Emulator.colourAt(Game.enemyImages[enemy.type], 0, 0), Emulator.colourAt(image, x, y));
        shown++;
      }
    }
    // At least one enemy has to be on screen, or the loop above checked nothing.
    assertTrue(shown > 0);
  }
}
