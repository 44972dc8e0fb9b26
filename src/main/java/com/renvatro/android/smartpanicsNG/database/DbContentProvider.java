/*
 * Forms a base for data-access classes that wraps a SQLiteDatabase given at construction and
 * forwards delete, insert, update, query and raw queries to it unchanged. Subclasses implement
 * cursorToEntity to turn the current cursor row into their own type. Callers get back the
 * library's counts, row ids and cursors as they are.
 */
package com.renvatro.android.smartpanicsNG.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbContentProvider {
    public SQLiteDatabase mDb;

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause removes all rows.
        return mDb.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return mDb.insert(table, null, values);
    }

    public DbContentProvider(SQLiteDatabase db) {
        this.mDb = db;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = mDb.query(table, projection, selection, selectionArgs, null, null, orderBy);
        return cursor;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String orderBy, int limit) {
        // The int limit becomes the LIMIT text, so 10 is passed as "10".
        Cursor cursor = mDb.query(table, projection, selection, selectionArgs, null, null, orderBy, Integer.toString(limit));
        return cursor;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = mDb.query(table, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
        return cursor;
    }
    
    public int update(String table, ContentValues contentValues, String selection, String[] selectionArgs) {
        return mDb.update(table, contentValues, selection, selectionArgs);
    }

    public Cursor rawQuery(String query, String[] args) {
        return mDb.rawQuery(query, args);
    }

    /**
     * The caller picks the entity type T, and the subclass reads the columns at the cursor's
     * current position.
     */
    protected abstract <T> T cursorToEntity(Cursor cursor);
}
