/*
 * Holds one module name string, filled by Gson from the Module key.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class KeyModule {

    @SerializedName("Module")
    String module;

    public String getModule() {
        return module;
    }
}
