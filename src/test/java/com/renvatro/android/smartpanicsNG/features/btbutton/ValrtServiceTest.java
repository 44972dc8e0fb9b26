/*
 * Pairs a V.ALRT Bluetooth LE button through ValrtScanActivity and checks how ValrtService turns
 * its key presses into alarms and keeps it connected. pairValrt configures the phone, scans, picks
 * the device found, chooses an action, and checks that the button is stored both in the
 * preferences and on the server. buttonConnects plays the button's side of the GATT connection
 * through Robolectric shadows, and hold sends press and release notifications around a wait of the
 * given length. Every test starts with pairValrt, so keyPress is already set when hold uses it.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.service.impl.BackgroundTest;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ValrtService times the hold with System.currentTimeMillis: instrumented, it reads the test's clock. */
@Config(instrumentedPackages = "com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService")
public class ValrtServiceTest extends BackgroundTest {

    /**
     * One address serves as the scanned device, the key of the helper's GATT map, the stored
     * preference and the server's button uuid.
     */
    static final String MAC = "00:1A:7D:DA:71:13";

    /**
     * Set anew by each buttonConnects, so hold uses the characteristic of the latest connection.
     */
    private BluetoothGattCharacteristic keyPress;

    /** The V.ALRT button answers the connection: its GATT service is found, then it is connected. */
    private BluetoothGatt buttonConnects() {
        // The helper's GATT for MAC must already exist; the shadow then plays the button's side on
        // that same object.
        BluetoothGatt gatt = BluetoothLeHelper.getInstance(app).bluetoothGattMap.get(MAC);
        assertTrue(gatt != null);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeHelper.SERVICE_BUTTON, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        keyPress = new BluetoothGattCharacteristic(BluetoothLeHelper.CHAR_KEY_PRESS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The characteristic is notify-only with a client configuration descriptor, and it uses
        // the helper's service and characteristic UUIDs.
        keyPress.addDescriptor(new BluetoothGattDescriptor(BluetoothLeHelper.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(keyPress);
        shadowOf(gatt).addDiscoverableService(service);
        // The service is made discoverable before the connection is reported, so it is already
        // there when discovery follows the connection.
        shadowOf(gatt).notifyConnection(MAC);
        shadowOf(getMainLooper()).idle();
        return gatt;
    }

    /** The button is pressed and, after the time given, released. */
    private void hold(BluetoothGatt gatt, Duration time) {
        // Byte 1 is the press and byte 0 the release, and the service measures the time between
        // the two notifications.
        keyPress.setValue(new byte[]{1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keyPress);
        shadowOf(getMainLooper()).idle();
        after(time);
        keyPress.setValue(new byte[]{0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keyPress);
        shadowOf(getMainLooper()).idle();
    }

    private BluetoothGatt pairValrt() throws Exception {
        phoneConfig("funcbtnBluetooth", 2);
        loggedIn();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Overlay permission, LE support and an enabled adapter are all set before the scan screen
        // is built.
        ShadowSettings.setCanDrawOverlays(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Activity scan = Robolectric.buildActivity(ValrtScanActivity.class).setup().get();
        scan.findViewById(R.id.buttonSettingsNext).performClick();
        shadowOf(getMainLooper()).idle();

        BluetoothDevice button = adapter.getRemoteDevice(MAC);
        shadowOf(button).setName("V.ALRT 7113");
        // One scan result with RSSI -60 and an empty scan record is reported, and the list must
        // then show exactly that device.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(button, -60, new byte[0]);
        shadowOf(getMainLooper()).idle();
        ListView found = scan.findViewById(R.id.managedevices_scanning_device_listview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Choosing the device starts ValrtService, and buttonConnects then answers the GATT it
        // opened.
        started(ValrtService.class);
        BluetoothGatt gatt = buttonConnects();

        // After the connection the scan screen starts the action chooser; the test waits for it,
        // chooses action 0 and expects the MAC in the first remoteButtons row.
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(MAC, BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
        Activity select = FlicButtonTest.chooseAction(shadowOf(scan).getNextStartedActivity(), 0);
        waitUntil(select::isFinishing);
        assertEquals(MAC, server.rows("remoteButtons").get(0).get("srb_button_uuid").getAsString());
        return gatt;
    }

    @Test
    public void aScannedValrtButtonConnectsAndAHoldRaisesTheAlarm() throws Exception {
        BluetoothGatt gatt = pairValrt();

        hold(gatt, Duration.ofSeconds(3));
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), alarm.getComponent().getClassName());
        assertTrue(alarm.getBooleanExtra("EXTRA_FROM_BUTTON", false));
    }

    @Test
    public void onlyAHoldOfTwoToEightSecondsCountsAndOnlyOnceUntilTheAlarmEnds() throws Exception {
        BluetoothGatt gatt = pairValrt();
        // Activities started while pairing are cleared, so any activity read later comes from a
        // hold.
        shadowOf(app).clearNextStartedActivities();

        // Holds of 1900 ms and 8 s start nothing, and 7900 ms starts the alarm, so a hold counts
        // from 2 s up to just under 8 s.
        hold(gatt, Duration.ofMillis(1900));
        hold(gatt, Duration.ofSeconds(8));
        assertNull(shadowOf(app).getNextStartedActivity());

        hold(gatt, Duration.ofMillis(7900));
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_FROM_BUTTON", false));
        // A second valid hold is ignored until FILTER_ALARM_FINISHED is broadcast; after that,
        // even a 2 s hold raises the alarm again.
        hold(gatt, Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(ValrtService.FILTER_ALARM_FINISHED));
        shadowOf(getMainLooper()).idle();
        hold(gatt, Duration.ofSeconds(2));
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_FROM_BUTTON", false));
    }

    @Test
    public void aLostButtonIsReconnectedEveryQuarterHourAndTheServiceFollowsBluetooth() throws Exception {
        BluetoothGatt gatt = pairValrt();
        shadowOf(gatt).notifyDisconnection(MAC);
        shadowOf(getMainLooper()).idle();
        // A lost connection sets MUST_RECONNECT, and it stays true until buttonConnects succeeds
        // on a new GATT.
        assertTrue(ValrtService.MUST_RECONNECT);

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // After boot, none of the started services may be ValrtServiceOld.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse("one V.ALRT service handles the button", started.getComponent().getClassName().endsWith("ValrtServiceOld"));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The reconnect alarm is found by its fifteen-minute interval. Firing it puts a new GATT
        // for MAC in the helper's map, not the lost one.
        ShadowAlarmManager.ScheduledAlarm quarter = alarms.getScheduledAlarms().stream()
                .filter(a -> a.interval == AlarmManager.INTERVAL_FIFTEEN_MINUTES).findFirst().get();
        alarms.fireAlarm(quarter);
        shadowOf(getMainLooper()).idle();
        BluetoothGatt again = BluetoothLeHelper.getInstance(app).bluetoothGattMap.get(MAC);
        assertTrue(again != null && again != gatt);
        buttonConnects();
        assertFalse(ValrtService.MUST_RECONNECT);

        shadowOf(app).clearStartedServices();
        // Started services were cleared first. Bluetooth turning off stops ValrtService, and
        // turning on makes it the next started service.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals(ValrtService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(ValrtService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
