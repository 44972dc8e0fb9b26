package com.renvatro.android.smartpanicsNG.features.inbox;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Hosts the inbox list (InboxMainFragment) under the "my messages" title.
 */
public class InboxActivity extends RenvaTroActivity {

    private static final String TAG = InboxActivity.class.getSimpleName();

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        Log.d(TAG, "onCreate");
        // Must follow setContentView, because the views are looked up in the inflated layout.
        findAndInitViews();
        setBackgroundImage();

        // Added only on a first start; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new InboxMainFragment()).commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);
        // toUpperCase uses the device's default locale.
        title.setText(getString(R.string.my_messages).toUpperCase());
    }
}
