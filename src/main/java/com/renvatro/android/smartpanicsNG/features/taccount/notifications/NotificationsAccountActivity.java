/*
 * Shows an account's notifications screen. It reads the account id and title from the launching
 * intent, shows the title in upper case, and on first creation adds NotificationsAccountFragment
 * with the account id as its argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.notifications;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class NotificationsAccountActivity extends RenvaTroActivity {

    private static final String TAG = NotificationsAccountActivity.class.getSimpleName();
    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    String id_cuenta;
    String activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacion_cuenta_activity);

        Log.d(TAG, "onCreate");

        this.id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        this.activityTitle = getIntent().getStringExtra(TITLE);
        // Must run after the extras are read, because findAndInitViews upper-cases activityTitle.
        findAndInitViews();

        setBackgroundImage();

        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            NotificationsAccountFragment frag = new NotificationsAccountFragment();
            Bundle args = new Bundle();
            args.putString(NotificationsAccountFragment.ID_CUENTA, this.id_cuenta);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();

        }
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);
        title.setText(activityTitle.toUpperCase());
    }
}
