/*
 * Gson fills the two fields of one suggestion; a key missing from the JSON leaves its field null.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/**
 * One suggestion of the Google place autocomplete answer.
 */
public class Predictions {

    @SerializedName("description")
    private String description;
    /**
     * The place id is the key Google's place details call takes to look up this suggestion's
     * place.
     */
    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }
}
