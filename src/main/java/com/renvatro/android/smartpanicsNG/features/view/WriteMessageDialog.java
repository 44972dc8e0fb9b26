/*
 * Full-width dialog where the user types a message for an alarm, with a live "n/250" character
 * counter and an accept button that is enabled only while there is text. The constructor sets the
 * layout before findAndInitViews looks up the views, and the alarm type picks the background
 * color. Accept hands the text to the DialogListener, if there is one, and dismisses; cancel only
 * dismisses.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.utils.Constants;

public class WriteMessageDialog extends Dialog {

	AppCompatButton buttonAccept;
	AppCompatEditText message;
	TextView messageLength;
	Context context;
	String alarm;
	DialogListener listener;
	
	public WriteMessageDialog(Context context, DialogListener listener, String alarm) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		setContentView(R.layout.write_message);
		this.alarm = alarm;
		this.listener = listener;

		// The width is widened to MATCH_PARENT after setContentView so the dialog spans the screen
		// width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		findAndInitViews();

	}

	private void changeBackground() {
		RelativeLayout backgroundLayout = findViewById(R.id.backgroundLayout);
		
		// SOS and SOS_TIMER give blue, FIRE gives red, and any other alarm gives green. alarm must
		// be non-null because equals is called on it.
		if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)) {
			backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.blueRenvaTro));
		} else if (alarm.equals(Constants.FIRE)) {
			backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.redRenvaTro));
		} else {
			backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.greenRenvaTro));
		}
		
	}

	/**
	 * Finding views and initializing them
	 */
	protected void findAndInitViews() {

		buttonAccept = findViewById(R.id.buttonAccept);
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The text is read before dismiss, so the listener gets exactly what was
					// typed.
					listener.onFinished(message.getText().toString());
				}
				WriteMessageDialog.this.dismiss();
			}
		});

		message = findViewById(R.id.editTextMessage);
		message.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Both callbacks refresh the counter, so each edit updates it twice with the same
				// values.
				updateMessageLength();
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				// No action needed here
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				updateMessageLength();
			}
		});
		
		// messageLength must be assigned before the first updateMessageLength call below, which
		// reads it.
		messageLength = findViewById(R.id.labelLength);
		// The initial call shows "0/250" and disables accept while the field is empty.
		updateMessageLength();

		AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteMessageDialog.this.dismiss();
			}
		});

		changeBackground();

	}
	
	protected void updateMessageLength() {
		// 250 is only displayed here; this method does not limit the message length.
		String length = String.valueOf(message.getText().length()) + "/" + 250;
		messageLength.setText(length);
		
		if (message.getText().length() == 0) {
			buttonAccept.setEnabled(false);
		} else {
			buttonAccept.setEnabled(true);
		}
	}
}
