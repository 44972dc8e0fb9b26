// Stand-in for LibVLC (org.videolan.android:libvlc-all), the camera stream player that
// helper.VideoHelper drives. The registry serves LibVLC, but it is native code only and cannot run
// on the JVM under Robolectric, so this folder holds the few classes VideoHelper calls. Playback
// is handed on to the platform player, android.media.MediaPlayer (see MediaPlayer here).
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    final Context context;

    /**
     * The options are VLC command-line flags; the platform player has no use for them.
     */
    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
    }

    /**
     * Frees nothing here, where the library releases its native instance.
     */
    public void release() {
    }
}
