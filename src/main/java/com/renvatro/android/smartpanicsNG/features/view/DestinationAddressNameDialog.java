/*
 * A dialog that asks for a name for a new destination address. It hands the name to a
 * DialogListener only if the name is non-blank and not already in use.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;

public class DestinationAddressNameDialog extends Dialog {

    DialogListener listener;
    Context context;

    public DestinationAddressNameDialog(Context context, DialogListener listener){
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        setContentView(R.layout.destination_address_name_dialog);
        this.listener = listener;

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        findAndInitViews();
    }

    protected void findAndInitViews() {

        final AppCompatEditText inputName = (AppCompatEditText)findViewById(R.id.inputName);

        AppCompatButton buttonAccept = (AppCompatButton) findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored without a message, and the dialog
                // stays open.
                if (inputName.getText().toString().trim().equals("")) {
                    return;
                }

                boolean exists = false;

                // Names are compared trimmed and without regard to case against every stored
                // description; with Home stored, the input " home " counts as a duplicate.
                for (DestinationAddress id :
                        RenvaTroApplication.getAppContext().getDestinationAddressList()) {
                    if (id.getDescription().trim().equalsIgnoreCase(inputName.getText().toString().trim())) {
                        exists = true;
                        break;
                    }
                }

                // A duplicate shows a toast and keeps the dialog open for another try.
                if (exists) {
                    Toast.makeText(context, R.string.address_already_exists, Toast.LENGTH_LONG).show();
                    return;
                }

                if (listener != null) {
                    // The listener gets the text as typed, untrimmed, as a String.
                    listener.onFinished(inputName.getText().toString());
                }

                DestinationAddressNameDialog.this.dismiss();

            }

        });
    }
}
