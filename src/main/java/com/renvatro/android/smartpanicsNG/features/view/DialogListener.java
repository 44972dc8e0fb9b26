/*
 * Single callback that the dialogs here use to hand back their result.
 */
package com.renvatro.android.smartpanicsNG.features.view;

public interface DialogListener {
    public void onFinished(Object o);
}
