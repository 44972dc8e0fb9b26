/*
 * Tests the contacts screen against a content provider registered under the Contacts authority,
 * which returns one fixed phone row for each picked id. Each test opens the screen from the home
 * drawer, adds contacts through the pick flow and then taps the per-contact alarm buttons. The
 * contacts table is read back directly as name, number and four alarm flags, and
 * AlarmUtils.getContacts shows which contacts each alarm type reaches. Deleting a contact needs
 * its confirmation dialog and a looper idle before both the table and the list are empty.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.LinearLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.database.SQLiteHelper;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactosTest extends AppTest {

    /** The phone's contacts app: one number per picked row id. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Indexed by the last path segment of the picked URI, so only ids 0 and 1 exist; any other
         * id throws ArrayIndexOutOfBoundsException.
         */
        static final String[][] ROWS = {{"ana Pérez", "+5491155550301"}, {"Beto Díaz", "1155550302"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the columns the app's projection asks for. addRow needs exactly as
            // many values as columns, so the query must ask for two columns, the name first and
            // then the number.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(ROWS[Integer.parseInt(uri.getLastPathSegment())]);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Tells callers the URI is a single phone item, matching the pick intent's phone type.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed by the screen's read-only use, so insert, delete and update do
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ContactosActivity screen;
    private LinearLayout list;

    @Before
    public void openContacts() {
        loggedIn();
        // Registering under ContactsContract.AUTHORITY sends the app's queries on Phone URIs to
        // PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // The screen is opened through its drawer entry on the home screen rather than by direct
        // intent.
        screen = HomeDrawer.open(HomeDrawer.home(null, false), R.string.my_contacts, ContactosActivity.class);
        list = screen.findViewById(R.id.contactosLista);
    }

    /**
     * Clicks add and checks the app asked to pick a phone. It then returns Phone.CONTENT_URI with
     * the row id appended, which PhoneContacts resolves to that row.
     */
    private void pick(int row) {
        screen.findViewById(R.id.btnAgregar).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(row))));
    }

    /** name|sos|fire|assistance|onMyWay of each row of the contacts table. */
    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        // The flags are read in the order sos, fire, emergency, onMyWay, so "0100" means fire
        // only.
        try (Cursor c = SQLiteHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT name, number, sosAlarm, fireAlarm, emergencyAlarm, onMyWayAlarm FROM contacts ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + c.getInt(3) + c.getInt(4) + c.getInt(5));
            }
        }
        return rows;
    }

    @Test
    public void contactPickedFromThePhoneIsKeptWithItsAlarmsAndDeleted() {
        pick(0);
        // A newly picked contact starts with every alarm off.
        assertEquals(List.of("ana Pérez|+5491155550301|0000"), stored());
        assertEquals(1, list.getChildCount());

        // The fire button turns fireAlarm on, the second flag.
        list.getChildAt(0).findViewById(R.id.buttonFire).performClick();
        assertEquals(List.of("ana Pérez|+5491155550301|0100"), stored());

        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs on the main looper after the dialog is confirmed, so the looper must
        // be idled before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), stored());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void eachAlarmTypeGoesToTheContactsTickedForIt() {
        pick(0);
        pick(1);
        // Ana, at row 0, gets sos and onMyWay, which gives flags 1001.
        list.getChildAt(0).findViewById(R.id.buttonSos).performClick();
        list.getChildAt(0).findViewById(R.id.buttonOnMyWay).performClick();
        list.getChildAt(1).findViewById(R.id.buttonAsistance).performClick();
        // Fire is clicked twice, so it goes on and then off again, and Beto keeps only assistance,
        // which gives flags 0010.
        list.getChildAt(1).findViewById(R.id.buttonFire).performClick();
        list.getChildAt(1).findViewById(R.id.buttonFire).performClick();

        // The assistance button sets the emergencyAlarm column, the third flag.
        assertEquals(List.of("ana Pérez|+5491155550301|1001", "Beto Díaz|1155550302|0010"), stored());
        assertEquals("ana Pérez", AlarmUtils.getContacts(Constants.SOS).get(0).getName());
        assertEquals(1, AlarmUtils.getContacts(Constants.SOS).size());
        // No contact has fire left on, so the list for FIRE is empty.
        assertEquals(List.of(), AlarmUtils.getContacts(Constants.FIRE));
        assertEquals("Beto Díaz", AlarmUtils.getContacts(Constants.ASSISTANCE).get(0).getName());
        assertEquals(1, AlarmUtils.getContacts(Constants.ASSISTANCE).size());
    }
}
