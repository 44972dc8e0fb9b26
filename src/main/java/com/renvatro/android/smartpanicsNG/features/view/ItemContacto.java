/*
 * List row for one Contact, showing its name and number, four check boxes that mirror its alarm
 * flags, and a delete button. Each check box click flips its flag between 0 and 1 on the shared
 * Contact object, syncs the box, and saves the whole contact through the application's
 * editContact. Deleting first asks for confirmation and, on yes, removes the contact by id and
 * then calls the DialogListener with null.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;

public class ItemContacto extends LinearLayout {

	private Context context;
	private Contact contact;
	DialogListener listener;

	public ItemContacto(Context context, Contact contact, DialogListener listener) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_contacto, this);

		this.context = context;
		this.contact = contact;
		this.listener = listener;

		findAndInitViews();
	}

	protected void findAndInitViews() {
		TextView contName = (TextView) findViewById(R.id.labelName);
		// Only the first character is upper-cased. The name must have at least one character, or
		// substring(0,1) throws.
		contName.setText(contact.getName().substring(0,1).toUpperCase() +
				contact.getName().substring(1));

		TextView contNumber = (TextView) findViewById(R.id.labelNumber);
		contNumber.setText(contact.getNumber());

		final CheckBox sos = (CheckBox) findViewById(R.id.buttonSos);
		// A box starts checked only for flag value 1; any other value leaves it unchecked.
		if (contact.getSosAlarm() == 1)
			sos.setChecked(true);
		sos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contact's flag decides the new state, not the box: 0 becomes 1 and any other
				// value becomes 0. setChecked then overrides whatever toggle the CheckBox already
				// applied on click.
				if (contact.getSosAlarm() == 0) {
					contact.setSosAlarm(1);
					sos.setChecked(true);
				} else {
					contact.setSosAlarm(0);
					sos.setChecked(false);
				}
				// The full contact is saved, so all four flags are written on each click.
				RenvaTroApplication.getAppContext().editContact(contact);
			}
		});

		final CheckBox fire = (CheckBox) findViewById(R.id.buttonFire);
		if (contact.getFireAlarm() == 1)
			fire.setChecked(true);
		fire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact.getFireAlarm() == 0) {
					contact.setFireAlarm(1);
					fire.setChecked(true);
				} else {
					contact.setFireAlarm(0);
					fire.setChecked(false);
				}
				RenvaTroApplication.getAppContext().editContact(contact);
			}
		});

		final CheckBox asistance = (CheckBox) findViewById(R.id.buttonAsistance);
		if (contact.getEmergencyAlarm() == 1)
			asistance.setChecked(true);
		asistance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact.getEmergencyAlarm() == 0) {
					contact.setEmergencyAlarm(1);
					asistance.setChecked(true);
				} else {
					contact.setEmergencyAlarm(0);
					asistance.setChecked(false);
				}
				RenvaTroApplication.getAppContext().editContact(contact);
			}
		});

		final CheckBox onMyWay = (CheckBox) findViewById(R.id.buttonOnMyWay);
		if (contact.getOnMyWayAlarm() == 1)
			onMyWay.setChecked(true);
		onMyWay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact.getOnMyWayAlarm() == 0) {
					contact.setOnMyWayAlarm(1);
					onMyWay.setChecked(true);
				} else {
					contact.setOnMyWayAlarm(0);
					onMyWay.setChecked(false);
				}
				RenvaTroApplication.getAppContext().editContact(contact);
			}
		});

		ImageButton phone = (ImageButton) findViewById(R.id.buttonDelete);
		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.delete_contact));
				// Not cancelable, so the dialog closes only through its yes or no button.
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								RenvaTroApplication.getAppContext().deleteContact(contact.getId());
								// The listener is optional.
								if (listener != null)
									listener.onFinished(null);
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
				AlertDialog alert = builder.create();

				// Any exception from show is logged and no dialog appears.
				try {
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
