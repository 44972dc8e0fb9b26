/*
 * Shows a placeholder screen: newInstance makes a bare fragment with no arguments, and
 * onCreateView only inflates the fragment_empty layout.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.empty;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

public class EmptyFragment extends Fragment {

    private static final String TAG = EmptyFragment.class.getSimpleName();

    public static EmptyFragment newInstance() { return new EmptyFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        return view;
    }
}
