/*
 * Called on the UI thread once an image download task has handled its whole batch.
 */
package com.renvatro.android.smartpanicsNG.utils;

public interface ImageDownloadAsyncTaskListener {
	void onDownloadImageFinished();
}
