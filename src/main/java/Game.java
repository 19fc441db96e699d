/*
 * Holds the whole game state in static fields and runs its rules. newGame and load set up the
 * field, and each tick moves the player, opens a battle when he touches a field enemy and updates
 * the enemies. In a battle, tick also calls fight, which scores hits and drops and returns to the
 * field on a win or a loss. enterField and startBattle switch the shared map fields that
 * TileMapView reads, and point enemies at either the field enemies or the two battle enemies.
 * Dialogue advances dialogueRow over TextData.dialogueLines, and save and load carry position,
 * health, score, conversations and chase flags through GameStore.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * The game's state and rules: the maps, the player and the enemies. The player keeps Enemy's
 * axes: playerX is the pixel row and playerY the pixel column.
 */
public class Game {

  // 1 in the field, 7 in a battle
  public static int gameMode = 1;
  // 1 in the field (TileMapView.cells), 0 in a battle (worldMap)
  public static int mapMode = 1;

  // the player's facing: 0 left, 1 up, 2 right, 3 down
  public static int scrollDirection = 3;
  // the facing before the last turn
  public static int lastScrollDirection = 3;

  /**
   * Pixel position of the player's top-left corner; walkable and overlaps both treat the player as
   * a 16-pixel square from here.
   */
  public static int playerX = 0;
  public static int playerY = 0;
  /**
   * Set to maxHealth by newGame and after a lost battle; in fight an enemy's touch takes 10 and a
   * shot takes 5.
   */
  public static int health = 0;
  public static int score = 0;
  static final int maxHealth = 100;
  // conversations played
  public static int conversations = 0;
  // the row of TextData.dialogueLines on show, -1 when none
  public static int dialogueRow = -1;

  // rows and columns of the active map
  public static int mapWidth = 0;
  public static int mapHeight = 0;

  /**
   * tick also uses worldCols as the row stride when it packs the player's arena cell into one int.
   */
  public static final int worldRows = 13;
  public static final int worldCols = 11;
  /**
   * Points at mapData from the first battle on; enterField does not clear it.
   */
  public static byte[][] worldMap = null;

  /**
   * Slot 0 holds the arena's distances from the player's cell, recomputed by tick whenever that
   * cell changes during a battle.
   */
  public static byte[][][] distanceMaps = new byte[1][][];

  // {value, image, flag}: grass, tree
  public static final int[][] tileInfo = {{5, 0, 0}, {10, 1, 1}};

  // {width, height} of one frame by enemy type
  public static final int[][] enemySizes = {{20, 20}, {19, 20}, {19, 27}, {19, 24}, {24, 32}};

  /**
   * Filled by loadImages; an entry is null where its PNG could not be loaded.
   */
  public static Image[] tileImages = null;
  public static Image[] enemyImages = null;
  // 0 the tracker's shot, 1 the shooter's projectile
  public static Image[] projectileImages = null;
  public static Image hitImage = null;
  public static Image deathImage = null;
  public static Image sparkImage = null;
  public static Image playerImage = null;

  // the field, 20 columns by 24 rows
  static final byte[][] fieldMap = {
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1},
    {1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1},
    {1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
  };

  // the battle arena, 11 columns by 13 rows: one screen
  public static final byte[][] mapData = {
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
  };

  // where a new game starts in the field, in pixels
  static final int startX = 5 * 16;
  /**
   * With playerX as the row, the start is row 5, column 4 of fieldMap, a grass cell.
   */
  static final int startY = 4 * 16;

  // {row, column, type} of each field enemy
  static final int[][] fieldEnemyPlaces = {{3, 12, 0}, {11, 3, 1}, {12, 11, 2}, {18, 6, 3}, {19, 15, 4}, {7, 16, 0}};

  /**
   * Kept across battles so their chasing flags last; startBattle points enemies at a new array and
   * enterField points it back here.
   */
  static Enemy[] fieldEnemies = null;
  // the enemies on the active map
  static Enemy[] enemies = null;
  // the drops of a battle's enemies, by enemy
  static Sprite[] drops = null;

  // where in the field the battle began
  static int fieldX = 0;
  /**
   * Saved by startBattle and restored on a win; during a battle save writes these instead of the
   * arena position.
   */
  static int fieldY = 0;
  // the player's cell in the arena, for the distance map
  static int playerCell = -1;

  private static final Random randomizer = new Random();

  /**
   * Returns 0 to bound - 1, cast to byte, so the value survives the cast only for bounds up to
   * 128.
   */
  public static byte random(int bound) {
    return (byte) randomizer.nextInt(bound);
  }

