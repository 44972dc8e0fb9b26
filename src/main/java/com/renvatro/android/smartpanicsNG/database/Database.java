/*
 * Opens the shared database through the SQLiteHelper singleton and publishes a repository over it
 * in a static field, so open must run before that field or close is used.
 */
package com.renvatro.android.smartpanicsNG.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvatro.android.smartpanicsNG.database.serialized.SQLiteSerializedObjectRepository;

public class Database {

    private SQLiteHelper mDbHelper;
    private final Context mContext;

    public static SQLiteSerializedObjectRepository mUserConfigRepository;

    public Database (Context context) {
        this.mContext = context;
    }

    public Database open () {
        mDbHelper = SQLiteHelper.getInstance();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        mUserConfigRepository = new SQLiteSerializedObjectRepository(db);
        return this;
    }

    /**
     * Closes the singleton helper, and with it the database that DataHelper instances also use.
     */
    public void close () {
        mDbHelper.close();
    }

}
