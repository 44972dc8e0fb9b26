/*
 * Runs string-built SQL against the one writable database held by the SQLiteHelper singleton:
 * inserts, deletes, multi-column updates, unfiltered queries and a log purge. The update methods
 * share one pattern. They append "field = ?," for each field, trim the trailing comma and bind the
 * values by position. So fields and values must be parallel lists of equal length. Table and
 * column names go into the SQL text as given.
 */
package com.renvatro.android.smartpanicsNG.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DataHelper {
	private static final String DATABASE_NAME = "Renvatro.db";
	private static final int DATABASE_VERSION = 5;
	private Context context;
	private SQLiteDatabase db;

	public DataHelper(Context context) {
		this.context = context;
		// Every DataHelper reuses the singleton's SQLiteDatabase, and the first open of it may run
		// onCreate or onUpgrade.
		this.db = SQLiteHelper.getInstance().getWritableDatabase();
	}

	public SQLiteDatabase getDb() {
		return this.db;
	}

	/**
	 * Both strings are spliced in as raw SQL, so values must already be SQL literals, for example
	 * columns "a,b" and values "'x',1".
	 */
	public void insert(String table, String columns, String values) {
		db.execSQL("INSERT INTO " + table + " ("+ columns + ")VALUES ("+ values + ")");
	}

	public void deleteAll(String table) {
		// A null where clause makes delete remove every row, and the returned count is dropped.
		db.delete (table, null, null);
	}

    public void deleteItem(String table, String column, String value) {
		String query = "DELETE FROM " + table + " WHERE " + column + " = ?";
		db.execSQL(query, new Object[] { value });
	}

    /**
     * No WHERE clause is added, so every row gets the new values; fields [a,b] end as "UPDATE t
     * SET a = ?,b = ?".
     */
    public void editAll(String table, List<String> fields, List<String> values) {
		String query = "UPDATE " + table + " SET ";
		Object[] args = new Object[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
            query += fields.get(i) + " = ?,";
            args[i] = String.valueOf(values.get(i));
		}
	    // This cuts the last character, which is the trailing comma only when at least one field
	    // was appended.
	    query = query.substring(0,query.length()-1);
	    db.execSQL(query, args);
	}

    /**
     * The column argument is bound last, as the _id value matched by WHERE. A null Integer is
     * bound as the text "null".
     */
    public void editItem(String table, String column, List<String> fields, List<Integer> values) {
        String query = "UPDATE " + table + " SET ";
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            query += fields.get(i) + " = ?,";
            args[i] = String.valueOf(values.get(i));
        }
        args[fields.size()] = column;
        query = query.substring(0, query.length() - 1) + " WHERE _id= ?";
        db.execSQL(query, args);
    }

    public void editItemById(String table, String id, List<String> fields, List<Integer> values) {
        String query = "UPDATE " + table + " SET ";
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            query += fields.get(i) + " = ?,";
            args[i] = String.valueOf(values.get(i));
        }
        args[fields.size()] = id;
        query = query.substring(0, query.length() - 1) + " WHERE _id=?";
        db.execSQL(query, args);
    }

    public void editStringItem(String table, String column, List<String> fields, List<String> values) {
        String query = "UPDATE " + table + " SET ";
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            query += fields.get(i) + " = ?,";
            args[i] = String.valueOf(values.get(i));
        }
        args[fields.size()] = column;
        query = query.substring(0, query.length() - 1) + " WHERE _id= ?";
        db.execSQL(query, args);
    }

	public Cursor selectAll(String table, String[] fields, String order) {
		return selectAll(table, fields, order, null);
	}

	/**
	 * A null limit returns all rows.
	 */
	public Cursor selectAll(String table, String[] fields, String order, String limit) {
		return db.query ( table, fields, null, null, null, null, order, limit );
	}

	public Cursor selectItem(String table, String[] fields, String order) {
		return db.query (table, fields, null, null, null, null, order);
	}

    public void cleanupLog(String day) {
        // Casting both sides compares numbers, not text. With day "15", a row with day "9" is
        // deleted, though as text "9" sorts after "15".
        String query = "DELETE FROM log WHERE CAST(day as integer) < CAST(? as integer)";
        db.execSQL(query, new Object[] { String.valueOf(day) });
    }

	public void close() {
	}
}
