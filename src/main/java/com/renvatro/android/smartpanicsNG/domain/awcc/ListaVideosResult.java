/*
 * Holds Video rows with a success flag and a total count, with getters only. Absent values read as
 * null, so unboxing needs a check.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.video.Video;

import java.util.List;

public class ListaVideosResult {

    List<Video> rows;

    public List<Video> getRows() {
        return rows;
    }

    Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    Long total;

    public Long getTotal() {
        return total;
    }
}
