/*
 * Stores the records of named record stores as rows of one shared SQLite table, rms, each row
 * holding the store name, a record id, the data blob and its byte size. Each public operation
 * opens a fresh database through DatabaseHelper, queries, and closes it in a finally block, so
 * nothing stays open between calls except after enumerateRecords. Space checks call operations
 * that open and close the database themselves, so opening first closes any earlier connection and
 * closing tolerates an already closed one.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import j2me.android.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordStore {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
    private List entries;
	private String recordStoreName;
	private boolean writable;

    /**
     * Only records the settings; no database is touched until an operation runs, and
     * createIfNecessary and authmode are only logged.
     */
    private RecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writable) {
    	this.recordStoreName = recordStoreName;
    	this.writable = writable;
    	this.entries = new ArrayList();
		Log.v("new RecordScore()", recordStoreName);
		Log.v("new RecordScore()", "create: " + createIfNecessary);
		Log.v("new RecordScore()", "authmode: " + authmode);
		Log.v("new RecordScore()", "writable: " + writable);
    }
	public static RecordStore open(String name, boolean createIfNecessary)
    {
		return RecordStore.openWithMode(name, createIfNecessary, 1, true);
	}
    public static RecordStore openWithMode(String name, boolean createIfNecessary, int authmode, boolean writable) {
        return new RecordStore(name, createIfNecessary, authmode, writable);
	}
    /**
     * Closes any connection left open by an outer call before creating a new helper, so at most
     * one connection is held; throws RecordStoreNotOpenException when no open database results.
     */
    private void openDatabase() throws RecordStoreNotOpenException {
    	if (this.database != null && this.database.isOpen()) this.database.close(); 
    	this.dbHelper = new DatabaseHelper("rms", 3, "create table rms (id integer primary key autoincrement,name text not null,record_id integer not null,data blob, size integer not null);", "drop table rms;");
    	if (writable) {
    		this.database = dbHelper.getWritableDatabase();
    	} else {
    		this.database = dbHelper.getReadableDatabase();
    	}
    	if (this.database==null || !this.database.isOpen()) {
    		Log.w("RecordStore.checkDb()", "Record store not open");
    		throw new RecordStoreNotOpenException();
    	}
    }
    /**
     * Does nothing when a nested call has already closed the database.
     */
    private void closeDatabase() {
    	if (dbHelper == null) return;
    	dbHelper.close();
    	database.close();
    	database = null;
    	dbHelper = null;
    }
    /**
     * Checks free space and computes the next id before opening its own connection, because both
     * of those calls close the database when they finish. Only the slice from offset is copied:
     * data of 10 bytes with offset 2 and numBytes 4 stores bytes 2 to 5.
     */
    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreFullException, RecordStoreNotOpenException {
    	try {
	    	if (numBytes > this.getAvailableSize()) throw new RecordStoreFullException();
	    	int id = this.getNextRecordId();
	    	this.openDatabase();
	        ContentValues values = new ContentValues();
	        byte[] buf = new byte[numBytes];
	        System.arraycopy(data, offset, buf, 0, numBytes);
	        values.put("name", this.recordStoreName); 
	        values.put("record_id", id);
	        values.put("data", buf);
	        values.put("size", numBytes);
	        Log.v("RecordStore.addrecord()", data + " [" + offset + ", " + numBytes + "] " + id );
	
	        // Insert the row into your table
	        this.database.insert("rms", "", values);
	        return id;
    	} finally {
    		closeDatabase();
    	}
	}
    /**
     * Leaves the database open for the returned enumerator, which is given this store.
     */
    public RecordEnumeration enumerateRecords(RecordFilter rf, RecordComparator rc, boolean b) throws RecordStoreNotOpenException {
		this.openDatabase();
        return new RecordEnumerator(this, rf, rc, b);
	}
    /**
     * Opens and then closes, so it fails with RecordStoreNotOpenException when the database cannot
     * be opened.
     */
    public void close() throws RecordStoreNotOpenException {
    	this.openDatabase();
    	this.closeDatabase();
    }
    public void deleteRecord(int id) throws RecordStoreNotOpenException {
        try {
	    	this.openDatabase();
	    	// The store name is bound as a parameter while the id is concatenated into the SQL; an
	    	// id with no row deletes nothing and raises nothing.
	    	this.database.execSQL("delete from rms where name = ? and record_id = " + id, new Object[] { this.recordStoreName });
    	} finally {
	    	this.closeDatabase();
    	}
	}
    public void setRecord(int id, byte[] data, int offset, int numBytes) throws InvalidRecordIdException, RecordStoreFullException, RecordStoreNotOpenException {
        try {
	    	if (numBytes > this.getAvailableSize()) throw new RecordStoreFullException();
	    	
	    	ContentValues values = new ContentValues();
	        byte[] buf = new byte[numBytes];
	        System.arraycopy(data, offset, buf, 0, numBytes);
	        values.put("data", buf);
	        values.put("size", numBytes);
	        values.put("name", this.recordStoreName);
	        values.put("record_id", id);
	
	        Log.v("RecordStore.setRecord()", data + " [" + offset + ", " + numBytes + "] " + id );
	
	        // Update the existing row in the table
			this.openDatabase();
	        int rows = this.database.update("rms", values, "name = ? and record_id = " + id, new String[] { this.recordStoreName });
	        // No row for this store name and id means the record does not exist.
	        if (rows == 0) throw new InvalidRecordIdException();
        } finally {
	    	this.closeDatabase();
        }
	}
    public int getNumRecords() throws RecordStoreNotOpenException {
    	int count = 0;
        try {
	    	this.openDatabase();
			Log.v("RecordStore.getNumRecords()", "get record count");
	        // Counts only this store's rows, since every store shares the rms table.
	        Cursor c = this.database.rawQuery("select count(*) from rms where name = ?", new String[] { this.recordStoreName });
	    	if (c.moveToFirst()) {
		        count = c.getInt(0);
				Log.v("RecordStore.getNumRecords()", "total of " + count + " records");
		        c.close();
	    	} else { 
	            c.close();
				return 0;
	    	}
        } finally {
	    	this.closeDatabase();        	
        }
    	return count;
	}
    public byte[] getRecord(int id) throws InvalidRecordIdException, RecordStoreNotOpenException {
    	byte[] result = null;
        try {
			Log.v("RecordStore.getRecord()", "record " + id);
	    	this.openDatabase();
	        // Returns the first matching row's blob; with no row, the cursor is closed and
	        // InvalidRecordIdException thrown, while the finally block still closes the database.
	        Cursor c = this.database.rawQuery("select data from rms where name = ? and record_id = " + id, new String[] { this.recordStoreName });
			if (c.moveToFirst()) {
		        result = c.getBlob(0);
				Log.v("RecordStore.getRecord()", "record data " + result);
		        c.close();
			}else{
	            Log.w("RecordStore.getRecord()", "InvalidRecordIdException " + id);		        
	            c.close();
    			throw new InvalidRecordIdException();
			}
        } finally {
	    	this.closeDatabase();        	
        }
    	return result;
	}
    /**
     * Sums the size column over this store's rows, so records of 10 and 4 bytes give 14; with no
     * rows the loop does not run and 0 is returned.
     */
    public int getStorageSize() throws RecordStoreNotOpenException {
		int total = 0;
        try {
			this.openDatabase();
	        Cursor c = this.database.rawQuery("select size from rms where name = ?", new String[] { this.recordStoreName });
			c.moveToFirst();
			int count = c.getCount();
			for (int r=0;r<count;r++) {
				total += c.getInt(0);
				c.moveToNext();
			}
	        c.close();
        } finally {
	    	this.closeDatabase();        	
        }
		return total;
	}
    public int getAvailableSize() throws RecordStoreNotOpenException {
    	this.openDatabase();
    	// The maximum size is read before getStorageSize runs, since that call reopens and then
    	// closes the database. Results above Integer.MAX_VALUE are clamped; a 1,000,000-byte limit
    	// with 14 bytes stored leaves 999,986.
    	long left = this.database.getMaximumSize() - this.getStorageSize(); 
		int available;
		if (left > Integer.MAX_VALUE) {
			available = Integer.MAX_VALUE;
		} else {
			this.closeDatabase();
			available = (int)left;
		}
		return available;
	}
    public int getNextRecordId() throws RecordStoreNotOpenException {
    	int id = 0;
        try {
	    	this.openDatabase();
	        // The new id is one above the largest id this store has used, so ids 1, 2 and 5 give
	        // 6; ids below the maximum freed by deleteRecord are not reused.
	        Cursor c = this.database.rawQuery("select max(record_id) from rms where name = ?", new String[] { this.recordStoreName });
	    	if (c.moveToFirst()) {
				id = c.getInt(0) + 1;
	    	} else {
	    		id = 1;
	    	}
	        c.close();
        } finally {
	    	this.closeDatabase();        	
        }
		return id;
	}

}
