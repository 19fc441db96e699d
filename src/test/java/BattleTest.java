/*
 * Drives battles through Game.tick and Game.fight in the headless emulator with the game loop
 * stopped. The tests cover a battle's opening and end, drops, chasers following the distance map,
 * shooter and tracker shots, pushes and damage. All tests share Game's static state, so most start
 * from Emulator.newGame().
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleTest {

  // walks the player into the enemy from its left on the row, then lets the push run out
  static void hit(Enemy enemy, int row) {
    enemy.posX = row * 16;
    enemy.posY = 5 * 16;
    Game.playerX = row * 16;
    Game.playerY = 4 * 16;
    Game.tick(2);
    for (int tick = 0; tick < 9; tick++) {
      Game.tick(-1);
    }
  }

  /**
   * Stands the player on the drop's cell, so the next tick picks it up.
   */
  static void take(Sprite drop) {
    Game.playerX = drop.row * 16;
    Game.playerY = drop.col * 16;
    Game.tick(-1);
  }

  @Test
  public void touchingAnEnemyOpensABattleThatEndsWhenAllAreDeadAndTheDropsTaken() throws Exception {
    Emulator.newGame();
    // conversation 0 opened the game
    Game.conversations = 1;
    // The first field enemy stands at row 3, column 12; the player starts a column to its left,
    // and the step right touches it.
    Enemy touched = Game.fieldEnemies[0];
    Game.playerX = touched.posX;
    Game.playerY = touched.posY - 16;
    Game.tick(2);
    int fieldY = Game.fieldY;
    assertEquals(7, Game.gameMode);
    assertTrue(touched.chasing);
    assertEquals(2, Game.enemies.length);
    for (int i = 0; i < 2; i++) {
      assertEquals(touched.type, Game.enemies[i].type);
      // Clearing ready keeps these enemies from hurting the player by touch while he hits them.
      Game.enemies[i].ready = false;
    }
    for (int i = 0; i < 2; i++) {
      while (Game.enemies[i].health > 0) {
        // The enemies are placed on arena rows 5 and 9, both free from column 1 to column 9.
        hit(Game.enemies[i], 5 + i * 4);
      }
    }
    // Taking one drop leaves the other lying, so the battle goes on.
    take(Game.drops[0]);
    assertEquals(7, Game.gameMode);
    take(Game.drops[1]);
    assertEquals(1, Game.gameMode);
    // Each drop is worth the pointTable entry for its enemy type.
    assertEquals(2 * Sprite.pointTable[touched.type], Game.score);
    // The 4-pixel step came before the touch, so the saved column is 16 - 4 = 12 left of the
    // enemy.
    assertEquals(touched.posY - 12, fieldY);
    assertEquals(fieldY, Game.playerY);
    assertTrue(touched.chasing);
    // the first battle won brings conversation 1
    assertEquals(16, Game.dialogueRow);
  }

  @Test
  public void aDropLastsItsDurationAndIsPaintedWhileItLasts() {
    // A drop at cell column 2, row 3, whose centre pixel is (40, 56).
    Sprite drop = new Sprite(2, 3, 1, 1);
    Image image = Image.createImage(176, 208);
    drop.paint(image.getGraphics());
    assertEquals(0xFFFF00, Emulator.colourAt(image, 2 * 16 + 8, 3 * 16 + 8));
    // Yellow while lying; 79 more updates leave it lying, and the 80th ends it, after which it
    // paints nothing over the blank white image.
    for (int tick = 1; tick < 80; tick++) {
      drop.update();
    }
    assertEquals(0, drop.state);
    drop.update();
    assertEquals(1, drop.state);
    image = Image.createImage(176, 208);
    drop.paint(image.getGraphics());
    assertEquals(0xFFFFFF, Emulator.colourAt(image, 2 * 16 + 8, 3 * 16 + 8));
  }

  @Test
  public void chasersCloseInThroughTheDistanceMap() throws Exception {
    Emulator.newGame();
    Game.startBattle((byte) 0);
    // 48 ticks are enough for both chasers to come within 6 steps of the player.
    for (int tick = 0; tick < 48; tick++) {
      Game.tick(-1);
    }
    for (int i = 0; i < 2; i++) {
      Enemy enemy = Game.enemies[i];
      assertTrue(Game.distanceMaps[0][(enemy.posX + 8) / 16][(enemy.posY + 8) / 16] < 6);
    }
  }

  @Test
  public void aShootersVolleyLeavesInItsFacing() throws Exception {
    Emulator.newGame();
    Game.startBattle((byte) 4);
    Enemy shooter = Game.enemies[0];
    // Waits for phase 1, the volley being out. Each shot must start ahead of the shooter along its
    // facing and move further that way one tick later.
    for (int tick = 0; tick < 100 && shooter.phase < 1; tick++) {
      Game.tick(-1);
    }
    assertEquals(1, shooter.phase);
    int[][] start = new int[3][];
    for (int i = 0; i < 3; i++) {
      start[i] = (int[]) shooter.projectiles[i].clone();
    }
    Game.tick(-1);
    for (int i = 0; i < 3; i++) {
      byte[] facing = Enemy.DIRECTIONS[start[i][6]];
      int[] shot = shooter.projectiles[i];
      assertTrue((start[i][0] - shooter.posY) * facing[0] + (start[i][1] - shooter.posX) * facing[1] > 0);
      assertTrue((shot[0] - start[i][0]) * facing[0] + (shot[1] - start[i][1]) * facing[1] > 0);
    }
  }

  @Test
  public void aTrackersShotHomesInThenItHidesAndComesBackAwayFromThePlayer() throws Exception {
    Emulator.newGame();
    Game.startBattle((byte) 3);
    Enemy tracker = Game.enemies[0];
    Game.enemies[1].hidden = true;
    for (int tick = 0; tick < 30 && tracker.phase < 2; tick++) {
      Game.tick(-1);
    }
    // The tracker's shot starts 4 pixels left of the tracker's column.
    assertEquals(tracker.posY - 4, tracker.target[0]);
    int distance = Math.abs(tracker.target[0] - Game.playerY) + Math.abs(tracker.target[1] - Game.playerX);
    for (int tick = 0; tick < 10; tick++) {
      Game.tick(-1);
    }
    // Ten ticks on, the shot must be at least 20 pixels of Manhattan distance closer to the
    // player.
    assertTrue(Math.abs(tracker.target[0] - Game.playerY) + Math.abs(tracker.target[1] - Game.playerX) <= distance - 20);
    for (int tick = 0; tick < 80 && !tracker.hidden; tick++) {
      Game.tick(-1);
    }
    assertTrue(tracker.hidden);
    for (int tick = 0; tick < 30 && tracker.hidden; tick++) {
      Game.tick(-1);
    }
    assertFalse(tracker.hidden);
    // On return the tracker stands at least 3 steps from the player on the distance map.
    assertTrue(Game.distanceMaps[0][tracker.posX / 16][tracker.posY / 16] >= 3);
  }

  @Test
  public void aHeadOnHitPushesTheEnemyAwayAndKillsIt() throws Exception {
    Emulator.newGame();
    Game.startBattle((byte) 0);
    Enemy enemy = Game.enemies[0];
    Game.enemies[1].hidden = true;
    enemy.ready = false;
    enemy.health = 30;
    enemy.posX = 5 * 16;
    enemy.posY = 5 * 16;
    Game.playerX = 5 * 16;
    Game.playerY = 4 * 16;
    Game.tick(2);
    // Health 30 minus one 25-point hit leaves 5, and the blocked step leaves the player at column
    // 64.
    assertEquals(5, enemy.health);
    assertTrue(enemy.pushing);
    assertEquals(3, enemy.pushDirection);
    assertEquals(4 * 16, Game.playerY);
    // A second walk into the enemy during its push deals no damage.
    Game.playerY += 4;
    Game.tick(2);
    assertEquals(5, enemy.health);
    for (int tick = 0; tick < 8; tick++) {
      Game.tick(-1);
    }
    // Once the push ends the enemy stands one column further right, at column 6.
    assertEquals(6 * 16, enemy.posY);
    Game.playerY = 5 * 16;
    Game.tick(2);
    assertEquals(0, enemy.health);
    assertEquals(enemy.type, Game.drops[0].kind);
  }

  @Test
  public void enemiesAndTheirShotsHurtThePlayerUnlessHiddenOrDeadAndHealthAtZeroLoses() throws Exception {
    Emulator.newGame();
    Game.startBattle((byte) 4);
    Enemy enemy = Game.enemies[0];
    Enemy other = Game.enemies[1];
    // The dead enemy stands on the player to show that dead enemies do no harm.
    other.health = 0;
    enemy.posX = 5 * 16;
    enemy.posY = 5 * 16;
    enemy.direction = 3;
    Game.playerX = 5 * 16;
    // The player sits 12 pixels right of the enemy, so their squares overlap by 4.
    Game.playerY = 5 * 16 + 12;
    other.posX = Game.playerX;
    other.posY = Game.playerY;
    Game.fight();
    assertEquals(90, Game.health);
    assertFalse(enemy.ready);
    assertTrue(enemy.moving);
    for (int tick = 0; tick < 9; tick++) {
      Game.tick(-1);
    }
    // The touch set the enemy moving, and nine ticks later it stands one column left, at column 4.
    assertEquals(4 * 16, enemy.posY);
    enemy.hidden = true;
    enemy.ready = true;
    enemy.posY = Game.playerY;
    // Hidden with ready set, it still does no damage.
    Game.fight();
    assertEquals(90, Game.health);
    enemy.hidden = false;
    enemy.posY = 16;
    int[] shot = enemy.projectiles[0];
    // A projectile placed 10 pixels into the player costs 5 and is marked spent.
    shot[0] = Game.playerY + 10;
    shot[1] = Game.playerX + 10;
    shot[5] = 0;
    Game.fight();
    assertEquals(85, Game.health);
    assertEquals(1, shot[5]);
    // health at 0 loses the battle
    Game.health = 5;
    shot[5] = 0;
    Game.fight();
    assertEquals(1, Game.gameMode);
    assertEquals(Game.maxHealth, Game.health);
    assertEquals(Game.startX, Game.playerX);
    assertEquals(Game.startY, Game.playerY);
  }
}
