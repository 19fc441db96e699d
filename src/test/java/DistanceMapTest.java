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
    assertEquals(4, distances[4][4]);
    assertEquals(7 + 7, distances[11][9]);
  }
}