  /**
   * Reads /name.png from the application's resources; any failure prints a message and returns
   * null instead of throwing.
   */
  static Image loadImage(String name) {
    try {
      return Image.createImage("/" + name + ".png");
    } catch (Exception e) {
      System.out.println("no image " + name);
      return null;
    }
  }

  /**
   * Must run before the first paint; enemyImages is indexed by enemy type 0 to 4, the same index
   * enemySizes uses.
   */
  static void loadImages() {
    tileImages = new Image[] {loadImage("grass"), loadImage("tree")};
    enemyImages = new Image[5];
    for (int i = 0; i < enemyImages.length; i++) {
      enemyImages[i] = loadImage("enemy" + i);
    }
    projectileImages = new Image[] {loadImage("tracker"), loadImage("projectile")};
    hitImage = loadImage("hit");
    deathImage = loadImage("death");
    sparkImage = loadImage("spark");
    playerImage = loadImage("player");
  }

  /**
   * Resets the player and rebuilds every field enemy from fieldEnemyPlaces with a fresh random
   * value from 0 to 3, so all chasing flags start false, then switches to the field.
   */
  static void newGame() {
    playerX = startX;
    playerY = startY;
    health = maxHealth;
    score = 0;
    conversations = 0;
    fieldEnemies = new Enemy[fieldEnemyPlaces.length];
    for (int i = 0; i < fieldEnemies.length; i++) {
      fieldEnemies[i] = new Enemy(fieldEnemyPlaces[i][1] * 16, fieldEnemyPlaces[i][0] * 16, (byte) fieldEnemyPlaces[i][2], random(4));
    }
    enterField();
  }

  // the saved game where GameStore holds one, else a new game; conversation 0 opens a new game
  static void load() {
    // The array passed holds the start values of the position, health, score and conversations;
    // state[0] is then read as the chase flags by enemy and state[1] as those five values.
    int[][] state = GameStore.loadGameState(new int[] {startX, startY, maxHealth, 0, 0});
    // newGame runs first so the enemies exist before their flags are restored, and its values
    // stand when getFlagOne() is false.
    newGame();
    if (GameStore.getFlagOne()) {
      playerX = state[1][0];
      playerY = state[1][1];
      health = state[1][2];
      score = state[1][3];
      conversations = state[1][4];
      for (int i = 0; i < fieldEnemies.length; i++) {
        fieldEnemies[i].chasing = state[0][i] == 1;
      }
    }
    if (conversations == 0) {
      startConversation();
    }
  }

  // saves which field enemies chase, then the field position, health, score and conversations played
  static void save() {
    // Only the first fieldEnemies.length bytes are set (six of eighteen); the rest stay 0.
    byte[] chasing = new byte[18];
    for (int i = 0; i < fieldEnemies.length; i++) {
      chasing[i] = (byte) (fieldEnemies[i].chasing ? 1 : 0);
    }
    // During a battle (gameMode 7) the field position from before it is saved, since arena
    // coordinates do not fit fieldMap.
    GameStore.saveGameState(chasing, new int[] {gameMode == 7 ? fieldX : playerX, gameMode == 7 ? fieldY : playerY, health, score, conversations});
    GameStore.setFlagOne(true);
    // Writes the first flag as true and keeps the second as it was.
    GameStore.saveFlags(true, GameStore.getFlagTwo());
  }

  // starts the next conversation where one is left: conversation k follows the k-th "*" row
  static void startConversation() {
    // Skips one "*" row per conversation played and stops just past it. For example, with
    // conversations 1 and a first "*" at row 9, the loop ends with row 10. dialogueRow then
    // becomes 9, and nextDialogueRow moves on to the first non-"#" row from 10. With conversations
    // 0 the loop does nothing and the search starts at row 0.
    String[][] lines = TextData.dialogueLines;
    int row = 0;
    for (int k = conversations; k > 0 && row < lines.length; row++) {
      if (lines[row][0].equals("*")) {
        k--;
      }
    }
    // Past the last "*" row no conversation is left, so conversations stays unchanged and no box
    // opens.
    if (row < lines.length) {
      conversations++;
      dialogueRow = row - 1;
      nextDialogueRow();
    }
  }

  // goes on to the next row, passing over "#" rows; a "*" row ends the conversation
  static void nextDialogueRow() {
    int row = dialogueRow + 1;
    // Relies on every conversation ending in a "*" row before the array ends.
    while (TextData.dialogueLines[row][0].equals("#")) {
      row++;
    }
    // -1 closes the box, and GameScreen starts ticking again.
    dialogueRow = TextData.dialogueLines[row][0].equals("*") ? -1 : row;
  }

