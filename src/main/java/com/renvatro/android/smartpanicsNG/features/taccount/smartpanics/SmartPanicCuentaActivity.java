/*
 * Hosts the smart panic list for one account. It reads the account id and the title from the
 * launching intent and shows the title upper-cased in the header. On first creation it adds a
 * SmartPanicCuentaFragment whose arguments carry the account id. Each extra must be read before
 * findAndInitViews uses the title.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.smartpanics;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class SmartPanicCuentaActivity extends RenvaTroActivity {

    static final String TAG = SmartPanicCuentaActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    String id_cuenta;
    String activityTitle;
    TextView title;

    //**********************************************************************************************
    //region     Life Cycle.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medical_information_account);

        Log.d(TAG,"onCreate");

        // The id is forwarded unchanged as a fragment argument, and the title only feeds the
        // header.
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // Skipped on recreation, because the fragment manager already restores the fragment it
        // added the first time.
        if (savedInstanceState == null) {
            SmartPanicCuentaFragment fragment = new SmartPanicCuentaFragment();
            Bundle args = new Bundle();
            args.putString(SmartPanicCuentaFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // The TITLE extra is required, because toUpperCase on a null title throws.
        title.setText(activityTitle.toUpperCase());
    }

}
