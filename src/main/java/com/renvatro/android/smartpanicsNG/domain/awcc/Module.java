/*
 * Holds a module's availability flag and key reference from the Available and KeyReference keys;
 * the boxed flag may be null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class Module {

    public Boolean getAvailable() {
        return available;
    }

    @SerializedName("Available")
    Boolean available;

    public String getKeyReference() {
        return keyReference;
    }

    @SerializedName("KeyReference")
    String keyReference;
}
