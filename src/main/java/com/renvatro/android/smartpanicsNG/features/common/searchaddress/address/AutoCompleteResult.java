/*
 * Gson fills this from an autocomplete answer. The list starts empty, so an answer without the
 * "predictions" key gives no suggestions rather than null.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the Google place autocomplete call (place/autocomplete/json).
 */
public class AutoCompleteResult {

    @SerializedName("predictions")
    private List<Predictions> predictions = new ArrayList<>();

    public List<Predictions> getPredictions() {
        return predictions;
    }
}
