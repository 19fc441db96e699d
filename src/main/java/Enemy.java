/*
 * Models one map enemy: the game loop calls update once per tick to run its AI, movement,
 * knockback, cooldown and animation, and calls draw, plus drawTarget or drawProjectiles for the
 * special types, to render it with a camera offset. Positions are in pixels on 16-pixel tiles, and
 * walkability comes from TileMapView cell values (3 to 8 count as free in the roaming tests) and
 * cell flags. Built with the five-argument constructor, type 3 becomes a tracker that hides,
 * reappears near the player and sends a homing target, and type 4 becomes a shooter firing
 * three-shot volleys. Counters such as moveFrames, phase and stateTimer are written by update and
 * read by the draw methods, so each draw shows the state left by the last update.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Coordinates cross over in rendering: draw, drawTarget and the projectile spawn use posY as the
 * screen x and posX as the screen y, while tile lookups pass posX/16 as the first argument of
 * getCellValue.
 */
public class Enemy {

    /**
     * Spawn point in pixels; turnToFreeDirection and the game mode 1 moves keep the tile distance
     * from it below 3, and leaving chase range snaps the enemy back to it.
     */
    private int startY, startX;
    /**
     * health starts at maxHealth[type]; every movement step is skipped unless health is positive,
     * and draw switches to the death animation when it is exactly 0.
     */
    public int posY, posX, health;
    /**
     * Index into Game.distanceMaps; only the five-argument constructor sets it, so it is 0
     * otherwise.
     */
    public byte level;
    public byte type, direction;

    /**
     * Read only while pushing: 0 lowers posX, 1 lowers posY, 2 raises posX and 3 raises posY, 2
     * pixels per tick, matching DIRECTIONS.
     */
    public byte pushDirection;
    /**
     * ready false starts a 61-update cooldown during which the enemy does not roam and draw shows
     * sparks; hidden stops draw from rendering the tracker between sequences.
     */
    public boolean chasing, facingRight = true, pushing, moving, animToggle, ready = true, isTracker, attacking, hidden, isShooter;

    public int[] target;
    public int[][] projectiles;

    /**
     * phase -1 means idle and roaming, 0 and above counts steps of the active tracker or shooter
     * sequence; waitTimer counts ready ticks toward 25 before activation, and stateTimer counts up
     * to 12 for the tracker or 4 for the shooter before the sequence acts.
     */
    public int waitTimer = -1, stateTimer, phase;
    /**
     * moveFrames counts ticks of a scripted move, a knockback or the death animation and picks the
     * hit and death frames in draw; cooldownTimer counts toward 60 while not ready; sparkIndex
     * walks sparkOffsets.
     */
    public int moveFrames, cooldownTimer, attackDelay, sparkIndex;
    /**
     * frameIndex stays below frameCounts[type]; decisionTimer is the number of roaming ticks left
     * before chooseDirection, reset to 8 after each decision.
     */
    public byte frameIndex, decisionTimer;

