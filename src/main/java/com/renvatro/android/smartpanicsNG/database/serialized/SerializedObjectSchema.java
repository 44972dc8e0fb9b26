/*
 * Constants for the serialized_objects table: column names, the CREATE TABLE IF NOT EXISTS
 * statement and a column array. id is the INTEGER PRIMARY KEY, body is required text, and SQLite
 * fills datetime with local time when an insert omits it.
 */
package com.renvatro.android.smartpanicsNG.database.serialized;

public interface SerializedObjectSchema {

    public static final String SERIALIZED_OBJS_TABLE = "serialized_objects";

    public static final String COLUMN_ID= "id";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_DATETIME = "datetime";

    // Sql de Creacion de la tabla
    public static final String SERIALIZED_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SERIALIZED_OBJS_TABLE +
            " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_BODY + " TEXT NOT NULL, " +
            COLUMN_DATETIME + " DATETIME DEFAULT (datetime('now','localtime')));)";

    public static final String [] SERIALIZED_OBJS_COLUMNS = {COLUMN_ID, COLUMN_BODY, COLUMN_DATETIME};

}
