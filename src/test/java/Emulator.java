/*
 * Starts GameMIDlet once per JVM through MicroEmulator's Headless entry point and hands tests its
 * GameScreen, either running or with the loop stopped and a new game begun.
 */
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's Headless mode inside the test JVM, as the phone would.
 */
class Emulator {

  static GameMIDlet midlet = null;

  static GameScreen start() throws Exception {
    if (midlet == null) {
      // Only the first call boots the emulator; later calls reuse the same midlet.
      Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
      midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }
    // Waits up to 100 polls of 50 ms for the screen to become current.
    for (int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof GameScreen); i++) {
      Thread.sleep(50);
    }
    return (GameScreen) midlet.display.getCurrent();
  }

  // the game started with its loop stopped and a new game begun, for tests that tick it themselves
  static GameScreen newGame() throws Exception {
    GameScreen screen = start();
    screen.hideNotify();
    // Gives the loop time to see running false and exit before the game is reset.
    Thread.sleep(200);
    Game.newGame();
    return screen;
  }

  static int colourAt(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masks off the alpha byte.
    return rgb[0] & 0xFFFFFF;
  }
}