    /**
     * Each pair is {posY tile offset, posX tile offset}: direction 0 is posX-1, 1 is posY-1, 2 is
     * posX+1 and 3 is posY+1.
     */
    public static byte[][] DIRECTIONS = new byte[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}};

    public static int globalCounter = 0;

    // projectile velocities per direction: one {dx, dy} pair for each of the three shots
    static final int[][] PROJ_VELOCITY = {
            {-2, -3, 0, -4, 2, -3},
            {-3, -2, -4, 0, -3, 2},
            {-2, +3, 0, +4, 2, 3},
            {+3, -2, +4, 0, +3, 2}
    };

    // animation frame counts per enemy type
    public static final byte[] frameCounts = {2, 4, 4, 2, 3};

    /**
     * Twelve spark positions relative to the top centre of the sprite; draw plays entries 0 to 2
     * once and then loops over 3 to 11.
     */
    static final byte[][] sparkOffsets = {
            {-3, -5}, {-3, -8}, {-3, -12}, {-3, -15},
            {-8, -12}, {-16, -8}, {-8, -3}, {-3, 0},
            {3, -3}, {8, -8}, {12, -12}, {8, -15},};

    // sprite sheet offsets per type and direction: x offset at 2 * frame, y offset at index 1
    public static final byte[][][] frameOffsets = new byte[][][]{
            { { 0, 0, 20, 17},{ 0, 0, 20, 17},{40, 0,60,  0},{40, 0,60,  0}},
            { { 0, 0, 19, 0,38, 0, 19, 0},{ 0,60, 19,60,38,60, 19,60},{ 0,40, 19,40,38,40, 19,40},{ 0,20, 19,20,38,20, 19,20}},
            { { 0, 0, 19, 0, 0, 0, 38, 0},{ 0,81, 19,81,38, 0, 38,81},{ 0,54, 19,54, 0,54, 38,54},{ 0,27, 19,27, 0,27, 38,27}},
            { { 0, 0, 19, 0},{ 0, 0, 19, 0},{ 0, 0, 19, 0},{ 0, 0, 19, 0}},
            { { 0, 0, 24, 0,48, 0, 24, 0},{ 0,96, 24,96,48,96, 24,96},{ 0,64, 24,64,48,64, 24,64},{ 0,32,24,32,48,32, 24, 32}},
    };

    /**
     * Indexed by type, as is attackCooldowns, so type must be 0 to 4 or the constructors throw.
     */
    public static final int[] maxHealth= {50, 80, 150, 200, 300};
    public static final int[] attackCooldowns = {10,20,40,40,60};

    //---- frame size of the death animation
    public static final int[] deathFrameSize = {29, 36};

    //---- vertical offset per frame of the death animation
    public static final int[] bounceOffsets = {10, 10, 13, 16};

    /**
     * Pixels the tracker target advances per steering step.
     */
    int speed = 3;

    /**
     * Builds a plain enemy whatever its type: level stays 0, isTracker and isShooter stay false,
     * target and projectiles stay null, and phase -1 lets it roam on every ready tick.
     */
    public Enemy(int y, int x, byte type, byte dir) {
        startY = y;
        posY = y;
        startX = x;
        posX = x;
        this.type = type;
        direction = dir;
        frameIndex = 0;
        decisionTimer = 8;  // ticks until next AI direction decision
        chasing = false;
        health = maxHealth[type];  // current health points
        pushing = false;  // true while being knocked back
        attackDelay = attackCooldowns[type];
        phase = -1;
    }

    public Enemy(int y, int x, byte enemyType, byte startDir, byte dungeonLevel) {
        startY = y;
        posY = y;
        startX = x;
        posX = x;
        type = enemyType;
        direction = startDir;
        frameIndex = 0;
        decisionTimer = 8;
        chasing = false;
        health = maxHealth[enemyType];
        pushing = false;
        attackDelay = attackCooldowns[enemyType];
        level = dungeonLevel;
        phase = -1;
        // The tracker starts already active (phase 0) with stateTimer 4, so it reaches the 12-tick
        // mark after 8 updates instead of first waiting 25 ready ticks.
        if (enemyType == 3) {
            isTracker = true;
            target = new int[7];    // [x, y, imgWidth, imgHeight, frameIndex, state, steps]
            // state: 0=active, 1=ending, 2=terminated, -1=stopped
            phase = 0;
            waitTimer = 0;
            stateTimer = 4;
            hidden = false;
        } else if (enemyType == 4) {
            waitTimer = 0;
            stateTimer = 0;
            isShooter = true;
            projectiles = new int[3][7]; // [x, y, imgWidth, imgHeight, frameIndex, state, direction]
            // state: 0=active, 1=ending, 2=terminated
        }
    }

    /**
     * Compares the distance-map values of two tile cells on this level and returns true when the
     * destination is not farther from the player than the source; for example values 5 then 4, or
     * 5 then 5, give true, and 5 then 6 gives false. Either cell outside mapWidth × mapHeight
     * gives false, and any exception during the lookup is swallowed into false.
     */
    public boolean canStepBetween(int fromX, int fromY, int toX, int toY) {
        // a step is allowed when the target cell is not farther from the player in the distance map
        try {
            // The constructors never set both flags, so for enemies built there this test always
            // passes.
            if (!(isTracker && isShooter)) {

                // bounds check before indexing distance map
                if (fromX < 0 || fromX >= Game.mapWidth || fromY < 0 || fromY >= Game.mapHeight) return false;
                if (toX < 0 || toX >= Game.mapWidth || toY < 0 || toY >= Game.mapHeight) return false;

                if(Game.distanceMaps[level][fromX][fromY] >= Game.distanceMaps[level][toX][toY]) {
                    return true;
                }

            }
        }catch(Exception e) {}
        return false;
    }

    /**
     * In game mode 7 with decisionTimer exactly 0, picks a direction whose next cell does not lead
     * farther from the player, trying a random axis first and then the fixed order left, up,
     * right, down; if none passes, direction stays as it was and the timer still resets to 8.
     * Otherwise it picks a random direction and lets turnToFreeDirection adjust it. A blocked step
     * sets decisionTimer to 0 and update decrements it to -1 before calling here, so that case
     * takes the random branch even in mode 7.
     */
    public void chooseDirection() {
        boolean moved = false;

        if (Game.gameMode == 7 && decisionTimer == 0 ) {
            decisionTimer = 8;

            // randomly try the vertical neighbours first
            if (Game.random(2) == 0) {
                // Vertical candidates change the posY tile: -1 maps to direction 1 and +1 to
                // direction 3, matching DIRECTIONS.
                if(canStepBetween(posX/16, posY/16, posX/16, posY/16-1)) {
                    direction = 1;
                    moved = true;
                }
                else if(canStepBetween(posX/16, posY/16, posX/16, posY/16+1)) {
                    direction = 3;
                    moved = true;
                }
            }

            if(!moved) {
                // randomly try the horizontal neighbours
                if (Game.random(2) == 0) {
                    if(canStepBetween(posX/16, posY/16, posX/16-1, posY/16)) {
                        direction = 0;
                        moved = true;
                    }
                    else if(canStepBetween(posX/16, posY/16, posX/16+1, posY/16)) {
                        direction = 2;

                        moved = true;
                    }
                }
            }

            // if no X/Y movement, try all directions as fallback
            if (!moved) {
                // Fallback when the random tries found nothing, in the fixed order left, up,
                // right, down.
                if(canStepBetween(posX/16, posY/16, posX/16-1, posY/16)) {
                    direction = 0;
                    moved = true;
                }
                else if(canStepBetween(posX/16, posY/16, posX/16, posY/16-1)) {
                    direction = 1;
                    moved = true;
                }
                else if(canStepBetween(posX/16, posY/16, posX/16+1, posY/16)) {
                    direction = 2;

                    moved = true;
                }
                else if(canStepBetween(posX/16, posY/16, posX/16, posY/16+1)) {
                    direction = 3;
                    moved = true;
                }
            }else if(!moved && !isTracker && isShooter) {
                direction = Game.random(4);
            }
        }
        else {
            // Also reached in mode 7 whenever decisionTimer is not exactly 0.
            direction = Game.random(4);  // pick random direction (0-3)
            decisionTimer = 8;
            turnToFreeDirection();
        }
    }

    /**
     * Because direction is overwritten on each pass, the added d accumulates: starting at 1 the
     * tried directions are 1, 2, 0 and 3, so all four are visited. The loop stops at the first
     * whose neighbour cell has a value from 3 to 8, flag 0, and lies less than 3 tiles from spawn
     * on both axes; if none qualifies, the last tried direction remains. An exception leaves
     * direction at the value being tested.
     */
    public void turnToFreeDirection() {
        try {
            for (int d = 0; d < 4; d++) {
                direction = (byte) Math.abs((direction + d) % 4);
                if (TileMapView.getCellValue(posX/16 + DIRECTIONS[direction][1], posY/16 + DIRECTIONS[direction][0]) <= 8
                        && TileMapView.getCellValue(posX/16 + DIRECTIONS[direction][1],posY/16 +  DIRECTIONS[direction][0]) > 2
                        && TileMapView.getCellFlag(posX/16 + DIRECTIONS[direction][1], posY/16 + DIRECTIONS[direction][0]) == 0
                        && Math.abs((posY-startY)/16 + DIRECTIONS[direction][0]) < 3
                        && Math.abs((posX-startX)/16 + DIRECTIONS[direction][1]) < 3) break;
            }
        } catch (Exception e) {}
    }

    /**
     * Runs one tick in a fixed order: projectiles, then the tracker target, then cooldown, then
     * exactly one of scripted move, knockback, chase check or roaming, in that priority. Phase
     * changes, animation and direction decisions happen only in the roaming branch, so a scripted
     * move, a knockback, a chase or a cooldown pauses them.
     */
    public void update() {
        // update projectiles for shooter types
        if(isShooter) {
            updateProjectiles();
        }

        // tracker enemies: target sequence
        if(isTracker && phase >= 0) {
            // stateTimer advances only while phase >= 0 and holds at 12 until the tracker resets
            // it.
            if(stateTimer < 12) {
                stateTimer++;
            } else if(stateTimer == 12) {
                // Phase 1 places the target 4 pixels before posY at posX with a 28×21 frame; phase
                // 0 marks it stopped (-1), which drawTarget and steerTowardTarget skip; from phase
                // 2 it steers once per tick until its step count passes 40 and is then stopped.
                if(phase == 1) {
                    // initialise the target
                    target[0] = posY - 4;
                    target[1] = posX;
                    target[2] = 28;
                    target[3] = 21;
                    target[4] = 0;
                    target[5] = 0;
                    target[6] = 0;
                } else if(phase <= 1 || target[6] > 40) {
                    target[5] = -1;
                } else {
                    steerTowardTarget();
                    target[6]++;
                }
            }
        }

        if (!ready) {
            // Counting from 0, the timer reaches 61 on the 61st update, when ready returns.
            cooldownTimer++;
            if (cooldownTimer > 60) {
                cooldownTimer = 0;
                ready = true;
            }
        }

        // Scripted move: ticks with moveFrames 1 to 8 each step 2 pixels, at most 16 in total, and
        // the ninth tick ends it and returns, skipping the rest of update.
        if (moving) {
            moveFrames++;
            if (moveFrames > 8) {
                moving = false;
                moveFrames = 0;
                return;
            }

            boolean canMove = true;

            // In this branch direction 0 raises posX, 1 raises posY, 2 lowers posX and 3 lowers
            // posY; each case samples the neighbouring tile at 16 one-pixel offsets and stops the
            // step, forcing a new decision, on any value above 8.
            switch (direction) {
                case 0:
                    for (int x=0; x<16; x++) {
                        if (TileMapView.getCellValue(posX/16+1, (posY +x)/16) > 8) {
                            canMove = false;
                            decisionTimer = 0;
                            break;
                        }
                    }
                    if(canMove) {
                        if(health > 0) posX +=  2;
                    }
                    break;

                case 1:

                    for (int x = 0; x < 16; x++) {

                        if (TileMapView.getCellValue((posX + x)/16, posY/16 +1) > 8 ) {
                            canMove = false;
                            decisionTimer = 0;
                            break;
                        }
                    }

                    if(canMove) {
                        if(health > 0) posY +=  2;
                    }

                    break;
                case 2:
                    for (int x = 0; x < 16; x++) {
                        if (TileMapView.getCellValue(posX/16 -1, (posY + x)/16) > 8 ) {
                            canMove = false;
                            decisionTimer = 0;
                            break;
                        }
                    }
                    if(canMove) {
                        if(health > 0) posX -=  2;
                    }

                    break;
                case 3:

                    for (int x=0; x<16; x++) {
                        if (TileMapView.getCellValue((posX + x) /16, posY/16 -1) > 8 ) {
                            canMove = false;
                            decisionTimer = 0;


                            break;
                        }
                    }

                    if(canMove) {
                        if(health > 0) posY -=  2;
                    }

                    break;
            }

        } else {
            // not moving - check pushback or normal movement
            if (pushing) {
                moveFrames++;

                if (moveFrames > 8) {
                    pushing = false;
                } else {
                    boolean canMove = true;

                    switch (pushDirection) {
                        case 0:

                            for (int x=0; x<16; x++) {
                                if (TileMapView.getCellValue((posX - 2)/16, (posY + x)/16) > 8) {
                                    canMove = false;
                                    decisionTimer = 0;


                                    break;
                                }
                            }

                            if(canMove) {
                                if(health > 0) posX -=  2;
                            }

                            break;
                        case 1:

                            for (int x=0; x<16; x++) {
                                if (TileMapView.getCellValue((posX + x)/16, (posY - 2)/16) > 8 ) {
                                    canMove = false;
                                    decisionTimer = 0;

                                    break;
                                }
                            }

                            if(canMove) {
                                if(health > 0) posY -=  2;
                            }
                            break;
                        case 2:

                            for (int x=0; x<16; x++) {
                                if (TileMapView.getCellValue(posX/16 +1, (posY + x)/16) > 8) {
                                    canMove = false;
                                    decisionTimer = 0;

                                    break;
                                }
                            }
                            if(canMove) {
                                if(health > 0) posX +=  2;
                            }

                            break;
                        case 3:

                            for (int x=0; x<16; x++) {
                                if (TileMapView.getCellValue((posX + x)/16, posY/16 +1) > 8) {
                                    canMove = false;
                                    decisionTimer = 0;

                                    break;
                                }
                            }
                            if(canMove) {
                                if(health > 0) posY +=  2;
                            }

                            break;
                    }
                }
            } else if (chasing) {
                // Chasing player - check if out of range

                if (Math.abs(Game.playerY - posY) > 10 * 16
                        || Math.abs(Game.playerX - posX) > 10 * 16) {
                    chasing = false;
                    posY = startY;// reset enemy position
                    posX = startX;
                }
            } else if (ready) {
                // Normal random movement
                animToggle = !animToggle;

                // Only phase -1 roams, so trackers and shooters stand still during their
                // sequences, while plain enemies keep phase -1 and always roam. Only moveLeft
                // reads the offset arguments.
                if(phase == -1) {
                    switch (direction) {
                        case 0:
                            moveLeft(0, -2, Game.enemySizes[type][0], Game.enemySizes[type][1]);
                            break;
                        case 1:
                            moveUp(-2, 0,  Game.enemySizes[type][0], Game.enemySizes[type][1]);
                            break;
                        case 2:
                            moveRight(0, 2, Game.enemySizes[type][0], Game.enemySizes[type][1]);
                            break;
                        case 3:
                            moveDown(2, 0, Game.enemySizes[type][0], Game.enemySizes[type][1]);
                            break;
                    }
                }

                if(!pushing) {
                    if (isTracker) {
                        if (phase == -1) {
                            // After 25 ready ticks the tracker recomputes this level's distance
                            // map from the tile under the player's centre (the +8 rounds to the
                            // nearest tile: playerY 40 gives 48/16 = 3) and jumps to a random cell
                            // 3 to 39 steps away.
                            if (++waitTimer >= 25) {
                                phase = 0;
                                hidden = false;
                                // compute distance map from the player and pick a random position
                                Game.distanceMaps[level] = DistanceMap.computeDistances(Game.mapData, (Game.playerY + 8)/16, (Game.playerX + 8)/16);
                                // collect cells at distance 3 to 39 from the player
                                int c = 0;
                                int len0 = Game.distanceMaps[level].length;
                                int len1 = Game.distanceMaps[level][0].length;
                                // One slot per map cell, so the candidate count c can never exceed
                                // the array.
                                int[][] positions = new int[len0 * len1][2];
                                for (int x = 0; x < len0; x++) {
                                    for (int y = 0; y < len1; y++) {
                                        if ((Game.distanceMaps[level][x][y] >= 3) && (Game.distanceMaps[level][x][y] < 40)) {
                                            positions[c][0] = x;
                                            positions[c][1] = y;
                                            c++;
                                        }
                                    }
                                }
                                // From 1 to 49 candidates, any of them can be chosen. From 50 on,
                                // the index comes from the first ten slots in scan order. With
                                // none, the index stays -1, which is out of range and swallowed,
                                // so the position is unchanged.
                                int idx = -1;
                                // choose a random index
                                if((c < 50) && (c > 0)) {
                                    idx = Game.random(c);
                                } else if (c >= 50) {
                                    idx = Game.random(10);
                                }
                                try {
                                    // The first distance-map index goes to posX and the second to
                                    // posY; the cell (5, 7) gives posX 80 and posY 112.
                                    posY = positions[idx][1] * 16;
                                    posX = positions[idx][0] * 16;
                                } catch (Exception ex) {
                                }
                            }
                        } else {
                            // phase advances only on roaming ticks while stateTimer is 12; once it
                            // passes 60 the tracker hides and waits again, and the next activation
                            // moves it to a new cell.
                            if(stateTimer == 12) {
                                phase++;
                                if(phase > 60) {
                                    phase = -1;// again search spawn position
                                    waitTimer = 0;
                                    stateTimer = 0;
                                    hidden = true;
                                }
                            }

                        }
                    } else if(isShooter) {
                        // One shooter cycle takes 43 ready ticks: 25 waiting, 4 winding up, 13
                        // counting phase 0 to 12 (the volley fires at phase 0), and one reset tick
                        // at phase 13.
                        if(phase == -1) {
                            if (++waitTimer >= 25) {
                                phase = 0;
                            }
                        }else if(stateTimer < 4){
                            stateTimer++;
                        }else if(stateTimer == 4 && phase <= 12) {
                            if(phase == 0) {
                                // All three shots start from the same point in front of the facing
                                // side and differ only by their PROJ_VELOCITY pair.
                                switch (direction) {
                                    case 0:
                                        for(int i = 0; i < 3; i++) {
                                            projectiles[i][0] = posY  + 2;
                                            projectiles[i][1] = posX - 30;
                                            projectiles[i][6] = direction;
                                        }
                                        break;

                                    case 1:
                                        for(int i = 0; i < 3; i++) {
                                            projectiles[i][0] = posY - 15;
                                            projectiles[i][1] = posX;
                                            projectiles[i][6] = direction;
                                        }
                                        break;
                                    case 2:
                                        for(int i = 0; i < 3; i++) {
                                            projectiles[i][0] = posY  + 2;
                                            projectiles[i][1] = posX + 16;
                                            projectiles[i][6] = direction;
                                        }
                                        break;
                                    case 3:
                                        for(int i = 0; i < 3; i++) {
                                            projectiles[i][0] = posY  + 20;
                                            projectiles[i][1] = posX ;
                                            projectiles[i][6] = direction;
                                        }
                                        break;
                                }

                                // Each shot uses a 13×13 frame starting at frame 0, and state 0
                                // makes updateProjectiles move it again.
                                for(int i = 0; i < 3; i++) {
                                    projectiles[i][2] = 13;//img width
                                    projectiles[i][3] = 13;//img height
                                    projectiles[i][4] = 0;// frame index
                                    projectiles[i][5] = 0;// state
                                }

                            }
                            phase++;

                        }else {
                            phase = -1;// again reset
                            waitTimer = 0;
                            stateTimer = 0;// again reset
                        }
                    }
                }

                // Wraps at frameCounts[type]; type 1, with 4 frames, cycles 0 to 3.
                if (animToggle) {
                    frameIndex++;
                    if (frameIndex >= frameCounts[type]) {
                        frameIndex = 0;
                    }
                }

                // The decision comes only on roaming ticks; a blocked step that set the timer to 0
                // triggers it on the next decrement.
                decisionTimer--;
                if (decisionTimer<=0) {
                    // timer expired: choose a new direction
                    chooseDirection();
                }
            }
        }
    }

    /**
     * Steps 2 pixels toward lower posX while the bounds test holds and, in game mode 1, the tile
     * distance from spawn is below 3. With update's arguments (startOffsetY -2, endOffsetY the
     * second enemySizes value h) the test is posX + 18 - h >= 0, so for h 16 it is posX >= -2. It
     * samples the tile containing posX at posY offsets 0 to 14, blocking on values above 8 or at
     * most 2, and checks values only, not getCellFlag.
     */
    private void moveLeft(int startOffsetX, int startOffsetY, int endOffsetX, int endOffsetY) {
        // Check bounds: negative hitbox or too far from spawn point
        boolean boundsOk = ((posX - (startOffsetY + (endOffsetY - 16)) >= 0) && (Game.gameMode != 1 || Math.abs((posX - startX) / 16) < 3));
        if (boundsOk) {
            boolean canMove = true;
            for (int x = 0; x < 16; x = x + 2) {
                // blocked if the tile value is above 8 or at most 2
                if (TileMapView.getCellValue(posX /16, (posY + x)/16) > 8 || TileMapView.getCellValue(posX /16, (posY + x)/16) <= 2) {
                    canMove = false;
                    break;
                }
            }
            if (canMove) {posX = posX - 2;}
        } else {
            decisionTimer = 0;  // try new direction next update
        }
    }

    /**
     * Tests the column (posX+16)/16, the tile just past a 16-pixel body, at 8 posY offsets and
     * also blocks on a non-zero flag. The limit is mapRows*16 in game mode 1 and mapWidth*16
     * otherwise; outside mode 1 a bounds failure leaves decisionTimer unchanged.
     */
    private void moveRight(int startOffsetX, int startOffsetY, int endOffsetX, int endOffsetY) {
        // Check bounds: past map width or too far from spawn
        boolean boundsOk = (Game.gameMode == 1) ?
                (posX + 2 <= TileMapView.mapRows * 16) && (Math.abs((posX - startX)/ 16) < 3) : (posX + 2<= Game.mapWidth * 16);
        if (boundsOk) {
            boolean canMove = true;
            for (int x = 0; x < 16; x = x + 2) {
                // Check tile ahead for walls/obstacles
                if (TileMapView.getCellValue((posX + 16)/16, (posY + x)/16) > 8 || TileMapView.getCellValue((posX + 16)/16, (posY + x)/16) <= 2 || TileMapView.getCellFlag((posX + 16)/16, (posY + x)/16) != 0) {
                    canMove = false;
                    break;
                }
            }
            if (canMove) {posX = posX + 2;}
        } else {
            if (Game.gameMode == 1) {
                decisionTimer = 0; // try new direction next update
            }
        }

    }

    /**
     * Tests the tile row containing posY; the spawn test uses the position after the step, (posY -
     * 2 - startY)/16.
     */
    private void moveUp(int startOffsetX, int startOffsetY, int endOffsetX, int endOffsetY) {
        // Check bounds: position after the step below 0 or too far from spawn
        boolean boundsOk = (posY - 2 >= 0) && ((Game.gameMode == 1 ? Math.abs((posY - 2 - startY) / 16) < 3 : true));
        if (boundsOk) {
            boolean canMove = true;
            for (int x = 0; x < 16; x = x + 2) {
                // Check current tiles for wall/free-space markers
                if (TileMapView.getCellValue((posX + x)/16, (posY)/16) > 8 || TileMapView.getCellValue((posX + x)/16, (posY)/16) <= 2 || TileMapView.getCellFlag((posX + x)/16, (posY)/16) != 0) {
                    canMove = false;
                    break;
                }
            }
            if (canMove) {posY = posY - 2;}
        } else {
            decisionTimer = 0;  // try new direction next update

        }
    }

    /**
     * Tests the row just below a 16-pixel body. Outside game mode 1, going past the map bottom
     * clamps posY to the last row: with mapHeight 10, posY becomes 144.
     */
    private void moveDown(int startOffsetX, int startOffsetY, int endOffsetX, int endOffsetY) {
        // Check bounds: past map height or too far from spawn
        boolean boundsOk = (Game.gameMode == 1) ?
                (posY + 16 <= TileMapView.mapCols * 16) && (Math.abs((posY - startY) / 16) < 3) :
                (posY + 16 <= Game.mapHeight * 16);
        if (boundsOk) {

            boolean canMove = true;

            for (int x = 0; x < 16; x = x + 2) {
                // Check tiles below for wall/free-space markers
                if (TileMapView.getCellValue((posX + x)/16, (posY + 16)/16) > 8 || TileMapView.getCellValue((posX + x)/16, (posY + 16)/16) <= 2 || TileMapView.getCellFlag((posX + x)/16, (posY + 16)/16) != 0) {
                    canMove = false;
                    break;
                }
            }
            if (canMove) {posY = posY + 2;}
        } else {
            if (Game.gameMode == 1) {
                decisionTimer = 0;  // try new direction next update

            }else {
                // clamp to the last row of the map
                posY =  Game.mapHeight*16 -16;
            }
        }
    }

    /**
     * Renders only on the pass matching the enemy's side of the player. The screen x is posY -
     * widthOffset + cameraX, centring wider sprites on the tile (width 24 gives widthOffset 4),
     * and the screen y is posX + yOffset, so taller sprites extend upward (height 32 starts 16
     * pixels higher).
     */
    public void draw(Graphics g, int cameraX, int cameraY, int pass) {
        if(hidden) return;
        if (posX < Game.playerX) {
            facingRight = true;
        } else {
            facingRight = false;
        }

        int currentDir = 0;
        if (!facingRight) {currentDir = 1;}

        // Drawn only when not chasing and when the side of the player it stands on (0 = left, 1 =
        // right) equals pass.
        if (!chasing) {
            if (currentDir == pass) {
                if (!chasing) {
                    int yOffset = cameraY - (Game.enemySizes[type][1] - 16);
                    int widthOffset = (Game.enemySizes[type][0] - 16) / 2;

                    // The body stays visible while alive and for the first 4 death ticks.
                    if (health != 0 || moveFrames < 4) {
                        g.setClip(posY - widthOffset + cameraX, posX + yOffset, Game.enemySizes[type][0], Game.enemySizes[type][1]);
                        // The clip is one frame wide, and shifting the sheet by the frame's
                        // offsets puts that frame at the clip origin.
                        g.drawImage(Game.enemyImages[type], posY - widthOffset + cameraX - frameOffsets[type][direction][2 * frameIndex], posX + yOffset - frameOffsets[type][direction][1], 0);

                        if (pushing) {
                            if (health != 0 && moveFrames > 0) {
                                // Hit flash from a strip of 25-pixel frames, frame moveFrames/2;
                                // moveFrames 5 selects frame 2 at offset 50.
                                g.setClip(posY - 4 + cameraX, posX + yOffset, 25, 25);
                                g.drawImage(Game.hitImage, posY - 4 + cameraX - moveFrames/2* 25, posX + yOffset, Graphics.LEFT | Graphics.TOP);
                            }
                        }

                    }

                    // Death frame moveFrames/2 (0 to 3) from a strip of 29×36 frames, with its
                    // bottom at the sprite bottom and lowered by bounceOffsets.
                    if (health == 0 && moveFrames < 8) {
                        g.setClip(posY + cameraX - 6, posX + yOffset + Game.enemySizes[type][1] + bounceOffsets[moveFrames / 2] - deathFrameSize[1], deathFrameSize[0], deathFrameSize[1]);
                        g.drawImage(Game.deathImage, posY + cameraX - 6 - deathFrameSize[0] * (moveFrames / 2), posX + yOffset + Game.enemySizes[type][1] + bounceOffsets[moveFrames / 2] - deathFrameSize[1], Graphics.LEFT | Graphics.TOP);
                    }

                    if (!ready) {

                        //----------sparkle animation while the enemy is not ready
                        if (sparkIndex < sparkOffsets.length) {
                            g.setClip(posY - widthOffset + cameraX + Game.enemySizes[type][0] / 2 + sparkOffsets[sparkIndex][0], posX + yOffset + sparkOffsets[sparkIndex][1], 6, 6);
                            g.drawImage(Game.sparkImage, posY - widthOffset + Game.enemySizes[type][0] / 2 + cameraX + sparkOffsets[sparkIndex][0], posX + yOffset + sparkOffsets[sparkIndex][1], Graphics.LEFT | Graphics.TOP);
                        }

                        // Advances once per drawn call, not per update, and only on the matching
                        // pass.
                        sparkIndex++;

                        if (sparkIndex >= sparkOffsets.length) {
                            sparkIndex = 3; // loop back to frame 3
                        }

                    }

                    //-------health bar
                    if (Game.gameMode == 7) {
                        // The clip is reset to the full 176×208 canvas so the bar can sit above
                        // the sprite.
                        g.setClip(0, 0, 176, 208);

                        // For type 0 (max 50) the thresholds are 33 and 16: health 40 is green, 20
                        // magenta and 10 red.
                        if (health >= maxHealth[type]*2/3) {
                            g.setColor(0x00FF00);
                        } else if (health >= maxHealth[type]/3) {
                            g.setColor(0xFF00FF);
                        } else {
                            g.setColor(0xFF0000);
                        }

                        // draw bold health bar
                        g.fillRect(posY + cameraX + 1, posX + yOffset - 7, health*Game.enemySizes[type][0]/maxHealth[type], 3);

                        // draw border in black
                        g.setColor(0x000000);
                        g.drawRect(posY + cameraX, posX + yOffset - 8, Game.enemySizes[type][0], 3);
                    }

                }
            }
        }
    }

    // integer square root computed digit by digit
    static int isqrt(int y) {
        // Decimal digit-by-digit square root, returning the floor. For 150 the string is padded to
        // "0150", giving pairs 1 and 50; the first digit is 1 (1*1 <= 1), leaving remainder 0;
        // then current is 50 and divisor is 1*20 = 20, 22*2 = 44 <= 50 but 23*3 = 69 > 50, so the
        // digit is 2 and the result is 12. Input 0 gives 0.
        String s = Integer.toString(y);
        String padded;
        if(s.length() % 2 != 0) {
            padded = "0" + s;
        }else {
            padded = s;
        }
        int length = padded.length() ;
        int current = 0;
        int remainder = 0;
        int divisor = 0;
        int pairs[] = new int[length / 2];
        int digits[] = new int[length / 2];

        for(int k = 0; k < pairs.length;k++) {
            pairs[k] = Integer.parseInt(padded.substring(2 * k, 2 * k + 2));
        }

        for(int k = 0 ; k < pairs.length;k++){

            current = remainder * 100 + pairs[k];
            divisor = 0;
            for(int m = 0; m < k;m++)
                divisor = divisor * 10 + digits[m];

            // The divisor is twice the root so far, shifted one decimal place: root 1 gives 20.
            if(k > 0) {
                divisor = divisor * 20;
            }

            // The first d where (divisor + d) * d exceeds current is one past the largest digit
            // that fits.
            for(int d = 0; d <= 10;d++) {
                if((divisor + d) * d > current) {
                    digits[k] = d - 1;
                    break;

                }
            }
            remainder = (current - (divisor + digits[k]) * digits[k]);
        }

        int result = 0;

        for(int k = 0; k < digits.length;k++) {
            result = result * 10 + digits[k];

        }
        return result;

    }

    /**
     * Moves the target about speed pixels toward the player in 16.16 fixed point, only for phase 0
     * to 40 and state 0. For a difference (30, 40) the distance is 50, and 196608/50 = 3932, so
     * the steps are 117960 >> 16 = 1 and 157280 >> 16 = 2. The arithmetic shift floors, so
     * negative differences round away from zero.
     */
    private void steerTowardTarget() {
        if(phase >= 0 && phase <= 40 && target[5] == 0) {
            int dist = isqrt((Game.playerY - target[0]) * (Game.playerY - target[0]) + (Game.playerX - target[1]) * (Game.playerX - target[1]));
            if(dist != 0) {
                // 16.16 fixed-point step of length speed toward the player
                int stepY = ((speed << 16) / dist) * (Game.playerY - target[0]);
                int stepX = ((speed << 16) / dist) * (Game.playerX - target[1]);
                target[0] += stepY >> 16;
                target[1] += stepX >> 16;
            }
        }
    }

    /**
     * Draws the target for phase 0 to 40 while its state is 0 or 1, alternating between two frames
     * each call; state 1 is drawn once more and then becomes 2.
     */
    public void drawTarget(Graphics g) {
        if(phase >= 0 && phase <= 40) {
            if(target[5] == 0 || target[5] == 1) {
                g.setClip(target[0], target[1], target[2], target[3]);
                g.drawImage(Game.projectileImages[0], target[0] - target[2] * target[4], target[1], Graphics.LEFT | Graphics.TOP);
                target[4]++;
                if(target[4] > 1)
                    target[4] = 0;
                if(target[5] == 1)
                    target[5] = 2;// terminated
            }
        }
    }

    /**
     * Shot i uses PROJ_VELOCITY[direction][2i] for index 0 and [2i+1] for index 1; in direction 2,
     * shot 1 moves by (0, +4).
     */
    private void updateProjectiles() {
        for(int i = 0; i < 3; i++) {
            if(projectiles[i][5] != 2) {
                projectiles[i][0]+= PROJ_VELOCITY[projectiles[i][6]][i*2+0];
                projectiles[i][1]+= PROJ_VELOCITY[projectiles[i][6]][i*2+1];

                // Leaving -30 to 250 on index 0 or -30 to 200 on index 1 sets state 1, so
                // drawProjectiles shows it once more and then sets state 2, after which it neither
                // moves nor draws until the next volley resets it.
                if(projectiles[i][0] < -30 || projectiles[i][0] > (176 + 74) || projectiles[i][1] < -30 || projectiles[i][1] > (176 + 24)) {
                    projectiles[i][5] = 1; // disappear
                }
            }
        }
    }

    /**
     * Skips state 2 shots and alternates each active shot between its two 13-pixel frames on every
     * call.
     */
    public void drawProjectiles(Graphics g) {

        for(int i = 0; i < 3; i++) {
            if(projectiles[i][5] != 2) {
                g.setClip(projectiles[i][0], projectiles[i][1], projectiles[i][2], projectiles[i][3]);
                g.drawImage(Game.projectileImages[1], projectiles[i][0] - projectiles[i][2] * projectiles[i][4], projectiles[i][1], Graphics.LEFT | Graphics.TOP);
                projectiles[i][4]++;
                if(projectiles[i][4] > 1)
                    projectiles[i][4] = 0;
                if(projectiles[i][5] == 1)
                    projectiles[i][5] = 2;// terminated
            }
        }

    }
}