  /**
   * Switches all map state to the field: TileMapView reads fieldMap, mapWidth gets its 24 rows and
   * mapHeight its 20 columns, and enemies points back at fieldEnemies.
   */
  static void enterField() {
    gameMode = 1;
    mapMode = 1;
    TileMapView.cells = fieldMap;
    TileMapView.mapRows = (byte) fieldMap.length;
    TileMapView.mapCols = (byte) fieldMap[0].length;
    TileMapView.hasFrame = false;
    mapWidth = fieldMap.length;
    mapHeight = fieldMap[0].length;
    enemies = fieldEnemies;
  }

  // opens the arena with two enemies of the type that the player touched
  static void startBattle(byte type) {
    fieldX = playerX;
    fieldY = playerY;
    gameMode = 7;
    mapMode = 0;
    worldMap = mapData;
    TileMapView.mapRows = worldRows;
    TileMapView.mapCols = worldCols;
    TileMapView.hasFrame = false;
    mapWidth = worldRows;
    mapHeight = worldCols;
    // Row 10, column 5 of the arena in pixels, a free cell above the bottom wall.
    playerX = 10 * 16;
    playerY = 5 * 16;
    // -1 matches no cell, so the first battle tick always computes the distance map.
    playerCell = -1;
    enemies = new Enemy[] {new Enemy(3 * 16, 2 * 16, type, (byte) 2, (byte) 0), new Enemy(7 * 16, 2 * 16, type, (byte) 2, (byte) 0)};
    // One slot per enemy, filled when that enemy dies from a hit.
    drops = new Sprite[enemies.length];
  }

  // walkable: tile value 3 to 8 and flag 0, the rule that Enemy uses
  static boolean walkable(int x, int y) {
    // Takes the row, then the column, each as pixel / 16; for example, pixel (83, 64) is cell (5,
    // 4).
    int value = TileMapView.getCellValue(x / 16, y / 16);
    return value >= 3 && value <= 8 && TileMapView.getCellFlag(x / 16, y / 16) == 0;
  }

  /**
   * Overlap of a 16-by-16 square at (x, y) with the given box; edges that only touch do not count,
   * so x 16 against otherX 0 with width 16 gives 16 < 16, false.
   */
  static boolean overlaps(int x, int y, int otherX, int otherY, int otherWidth, int otherHeight) {
    return x < otherX + otherWidth && otherX < x + 16 && y < otherY + otherHeight && otherY < y + 16;
  }

  // turns the player to direction and steps 4 pixels that way where the cells are walkable
  static void movePlayer(int direction) {
    // lastScrollDirection changes only on a real turn, so it holds the facing before the latest
    // turn.
    if (direction != scrollDirection) {
      lastScrollDirection = scrollDirection;
      scrollDirection = direction;
    }
    // Directions 1 and 3 change the row and 0 and 2 the column, since playerX is the row.
    int x = playerX + (direction == 1 ? -4 : direction == 3 ? 4 : 0);
    int y = playerY + (direction == 0 ? -4 : direction == 2 ? 4 : 0);
    // Checks all four corners of the square, at offsets 0 and 15, so no part of the player can
    // enter a blocked cell.
    if (walkable(x, y) && walkable(x + 15, y) && walkable(x, y + 15) && walkable(x + 15, y + 15)) {
      // in a battle an enemy ahead stops the player, and is hit unless it is still pushed back
      for (int i = 0; gameMode == 7 && i < enemies.length; i++) {
        Enemy enemy = enemies[i];
        // Enemies count as 16-pixel squares here, whatever the size of their image.
        if (!enemy.hidden && enemy.health > 0 && overlaps(x, y, enemy.posX, enemy.posY, 16, 16)) {
          if (!enemy.pushing) {
            // 25 per hit, floored at 0: an enemy at 30 goes to 5, then to 0.
            enemy.health = Math.max(enemy.health - 25, 0);
            enemy.pushing = true;
            // XOR 1 swaps 0 with 1 and 2 with 3, so walking right (2) gives pushDirection 3;
            // BattleTest shows this moving the enemy one column further right.
            enemy.pushDirection = (byte) (scrollDirection ^ 1);
            enemy.moveFrames = 0;
            if (enemy.health == 0) {
              // The drop lies on the cell under the enemy's centre, so posX 85 and posY 80 give
              // row 5, column 5.
              drops[i] = new Sprite((enemy.posY + 8) / 16, (enemy.posX + 8) / 16, 1, enemy.type);
            }
          }
          // The player stays put whether or not the hit landed, so an enemy ahead always blocks
          // the step.
          return;
        }
      }
      playerX = x;
      playerY = y;
    }
  }

