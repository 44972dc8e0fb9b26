/*
 * Robolectric tests of the account screens, driven by helpers inherited from AccountTest. Most
 * tests open an account by its name, then open one module by the title string shown for it. They
 * check the values that screen shows from the test server's data, and some follow a click on to
 * the next screen. The private helpers read views. list waits until an adapter with at least one
 * row is set. row asks that adapter for a fresh view of one position, so rows can be read and
 * clicked without laying out the list.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.MapaEventosCuentaFragment;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AccountTest {

    /**
     * Reads the text of a view found by id in a whole activity; the View overload below does the
     * same inside one row.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list once it has rows. */
    private static ListView list(Activity a, int id) {
        ListView list = a.findViewById(id);
        // The adapter is set once the data arrives, so both a non-null adapter and a positive
        // count are polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int p) {
        // A null convertView makes the adapter build a new row on each call, and that row is not
        // attached to the list.
        return list.getAdapter().getView(p, null, list);
    }

    @Test
    public void listsMyAccountsAndOpensOneWithItsModules() {
        Activity home = home(FragmentHolderActivity.ACCOUNTS_FRAGMENT);
        ListView list = home.findViewById(R.id.listCuentas);
        // The accounts list is read at once; the home screen already holds both accounts of the
        // test data.
        assertEquals(2, list.getAdapter().getCount());
        tapAccount(home, "Comercio Ruiz");
        CuentaActivity cuenta = follow(home);
        // Tapping an account by name opens CuentaActivity with that account's id as a string
        // extra.
        assertEquals("1002", cuenta.getIntent().getStringExtra(CuentaActivity.ID_CUENTA));
        assertEquals("Comercio Ruiz", text(cuenta, R.id.act_event_estaqui_txt_title));
        RecyclerView modules = cuenta.findViewById(R.id.listModules);
        waitUntil(() -> modules.getAdapter() != null);
        // Thirteen module entries are expected once the module list has its adapter.
        assertEquals(13, modules.getAdapter().getItemCount());
    }

    @Test
    public void showsTheAccountInformation() {
        Activity cuenta = account("Casa Gómez");
        Activity info = module(cuenta, cuenta.getString(R.string.awcc_account_android));
        waitUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // Only the ends are compared, since these texts hold more than the bare value.
        assertTrue(text(info, R.id.textViewPhone).endsWith("1143210001"));
        assertTrue(text(info, R.id.textViewAccountType).endsWith("Domiciliaria"));
        assertTrue(text(info, R.id.textViewAddress1).endsWith("Av. Rivadavia 1234"));
    }

    @Test
    public void listsTheAccountUsers() {
        Activity cuenta = account("Comercio Ruiz");
        Activity users = module(cuenta, cuenta.getString(R.string.awcc_users_android));
        ListView list = list(users, R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pedro Díaz", text(row(list, 1), R.id.labelName));
    }

    @Test
    public void callsAnAccountContact() {
        // The call permission is granted first, so tapping a contact starts an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity cuenta = account("Casa Gómez");
        Activity contacts = module(cuenta, cuenta.getString(R.string.awcc_contactos_android));
        ListView list = list(contacts, R.id.listContactos);
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick takes the row view, its position and its id; position and id are both
        // 2, the third contact.
        list.performItemClick(row(list, 2), 2, 2);
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1143219999", call.getDataString());
    }

    @Test
    public void listsTheAccountZones() {
        Activity cuenta = account("Casa Gómez");
        Activity zones = module(cuenta, cuenta.getString(R.string.awcc_zones_android));
        ListView list = list(zones, R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Living", text(row(list, 1), R.id.labelName));
    }

    @Test
    public void opensAMedicalRecord() throws IOException {
        // born in 1969: the milliseconds before 1970 carry a minus sign
        centre(root -> root.getAsJsonArray("medicalInfo").get(0).getAsJsonObject()
                .addProperty("mnf_dfechanacimiento", "/Date(-31536000000-0300)/"));
        Activity cuenta = account("Casa Gómez");
        Activity medical = module(cuenta, cuenta.getString(R.string.awcc_medical_info));
        ListView list = list(medical, R.id.list);
        list.performItemClick(row(list, 0), 0, 0);
        Activity detail = follow(medical);
        assertEquals("Laura Gómez", text(detail, R.id.text_title));
        waitUntil(() -> !text(detail, R.id.textViewMedico).isEmpty());
        assertEquals("Dra. Ana Pereyra", text(detail, R.id.textViewMedico));
        assertEquals("01/01/1969", text(detail, R.id.textViewFechaNac));
    }

    @Test
    public void opensASmartPanicOfTheAccount() {
        Activity cuenta = account("Casa Gómez");
        // The module title holds an _APPNAME placeholder, which is replaced by the app's name to
        // match the title shown.
        Activity phones = module(cuenta, cuenta.getString(R.string.awcc_smartpanics)
                .replace("_APPNAME", cuenta.getString(R.string.app_name)));
        ListView list = list(phones, R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(row(list, 1), 1, 1);
        Activity detail = follow(phones);
        assertEquals("860000000000502", text(detail, R.id.textViewImei));
        assertEquals(detail.getString(R.string.available_on), text(detail, R.id.textViewSegDisponible));
    }

    @Test
    public void showsTheAlarmPanel() {
        Activity cuenta = account("Comercio Ruiz");
        Activity panel = module(cuenta, cuenta.getString(R.string.awcc_alarm_panel));
        waitUntil(() -> !text(panel, R.id.textViewPanel).isEmpty());
        assertEquals("Paradox SP6000", text(panel, R.id.textViewPanel));
        assertEquals("1155559003", text(panel, R.id.textViewSim2));
    }

    @Test
    public void filtersTechnicalServiceOrdersByState() {
        Activity cuenta = account("Casa Gómez");
        Activity orders = module(cuenta, cuenta.getString(R.string.awcc_technical_service));
        // One order shows before any filter is applied.
        ListView list = list(orders, R.id.listContactos);
        assertEquals(1, list.getAdapter().getCount());
        orders.findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        Activity filter = follow(orders);
        RecyclerView states = filter.findViewById(R.id.listFilters);
        // Position 3 of the filter list is tapped; the list must already be laid out, or the
        // holder lookup returns null.
        states.findViewHolderForAdapterPosition(3).itemView.performClick();
        filter.findViewById(R.id.buttonAccept).performClick();
        // The filter screen's result does not reach the orders screen on its own here. The request
        // intent and the filter's result intent are passed to receiveResult by hand.
        shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        // With the chosen state the list holds two orders, and the second is headed #702.
        assertTrue(text(row(list, 1), R.id.labelHeader).startsWith("#702"));
    }

    @Test
    public void playsARecordedCall() {
        Activity cuenta = account("Comercio Ruiz");
        Activity calls = module(cuenta, cuenta.getString(R.string.awcc_calls));
        RecyclerView made = calls.findViewById(R.id.list);
        RecyclerView recorded = calls.findViewById(R.id.listGrabadas);
        waitUntil(() -> made.getAdapter() != null && recorded.getAdapter() != null);
        assertEquals(1, made.getAdapter().getItemCount());
        // Idling binds the recorded list's rows, so position 0 has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        recorded.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peek leaves the player intent queued for follow below while its URL is read.
        String url = shadowOf(calls).peekNextStartedActivity().getStringExtra("EXTRA_MULTI_URL");
        assertTrue(url.contains("filename=rec_1002_0005.mp3"));
        // ShadowMediaPlayer needs media info for this exact data source before the player prepares
        // it. Here the info gives a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity player = follow(calls);
        ImageButton play = player.findViewById(R.id.btn_play_pause);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After play the button shows the pause drawable, checked through the resource it was
        // created from.
        assertEquals(R.drawable.ic_audio_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTheSmsAndMailNotificationsSent() {
        Activity cuenta = account("Comercio Ruiz");
        Activity sent = module(cuenta, cuenta.getString(R.string.notifications));
        ListView list = sent.findViewById(R.id.list);
        // The four notifications arrive asynchronously; clicking the fourth shows its subject and
        // makes the detail layout visible.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(row(list, 3), 3, 3);
        assertEquals("Se abrió Comercio Ruiz a las 09:01.", text(sent, R.id.labelAsunto));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.layout_detail).getVisibility());
    }

    @Test
    public void drawsBothScheduleCharts() {
        Activity cuenta = account("Casa Gómez");
        Activity schedules = module(cuenta, cuenta.getString(R.string.awcc_schedules));
        ViewGroup weekly = schedules.findViewById(R.id.layout_horario);
        ViewGroup other = schedules.findViewById(R.id.layout_horario_alternativo);
        // Each schedule layout gets exactly one chart view once loaded.
        waitUntil(() -> weekly.getChildCount() == 1 && other.getChildCount() == 1);

        View chart = weekly.getChildAt(0);
        // The width is fixed at 900, while a zero spec leaves the height unspecified for the chart
        // to choose.
        chart.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0);
        assertEquals(900, chart.getMeasuredWidth());
        // The canvas matches the measured size, so nothing drawn is clipped. With a measured
        // height of 800 the expected top is 2 * 800 / 8 = 200, compared with a delta of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(900, chart.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // open Monday (day 1) to Friday: after the background, the first bar is in Monday's row,
        // the third of eight, below the header and Sunday
        assertEquals(2 * chart.getMeasuredHeight() / 8f, shadowOf(canvas).getDrawnRect(1).top, 0);
    }

    @Test
    public void opensAnEventImage() {
        Activity cuenta = account("Comercio Ruiz");
        Activity images = module(cuenta, cuenta.getString(R.string.awcc_event_images));
        ListView list = list(images, R.id.list);
        list.performItemClick(row(list, 0), 0, 0);
        Intent image = shadowOf(images).getNextStartedActivity();
        assertTrue(image.getStringExtra("EXTRA_MULTI_URL").contains("filename=img_1002_0005.jpg"));
    }

    private static Calendar june1st2025() {
        // Only year, month and day are set; the time of day keeps its current value.
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.JUNE, 1);
        return c;
    }

    @Test
    public void mapsTheAccountEventsAndFiltersEmergencies() {
        Activity cuenta = account("Comercio Ruiz");
        cuenta.findViewById(R.id.layout_events).performClick();
        Activity events = follow(cuenta);
        // The map fragment is picked out from the activity's fragments; get() throws if none is
        // present.
        Fragment map = ((FragmentActivity) events).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapaEventosCuentaFragment).findFirst().get();
        MapView mapView = map.getView().findViewById(R.id.fra_mov_mapview);
        waitUntil(() -> markers(mapView) == 2);
        // The filter is set to the emergency type and the events_20_android range, with no start
        // date.
        filterEvents(events, map.getView(), events.getString(R.string.emergency), events.getString(R.string.events_20_android), null);
        waitUntil(() -> markers(mapView) == 1);
    }

    private static int markers(MapView map) {
        // Before the map has loaded there are no overlays, which counts as 0. Otherwise the first
        // overlay is taken as a FolderOverlay, and its items are the markers.
        return map.getOverlays().isEmpty() ? 0 : ((FolderOverlay) map.getOverlays().get(0)).getItems().size();
    }

    @Test
    public void showsTheHistoricalReportBetweenDatesPageByPage() {
        Activity cuenta = account("Comercio Ruiz");
        Activity report = module(cuenta, cuenta.getString(R.string.awcc_events_report));
        // The report starts with its no-events label showing, before any date range is chosen.
        waitUntil(() -> report.findViewById(R.id.labelNoEvents).getVisibility() == View.VISIBLE);
        filterEvents(report, report.findViewById(R.id.container), report.getString(R.string.all),
                report.getString(R.string.between_dates), june1st2025());
        ListView list = list(report, R.id.listEventos);
        // The first page holds 45 rows. Selecting index 44, the last row, makes the list load
        // more, and it grows to 54.
        assertEquals(30 + 15, list.getAdapter().getCount());
        list.setSelection(44);
        waitUntil(() -> list.getAdapter().getCount() == 36 + 18);
        int headers = 0;
        // Header rows are counted across all 54 entries, and 18 of them must be headers.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((Evento) list.getAdapter().getItem(p)).isHeader()) headers++;
        }
        assertEquals(18, headers);
    }
}
