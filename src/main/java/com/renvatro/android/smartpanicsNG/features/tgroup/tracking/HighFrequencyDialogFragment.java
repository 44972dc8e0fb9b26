package com.renvatro.android.smartpanicsNG.features.tgroup.tracking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Asks to confirm the high reporting frequency chosen in SeguimientoFragment, which shows it with
 * its child fragment manager. Accepting keeps the choice; cancelling checks again the low or
 * medium option that was chosen before (SeguimientoFragment.idRadioChecked).
 */
public class HighFrequencyDialogFragment extends DialogFragment {

    public static HighFrequencyDialogFragment newInstance() {
        return new HighFrequencyDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancellable, so back or an outside tap cannot close it; one of the two buttons
        // always decides.
        setCancelable(false);
        // Accept has no listener: the dialog just closes and the high option stays checked.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.high_frequency)
                .setMessage(R.string.high_frequency_warning)
                .setPositiveButton(R.string.accept, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast throws if the dialog is shown with any other parent fragment;
                        // outside a child fragment manager the parent is null and nothing happens.
                        SeguimientoFragment parent = (SeguimientoFragment) getParentFragment();
                        // Before any low or medium choice the id is still 0, and nothing is
                        // checked back.
                        if (parent != null && parent.idRadioChecked != 0)
                            parent.radioGroupFreq.check(parent.idRadioChecked);
                    }
                })
                .create();
    }
}
