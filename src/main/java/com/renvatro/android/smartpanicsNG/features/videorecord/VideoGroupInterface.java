/*
 * Callbacks the group list adapter sends with the tapped row's position.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

public interface VideoGroupInterface {
    void onDeleteGroup(int position);
    void onVideoGroup(int position);
    void onEditGroup(int position);
}
