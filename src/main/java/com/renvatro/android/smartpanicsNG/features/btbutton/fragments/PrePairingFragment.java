/*
 * Fragment for the step before pairing, which only inflates its layout and holds no state. It is
 * created through newInstance with an empty argument bundle.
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

public class PrePairingFragment extends Fragment {

    private static final String TAG = PrePairingFragment.class.getSimpleName();

    public static PrePairingFragment newInstance() {
        Bundle bundle = new Bundle();
        PrePairingFragment fragment = new PrePairingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The layout is inflated against the container without attaching it, because the fragment
        // framework adds the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prepair_bt, container, false);
        return rootView;
    }
}
