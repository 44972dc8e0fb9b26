/*
 * Shows the remote commands screen: a title and two swipeable tabs whose fragments come from
 * ComandosRemotosViewPagerAdapter. The intent's extras are handed to that adapter, which passes
 * them on as arguments to each tab's fragment.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class ComandosRemotosActivity extends RenvaTroActivity {
    private static final String TAG = ComandosRemotosActivity.class.getSimpleName();

    TextView labelTitle;
    SlidingTabLayout mSlidingTabLayout;
    ComandosRemotosViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findAndInitViews, which looks up its views by id.
        setContentView(R.layout.activity_comandos_remotos);

        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        labelTitle = (TextView) findViewById(R.id.act_event_estaqui_txt_title);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);

        labelTitle.setText(getString(R.string.remote_commands));
        // Forwards the launching intent's extras, from which the sent-commands tab reads
        // ID_CUENTA.
        adapter = new ComandosRemotosViewPagerAdapter(getSupportFragmentManager(), this, getIntent().getExtras());
        mViewPager.setAdapter(adapter);

        this.mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
        // An alpha byte of 00 makes the tab dividers fully transparent.
        this.mSlidingTabLayout.setDividerColors(0x00FFFFFF);
        this.mSlidingTabLayout.setViewPager(mViewPager);
    }
}
