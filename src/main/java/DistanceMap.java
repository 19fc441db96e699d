/**
 * Step counts from a start cell across walkable map cells.
 */
public class DistanceMap {

  // maximum distance
  public static final byte UNREACHABLE_DIST = 127;


  // breadth-first distances from the start cell over enterable cells
  public static byte[][] computeDistances(byte[][] mask, int colStart, int rowStart) {

    byte distMap[][] = null;  // distance map
    byte state[][] = null;    // 0 = not yet visited, 1 = in the processing que, 2 = already processed

    int inQueue = 0;

    // mask supplies only the dimensions, mask.length rows by mask[0].length columns; walkability
    // comes from TileMapView.
    distMap = new byte[mask.length][mask[0].length];
    state = new byte[mask.length][mask[0].length];

    // reset state in all positions
    for (int i = 0; i < mask.length; i++) {
      for (int j = 0; j < mask[0].length; j++) {

         // reset distance to max 127
         distMap[i][j] = DistanceMap.UNREACHABLE_DIST;

         // mark as not yet visited
         state[i][j] = 0;
      }
    }

    // add start point into the processing que
    distMap[rowStart][colStart] = 0;
    // Cells are indexed [row][col], so the start is used in the reverse of its argument order.
    state[rowStart][colStart] = 1;

    // stops when no unexplored nodes are left
    do {

      // Each pass handles every cell marked 1 in scan order, including cells marked earlier in the
      // same pass. The loop ends after a pass finds none.
      inQueue = 0;

      // loop all nodes in the map
      for (int i = 0; i < mask.length; i++) {
        for (int j = 0; j < mask[0].length; j++) {

          // node was marked to be processed in the distmap array
          if (state[i][j] == 1) {

            // add how many nodes needs processing
            inQueue++;

            // a byte counts no further: cells beyond distance 126 stay at UNREACHABLE_DIST
            if (distMap[i][j] == DistanceMap.UNREACHABLE_DIST - 1) {
              state[i][j] = 2;
              continue;
            }

            // process current node -- check if free space is available top, bottom, left, right directions

            // top node is free space
            if (DistanceMap.canEnter(mask, state, distMap, i-1, j) && state[i-1][j] == 0) {
              state[i-1][j] = 1;
              distMap[i-1][j] = (byte) (distMap[i][j] + 1);
            }
            // bottom node is free space
            if (DistanceMap.canEnter(mask, state, distMap, i+1, j) && state[i+1][j] == 0) {
              state[i+1][j] = 1;
              distMap[i+1][j] = (byte) (distMap[i][j] + 1);
            }
            // left node is free space
            if (DistanceMap.canEnter(mask, state, distMap, i, j-1) && state[i][j-1] == 0) {
              state[i][j-1] = 1;
              distMap[i][j-1] = (byte) (distMap[i][j] + 1);
            }
            // right node is free space
            if (DistanceMap.canEnter(mask, state, distMap, i, j+1) && state[i][j+1] == 0) {
              state[i][j+1] = 1;
              distMap[i][j+1] = (byte) (distMap[i][j] + 1);
            }

            // this node has been processed
            state[i][j] = 2;
          }
        }
      }

    // stop when no nodes left to process
    } while (inQueue != 0);

    return distMap;
  }


  // check if can walk to that cell
  public static boolean canEnter(byte[][] mask, byte state[][], byte distMap[][], int x, int y) {

    // cannot go out of bounds
    if (x < 0 || x >= mask.length   ||   y < 0 || y >= mask[0].length) {

      // Bounds are checked first so the array reads below stay in range; x is the row and y the
      // column.
      return false;
    }

    // undiscovered cell whose tile value is 10 or more cannot be walked
    if (distMap[x][y] == DistanceMap.UNREACHABLE_DIST && TileMapView.getCellValue(x, y) >= 10) {

      // Tile values of 10 and above block entry.
      return false;
    }

    // based on map it can be visited
    if (TileMapView.getCellFlag(x, y) == 1) {

      // Cells whose tile flag is 1 are blocked.
      return false;
    }


    // already discovered
    if (distMap[x][y] != DistanceMap.UNREACHABLE_DIST) {

       return false;
    }

    return true;
  }
}
