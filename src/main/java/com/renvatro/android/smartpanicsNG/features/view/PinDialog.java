/*
 * Asks for a PIN and compares it with the one held in the application's global data. On a match it
 * calls the listener's onFinished with null and closes. On a mismatch it shows the incorrect-PIN
 * label and stays open.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class PinDialog extends Dialog {

    Context context;
    DialogListener listener;

    public PinDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        setContentView(R.layout.pin);
        this.listener = listener;
        // Only the width is forced to MATCH_PARENT; the height comes from the layout.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);
        findAndInitViews();

    }

    protected void findAndInitViews() {


        AppCompatEditText inputPin = findViewById(R.id.inputPin);
        TextView labelIncorrecto = findViewById(R.id.labelIncorrecto);
        // The button with id buttonCancel is the one that checks the PIN, not one that cancels.
        AppCompatButton button = findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = inputPin.getText().toString();
                // The comparison is an exact, case-sensitive string match against the stored PIN.
                if (pin.equals(RenvaTroApplication.getAppGlobalData().getPin())){
                    if (listener != null) {
                        // A null listener is allowed; the dialog still closes. When called,
                        // onFinished always receives null.
                        listener.onFinished(null);
                    }
                    dismiss();
                }else{
                    // The input is not cleared and the label stays visible, so the user can edit
                    // the PIN and try again.
                    labelIncorrecto.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
