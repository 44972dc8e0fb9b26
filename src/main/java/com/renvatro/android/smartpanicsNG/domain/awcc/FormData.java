/*
 * Holds a single RTSP link string, filled by Gson from the _rtsplink key.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

public class FormData {
    public String getRtspLink() {
        return rtspLink;
    }

    @SerializedName("_rtsplink")
    String rtspLink;
}
