package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

/**
 * Shows the events of one account in two tabs, a list and a map, built by
 * EventosCuentaViewPagerAdapter; the account comes in the launching intent.
 */
public class EventosCuentaActivity extends RenvaTroActivity {
    private static final String TAG = EventosCuentaActivity.class.getSimpleName();

    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String NOMBRE_CUENTA = "NOMBRE_CUENTA";

    TextView labelTitle;
    SlidingTabLayout mSlidingTabLayout;
    EventosCuentaViewPagerAdapter adapter;

    String id_cuenta;
    String nombre_cuenta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_cuenta);

        Log.d(TAG, "onCreate");

        // Either extra may be absent; getStringExtra then gives null, and that null reaches the
        // title and the adapter as is.
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        nombre_cuenta = getIntent().getStringExtra(NOMBRE_CUENTA);

        // findAndInitViews reads id_cuenta and nombre_cuenta, so the extras have to be read before
        // it runs.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        labelTitle = findViewById(R.id.act_event_estaqui_txt_title);
        labelTitle.setText(nombre_cuenta);

        ViewPager mViewPager = findViewById(R.id.pager);
        adapter = new EventosCuentaViewPagerAdapter(getSupportFragmentManager(), this, id_cuenta, nombre_cuenta, null);
        mViewPager.setAdapter(adapter);

        // The tab strip builds its tabs from the adapter, so it is attached after setAdapter.
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Colours are ARGB: the strip is opaque grey, and the dividers have alpha 0, so they do
        // not show.
        mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
        mSlidingTabLayout.setDividerColors(0x00FFFFFF);
        mSlidingTabLayout.setViewPager(mViewPager);
    }
}
