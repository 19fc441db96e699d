/*
 * Checks DistanceMap.computeDistances on the arena and on a long corridor: distances grow by one
 * per step around walls, and cells beyond the largest count a byte holds stay at UNREACHABLE_DIST.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DistanceMapTest {

  @Test
  public void distancesGoAroundAWall() {
    Game.mapMode = 0;
    Game.worldMap = Game.mapData;
    // from row 4, column 2, beside the tree at row 4, column 3
    byte[][] distances = DistanceMap.computeDistances(Game.mapData, 2, 4);
    assertEquals(0, distances[4][2]);
    assertEquals(DistanceMap.UNREACHABLE_DIST, distances[4][3]);
    assertEquals(DistanceMap.UNREACHABLE_DIST, distances[0][0]);
    // Row 4, column 4 lies behind the tree at column 3, so the path goes around it in 4 steps
    // instead of 2.
    assertEquals(4, distances[4][4]);
    assertEquals(7 + 7, distances[11][9]);
  }

  @Test
  public void cellsPastTheLargestDistanceAByteHoldsStayUnreachable() {
    // a corridor along row 0 that turns at column 99 and comes back along row 2
    byte[][] corridor = new byte[3][100];
    for (int col = 0; col < 99; col++) {
      corridor[1][col] = 1;
    }
    Game.mapMode = 1;
    TileMapView.cells = corridor;
    TileMapView.mapRows = 3;
    TileMapView.mapCols = 100;
    byte[][] distances = DistanceMap.computeDistances(corridor, 0, 0);
    // Along row 0 to column 99 is 99 steps, and down to row 2 makes 101. Then 25 back reaches 126
    // at column 74, 127 at column 73, and 128 at column 72, more than a byte holds.
    assertEquals(101, distances[2][99]);
    assertEquals(126, distances[2][74]);
    assertEquals(DistanceMap.UNREACHABLE_DIST, distances[2][72]);
    assertEquals(DistanceMap.UNREACHABLE_DIST, distances[2][0]);
  }
}
