/*
 * Hosts the account users screen. It reads an account id and a title from the launching intent and
 * shows the title in upper case. Only on a fresh start does it add a users fragment that receives
 * the account id in its arguments.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class UsuariosCuentaActivity extends RenvaTroActivity {

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    public static String TITLE = "TITLE";
    String activityTitle;
    TextView title;
    static final String TAG = "UsuariosCuentaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.usuarios_cuenta_activity);

        Log.d(TAG, "onCreate");

        //Lee las variables del intent
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();

        setBackgroundImage();

        // On recreation the fragment manager restores the fragment added earlier, so adding one
        // only when there is no saved state keeps a single copy in the container.
        if (savedInstanceState == null) {

            UsuariosCuentaFragment usuariosCuentaFragment = new UsuariosCuentaFragment();
            Bundle usuariosBundle = new Bundle();
            usuariosBundle.putString(UsuariosCuentaFragment.ID_CUENTA, id_cuenta);
            usuariosCuentaFragment.setArguments(usuariosBundle);

            getSupportFragmentManager().beginTransaction().add(R.id.container, usuariosCuentaFragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        //title
        title = findViewById(R.id.text_title);
        // activityTitle must already be read from the intent before this runs, as onCreate does.
        title.setText(activityTitle.toUpperCase());

    }
}
