/*
 * Callback that receives a tapped row's position and view from the polls list.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.view.View;

public interface OnPollsSelected {
    public void onSelect(int position, View itemView);
}
