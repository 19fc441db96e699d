import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps settings and game state in one record store: record 1 holds two booleans, record 2 a byte
 * array, record 3 an int array.
 */
public final class GameStore {

  private static final String storeName = "game3";

  private static boolean flagOne = false;
  private static boolean flagTwo = false;


  public static final void setFlagOne(boolean flagOne)
  {
    GameStore.flagOne = flagOne;
  }

  public final static void setFlagOneDirect(boolean value)
  {
    flagOne = value;
  }

  public static final boolean getFlagOne()
  {
    return flagOne;
  }

  public static final boolean getFlagTwo()
  {
    return flagTwo;
  }


  /**
   * setRecord needs record 1 to exist, which loadGameState creates on a fresh store. Before that
   * the call throws, the exception is swallowed and nothing is saved. The in-memory flags are not
   * changed.
   */
  public static void saveFlags(boolean flagOne, boolean flagTwo) {


    RecordStore rs = null;

    try {
      // create new record store
      rs = RecordStore.openRecordStore(storeName, true);

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bs);

        os.writeBoolean(flagOne);
        os.writeBoolean(flagTwo);

        os.flush();
        os.close();

        byte[] data = bs.toByteArray();
        // writeBoolean stores one byte each, so this record is two bytes.
        rs.setRecord(1, data, 0, data.length);

    } catch (Exception e) { } finally {

      if (rs != null) try { rs.closeRecordStore(); } catch (Exception ex) { }
    }
  }


  /**
   * Saves whole game state to the database, replaces any already existing data records.
   */
  public static final void saveGameState(byte[] bytes, int[] ints) {


    RecordStore rs = null;

      try {
        // create new record store
        rs = RecordStore.openRecordStore(storeName, true);

          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          DataOutputStream os = new DataOutputStream(bs);

          for (int i = 0; i < bytes.length; i++) {
            os.writeByte(bytes[i]);
          }

          os.flush();
          os.close();

          byte[] data = bs.toByteArray();
          // loadGameState reads back 18 bytes, so bytes needs at least 18 entries.
          rs.setRecord(2, data, 0, data.length);


          // ints

          bs = new ByteArrayOutputStream();
          os = new DataOutputStream(bs);

          for (int i = 0; i < ints.length; i++) {
            os.writeInt(ints[i]);
          }

          os.flush();
          os.close();

          data = bs.toByteArray();
          // writeInt stores four big-endian bytes per value, so five ints make 20 bytes;
          // loadGameState reads back five.
          rs.setRecord(3, data, 0, data.length);

      } catch (Exception e) {

      } finally {

        if (rs != null) try { rs.closeRecordStore(); } catch (Exception ex) { }
      }
  }


  /**
   * Restores previous game state, or if there is no previous resource data found, constructs default resource data,
   * and saves it to the database.
   */
  public static final int[][] loadGameState(int[] defaultInts) {

    RecordStore rs = null;

    // Both results start at zero. On a fresh store they, and the flags, take the defaults written.
    int[] bytes = new int[18];
    int[] ints = new int[5];

    try {
      // create new record store if not found
      rs = RecordStore.openRecordStore(storeName, true);

      // load existing data
      if (rs.getNumRecords() > 0) {

        byte[] recBuf = null;
        ByteArrayInputStream bs;
        DataInputStream is;

        // A record shorter than expected throws EOFException, which is caught below, and the
        // remaining entries stay zero.
        for (int i = 1; i < rs.getNextRecordID(); i++) {

          recBuf = rs.getRecord(i);

          bs = new ByteArrayInputStream(recBuf,0,recBuf.length);
          is = new DataInputStream(bs);

          if (i == 1) {

            flagOne = is.readBoolean();
            flagTwo = is.readBoolean();
          }

          if (i == 2) {
            for (int j = 0; j < bytes.length; j++) {
              bytes[j] = is.readByte();
            }
          }

          if (i == 3) {
            for (int j = 0; j < ints.length; j++) {
              ints[j] = is.readInt();
            }
          }
        }


      } else {

        // construct default data records

        // fill default game states
        // create new game state

        for (int i = 1; i <= 3; i++) {

          // A new store gets record IDs 1 to 3 in the order added, which the fixed IDs in the save
          // methods depend on.
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          DataOutputStream  dos = new DataOutputStream(os);

          if (i == 1) {
            flagOne = true;
            flagTwo = true;
            dos.writeBoolean(flagOne);
            dos.writeBoolean(flagTwo);
          }

          if (i == 2) {
            // blank
            for (int j = 0; j < bytes.length; j++) {
              bytes[j] = 0;
              dos.writeByte(bytes[j]);
            }
          }

          if (i == 3) {
            // Record 3 takes its defaults from the caller's defaultInts, which is written and returned.
            for (int j = 0; j < defaultInts.length; j++) {
              ints[j] = defaultInts[j];
              dos.writeInt(ints[j]);
            }
          }

          dos.flush();
          dos.close();
          byte[] data = os.toByteArray();
          rs.addRecord(data, 0, data.length);
        }
      }

    } catch (Exception e) { } finally {

      if (rs != null) {

        try {
          rs.closeRecordStore();
        } catch (Exception ex) {

          System.out.println("error1!");
        }
      }
    }

    return new int[][] {bytes, ints};
  }
}
