package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live camera preview for the video recording screens. The preview runs whenever both a camera
 * and the surface exist; the owner opens and releases the camera.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private Camera mCamera;
    /**
     * True only between surfaceCreated and surfaceDestroyed; a preview is never started without a
     * live surface.
     */
    private boolean surfaceReady = false;

    /**
     * The camera may be null here and handed over later with refreshCamera.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Switches the preview to another (or reopened) camera.
     */
    public void refreshCamera(Camera camera) {
        mCamera = camera;
        startPreview();
    }

    /**
     * Called on every camera handover, surface creation and size change, so the preview restarts
     * against the current camera and holder.
     */
    private void startPreview() {
        if (mCamera == null || !surfaceReady)
            return;
        try {
            // Stopping a preview that never started throws, which is harmless here.
            mCamera.stopPreview();
        } catch (Exception ignore) {
        }
        // The display is set again after each stop, before starting, so the preview draws on the
        // holder that exists now.
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure is only logged and the preview stays blank; the next surface change or
            // refreshCamera tries again.
            Log.e(TAG, "Camera preview could not start", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; stopping and releasing the camera stay with the owner.
        surfaceReady = false;
    }
}
