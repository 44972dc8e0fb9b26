/*
 * Records a short video with the back camera into the file path given in the PATH extra, showing a
 * live preview and a seconds counter. onCreate builds the views before any camera exists, and
 * onResume opens the back camera and hands it to the preview. The capture button then either
 * configures and starts a MediaRecorder or stops it. A second tap, the 10-second limit reported to
 * onInfo, or a pause stops the recording. stopRecording then closes the activity and sets
 * RESULT_OK after a clean stop. onPause and onBackPressed release the camera.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements MediaRecorder.OnInfoListener {

    static final String TAG = RecordVideoActivity.class.getSimpleName();
    public static final String PATH = "PATH";
    private Camera mCamera;
    private MediaRecorder mediaRecorder;
    private CameraPreview mPreview;
    private Context myContext;
    private LinearLayout cameraPreview;
    private AppCompatButton capture;
    private TextView labelTime;
    private ImageView recordIcon;
    String path;
    private boolean cameraFront = false;
    private Timer timer;
    /**
     * Seconds elapsed in the current recording, advanced once per second by the timer and shown by
     * refreshTime.
     */
    int time = 0;
    /**
     * Set when the capture button starts recording and cleared after a successful stop; the button
     * and onPause use it to choose whether to stop.
     */
    boolean recording = false;
    private AppCompatButton switchCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video);
        Log.d(TAG, "onCreate");

        // Keeps the display on while the activity is shown so the screen does not turn off during
        // a recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myContext = this;

        // Output file for the recording, later passed to MediaRecorder.setOutputFile in
        // prepareMediaRecorder.
        path = getIntent().getStringExtra(PATH);

        initialize();
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when the device has none, in which
     * case chooseCamera opens nothing.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraFront = false;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices that lack the camera feature close the activity.
        if (!hasCamera(myContext)) {
            finish();
        }
        // The camera is released in onPause, so each return to the foreground reopens it here.
        if (mCamera == null) {
            releaseCamera();
            chooseCamera();
        }
    }

    public void initialize() {
        cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
        // mCamera is still null at this point; the preview receives the opened camera later
        // through refreshCamera in chooseCamera.
        mPreview = new CameraPreview(myContext, mCamera);
        cameraPreview.addView(mPreview);

        capture = (AppCompatButton) findViewById(R.id.button_capture);
        capture.setOnClickListener(captureListener);
        Drawable startIcon = ContextCompat.getDrawable(this, R.drawable.icon_button_video);
        capture.setCompoundDrawablesWithIntrinsicBounds(null, startIcon, null, null);


        labelTime = (TextView) findViewById(R.id.label_time);
        // The time label stays hidden until recording starts.
        labelTime.setVisibility(View.GONE);

        recordIcon = (ImageView) findViewById(R.id.record_icon);

    }

    public void chooseCamera() {
        int cameraId = findBackFacingCamera();

        if (cameraId >= 0) {
            mCamera = Camera.open(cameraId);
            // Rotates the preview 90 degrees and sets the capture rotation parameters for portrait
            // use.
            mCamera.setDisplayOrientation(90);

            Camera.Parameters parameters = mCamera.getParameters();
            parameters.set("orientation", "portrait");
            parameters.setRotation(90);
            parameters.set("rotation", 90);
            mCamera.setParameters(parameters);
            mPreview.refreshCamera(mCamera);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An active recording is stopped first, which also finishes the activity. The recorder is
        // released before the camera because it was given that camera in prepareMediaRecorder.
        if (recording) {
            stopRecording();
        }
        releaseMediaRecorder();
        releaseCamera();
    }

    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    View.OnClickListener captureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (recording) {
                stopRecording();
            } else {
                if (!prepareMediaRecorder()) {
                    // If the recorder cannot be prepared, an error message is shown and the
                    // activity finishes.
                    Toast.makeText(RecordVideoActivity.this, R.string.video_recording_error_android, Toast.LENGTH_LONG).show();
                    finish();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Starts capture, then switches the button icon to stop, shows the
                            // pulsing record icon and starts counting from 00:00.
                            mediaRecorder.start();
                            labelTime.setVisibility(View.VISIBLE);

                            Drawable startIcon = ContextCompat.getDrawable(RecordVideoActivity.this, R.drawable.icon_button_stop);
                            capture.setCompoundDrawablesWithIntrinsicBounds(null, startIcon, null, null);

                            Animation animation = AnimationUtils.loadAnimation(RecordVideoActivity.this, R.anim.beat);
                            recordIcon.setVisibility(View.VISIBLE);
                            recordIcon.startAnimation(animation);

                            time = 0;
                            refreshTime();
                            timer = new Timer();
                            // Timer tasks run on a background thread, so each tick posts to the UI
                            // thread before changing time and the label; the first tick comes
                            // after 1000 ms, then one every 1000 ms.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            time++;
                                            refreshTime();
                                        }
                                    });
                                }
                            }, 1000, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                recording = true;
            }


        }
    };

    private void refreshTime() {
        // Formats seconds as 00:SS with a leading zero below 10, so 7 gives 00:07 and 10 gives
        // 00:10; the minutes part is always 00.
        labelTime.setText("00:" + (time > 9 ? time : "0" + time));
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock(); // lock camera for later use
            }
        }
    }

    /**
     * Configures a new MediaRecorder in the order MediaRecorder expects: camera, orientation,
     * sources, output format, size and encoders, limit, file, listener, then prepare. If any step
     * throws, the recorder is released and false is returned.
     */
    private boolean prepareMediaRecorder() {

        try {
            mediaRecorder = new MediaRecorder();

            // The camera must be unlocked from this app before MediaRecorder can use it;
            // releaseMediaRecorder locks it again.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);

            int rotation = 90;
            // Stores a 90-degree rotation hint in the output so players show the portrait video
            // upright.
            mediaRecorder.setOrientationHint(rotation);
            // Step 2: Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(320, 240);
            // AAC audio is requested only on API level 10 and above.
            if (Build.VERSION.SDK_INT >= 10) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);


            // Step 4: Set the maximum duration
            mediaRecorder.setMaxDuration(10 * 1000); // 10 seconds
            mediaRecorder.setOutputFile(path);
            // Makes this activity receive recorder info events, including the max-duration event
            // handled in onInfo.
            mediaRecorder.setOnInfoListener(this);

            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the 10-second limit set in prepareMediaRecorder finalizes the recording the
        // same way a manual stop does.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

            stopRecording();
        }
    }

    @Override
    public void onBackPressed() {

        // Leaves without setting RESULT_OK, so the caller gets the default cancelled result; any
        // error from stopping the recorder is printed and ignored.
        releaseCamera();
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    private void stopRecording() {
        if (timer != null) {
            timer.cancel();
        }
        try {
            recordIcon.clearAnimation();
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
            // RESULT_OK is then not set, but the finally block still closes the activity.
            mediaRecorder.stop();
            releaseMediaRecorder();
            recording = false;
            setResult(Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }

    }

}
