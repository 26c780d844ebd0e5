/*
 * Keeps seven integer slots and two byte arrays in one shared instance and persists them in the
 * record store named "1". The constructor loads the store, or the defaults table when the store is
 * empty. save rewrites the whole store, slots first and then the arrays, so changes last only once
 * save is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Analytics
{
  private static int SLOT_COUNT = 7;
  private int[] slots = new int[SLOT_COUNT];
  /**
   * Two arrays, empty at first, kept as the second and third records.
   */
  private byte[][] blobs = new byte[2][0];
  private static Analytics instance = null;

  /**
   * The first call builds the instance, which loads the stored data at once.
   */
  public static Analytics getInstance() {
    if(instance == null) {
      Analytics.instance = new Analytics();
    }
    return instance;
  }

  public Analytics() {
    load();
  }

  public final void setSlot(int slot, int value) {
    this.slots[slot] = value;
  }

  public final int getSlot(int slot) {
    return this.slots[slot];
  }

  public final int getSetting(int slot) { return getSlot(slot); }
  public final int getValue(int slot) { return getSlot(slot); }
  public final void setValue(int slot, int value) { setSlot(slot, value); }
  
  private void loadDefaults() {
    // Parses the first row of the table, split on spaces and newlines, into the slots in order;
    // this runs only while the store has no records.
    String[] values = ResourceTable.readTable("/custom/id", ' ', '\n')[0];
    for(int i = 0; i < values.length; i++)
      this.slots[i] = Integer.parseInt(values[i]);
  }

  public final byte[] getBlob(int index) {
    return this.blobs[index];
  }

  public final void setBlob(int index, byte[] data) {
    this.blobs[index] = data;
  }

  public final void save() {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    RecordStore localRecordStore = null;
    try {
      for(int i = 0; i < this.slots.length; i++)
        localDataOutputStream.writeInt(this.slots[i]);
      // Deleting first makes the reopened store number its records from 1, so the slots land in
      // record 1 and the arrays in records 2 and 3, where load looks.
      RecordStore.deleteRecordStore("1");

      localRecordStore = RecordStore.openRecordStore("1", true);
      localRecordStore.addRecord(localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.size());

      byte[] blob = null;

      for(int j = 0; j < this.blobs.length; j++) {
        // A null array is saved as one byte so every array still takes a record and later ones
        // keep their ids.
        if((blob = this.blobs[j]) == null) {
          blob = new byte[1];
        }
        localRecordStore.addRecord(blob, 0, blob.length);
      }

      localRecordStore.closeRecordStore();
      localRecordStore = null;

      localDataOutputStream.close();
      localByteArrayOutputStream.close();
    }
    catch(Exception localException) {
      localException.printStackTrace();
      // A failed add leaves the store open, and an open store cannot be deleted by the next save.
      try {
        if(localRecordStore != null)
          localRecordStore.closeRecordStore();
      }
      catch(Exception closeException) {
      }
    }
  }

  private void load() {
    try {
      RecordStore localRecordStore = null;
      localRecordStore = RecordStore.openRecordStore("1", true);
      if(localRecordStore != null) {
        if(localRecordStore.getNumRecords() > 0) {
          DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(1)));
          // If record 1 holds fewer than seven ints, reading stops at the first missing one and
          // later slots keep their values.
          try {
            for(int i = 0; i < this.slots.length; i++)
              this.slots[i] = localDataInputStream.readInt();
          }
          catch(Exception localException) {
          }
          localDataInputStream.close();

          // Records after the first fill the arrays in order: with 3 records, j runs 0 and 1 over
          // records 2 and 3.
          for(int j = 0; j < localRecordStore.getNumRecords() - 1; j++)
            this.blobs[j] = localRecordStore.getRecord(j + 2);
        } else {
          loadDefaults();
        }
        localRecordStore.closeRecordStore();
      }
    }
    catch(Exception localException) {
      localException.printStackTrace();
    }
  }
}
