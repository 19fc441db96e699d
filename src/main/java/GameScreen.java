/*
 * Runs the game on a full-screen canvas. showNotify starts a loop thread that ticks Game, repaints
 * and pauses, and hideNotify stops it and saves. keyPressed sends each key to quitting, the help,
 * the dialogue or the held arrow, and keyReleased clears the arrow. paint draws either the help or
 * the map, enemies, player, shots, drops, status bar and dialogue box. The tick block and paint
 * both lock the screen, so a frame never shows a tick half done.
 */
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

  /**
   * The current loop's thread; run compares against it so that an older loop stops once it is
   * replaced.
   */
  volatile Thread loop = null;
  /**
   * Cleared by hideNotify, and the loop exits at its next check.
   */
  private volatile boolean running = false;

  // the arrow held, 0 left, 1 up, 2 right, 3 down, or -1
  private volatile int heldDirection = -1;
  // the first help line on screen, -1 while the help is closed
  volatile int helpTop = -1;

  private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public GameScreen(GameMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    view = new TileMapView();
    Game.loadImages();
    Game.load();
  }

  public void showNotify() {
    // queued behind the pending events, as MicroEmulator follows a screen shown again with its hide
    midlet.display.callSerially(new Runnable() {
      public void run() {
        // running keeps a second loop from starting while one is still on.
        if (!running) {
          running = true;
          loop = new Thread(GameScreen.this);
          loop.start();
        }
      }
    });
  }

  public void hideNotify() {
    // keyPressed calls this before quitting, so the game saves both on hide and on quit.
    running = false;
    Game.save();
  }

  public void run() {
    // a loop that a quick hide and show replaced ends
    while (running && loop == Thread.currentThread()) {
      // the game stands still under the help and the story; paint waits for a tick to end
      synchronized (this) {
        if (helpTop < 0 && Game.dialogueRow < 0) {
          Game.tick(heldDirection);
        }
      }
      repaint();
      DisplayHelper.pause(1, 80);
    }
  }

  /**
   * Maps the arrow codes to Game's facing numbers; any other key gives -1, so pressing it in play
   * stops the player.
   */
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

  /**
   * Order matters: the quit keys always work, an open help takes every other key, the left soft
   * key opens the help, an open dialogue takes all keys but its advance keys, and only then do
   * keys steer.
   */
  protected void keyPressed(int keyCode) {
    if (keyCode == keySoftRight || keyCode == keyBack) {
      hideNotify();
      midlet.quit();
    } else if (helpTop >= 0) {
      if (keyCode == keySoftLeft || keyCode == keyFire) {
        helpTop = -1;
      } else if (keyCode == keyUp && helpTop > 0) {
        helpTop--;
      } else if (keyCode == keyDown && helpTop < helpLength() - 1) {
        helpTop++;
      }
    } else if (keyCode == keySoftLeft) {
      helpTop = 0;
    } else if (Game.dialogueRow >= 0) {
      if (keyCode == keyFire || keyCode == KEY_NUM5) {
        Game.nextDialogueRow();
      }
    } else {
      heldDirection = direction(keyCode);
    }
  }

  // the help's lines: the about text, then every fragment of the hints
  static int helpLength() {
    int length = TextData.aboutInfo.length;
    for (int i = 0; i < TextData.hintLines.length; i++) {
      length += TextData.hintLines[i].length;
    }
    return length;
  }

  protected void keyReleased(int keyCode) {
    // Only releasing the arrow held stops movement; releasing an older arrow after a new press
    // leaves the new one in force.
    if (direction(keyCode) == heldDirection) {
      heldDirection = -1;
    }
  }

  protected synchronized void paint(Graphics g) {
    g.setFont(font);
    if (helpTop >= 0) {
      paintHelp(g);
      return;
    }
    view.drawView(g);
    // The scroll offsets are 0 or less; a map pixel at column c is drawn at c + scrollX.
    int cameraX = TileMapView.scrollX;
    int cameraY = TileMapView.scrollY;
    // Enemy.draw runs with pass 0 before the player and pass 1 after, so it can paint beneath him
    // or over him.
    drawEnemies(g, cameraX, cameraY, 0);
    // playerY is the column, so it goes with the x offset.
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
      // Resets the clip after an enemy's drawing, before the drop is painted.
      g.setClip(0, 0, getWidth(), getHeight());
      if (Game.drops[i] != null) {
        Game.drops[i].paint(g);
      }
    }
    // the status bar below the map
    g.setColor(0x000000);
    // The map fills the top 208 pixels and the status bar fills the rest of the screen.
    g.fillRect(0, 208, getWidth(), getHeight() - 208);
    g.setColor(0xFFFFFF);
    g.drawString("HP " + Game.health + "   " + Game.score, 2, 208, Graphics.LEFT | Graphics.TOP);
    if (Game.dialogueRow >= 0) {
      paintDialogue(g);
    }
  }

  // a box at the top: the speaker, then the row's fragments as lines
  private void paintDialogue(Graphics g) {
    String[] row = TextData.dialogueLines[Game.dialogueRow];
    int lineHeight = font.getHeight();
    // One line for the speaker plus one per fragment, with a 4-pixel margin; three fragments at a
    // 15-pixel font give 64 pixels.
    int height = (row.length + 1) * lineHeight + 4;
    g.setColor(0x000060);
    g.fillRect(0, 0, getWidth(), height);
    g.setColor(0xFFFFFF);
    g.drawRect(0, 0, getWidth() - 1, height - 1);
    g.setColor(0xFFFF00);
    // dialogueFlags chooses which of the two speaker names heads the box.
    g.drawString(TextData.dialogueFlags[Game.dialogueRow] == 1 ? "圣剑" : "兰萨卡", 4, 2, Graphics.LEFT | Graphics.TOP);
    g.setColor(0xFFFFFF);
    for (int i = 0; i < row.length; i++) {
      g.drawString(row[i], 4, 2 + (i + 1) * lineHeight, Graphics.LEFT | Graphics.TOP);
    }
  }

  // the about text, then the hints, the system's in another colour, from line helpTop
  private void paintHelp(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Starts helpTop lines above the top, so line helpTop lands at y 2.
    int y = 2 - helpTop * font.getHeight();
    g.setColor(0xFFFFFF);
    for (int i = 0; i < TextData.aboutInfo.length; i++, y += font.getHeight()) {
      g.drawString(TextData.aboutInfo[i], 4, y, Graphics.LEFT | Graphics.TOP);
    }
    for (int i = 0; i < TextData.hintLines.length; i++) {
      // Hints flagged 1 are drawn green.
      g.setColor(TextData.hintFlags[i] == 1 ? 0x80FF80 : 0xFFFFFF);
      for (int j = 0; j < TextData.hintLines[i].length; j++, y += font.getHeight()) {
        g.drawString(TextData.hintLines[i][j], 4, y, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  private void drawEnemies(Graphics g, int cameraX, int cameraY, int pass) {
    for (int i = 0; i < Game.enemies.length; i++) {
      Game.enemies[i].draw(g, cameraX, cameraY, pass);
      g.setClip(0, 0, getWidth(), getHeight());
    }
  }
}