  // one tick of play; direction is the arrow held (0 left, 1 up, 2 right, 3 down) or -1
  static void tick(int direction) {
    if (direction >= 0) {
      movePlayer(direction);
    }
    // touching a field enemy opens a battle
    for (int i = 0; gameMode == 1 && i < enemies.length; i++) {
      // Only an enemy that is not yet chasing opens a battle, so touching it again later does
      // nothing. startBattle sets gameMode to 7, which ends this loop.
      if (!enemies[i].chasing && overlaps(playerX, playerY, enemies[i].posX, enemies[i].posY, 16, 16)) {
        enemies[i].chasing = true;
        startBattle(enemies[i].type);
      }
    }
    // Packs the cell under the player's centre as row * 11 + column; playerX 160 and playerY 80
    // give 10 * 11 + 5 = 115.
    int cell = (playerX + 8) / 16 * worldCols + (playerY + 8) / 16;
    if (gameMode == 7 && cell != playerCell) {
      playerCell = cell;
      // computeDistances takes the column before the row.
      distanceMaps[0] = DistanceMap.computeDistances(mapData, (playerY + 8) / 16, (playerX + 8) / 16);
    }
    // the dead stop once their push ends
    for (int i = 0; i < enemies.length; i++) {
      // Live enemies always update; a dead one keeps updating only while its push lasts.
      if (enemies[i].health > 0 || enemies[i].pushing) {
        enemies[i].update();
      }
    }
    if (gameMode == 7) {
      fight();
    }
    // the view is centred on the player
    TileMapView.targetScrollX = 88 - 8 - playerY;
    // 88 and 104 are half of the 176 by 208 pixels above the status bar, and 8 is half the player.
    // So playerX 80 gives targetScrollY 16, which puts his rows at 96 to 111 on screen.
    TileMapView.targetScrollY = 104 - 8 - playerX;
  }

  // a battle's hurts and drops; it ends won when every enemy is dead and no drop is left, or lost
  static void fight() {
    // won starts true and is cleared by any enemy with health left or any drop still lying.
    boolean won = true;
    for (int i = 0; i < enemies.length; i++) {
      Enemy enemy = enemies[i];
      if (enemy.health > 0) {
        won = false;
      }
      // Hidden or dead enemies and their shots do no harm.
      if (enemy.hidden || enemy.health == 0) {
        continue;
      }
      // A touch costs 10 and clears ready, so the same enemy hurts once until ready is true again.
      if (enemy.ready && overlaps(playerX, playerY, enemy.posX, enemy.posY, 16, 16)) {
        health -= 10;
        enemy.ready = false;
        enemy.moving = true;
        enemy.moveFrames = 0;
      }
      for (int j = 0; enemy.isShooter && j < enemy.projectiles.length; j++) {
        int[] shot = enemy.projectiles[j];
        // Shots keep the column in shot[0] and the row in shot[1], so the player's column is
        // passed first. shot[2] and shot[3] are the shot's size, and a 1 in shot[5] marks it spent
        // so it hurts only once.
        if (shot[5] == 0 && overlaps(playerY, playerX, shot[0], shot[1], shot[2], shot[3])) {
          health -= 5;
          shot[5] = 1;
        }
      }
      // The tracker's single shot uses the same layout.
      int[] shot = enemy.target;
      if (enemy.isTracker && shot[5] == 0 && overlaps(playerY, playerX, shot[0], shot[1], shot[2], shot[3])) {
        health -= 5;
        shot[5] = 1;
      }
    }
    for (int i = 0; i < drops.length; i++) {
      Sprite drop = drops[i];
      // Only a drop still lying (state 0) ticks and can be taken; once taken or timed out it no
      // longer holds the battle open.
      if (drop != null && drop.state == 0) {
        drop.update();
        int col = (playerY + 8) / 16;
        // Taken when the player's centre cell is on the drop's row and within its width in
        // columns; a width-1 drop at column 3 is taken only with the centre in column 3.
        if ((playerX + 8) / 16 == drop.row && col >= drop.col && col < drop.col + drop.width) {
          score += drop.points;
          drop.state = 1;
        }
        won &= drop.state != 0;
      }
    }
    // Loss is checked before win, so reaching 0 on the last kill still loses. The player returns
    // to the start, not to fieldX/fieldY, and the touched field enemy stays chasing.
    if (health <= 0) {
      health = maxHealth;
      playerX = startX;
      playerY = startY;
      enterField();
    } else if (won) {
      playerX = fieldX;
      playerY = fieldY;
      enterField();
      // A win also opens the next conversation, if one is left.
      startConversation();
    }
  }
}
