package com.renvatro.android.smartpanicsNG.features.inbox.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A row of rest/smartpanic/: the id of one group member's device and its IMEI.
 */
public class UserIdResponseEntity {

    /**
     * Gson matches these capitalised keys exactly; a row without them leaves the fields null.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("Imei")
    private String imei;

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }
}
