/*
 * Callbacks from the video switch list: a selection change, or an error code.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

public interface VideoManagerInterface {
    public static final int ERROR_MAX_SELECTED = 9;
    void onCheckedChange(int position, boolean checked);
    void onError(int position, int error);
}
