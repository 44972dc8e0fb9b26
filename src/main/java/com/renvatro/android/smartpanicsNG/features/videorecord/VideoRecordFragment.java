/*
 * Hosts a short camera recording that starts by itself. onAttach keeps the host activity as both
 * the context and the listener. onCreateView opens a camera and attaches a preview. Recording
 * starts on the preview's first surfaceChanged. A one-second Handler loop updates the time label
 * while recording runs. The recorder, the camera and the timer are shared fields released on pause
 * or stop, and each outcome (complete, time limit, cancel, error) is reported through
 * OnVideoFragmentListener.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.IOException;

public class VideoRecordFragment extends Fragment implements MediaRecorder.OnInfoListener {

	private static final String TAG = "VideoRecordFragment";

	private static final String EXTRA_CAMERA_FRONT = "CAMERA_FRONT";

	private static final String EXTRA_VIDEO_PATH = "VIDEOPATH";

	private Camera mCamera;

	private MediaRecorder mMediaRecorder;

	private FrameLayout mLayCameraPreview;

	private CameraPreview mPreview;

	private String mPath;

	private OnVideoFragmentListener mListener;

	private Context mContext;

	private TextView mLabelTime;

	private ImageView mImgRecord;

	private RelativeLayout mLayTimer;

	boolean mIsRecording = false;

	private Handler mRecordingTimerHandler;

	/**
	 * Counts whole seconds of recording and is advanced only by mRecordingTimerRunnable;
	 * stopRecording reads it to tell a real clip from a cancel.
	 */
	private int mRecordingTime = 0;

	/**
	 * Reposts itself every 1000 ms until stopTimerHandler clears the handler. The label shows only
	 * mRecordingTime % 60, so 7 ticks show "00:07" and 12 ticks show "00:12".
	 */
	private Runnable mRecordingTimerRunnable = new Runnable() {
		@Override
		public void run() {
			mRecordingTime++;
			long seconds = mRecordingTime % 60;

			mLabelTime.setText("00:" + ((seconds > 9) ? seconds : "0" + seconds));
			mRecordingTimerHandler.postDelayed(mRecordingTimerRunnable, 1000);
		}
	};

	public VideoRecordFragment() {
		// Required empty public constructor
	}

	/**
	 * The path goes into the arguments bundle, and onCreate reads it back into mPath, which
	 * becomes the recorder's output file.
	 */
	public static VideoRecordFragment newInstance(String videoPath, boolean b) {
		VideoRecordFragment fragment = new VideoRecordFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_VIDEO_PATH, videoPath);
		args.putBoolean(EXTRA_CAMERA_FRONT, b);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		if (getArguments() != null) {
			mPath = getArguments().getString(EXTRA_VIDEO_PATH);
		}

		releaseCamera();
		// The handler is created here, before any view exists, because stopTimerHandler in
		// onDestroyView dereferences it.
		mRecordingTimerHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_video_record, container, false);
		mLayCameraPreview = view.findViewById(R.id.fra_videorecord_camera_preview);
		mLayCameraPreview.setVisibility(View.VISIBLE);
		// startCamera relies on mContext and mListener, which onAttach has already set by the time
		// this view is created.
		startCamera();

		mLabelTime = view.findViewById(R.id.label_time);
		mImgRecord = view.findViewById(R.id.record_icon);

		mLayTimer = view.findViewById(R.id.fra_videorecord_lay_timer);

		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		try {
			// The host must implement the listener; otherwise attaching fails with a
			// RuntimeException instead of a later null callback.
			mListener = (OnVideoFragmentListener) context;
		} catch (ClassCastException e) {
			throw new RuntimeException(context.toString()
					+ " must implement OnVideoFragmentListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startCamera() {
		mCamera = getCameraInstance();

		if (mCamera != null) {
			// Rotates the preview by 90 degrees so it displays upright in portrait.
			mCamera.setDisplayOrientation(90);
			mPreview = new CameraPreview(mContext, mCamera);
			mLayCameraPreview.addView(mPreview);
			// surfaceChanged can fire more than once per surface; a recording is only started when
			// none is running.
			mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder holder) { }

				@Override
				public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
					if (!mIsRecording) startRecording();
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) { }
			});
		} else {
			// No camera could be opened, so the listener is told at once and no preview is added.
			if(mListener != null) mListener.onVideoRecordError();
		}
	}

	public Camera getCameraInstance() {
		Camera c = null;
		try {
			// A config value of 2 selects the front camera; any other value selects the back
			// camera.
			int id = findCamera(RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 2);
			// An id of -1 means no matching camera, so c stays null and startCamera reports the
			// error.
			if (id >= 0) {
				c = Camera.open(id);
			}
		} catch (Exception e) {
			if(mListener != null) mListener.onVideoRecordError();
		}
		return c;
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		stopTimerHandler();
		super.onDestroyView();
	}

	/**
	 * Returns the first index whose facing matches the request. On a device with a single camera,
	 * index 0 is returned whatever its facing: with isFront true and a lone back camera, the first
	 * branch fails and the count check returns 0.
	 */
	private int findCamera(boolean isFront) {
		final int camerasCount = Camera.getNumberOfCameras();
		for (int i = 0; i < camerasCount; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !isFront) {
				return i;
			} else if (camerasCount == 1) {
				return i;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isFront) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The recorder is released before the camera, because releaseMediaRecorder still calls
		// lock on mCamera.
		releaseMediaRecorder();
		releaseCamera();
		mIsRecording = false;
		// The fragment removes itself on pause, so a recording never resumes; a new instance is
		// needed.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	public void showLayRecordTime(boolean show) {
		if (show) {
			mLayTimer.setVisibility(View.VISIBLE);
		} else {
			mLayTimer.setVisibility(View.GONE);
		}
	}

	public void startRecording() {

		if (prepareMediaRecorder()) {
			try {
				mMediaRecorder.start();
				showLayRecordTime(true);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.beat);
				mImgRecord.startAnimation(animation);

				mIsRecording = true;
				mRecordingTimerHandler.postDelayed(mRecordingTimerRunnable, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				releaseMediaRecorder();
				if(mListener != null) mListener.onVideoRecordError();
			}
		} else {
			releaseMediaRecorder();
			if(mListener != null) mListener.onVideoRecordError();
		}
	}

	public void stopRecording() {
		// When no recording is running, this call only reports a cancel.
		if (mIsRecording) {
			stopTimerHandler();
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				// If stop throws, the time is zeroed so the outcome below becomes a cancel rather
				// than a completed clip.
				mRecordingTime = 0;
			}
			releaseMediaRecorder();
			mCamera.lock();
			mIsRecording = false;
			showLayRecordTime(false);

			// At least one timer tick, meaning about one second, must have passed to count as a
			// complete recording.
			if (mRecordingTime >= 1) {
				mListener.onVideoRecordComplete();
			} else {
				mListener.onVideoCancelBeforeStart();
			}
			mRecordingTime = 0;
		} else {
			if(mListener != null) mListener.onVideoCancelBeforeStart();
		}
	}

	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
		}
	}

	private boolean prepareMediaRecorder() {

		if (mCamera != null) {
			// The camera is unlocked before setCamera so the recorder can use it;
			// releaseMediaRecorder locks it again.
			mCamera.unlock();

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);

			// MediaRecorder needs its sources set before the output format, and the format set
			// before the size and encoders, so these calls keep that order.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(320, 240);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Caps the clip at 10000 ms, which is 10 seconds.
			mMediaRecorder.setMaxDuration(10000);

			mMediaRecorder.setOutputFile(mPath);

			mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

			mMediaRecorder.setOnInfoListener(this);
			// configuracion y se prepara para ser usado
			try {
				// On failure the recorder is released, which also relocks the camera, and false is
				// returned so startRecording reports an error.
				mMediaRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				releaseMediaRecorder();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Only info code 800 is forwarded, as onVideoTimeComplete; all other codes are ignored.
		if (what == 800) {
			try {
				mListener.onVideoTimeComplete();
			} catch (NullPointerException ex) {
				mListener.onVideoRecordError();
			}
		}
	}

	public void stopTimerHandler() {
		mRecordingTimerHandler.removeCallbacksAndMessages(null);
	}

	public interface OnVideoFragmentListener {
		void onVideoRecordComplete();

		void onVideoTimeComplete();

		void onVideoCancelBeforeStart();

		void onVideoRecordError();
	}
}
