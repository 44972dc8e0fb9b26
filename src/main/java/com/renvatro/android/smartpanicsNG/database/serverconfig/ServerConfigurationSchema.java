/*
 * Holds the server table name, five column names, its CREATE TABLE IF NOT EXISTS statement and a
 * column array in the same order. Every column is nullable, _id is not a key, and port is stored
 * as TEXT.
 */
package com.renvatro.android.smartpanicsNG.database.serverconfig;

public class ServerConfigurationSchema {

    String SERVER_CONFIG_TABLE = "server";

    String COLUMN_ID = "_id";
    String COLUMN_IP = "ip";
    String COLUMN_PORT = "port";
    String COLUMN_NAME = "name";
    String COLUMN_PHONE = "phone";

    String SERVER_CONFIG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SERVER_CONFIG_TABLE + " (" +
            COLUMN_ID + " INTEGER, " +
            COLUMN_IP + " TEXT, " +
            COLUMN_PORT + " TEXT, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_PHONE + " TEXT);";

    String [] SERVER_CONFIG_COLUMNS = {COLUMN_ID, COLUMN_IP, COLUMN_PORT, COLUMN_NAME, COLUMN_PHONE};


}
