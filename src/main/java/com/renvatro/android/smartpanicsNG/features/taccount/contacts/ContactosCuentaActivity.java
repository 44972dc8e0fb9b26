/*
 * Hosts the account contacts screen. It reads the account id and title from intent extras, shows
 * the title in upper case, and on first creation adds a ContactosCuentaFragment with the account
 * id into R.id.container.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.contacts;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ContactosCuentaActivity extends RenvaTroActivity {

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    static final String TAG = "ContactosCuentaActivity";
    String id_cuenta;
    String activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactos_cuenta_activity);
        Log.d(TAG,"onCreate");
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);
        // Must run after the extras are read, because it uses activityTitle.
        findAndInitViews();
        setBackgroundImage();

        // After recreation the fragment manager restores the existing fragment, so adding one here
        // as well would stack a second copy.
        if (savedInstanceState == null) {
            ContactosCuentaFragment fragment = new ContactosCuentaFragment();

            Bundle args = new Bundle();
            args.putString(ContactosCuentaFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // The TITLE extra is required; a missing one leaves activityTitle null here. toUpperCase
        // uses the default locale.
        title.setText(activityTitle.toUpperCase());
    }
}
