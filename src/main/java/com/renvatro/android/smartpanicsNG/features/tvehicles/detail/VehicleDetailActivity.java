/*
 * Shows one vehicle's detail screen. onCreate reads the vehicle and two integer settings from the
 * launching intent. findAndInitViews then titles the screen with the vehicle's name and plate, and
 * wires a ViewPager, fed by VehicleDetailViewPagerAdapter, to the sliding tab strip.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class VehicleDetailActivity extends RenvaTroActivity {
    /**
     * Intent key for the serialized Movil. findAndInitViews dereferences movil, so a launch
     * without this extra fails with a null pointer.
     */
    public static final String EXTRA_MOVIL = "MOVIL_DATA";
    public static final String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public static final String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";

    private static final String TAG = VehicleDetailActivity.class.getSimpleName();
    SlidingTabLayout mSlidingTabLayout;
    TextView title;

    VehicleDetailViewPagerAdapter adapter;

    protected Movil movil;
    protected int tiempoGPS;
    protected int tiempoVidaAlarma;

    String activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);

        Log.d(TAG, "onCreate");

        movil = (Movil) getIntent().getSerializableExtra(EXTRA_MOVIL);
        // If an integer extra is missing, it falls back to 0.
        tiempoGPS = getIntent().getIntExtra(EXTRA_TIEMPO_GPS, 0);
        tiempoVidaAlarma = getIntent().getIntExtra(EXTRA_TIEMPO_ALARMA, 0);

        activityTitle = getString(R.string.my_vehicles);

        // Runs after the extras are read because both the title and the adapter are built from
        // movil.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // With name "Truck 7" and plate "AB123CD", the title reads "Truck 7 - AB123CD".
        title.setText(movil.getNombre() + " - " + movil.getPatente());

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager mViewPager = findViewById(R.id.pager);
        // The adapter gets the activity's support fragment manager, so its four pages live in this
        // activity's fragment manager.
        adapter = new VehicleDetailViewPagerAdapter(movil,getSupportFragmentManager(), this);
        mViewPager.setAdapter(adapter);

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Opaque grey in ARGB form, with alpha FF; the dividers below use opaque white.
        int bg_color = 0xFFABABAB;
        mSlidingTabLayout.setBackgroundColor(bg_color);
        mSlidingTabLayout.setDividerColors(0xFFFFFFFF);
        mSlidingTabLayout.setFixed(true);
        mSlidingTabLayout.setViewPager(mViewPager);
    }
}
