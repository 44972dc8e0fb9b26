/*
 * Declares a class with no fields or methods.
 */
package com.renvatro.android.smartpanicsNG.database.serverconfig;

public class SQLiteServerConfigurationRepository {
}
