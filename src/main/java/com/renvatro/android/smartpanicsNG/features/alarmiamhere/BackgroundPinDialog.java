/*
 * A full-width modal dialog that asks for a PIN and closes itself only when the typed text equals
 * the PIN held in the application's global data. On a match it calls the listener's onFinished
 * with null and then dismisses; on a mismatch it shows the "incorrect" label and stays open. The
 * back key is swallowed, so a correct PIN is the only in-dialog way out.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;

public class BackgroundPinDialog extends Dialog
{
    Context context;
    DialogListener listener;

    private AppCompatEditText inputPin;
    private TextView labelIncorrecto;


    public BackgroundPinDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.pin);
        // The window attributes are changed after setContentView so the dialog stretches to the
        // full screen width instead of wrapping its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        findAndInitViews();
    }

    /**
     * Left empty on purpose, so the back key cannot cancel the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    protected void findAndInitViews(){

        inputPin = (AppCompatEditText) findViewById(R.id.inputPin);
        labelIncorrecto = (TextView) findViewById(R.id.labelIncorrecto);
        // Whatever its id says, this button is the one that runs the PIN check.
        AppCompatButton aceptar = (AppCompatButton) findViewById(R.id.buttonCancel);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact string comparison, and String.equals returns false when getPin
                // returns null.
                if(inputPin.getText().toString().equals(RenvaTroApplication.getAppGlobalData().getPin())){
                    if (listener != null) {
                        listener.onFinished(null);
                    }
                    BackgroundPinDialog.this.dismiss();
                }else{
                    // The label is never hidden again, so it stays visible through later attempts
                    // until the dialog closes.
                    labelIncorrecto.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
