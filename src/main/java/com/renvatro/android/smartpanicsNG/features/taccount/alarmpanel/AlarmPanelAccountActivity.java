/*
 * Shows the alarm panel details for one account. onCreate reads the account id and title from the
 * launching intent, shows the title upper-cased in the header, and on first creation adds an
 * AlarmPanelAccountFragment into R.id.container with the id as its argument. On re-creation the
 * fragment manager restores the existing fragment, so no second one is added.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class AlarmPanelAccountActivity extends RenvaTroActivity {

    public static String ID_CUENTA="ID_CUENTA"; //ID QUE PERMITE PEDIR LAS ALARMAS DE UNA CUENTA
    public static String TITLE="TITLE";

    String id_cuenta; //ID QUE PERMITE PEDIR LAS ALARMAS DE UNA CUENTA
    String activityTitle;
    TextView title;
    private static final String TAG = AlarmPanelAccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_alarma_cuenta_activity);
        Log.d(TAG,"onCreate");


        // Both extras are read before findAndInitViews runs, because that method uses
        // activityTitle.
        id_cuenta=getIntent().getStringExtra(ID_CUENTA);
        activityTitle=getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // A non-null bundle means the fragment added earlier is restored automatically, so adding
        // it again would stack two copies in the container.
        if (savedInstanceState == null) {
            AlarmPanelAccountFragment alarmasfragment=new AlarmPanelAccountFragment();
            Bundle args = new Bundle();
            args.putString(AlarmPanelAccountFragment.ID_CUENTA, id_cuenta);
            alarmasfragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,alarmasfragment)
                    .commit();
        }
    }


    @Override
    protected void findAndInitViews(){
        title=(TextView)findViewById(R.id.text_title);
        // Requires the TITLE extra to be present, since it is upper-cased here with no null check.
        title.setText(activityTitle.toUpperCase());
    }





}
