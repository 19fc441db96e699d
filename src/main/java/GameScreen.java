import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.keys.DisplayHelper;
import app.keys.KeyCodes;

/**
 * The game's canvas: runs the game loop in its own thread, reads the keys and paints.
 */
public class GameScreen extends KeyCodes implements Runnable {

  private final GameMIDlet midlet;
  private final TileMapView view;

  private Thread loop = null;
  private volatile boolean running = false;

  // the arrow held, 0 left, 1 up, 2 right, 3 down, or -1
  private volatile int heldDirection = -1;

  public GameScreen(GameMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    view = new TileMapView();
    Game.loadImages();
    Game.newGame();
  }

  public void showNotify() {
    if (!running) {
      running = true;
      loop = new Thread(this);
      loop.start();
    }
  }

  public void hideNotify() {
    running = false;
  }

  public void run() {
    while (running) {
      Game.tick(heldDirection);
      repaint();
      DisplayHelper.pause(1, 80);
    }
  }

  static int direction(int keyCode) {
    switch (keyCode) {
      case keyLeft:
        return 0;
      case keyUp:
        return 1;
      case keyRight:
        return 2;
      case keyDown:
        return 3;
    }
    return -1;
  }

  protected void keyPressed(int keyCode) {
    heldDirection = direction(keyCode);
  }

  protected void keyReleased(int keyCode) {
    if (direction(keyCode) == heldDirection) {
      heldDirection = -1;
    }
  }

  protected void paint(Graphics g) {
    view.drawView(g);
    int cameraX = TileMapView.scrollX;
    int cameraY = TileMapView.scrollY;
    drawEnemies(g, cameraX, cameraY, 0);
    g.drawImage(Game.playerImage, Game.playerY + cameraX, Game.playerX + cameraY, Graphics.LEFT | Graphics.TOP);
    drawEnemies(g, cameraX, cameraY, 1);
    for (int i = 0; Game.gameMode == 7 && i < Game.enemies.length; i++) {
      Enemy enemy = Game.enemies[i];
      if (enemy.health > 0 && enemy.isShooter) {
        enemy.drawProjectiles(g);
      }
      if (enemy.health > 0 && enemy.isTracker) {
        enemy.drawTarget(g);
      }
      g.setClip(0, 0, getWidth(), getHeight());
      if (Game.drops[i] != null) {
        Game.drops[i].paint(g);
      }
    }
    // the status bar below the map
    g.setColor(0x000000);
    g.fillRect(0, 208, getWidth(), getHeight() - 208);
    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString("HP " + Game.health + "   " + Game.score, 2, 208, Graphics.LEFT | Graphics.TOP);
  }

  private void drawEnemies(Graphics g, int cameraX, int cameraY, int pass) {
    for (int i = 0; i < Game.enemies.length; i++) {
      Game.enemies[i].draw(g, cameraX, cameraY, pass);
      g.setClip(0, 0, getWidth(), getHeight());
    }
  }
}
