/*
 * Gives SQLiteOpenHelper the SQL to run for a named database tied to the J2MEProxy activity: the
 * create statements on first open, and on a version rise the drop statements and then the create
 * statements.
 */
package j2me.android;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database of the running activity. Creating runs createSql; an upgrade runs
 * dropSql and then createSql.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private final String createSql;
	private final String dropSql;

	public DatabaseHelper(String name, int version, String createSql, String dropSql) {
		super(J2MEProxy.instance, name, null, version);
		this.createSql = createSql;
		this.dropSql = dropSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop runs first so createSql does not meet tables that already exist; any rows the
		// drop removes are lost on upgrade.
		db.execSQL(dropSql);
		onCreate(db);
	}
}
