/*
 * Walks the service-request flow from the home drawer. It chooses the fixed-accounts kind, picks
 * the first of two accounts and fills in the service type, contact and notes, then submits. It
 * then checks the newest techOrders row on the server, and that the toast quotes that row's Id.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestServiceTest extends AppTest {

    @Test
    public void serviceRequestForAnAccountIsCreatedOnTheServer() {
        loggedIn();
        HomeActivity home = HomeDrawer.home(null, true);
        // The drawer row is opened only after the app data reports its modules loaded.
        waitUntil(() -> RenvaTroApplication.getAppGlobalData().isModulesLoaded());
        RequestServiceActivity kinds = HomeDrawer.open(home, R.string.request_service_label_text, RequestServiceActivity.class);
        kinds.findViewById(R.id.viewComptesFixes).performClick();
        RequesServiceSelectActivity select = HomeDrawer.start(shadowOf(kinds).getNextStartedActivity(),
                RequesServiceSelectActivity.class);
        RecyclerView accounts = select.findViewById(R.id.rv_items_list);
        waitUntil(() -> accounts.getChildCount() == 2);
        accounts.getChildAt(0).performClick();
        // The select screen starts the form through the application context, so the intent is read
        // from the application's shadow and not from the activity's.
        RequestServiceFormActivity form = HomeDrawer.start(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), RequestServiceFormActivity.class);

        ((Spinner) form.findViewById(R.id.spinnerTypeService)).setSelection(1);
        AutoCompleteTextView contact = form.findViewById(R.id.autoCompleteTextContact);
        // The contact field turns enabled only after the screen has loaded, so text is set once it
        // reports enabled.
        waitUntil(contact::isEnabled);
        contact.setText("Laura Gómez");
        ((EditText) form.findViewById(R.id.editTextObser)).setText("El sensor de la cocina no reporta");
        form.findViewById(R.id.buttonOk).performClick();
        // The form finishing is taken as the sign that the request was accepted.
        waitUntil(form::isFinishing);

        List<JsonObject> orders = server.rows("techOrders");
        JsonObject order = orders.get(orders.size() - 1);
        // Each field of the form must reach its server column: account 1001, type 31, phone id 11,
        // then the contact and notes as typed.
        assertEquals("1001", order.get("stc_iid_cuenta").getAsString());
        assertEquals("31", order.get("tip_idKey").getAsString());
        assertEquals("11", order.get("tel_iid").getAsString());
        assertEquals("Laura Gómez", order.get("stc_ccontacto").getAsString());
        assertEquals("El sensor de la cocina no reporta", order.get("stc_mobservaciones").getAsString());
        // The Id is assigned by the server, so the toast must come after the create call answers.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(order.get("Id").getAsString()));
    }
}
