/*
 * Receives ImageAsyncTask's decoded bitmap on the UI thread, or null on failure.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;

public interface ImageAsyncTaskListener {
    void onFinished(Bitmap bitmap);
}
