/*
 * Fragment for the pairing step that shows the pair layout. Each time its view is created, it also
 * subscribes to app-local broadcasts announcing panic button clicks.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;

public class PairingFragment extends Fragment {

    private static final String TAG = PairingFragment.class.getSimpleName();

    /**
     * Attaches an empty argument bundle, so the fragment needs no parameters when it is created.
     */
    public static PairingFragment newInstance() {
        Bundle bundle = new Bundle();
        PairingFragment fragment = new PairingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives "PANIC_BUTTON_CLIKED" broadcasts and reads their "DOWN" and "UP" boolean extras,
     * each defaulting to false when absent.
     */
    private BroadcastReceiver clickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getBooleanExtra("DOWN", false);
            intent.getBooleanExtra("UP", false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pair_bt, container, false);
        // The receiver is registered with LocalBroadcastManager on every view creation. The filter
        // matches only the exact action "PANIC_BUTTON_CLIKED", so senders must use that spelling.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clickedReceiver,
                new IntentFilter("PANIC_BUTTON_CLIKED"));
        return rootView;
    }
}
