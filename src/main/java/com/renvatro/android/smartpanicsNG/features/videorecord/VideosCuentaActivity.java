/*
 * Shows a layout and, on first creation only, adds a VideosFragment to its container. After each
 * resume it refreshes the background image through the base activity.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.os.Bundle;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class VideosCuentaActivity extends RenvaTroActivity {

	static final String TAG = "VideosCuentaActivity";

	private boolean redraw = false;

	@Override
	protected void findAndInitViews() { }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_cuenta_activity);
		Log.d(TAG, "onCreate");

		findAndInitViews();

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would duplicate it.
		if (savedInstanceState == null) {
			VideosFragment videosFragment = new VideosFragment();
			Bundle args = new Bundle();
			videosFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, videosFragment).commit();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		setBackgroundImage();
	}

}
