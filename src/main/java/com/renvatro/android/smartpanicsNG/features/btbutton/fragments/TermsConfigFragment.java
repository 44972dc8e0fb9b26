/*
 * Fragment for the terms configuration step, which only shows its layout and keeps no fields
 * beyond the log tag. It is created through newInstance with an empty argument bundle.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

public class TermsConfigFragment extends Fragment {

    private static final String TAG = TermsConfigFragment.class.getSimpleName();

    public static TermsConfigFragment newInstance() {
        Bundle bundle = new Bundle();
        TermsConfigFragment fragment = new TermsConfigFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The container supplies layout parameters only, and the framework attaches the returned
        // view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_terms_config_bt, container, false);

        return rootView;
    }

}
