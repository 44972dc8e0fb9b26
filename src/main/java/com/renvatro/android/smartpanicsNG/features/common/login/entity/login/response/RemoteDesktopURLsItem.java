/*
 * Gson-mapped holder for a single "remoteUrl" string, with a setter, a getter and a toString that
 * prints the URL between quotes.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

public class RemoteDesktopURLsItem {

    @SerializedName("remoteUrl")
    private String remoteUrl;

    public void setRemoteUrl(String url) {
        this.remoteUrl = url;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return
                "RemoteDesktopURLsItem{" +
                        "remoteUrl = '" + remoteUrl + '\'' +
                        "}";
    }
}
