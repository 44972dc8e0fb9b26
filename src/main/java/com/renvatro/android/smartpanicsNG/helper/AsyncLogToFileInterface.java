/*
 * Receives a finished log export file, or an integer error code.
 */
package com.renvatro.android.smartpanicsNG.helper;

import java.io.File;

public interface AsyncLogToFileInterface {

    public void onFileReady(File file);
    public void onError(int code);

}
