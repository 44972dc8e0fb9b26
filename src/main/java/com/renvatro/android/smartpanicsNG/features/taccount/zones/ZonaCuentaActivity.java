/*
 * Hosts the account zones screen. It reads an account id and a title from the launching intent and
 * shows the title in upper case. Only on a fresh start does it add a zones fragment that receives
 * the account id in its arguments.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ZonaCuentaActivity extends RenvaTroActivity {

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    public static String TITLE = "TITLE";
    String activityTitle;
    TextView title;
    static final String TAG = "ZonaCuentaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.zona_cuenta_activity);

        Log.d(TAG, "onCreate");

        //Lee las variables del intent
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();

        setBackgroundImage();

        // A recreated activity gets its earlier fragment back from the fragment manager, so adding
        // one only without saved state keeps a single zones fragment in the container.
        if (savedInstanceState == null) {

            ZonaCuentaFragment zonaCuentaFragment = new ZonaCuentaFragment();
            Bundle usuariosBundle = new Bundle();
            usuariosBundle.putString(ZonaCuentaFragment.ID_CUENTA, id_cuenta);
            zonaCuentaFragment.setArguments(usuariosBundle);

            getSupportFragmentManager().beginTransaction().add(R.id.container, zonaCuentaFragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        //title
        title = findViewById(R.id.text_title);
        // Relies on activityTitle having been read from the intent in onCreate before this call.
        title.setText(activityTitle.toUpperCase());

    }
}
