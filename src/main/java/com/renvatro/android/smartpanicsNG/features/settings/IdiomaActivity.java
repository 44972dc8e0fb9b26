package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Language choice, from Settings and on the first run. Choosing one applies it to the app; on the
 * first run (CALLED_FROM_FLOW_CONFIG) the splash screen is started again, told where it comes
 * from and given the same data URI, so the configuration flow goes on.
 */
public class IdiomaActivity extends RenvaTroActivity {

    private static final String TAG = IdiomaActivity.class.getSimpleName();

    public static final String CALLED_FROM_FLOW_CONFIG = "CALLED_FROM_FLOW_CONFIG";

    /**
     * Codes the app has texts for, in the order shown; LANGUAGE_NAMES holds their labels.
     */
    private static final String[] LANGUAGE_CODES = {"es", "en-us"};
    /**
     * Must keep the same length and order as LANGUAGE_CODES, because one list position indexes
     * both arrays.
     */
    private static final int[] LANGUAGE_NAMES = {R.string.language_spanish, R.string.language_english};

    private ListView listLanguages;
    private boolean calledFromFlowConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idioma);
        Log.d(TAG, "onCreate");

        calledFromFlowConfig = getIntent().getBooleanExtra(CALLED_FROM_FLOW_CONFIG, false);
        findAndInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.language).toUpperCase());

        String[] names = new String[LANGUAGE_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(LANGUAGE_NAMES[i]);
        }
        listLanguages = (ListView) findViewById(R.id.listLanguages);
        // In single choice mode, checking one row unchecks any other, so at most one language
        // shows as chosen.
        listLanguages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listLanguages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));

        // The stored code is checked; an unknown one leaves the list without a choice.
        String current = AppSharedPreferenceRepository.getLanguage();
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(current)) {
                listLanguages.setItemChecked(i, true);
            }
        }

        listLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built over LANGUAGE_NAMES. It picks the
                // right code only while both arrays line up.
                selectLanguage(LANGUAGE_CODES[position]);
            }
        });
    }

    private void selectLanguage(String code) {
        // The language is stored before the splash screen is started, so the flow resumes with the
        // new language already in place.
        RenvaTroApplication.getAppContext().setLanguage(new Language(code));

        if (calledFromFlowConfig) {
            Intent intent = new Intent(this, SplashActivity.class);
            // If the splash screen is already in the task, the screens above it are cleared
            // instead of a second splash being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", Constants.FROM_IDIOMA_ACTIVITY);
            // The data URI is copied only when this screen received one. The configuration flow
            // goes on from it.
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
        }
        // Runs in both cases; when opened from Settings, this simply returns to the previous
        // screen.
        finish();
    }
}
