/*
 * Checks that game state comes back from the record store: a save and load made just after a
 * battle starts, a pause that stops the loop thread and writes the state, a record shorter than
 * the reader expects, and a deleted store where loading falls back on the defaults it is given.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

  @Test
  public void aGameMovedSavedAndLoadedComesBackWhereItWas() throws Exception {
    Emulator.newGame();
    for (int tick = 0; tick < 8; tick++) {
      Game.tick(2);
    }
    Game.health = 70;
    Game.score = 30;
    Game.conversations = 2;
    Game.fieldEnemies[2].chasing = true;
    int x = Game.playerX;
    int y = Game.playerY;
    // a battle saves where in the field it began
    Game.startBattle((byte) 0);
    Game.save();
    // Resetting before the load means the asserts can only pass on values that the load brought
    // back.
    Game.newGame();
    Game.load();
    assertEquals(x, Game.playerX);
    assertEquals(y, Game.playerY);
    assertEquals(70, Game.health);
    assertEquals(30, Game.score);
    assertEquals(2, Game.conversations);
    assertEquals(-1, Game.dialogueRow);
    for (int i = 0; i < Game.fieldEnemies.length; i++) {
      // Only enemy 2 chases, so flags that all came back true, or all false, would fail here.
      assertEquals(i == 2, Game.fieldEnemies[i].chasing);
    }
  }

  @Test
  public void pauseStopsTheTicksAndSavesAndResumeGoesOn() throws Exception {
    GameScreen screen = Emulator.start();
    Game.dialogueRow = -1;
    screen.showNotify();
    Thread.sleep(200);
    Emulator.midlet.pauseApp();
    Thread.sleep(200);
    assertFalse(screen.loop.isAlive());
    int x = Game.playerX;
    int y = Game.playerY;
    int[] places = new int[Game.fieldEnemies.length];
    for (int i = 0; i < places.length; i++) {
      // Packs each position into one int, so (3, 45) gives 3045; two positions stay distinct only
      // while posY stays below 1000.
      places[i] = Game.fieldEnemies[i].posX * 1000 + Game.fieldEnemies[i].posY;
    }
    // Row 1 of the loaded state must hold playerY at index 1, which shows that the pause wrote the
    // store.
    assertEquals(y, GameStore.loadGameState(new int[5])[1][1]);
    Emulator.midlet.startApp();
    Thread.sleep(1000);
    assertTrue(screen.loop.isAlive());
    assertEquals(x, Game.playerX);
    assertEquals(y, Game.playerY);
    boolean moved = false;
    for (int i = 0; i < places.length; i++) {
      moved |= places[i] != Game.fieldEnemies[i].posX * 1000 + Game.fieldEnemies[i].posY;
    }
    assertTrue(moved);
  }

  @Test
  public void aRecordShorterThanLoadReadsLeavesTheRestZero() throws Exception {
    Emulator.start();
    RecordStore store = RecordStore.openRecordStore("game3", true);
    // The eight bytes are read as two big-endian ints, 7 and 9, and the other three of the five
    // come back as zero.
    store.setRecord(3, new byte[] {0, 0, 0, 7, 0, 0, 0, 9}, 0, 8);
    int[][] state = GameStore.loadGameState(new int[5]);
    assertArrayEquals(new int[] {7, 9, 0, 0, 0}, state[1]);
    assertTrue(GameStore.getFlagOne());
  }

  @Test
  public void aFreshStoreGivesBackTheDefaultsItWrites() throws Exception {
    Emulator.start();
    RecordStore.deleteRecordStore("game3");
    int[] defaults = {1, 2, 3, 4, 5};
    assertArrayEquals(defaults, GameStore.loadGameState(defaults)[1]);
    assertTrue(GameStore.getFlagOne());
    // Zeros passed in still give the defaults, so the first load must have written them.
    assertArrayEquals(defaults, GameStore.loadGameState(new int[5])[1]);
  }
}
