/*
 * Checks that the right soft key saves the game, score included, and ends the loop thread within a
 * second.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {

  @Test
  public void softRightSavesAndEndsTheLoop() throws Exception {
    GameScreen screen = Emulator.start();
    Game.dialogueRow = -1;
    Game.score = 40;
    screen.keyPressed(GameScreen.keySoftRight);
    screen.loop.join(1000);
    assertFalse(screen.loop.isAlive());
    assertEquals(40, GameStore.loadGameState(new int[5])[1][3]);
    assertTrue(GameStore.getFlagOne());
  }
}
