/*
 * Holds a numeric id and a text body for one serialized record.
 */
package com.renvatro.android.smartpanicsNG.database.serialized;

public class SerializedObject {
    private long id;
    private String body;

}
