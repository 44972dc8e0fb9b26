/*
 * Holds the home_configuration table name, its _id column name and five visibility column names.
 * The column strings match the field names of HomeConfiguration, and no CREATE statement is kept
 * here.
 */
package com.renvatro.android.smartpanicsNG.database.homeconfiguration;

public class HomeConfigurationSchema {

    String HOME_CONFIG_TABLE = "home_configuration";

    // id config
    String COLUMN_ID = "_id";

    // visibility params
    String COLUMN_SOS_BTN_VISIBLE = "sosButtonVisible";
    String COLUMN_FIRE_BTN_VISIBLE = "fireButtonVisible";
    String COLUMN_EMERGENCY_BTN_VISIBLE = "emergencyButtonVisible";
    String COLUMN_ONMYWAY_BTN_VISIBLE = "onMyWayButtonVisible";
    String COLUMN_IAMHERE_BTN_VISIBLE = "iAmHereButtonVisible";

}
