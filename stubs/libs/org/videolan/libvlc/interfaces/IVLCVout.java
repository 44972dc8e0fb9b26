// Stand-in for LibVLC's video output (see LibVLC.java one folder up): the view a MediaPlayer draws
// into.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {

    void setVideoView(TextureView textureView);

    void setVideoView(SurfaceView surfaceView);

    void attachViews();

    void detachViews();
}
