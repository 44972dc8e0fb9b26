/*
 * Hosts the account schedules screen. It reads the account id and the title from the launching
 * intent and shows the title upper-cased in the header. On first creation it adds an
 * AccountSchedulesFragment that carries the account id into the container. The extras must be read
 * before findAndInitViews runs, because that method upper-cases the title.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.schedules;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class AccountSchedulesActivity extends RenvaTroActivity {

    static final String TAG = AccountSchedulesActivity.class.getSimpleName();
    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    TextView title;
    String id_cuenta;
    String activityTitle;

    //**********************************************************************************************
    //region     Life Cycle.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_schedules);

        Log.d(TAG,"onCreate");

        // Both extras are kept in fields because the fragment arguments and the header are filled
        // from them later in onCreate.
        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // The fragment is only added when there is no saved state, because after recreation the
        // fragment manager restores the existing fragment and adding another would stack a
        // duplicate.
        if (savedInstanceState == null) {
            AccountSchedulesFragment accountSchedulesFragment = new AccountSchedulesFragment();
            Bundle args = new Bundle();
            args.putString(AccountSchedulesFragment.ID_CUENTA, id_cuenta);
            accountSchedulesFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, accountSchedulesFragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // The TITLE extra must be present, because calling toUpperCase on a null title throws.
        title.setText(activityTitle.toUpperCase());
    }

}
