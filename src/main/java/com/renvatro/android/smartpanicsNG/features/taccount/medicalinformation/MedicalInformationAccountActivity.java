/*
 * Hosts the medical-information list for one account. It reads the account id and a title from the
 * launching Intent, shows the title in upper case, and on first creation adds a
 * MedicalInformationFragment that carries the account id in its arguments.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class MedicalInformationAccountActivity extends RenvaTroActivity {
    private static final String TAG = MedicalInformationAccountActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    public static String TITLE = "TITLE";
    String activityTitle;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_information_account);

        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        // The title must be read before findAndInitViews, which uppercases it, so the TITLE extra
        // has to be present.
        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // On recreation the FragmentManager restores the earlier fragment itself, so adding one
        // only when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            MedicalInformationFragment fragment = new MedicalInformationFragment();
            Bundle args = new Bundle();
            args.putString(MedicalInformationFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);
        title.setText(activityTitle.toUpperCase());

    }
}
