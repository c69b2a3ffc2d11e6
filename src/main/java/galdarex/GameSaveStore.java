/*
 * Saves and restores one game snapshot as a single record in the MIDP record store named "j".
 * saveState first makes the caller's values this object's fields, then serializes them through a
 * DataOutputStream into a byte array. It adds that array as a new record when the store is empty
 * and overwrites record 1 otherwise. loadState opens the same store, reads record 1 back field by
 * field into these fields and reports whether a record was found and read.
 */
package galdarex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameSaveStore {
  /**
   * The fields hold the last snapshot saved or loaded. The board is 28 rows of 22 cells and each
   * per-player array has 4 slots, matching the loop bounds in both methods.
   */
  int[][] board = new int[28][22];
  int money;
  int round;
  int[] wealths = new int[4];
  int[] imageIndexes = new int[4];
  int[] offsetXs = new int[4];
  int[] offsetYs = new int[4];
  int[] lastDirections = new int[4];
  int[] directions = new int[4];
  int current;
  boolean finished;
  int moveStep;
  int state;

  /**
   * Array arguments are assigned, not copied, so these fields then share the caller's arrays.
   * Smaller arrays make the write loops throw ArrayIndexOutOfBoundsException, which no catch here
   * handles. Returns true only when the record was added or replaced.
   */
  boolean saveState(int[][] board, int[] wealths, int money, int round, boolean finished, int[] imageIndexes, int[] offsetXs, int[] offsetYs, int[] lastDirections, int[] directions, int current, int moveStep, int state) {
    this.board = board;
    this.wealths = wealths;
    this.money = money;
    this.round = round;
    this.finished = finished;
    this.imageIndexes = imageIndexes;
    this.offsetXs = offsetXs;
    this.offsetYs = offsetYs;
    this.lastDirections = lastDirections;
    this.directions = directions;
    this.current = current;
    this.moveStep = moveStep;
    this.state = state;
    RecordStore store = null;
    try {
      // Passing true creates the store on first use, so the open succeeds before any save exists.
      store = RecordStore.openRecordStore("j", true);
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteOut);
      int i, j;
      System.out.println(store.getSizeAvailable());
      int numRecords = store.getNumRecords();
      System.out.println(numRecords);
      // In an empty store the first addRecord gets record ID 1, the ID that the else branch and
      // loadState use.
      if (numRecords <= 0) {

        // Record layout: 616 board ints, six arrays of 4 ints, then current, moveStep, state,
        // money, round and one boolean, 2581 bytes in all. loadState must read in exactly this
        // order.
        for (i = 0; i < 28; i++) {
          for (j = 0; j < 22; j++) {
            out.writeInt(this.board[i][j]);
          }
        }
        System.out.println("000000000000000");
        for (i = 0; i < 4; i++) {
          out.writeInt(this.wealths[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.imageIndexes[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.offsetXs[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.offsetYs[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.lastDirections[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.directions[i]);
        }
        out.writeInt(this.current);
        out.writeInt(this.moveStep);

        out.writeInt(this.state);

        System.out.println("11111111111111111111");
        out.writeInt(this.money);
        System.out.println("2222222222222222222222");
        out.writeInt(this.round);
        System.out.println("333333333333333333333333333333");
        out.writeBoolean(this.finished);
        System.out.println("444444444444444444444444444444");
        out.flush();
        byte d[] = byteOut.toByteArray();

        System.out.println("555555555555555555");
        store.addRecord(d, 0, d.length);
        System.out.println("666666666666666666666666666");
        out.close();
      } else {
        for (i = 0; i < 28; i++) {
          for (j = 0; j < 22; j++) {
            out.writeInt(this.board[i][j]);
          }
        }
        System.out.println("aaaaaaaaaaaaaa");
        for (i = 0; i < 4; i++) {
          out.writeInt(this.wealths[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.imageIndexes[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.offsetXs[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.offsetYs[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.lastDirections[i]);
        }
        for (i = 0; i < 4; i++) {
          out.writeInt(this.directions[i]);
        }
        out.writeInt(this.current);
        out.writeInt(this.moveStep);
        out.writeInt(this.state);

        System.out.println("bbbbbbbbbbbbbb");
        out.writeInt(this.money);
        System.out.println("cccccccccccccccccc");
        out.writeInt(this.round);
        System.out.println("ddddddddddddddddddddd");
        out.writeBoolean(this.finished);
        System.out.println("eeeeeeeeeeeeeeeeeeeeeee");
        byte d[] = byteOut.toByteArray();
        System.out.println("ffffffffffffffff");
        out.flush();
        // Reads the first int (board[0][0]) back only to print it; d is not changed.
        ByteArrayInputStream byteIn = new ByteArrayInputStream(d);
        DataInputStream in = new DataInputStream(byteIn);
        System.out.println(in.readInt());

        System.out.println(d.length);
        store.setRecord(1, d, 0, d.length);
        System.out.println("ggggggggggggggggggggggggg");
        out.close();
      }
      // Reached only after the record was written; the finally block still closes the store before
      // the return.
      return true;

    } catch (RecordStoreFullException e) {
      // RecordStoreFullException and RecordStoreNotFoundException extend RecordStoreException, so
      // their catches must come first. Each failure only prints a message and falls through to
      // return false.
      System.out.println("hen da d cuo");
    } catch (RecordStoreNotFoundException e) {
      System.out.println("mei you zhao dao ");
    } catch (RecordStoreException e) {
      System.out.println("chu cuo la");
    } catch (IOException e) {
      System.out.println("chu ru cuo wu");
    } finally {
      // The store is closed whether or not the record was written.
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }
    }
    // false when the record could not be written.
    return false;
  }

  /**
   * Returns false on an empty store, which the open creates if absent, or on any record-store or
   * I/O failure. Fields are overwritten as each value is read, so a failure part-way leaves a mix
   * of old and new values.
   */
  boolean loadState(){
    // Set to 1 only after every field was read.
    int yes = 0;
    try {
      RecordStore store = RecordStore.openRecordStore("j", true);

      int numRecords = store.getNumRecords();
      System.out.println(numRecords);
      if (numRecords > 0) {
        System.out.println("abcdefg");

        // Relies on saveState having put the snapshot in record ID 1.
        byte[] d = store.getRecord(1);
        System.out.println(d.length);
        System.out.println("123456789");

        ByteArrayInputStream byteIn = new ByteArrayInputStream(d);
        DataInputStream in = new DataInputStream(byteIn);

        int i, j;
        for (i = 0; i < 28; i++) {
          for (j = 0; j < 22; j++) {
            // Row-major like the write loops: row i is 22 consecutive ints.
            board[i][j] = in.readInt();
          }
        }

        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAA");

        for (i = 0; i < 4; i++) {
          wealths[i] = in.readInt();
        }
        for (i = 0; i < 4; i++) {
          imageIndexes[i] = in.readInt();
        }
        for (i = 0; i < 4; i++) {
          offsetXs[i] = in.readInt();
        }
        for (i = 0; i < 4; i++) {
          offsetYs[i] = in.readInt();
        }
        for (i = 0; i < 4; i++) {
          lastDirections[i] = in.readInt();
        }
        for (i = 0; i < 4; i++) {
          directions[i] = in.readInt();
        }
        current = in.readInt();
        moveStep = in.readInt();
        state = in.readInt();

        System.out.println("BBBBBBBBBBBBBBBBBBBB");
        money = in.readInt();
        round = in.readInt();
        finished = in.readBoolean();
        in.close();
        store.closeRecordStore();
        yes = 1;
      } else {
        store.closeRecordStore();
        yes = 0;
      }
    } catch (RecordStoreFullException e) {
    } catch (RecordStoreNotFoundException e) {
    } catch (RecordStoreException e) {
    } catch (IOException e) {
    }
    if (yes > 0){
      return true;
    } else {
      return false;
    }
  }
}
