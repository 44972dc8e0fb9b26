/*
 * Hosts the technical service list for one account: reads the account id and title from intent
 * extras, shows the title in upper case and, on first creation, adds a
 * ServicioTecnicoCuentaFragment that receives the account id as an argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.contacts.ContactosCuentaFragment;

public class ServicioTecnicoCuentaActivity extends RenvaTroActivity {
    static final String TAG = "ServicioTecnicoCuentaActivity";
    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";

    String id_cuenta;
    String activityTitle;

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicio_tecnico_cuenta_activity);
        Log.d(TAG, "onCreate");
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        // Runs after the extras are read because it uppercases activityTitle; the TITLE extra must
        // be present.
        findAndInitViews();
        setBackgroundImage();

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would place a second copy in the container.
        if (savedInstanceState == null) {
            ServicioTecnicoCuentaFragment fragment = new ServicioTecnicoCuentaFragment();
            Bundle bundle = new Bundle();
            // The fragment reads the id under ServicioTecnicoCuentaFragment.ID_CUENTA, so both
            // constants must hold the same string for the id to arrive.
            bundle.putString(ContactosCuentaFragment.ID_CUENTA,id_cuenta);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);
        title.setText(activityTitle.toUpperCase());
    }
}
