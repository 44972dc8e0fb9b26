/*
 * Lists the contacts held in the app's global data and lets the user add a new one from the
 * phone's contacts. The add button opens a phone-number picker with request code 1.
 * onActivityResult reads the picked display name and number, and saveSelectedNumber stores a new
 * Contact through the application, sends it an SMS built from the add_contact_android and app_name
 * strings, and appends a row. Every row gets a DialogListener that clears the list and rebuilds it
 * from global data when the row reports it is finished.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.ItemContacto;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

public class ContactosActivity extends RenvaTroActivity {
	static final String TAG = ContactosActivity.class.getSimpleName();
	private LinearLayout contactosLista;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactos);

		Log.d(TAG,"onCreate");

        setBackgroundImage();
        // contactosLista must be bound before loadData adds rows to it.
        findAndInitViews();
		loadData();
		
	}
	@Override
	protected void findAndInitViews() {
		contactosLista = findViewById(R.id.contactosLista);
		AppCompatButton btnAgregar = findViewById(R.id.btnAgregar);
		
		btnAgregar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Restricting the picker to phone entries means the returned Uri can be queried
				// for DISPLAY_NAME and NUMBER.
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, 1);
			} 
		});
	}
	private void loadData() {
		// One listener is shared by all rows built here. loadData only appends rows, so
		// removeAllViews must run before it or every row would be duplicated.
		DialogListener listener = new DialogListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onFinished(Object result) {
				contactosLista.removeAllViews();
				loadData();
			}
			
		};


		// The list size and each item are read from global data on every pass, and each item is
		// cast to Contact.
		for (int i =0 ; i < RenvaTroApplication.getAppGlobalData().getContacts().size();i++ ) {
			ItemContacto item = new ItemContacto(ContactosActivity.this, (Contact) RenvaTroApplication.getAppGlobalData().getContacts().get(i), listener);
			contactosLista.addView(item);
		}
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
            return;
        }
		if(data == null) {
            return;
        }
        Cursor cursor = null;
        try {
            Uri result = data.getData();
            if(result != null){
                cursor = getContentResolver().query(result, new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                // Only the first row is used. Its columns are read by index in projection order: 0
                // is the name and 1 is the number.
                if(cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    String numero = cursor.getString(1);
                    saveSelectedNumber(name, numero);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(cursor!=null){
				cursor.close();
			}
        }

		
	}
	public void saveSelectedNumber(String name, String number) {
		try {
			Contact contact =  new Contact(name, number, 0, 1, 0, 0, 0, 0);
			// The value returned by addContact becomes the contact's id.
			contact.setId(RenvaTroApplication.getAppContext().addContact(contact)); //add to bd
			// The SMS gets its own catch so that a sending failure still lets the row be added.
			// The message is the add_contact_android format filled with the app name.
			try{
				String mess = String.format(getResources().getString(R.string.add_contact_android),getResources().getString(R.string.app_name));
				SmsSender.sendSMS(this, contact.getNumber(), mess, 0);			
			}catch(Exception e){
				e.printStackTrace();
			}

			ItemContacto item = new ItemContacto(ContactosActivity.this, contact, new DialogListener() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onFinished(Object result) {
					contactosLista.removeAllViews();
					loadData();
				}
			});
			contactosLista.addView(item);
		} catch (Exception ignored) { }
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
