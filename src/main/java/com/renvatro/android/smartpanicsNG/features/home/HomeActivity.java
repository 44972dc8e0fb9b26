/*
 * Hosts the main screen after login and ties together alarms, the drawer menu, tabs, tracking
 * options, the license terms and photo upload in on-my-way mode. onCreate registers receivers for
 * widget alarms, on-my-way timer updates and poll reloads, then builds the views, the drawer list
 * and the tabs from HomeDataEntity. Each alarm request may pass a PIN dialog and then a cancel
 * countdown dialog, and ends by opening MapAlarmsActivity with the alarm code and cancel code
 * taken from the app configuration. onResume logs in again when needed. A successful login starts
 * a chain that loads modules, mail senders, geofences and polls one after another through the
 * serviceToLoad array and the onSuccess/onError callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.OnMyWayModeDialog;
import com.renvatro.android.smartpanicsNG.features.base.BaseActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TestIpPortUseCase;
import com.renvatro.android.smartpanicsNG.features.common.utils.IpPortModel;
import com.renvatro.android.smartpanicsNG.features.contacts.ContactosActivity;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver;
import com.renvatro.android.smartpanicsNG.receiver.LocationProviderIntentReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the callback target for several collaborators: location updates, finished image
 * downloads, button actions from the alarms fragment, configuration updates from the base
 * activity, and the step results of the post-login loading chain (onSuccess and onError).
 */
public class HomeActivity extends RenvaTroActivity
        implements LocationListener,
        ImageDownloadAsyncTaskListener, AlarmasFragment.OnAlarmasInteractionListener,
        BaseActivity.OnModuleConfigurationListener, NetworkResponseListener {


    public static final String NOTIFICATION_BROADCAST = "com.smartpanics.android.conecta2.NOTIFICATION_BROADCAST";
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_group_position";
    /**
     * Preference key whose boolean value onCreate reads into mUserLearnedDrawer; it defaults to
     * false when the key was never written.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Log tag made of a fixed prefix plus the simple class name.
     */
    static final String TAG = "@-" + HomeActivity.class.getSimpleName();
    /**
     * Action that onResume registers for both notificationReceiver and newPollReceiver.
     * NEW_POLL_FILTER holds the same string, so any broadcast with this action reaches both
     * receivers.
     */
    public static final String NOTIFICATION_FILTER = "NOTIFICATION_FILTER";
    /**
     * Action for alarm requests from outside the screen. widgetAlarmReceiver sends each one
     * through handleIntent, the same path the launch intent takes.
     */
    public static final String WIDGET_ALARM_BROADCAST = "com.smartpanics.android.conecta2.WIDGET_ALARM_BROADCAST";
    /**
     * Extra key whose value is compared with Constants.SOS, SOS_TIMER, FIRE and ASSISTANCE in
     * handleWidgetAlarmRequest. Any other value is ignored.
     */
    public static final String ALARM_TO_SEND = "alarm_to_send";
    /**
     * Extra key: when true, an SOS request goes straight to onSendAlarm and an SOS_TIMER request
     * straight to onSendSosTimerAlarm, with no dialog. A missing key counts as false.
     */
    public static final String NO_COUNTDOWN = "no_countdown";
    /**
     * Extra key checked in onCreate and onNewIntent. The value "INBOX_MESSAGE" opens InboxActivity
     * on top of this screen.
     */
    public static final String PUSH_ACTION = "push_action";
    /**
     * Launch extra. When true, onCreate turns off the cancel countdown and starts the alarm stored
     * as the Bluetooth button's action.
     */
    public static final String EXTRA_FROM_BUTTON = "EXTRA_FROM_BUTTON";
    /**
     * Action for on-my-way timer updates. The time text in ON_MY_WAY_ALARM_TIME drives the timer
     * dialog, and an empty string closes it.
     */
    public static final String ON_MY_WAY_ALARM_BROADCAST = "com.smartpanics.android.conecta2.ON_MY_WAY_ALARM_BROADCAST";
    /**
     * Action fired by the repeating PendingIntent built in scheduleAlarm and received by
     * alarmPollBr, which reloads the polls.
     */
    public static final String POLL_ALARM_BROADCAST = "com.smartpanics.android.conecta2.POLL_ALARM_BROADCAST";
    public static final String NEW_POLL_FILTER = "NOTIFICATION_FILTER";
    /**
     * Extra holding the remaining time as text, passed unchanged to
     * CancelTimerAlarmDialog.setRemainingTime.
     */
    public static final String ON_MY_WAY_ALARM_TIME = "ON_MY_WAY_ALARM_TIME";
    /**
     * Boolean extra passed to the timer dialog to show or hide the tracking destination; it
     * defaults to false.
     */
    public static final String ON_MY_WAY_TRACKING_DESTINATION = "ON_MY_WAY_TRACKING_DESTINATION";
    /**
     * Action whose intents go to timerDialog.processImageIntent, but only while a timer dialog
     * exists.
     */
    public static final String ON_MY_WAY_IMAGE_BROADCAST = "ON_MY_WAY_IMAGE_BROADCAST";
    public static final String ON_MY_WAY_IMAGE_PROGRESS = "ON_MY_WAY_IMAGE_PROGRESS";
    public static final String ON_MY_WAY_IMAGE_STATUS = "ON_MY_WAY_IMAGE_STATUS";
    /**
     * Set true in onCreate and false in onDestroy, so other code can see whether an instance of
     * this screen is alive.
     */
    public static boolean isActive; //clase estática para ver si el activity esta activo o no
    /**
     * Set true by onCreate and cleared at the end of the first onResume, so a freshly created
     * screen always logs in once; isHomeCreated exposes it.
     */
    public static boolean isAppCreated=false;
    /**
     * Computed once when the class is initialized. checkBTButtonConnected splits it like the other
     * log calls, taking characters 0 to 8 as the date part and 8 to 14 as the time part.
     */
    static String date = ToolBox.getLogDateString();
    /**
     * Request code that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    /**
     * Request code of the poll-reload PendingIntent, so that scheduling it with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent.
     */
    private static final int REQCOD_ENCUESTA = 10101;
    // modules, mails, geofences, polls
    private final int serviceToLoad[] = {1, 2, 3, 5};

    boolean modulesLoaded = false;
    boolean mailLoaded = false;
    boolean geofencesLoaded = false;
    NavigationView navigationView;
    CustomSwipeViewPager viewPager;
    TabLayout mSlidingTabLayout;
    DrawerLayout drawerLayout;
    ArrayList<MainMenuOption> list;
    /**
     * True by default; findAndInitViews also resets it to true. onCreate sets it to false after
     * findAndInitViews when the launch came from the Bluetooth button, so that alarm goes out
     * without the cancel countdown. Moving that check before findAndInitViews would undo it.
     */
    boolean showCancelAlarmDialog = true;
    HomeViewPagerAdapter pagerAdapter;
    ImageView drawerLogo;
    private RelativeLayout rlMenuLogoBack;
    HomeDrawerAdapter adapter;
    private RecyclerView mDrawerListView;
    /**
     * Saved in onSaveInstanceState and restored in onCreate; it starts at 0.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private Context context;
    TextView mTxtTrackingFreq;
    LinearLayout mLayTracking;
    /**
     * Mirrors the tracking hide-mode preference. It is reloaded by setupTrackingLayout and flipped
     * by the hide-mode button, which writes the new value back.
     */
    private boolean trackingHideMode;
    /**
     * Distance read from tracking preferences; setupTrackingLayout maps it to a high, medium or
     * low frequency label.
     */
    private int mTrackingDistance;
    /**
     * Tracking state from preferences; only the value 2 shows the tracking layout.
     */
    int mTrackingEnabled;
    /**
     * Id of the packet queue created in onCreate. sendDecline sends the terms-declined packet
     * through it.
     */
    private long queueId;
    /**
     * Source for the drawer options, the mode checks in the menu handler, and the
     * configuration-change test that restarts the screen.
     */
    private HomeDataEntity mHomeDataEntity;
    /**
     * Created in onCreate, run by checkInboxMessages on each resume, and disposed in onDestroy.
     */
    private GetInboxMessagesUseCase mGetInboxMessagesUseCase;
    ImageView buttonNavView;
    /**
     * Pending poll count. It keeps its last value when the global polls entity is null, so the
     * drawer badge then shows the previous count.
     */
    private int encuestasPendientes = 0;

    private BroadcastReceiver widgetAlarmReceiver;
    private BroadcastReceiver onMyWayReceiver;
    /**
     * Kept so the on-my-way receiver can dismiss the mode dialog once the first timer broadcast
     * arrives, and swap it for the timer dialog.
     */
    Dialog onMyWayModeDialog = null;

    private BluetoothLeHelper bluetoothLeHelper;
    private String mDeviceName;
    private String mDeviceAddress;

    /**
     * Both stay null until scheduleAlarm first runs. A non-null alarmManager keeps the poll alarm
     * from being scheduled twice, and onDestroy cancels alarmIntent only in that case.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private BroadcastReceiver alarmPollBr;

    /**
     * Created lazily by onStartTimerAlarm when an on-my-way update arrives and no dialog exists.
     * It is set back to null when an update carries an empty time.
     */
    private CancelTimerAlarmDialog timerDialog = null;
    /**
     * Receiver for location provider changes, obtained from LocationProviderIntentReceiver with
     * its own packet queue in onCreate.
     */
    private BroadcastReceiver stateGPS;

    private LocationManager locationManager;

    /**
     * Set together by createImageFile. file is the target, photoPath its absolute path, and
     * simplePhotoPath only the timestamp part of the name. sendImage reads all three.
     */
    private File file;
    private String photoPath;
    private String simplePhotoPath;

    /**
     * Registered in onResume for NOTIFICATION_FILTER and unregistered in onDestroy.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with showBadge=true switches the menu button to the badge icon and
            // refreshes the drawer rows. Any other broadcast on this action reloads the tracking
            // layout from preferences instead.
            if (intent.getBooleanExtra("showBadge", false)) {
                buttonNavView.setImageResource(R.drawable.menu_badge);
                adapter.notifyDataSetChanged();
            } else {
                setupTrackingLayout();
            }

        }
    };

    /**
     * Reloads the polls whenever a NOTIFICATION_FILTER broadcast arrives, which in turn rebuilds
     * the drawer and tabs.
     */
    private BroadcastReceiver newPollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEncuestas();
        }
    };


    /**
     * Builds the screen in a fixed order. The packet queue and receivers come first, then the
     * launch intent is handled, then the layout is inflated and the views, drawer and tabs are set
     * up. Push and button extras come after that, then the repeating background alarm, the GPS
     * provider receiver and Bluetooth. Bluetooth must be set up here because onResume's
     * checkBTButtonConnected uses bluetoothLeHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAppCreated=true;
        isActive=true;

        Log.d(TAG, "onCreate");

        // Registers this instance in the application context as the main activity.
        RenvaTroApplication.getAppContext().setMainAppActivity(this);
        mGetInboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        // Creates the queue for this screen's own event packets, posting to the alarm handler path
        // with a timestamp parameter appended.
        JsonPostPacketSender packetSender = new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true));
        queueId = SendPacketService.getInstance().createQueue(packetSender);
        mHomeDataEntity = new HomeDataEntity();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        buildGoogleApiClient();
        Log.d("GPS_STATUS", String.valueOf(isGPSEnabled()));

        // When the GPS provider is off, offers to open the system location settings; the negative
        // button just closes the dialog. This is checked only once per creation.
        if (!isGPSEnabled()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getText(R.string.title_gps));
            alertDialog.setMessage(getText(R.string.message_gps));
            alertDialog.setPositiveButton(getText(R.string.configuration_gps_android), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // Sends widget alarm broadcasts through handleIntent, so they get the same
        // single-processing guard as the launch intent.
        widgetAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WIDGET_ALARM_BROADCAST);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; only broadcasts
        // from this app reach it.
        ContextCompat.registerReceiver(this, widgetAlarmReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        onMyWayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A timer update first closes the mode-selection dialog, because the timer
                    // dialog replaces it. A dismiss failure is only printed.
                    if (intent.getAction().equals(ON_MY_WAY_ALARM_BROADCAST)) {
                        if (onMyWayModeDialog != null) {
                            try {
                                onMyWayModeDialog.dismiss();
                                onMyWayModeDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Creates the timer dialog on the first update. For example, a first
                        // update of "05:00" creates the dialog and shows 05:00, and a later update
                        // with "" dismisses it and clears the field so the next run creates a new
                        // one.
                        if (timerDialog == null) {
                            onStartTimerAlarm();
                        }
                        String time = intent.getStringExtra(ON_MY_WAY_ALARM_TIME);
                        boolean trackingDestinationVisible = intent.getBooleanExtra(ON_MY_WAY_TRACKING_DESTINATION, false);
                        if (time.equals("")) {
                            timerDialog.dismiss();
                            timerDialog = null;
                        } else {
                            timerDialog.setRemainingTime(time);
                            timerDialog.setTrackingDestination(trackingDestinationVisible);
                        }

                    } else if (intent.getAction().equals(ON_MY_WAY_IMAGE_BROADCAST)) {
                        if (timerDialog != null)
                            timerDialog.processImageIntent(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        IntentFilter companyIntentFilter = new IntentFilter();
        companyIntentFilter.addAction(ON_MY_WAY_ALARM_BROADCAST);
        companyIntentFilter.addAction(ON_MY_WAY_IMAGE_BROADCAST);
        ContextCompat.registerReceiver(this, onMyWayReceiver, companyIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Fired by the poll alarm from scheduleAlarm; each firing reloads the polls.
        alarmPollBr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadEncuestas();
            }
        };
        IntentFilter pollIntentFilter = new IntentFilter();
        pollIntentFilter.addAction(POLL_ALARM_BROADCAST);
        ContextCompat.registerReceiver(this, alarmPollBr, pollIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Handles the launch intent only on a fresh creation. On recreation getIntent returns the
        // same intent, and handling it again would repeat its alarm request.
        if(savedInstanceState == null) {
            handleIntent(getIntent());
        }

        // The layout must be inflated before any of the findViewById calls below; the receivers
        // and handleIntent above do not touch views.
        setContentView(R.layout.activity_home);

        findAndInitViews();
        setTermsListeners();
        checkUserPermissions();
        setupTrackingLayout();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read but only stored here; defaults to false when never set.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        loadDrawerList();
        // Restores the selected drawer position saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        viewPager = (CustomSwipeViewPager) findViewById(R.id.pager);
        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        setupTabs();


        try {
            // Opens the inbox when the screen was launched from an inbox push.
            // NullPointerException is caught and printed so a malformed extras bundle does not
            // stop onCreate.
            if (getIntent().getExtras() != null &&
                    getIntent().getExtras().getString(PUSH_ACTION, "").equals("INBOX_MESSAGE")) {
                Intent goToInbox = new Intent(this, InboxActivity.class);
                startActivity(goToInbox);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // The stored button action picks the alarm: SOS, fire or assistance. Any other stored
            // value starts nothing, but the cancel countdown still stays off for this instance.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_FROM_BUTTON, false)) {
                showCancelAlarmDialog = false;
                if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_SOS))
                    startSosAlarm();
                else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_FIRE))
                    startFireAlarm();
                else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_ASSISTANCE))
                    startEmergencyAlarm();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Schedules BTAlarmReceiver every fifteen minutes, starting one second from now, as a
        // wakeup alarm. setRepeating with an equal PendingIntent replaces the earlier schedule, so
        // each onCreate resets the timing instead of adding another alarm.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentAux = new Intent(this, BTAlarmReceiver.class);
        PendingIntent p = PendingIntent.getBroadcast(this, 0, intentAux, 0);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, p);

        // Listens for location provider changes through a receiver that owns a second packet queue
        // on the same handler path.
        stateGPS = LocationProviderIntentReceiver.getInstance(SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true))));
        registerReceiver(stateGPS, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        initBluetooth();
    }

    /**
     * Builds a new pager adapter and attaches it to the pager and the tab strip. It runs in
     * onCreate and again after every poll load, so the tabs follow the current poll data.
     */
    private void setupTabs() {
        pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);

        // Passes the adapter's enabled flags to the pager before the adapter is set.
        viewPager.setListTabsEnabled(pagerAdapter.getListTabsEnabled());
        viewPager.setAdapter(pagerAdapter);
        mSlidingTabLayout.setupWithViewPager(viewPager);
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Selecting the first tab may show the demo notice. BadTokenException is caught
                // because the window may not yet or no longer accept dialogs.
                if (tab.getPosition() == 0 && !isFinishing()) {
                    try {
                        checkShowDemoDialog();
                    } catch (WindowManager.BadTokenException badEx) {
                        badEx.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The code treats the tab strip's first child as the layout that holds one view per tab,
        // indexed like the tabs.
        LinearLayout tabs = (LinearLayout) mSlidingTabLayout.getChildAt(0);

        boolean tabFirstSetSelected = false;
        // Each tab gets the adapter's custom view and the adapter's enabled state. The first
        // enabled tab is selected: with enabled flags [false, true, true], tab 1 is selected and
        // tab 2 is not. Tabs with an empty title stay in the adapter but are hidden.
        for (int i = 0; i < mSlidingTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
            tabs.getChildAt(i).setClickable(pagerAdapter.getIsTabEnabled(i));
            tabs.getChildAt(i).setEnabled(pagerAdapter.getIsTabEnabled(i));
            if (pagerAdapter.getIsTabEnabled(i) && !tabFirstSetSelected) {
                tab.select();
                tabFirstSetSelected = true;
            }

            if (pagerAdapter.getPageTitle(i).equals("")) {
                tabs.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs every key event before the normal dispatch; the return value is unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("KEY", "Disparo");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("KEY", "" + keyCode + " - " + event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back first closes an open drawer. Otherwise it asks to confirm exit in a non-cancelable
     * dialog where "No" does nothing and "Yes" logs the stop and finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.quit_alert);
            builder.setCancelable(false).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //Action for "No".
                }
            });
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    onExitApplication();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * A new intent on the running instance is checked only for the inbox push action. Alarm extras
     * on it are not sent to handleIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("PUSH_SERVICE", "onNewIntent");
        try {
            if (intent.getExtras() != null &&
                    intent.getExtras().getString(PUSH_ACTION, "").equals("INBOX_MESSAGE")) {
                Intent goToInbox = new Intent(this, InboxActivity.class);
                startActivity(goToInbox);
            }

        } catch (NullPointerException e) {
        }
    }

    /**
     * Unregisters the five receivers registered with this activity, disposes the inbox use case,
     * and cancels the poll alarm only if scheduleAlarm ran.
     */
    @Override
    protected void onDestroy() {
        isActive=false;
        unregisterReceiver(widgetAlarmReceiver);
        unregisterReceiver(onMyWayReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(newPollReceiver);
        unregisterReceiver(alarmPollBr);
        if (mGetInboxMessagesUseCase != null)
            mGetInboxMessagesUseCase.dispose();
        if (alarmManager != null)
            alarmManager.cancel(alarmIntent);
        super.onDestroy();
    }


    /**
     * Refreshes images, tracking, inbox badge, configuration and any alarm left running in the
     * background on every resume. It logs in again on the first resume after onCreate or when more
     * than 6 * 60 * 60 * 1000 = 21,600,000 ms (six hours) have passed since the terms were last
     * checked. Clearing isAppCreated afterwards leaves later resumes to the time rule alone.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setBackgroundImage();
        setDrawerLogo();
        getTrackingStatus();
        setupTrackingLayout();
        checkInboxMessages();
        checkConfigurationChanges();
        checkAlarmInBackground();
        long lastTimeTermsChecked = System.currentTimeMillis() - RenvaTroApplication.getAppContext().getLasttimeTermsChecked();
        // These two registrations run on every resume, while onDestroy unregisters each receiver
        // once.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter(NOTIFICATION_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, newPollReceiver, new IntentFilter(NOTIFICATION_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);
        if ((isAppCreated)||(lastTimeTermsChecked > (6 * 60 * 60 * 1000)))
            tryLogin(false);
        isAppCreated=false;
        checkBTButtonConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * When the alarm module is flagged as running in the background, brings MapAlarmsActivity
     * forward with the SOS codes. REORDER_TO_FRONT moves an existing instance to the front rather
     * than stacking a second one.
     */
    private void checkAlarmInBackground() {
        if (ModulesSharedPreferenceRepository.getAlarmModuleInBackground()) {
            Intent alarmFragmentIntent = new Intent(RenvaTroApplication.getAppContext(), MapAlarmsActivity.class);
            alarmFragmentIntent.putExtra("code", RenvaTroApplication.getAppConfigData().getSosAlarmCode());
            alarmFragmentIntent.putExtra("cancelCode", RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode());
            alarmFragmentIntent.putExtra("alarm", Constants.SOS);
            alarmFragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmFragmentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(alarmFragmentIntent);
        }
    }

    /**
     * The string resource value "not_set" means no notice; any other text is shown in a
     * non-cancelable dialog with a single accept button.
     */
    private void checkShowDemoDialog() {
        String dialogText = getString(R.string.text_app_not_available);
        if (!dialogText.contentEquals("not_set")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(dialogText);
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Uses the application context's LocationManager, so it works whether or not the activity's
     * own locationManager has been set.
     */
    private boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) RenvaTroApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * EventBus delivery is tied to the started state, so onCheckConfigurationChangeEvent only
     * fires between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts an SOS only when the configuration has an SOS code; otherwise it shows the login
     * error. A PIN dialog comes first when a non-empty PIN exists and the PIN-on-alarm setting
     * equals 1; its onFinished then continues into onStartAlarm.
     */
    @Override
    public void startSosAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                    RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                PinDialog dialog = new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.SOS);
                    }
                });
                dialog.show();
            } else
                onStartAlarm(Constants.SOS);
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gating as startSosAlarm, but keyed on the fire alarm code and continuing with
     * Constants.FIRE.
     */
    @Override
    public void startFireAlarm() {
        if (RenvaTroApplication.getAppConfigData().getFireAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                    RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                PinDialog dialog = new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.FIRE);
                    }
                });
                dialog.show();
            } else
                onStartAlarm(Constants.FIRE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gating as startSosAlarm, but keyed on the assistance alarm code and continuing with
     * Constants.ASSISTANCE.
     */
    @Override
    public void startEmergencyAlarm() {
        if (RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                    RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                PinDialog dialog = new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onStartAlarm(Constants.ASSISTANCE);
                    }
                });
                dialog.show();
            } else
                onStartAlarm(Constants.ASSISTANCE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the bundled logo and background when neither downloaded background bitmap exists;
     * otherwise uses the downloaded logo and menu background. Nothing changes when the chosen logo
     * is null. The background is applied only when the global data is not in signature mode.
     */
    private void setDrawerLogo() {
        Bitmap logoBitmap;
        BitmapDrawable background;
        if (RenvaTroApplication.getAppContext().getBGImageBitmap() == null && RenvaTroApplication.getAppContext().getBakgroundImageBitmap() == null) {
            BitmapDrawable logo = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.logo);
            logoBitmap = logo.getBitmap();
            background = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.app_background);
        } else {
            logoBitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            background = RenvaTroApplication.getAppContext().getBgMenuLogoBitmap();
        }

        if (logoBitmap != null) {
            drawerLogo.setImageBitmap(logoBitmap);
            if (!RenvaTroApplication.getAppGlobalData().isSignature())
                rlMenuLogoBack.setBackground(background);
        }
    }

    /**
     * Restarts the screen with its current intent when the home data reports changed
     * configuration. This is called from onResume, after login, and from configuration events, so
     * a change shows on the next check.
     */
    public void checkConfigurationChanges() {
        if (mHomeDataEntity.hasConfigurationChanged()) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * The application-wide event-processed flag lets only the first alarm request through; it is
     * set before dispatch, so later requests are dropped until other code clears the flag.
     */
    void handleIntent(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getString(ALARM_TO_SEND) != null) {
            if (!RenvaTroApplication.getAppContext().getEventProcessed()) {
                RenvaTroApplication.getAppContext().setEventProcessed(true);
                handleWidgetAlarmRequest(intent.getExtras().getString(ALARM_TO_SEND), intent.getExtras().containsKey(NO_COUNTDOWN) ? intent.getExtras().getBoolean(NO_COUNTDOWN) : false);
            }
        }
    }

    /**
     * Example: SOS with noCountdown=true goes straight to onSendAlarm("SOS" constant), and without
     * it to startSosAlarm with its PIN and countdown. SOS_TIMER either sends at once or opens the
     * on-my-way mode dialog. Fire and assistance always take the gated path, whatever noCountdown
     * says.
     */
    void handleWidgetAlarmRequest(String alarmToSend, boolean noCountdown) {
        if (alarmToSend.equals(Constants.SOS)) {
            if (noCountdown)
                onSendAlarm(alarmToSend);
            else
                startSosAlarm();
        } else if (alarmToSend.equals(Constants.SOS_TIMER)) {
            if (noCountdown)
                onSendSosTimerAlarm("");
            else {
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }
        } else if (alarmToSend.equals(Constants.FIRE))
            startFireAlarm();
        else if (alarmToSend.equals(Constants.ASSISTANCE))
            startEmergencyAlarm();
    }

    /**
     * Looks up the drawer, menu button, tracking and logo views. The menu button opens the drawer.
     * It also resets showCancelAlarmDialog to true, which is why onCreate's button check must come
     * after this call.
     */
    @Override
    protected void findAndInitViews() {
        showCancelAlarmDialog = true;
        navigationView = (NavigationView) findViewById(R.id.nvView);
        buttonNavView = (ImageView) findViewById(R.id.button_nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mTxtTrackingFreq = (TextView) findViewById(R.id.labelTrackingDistance);
        mLayTracking = (LinearLayout) findViewById(R.id.layout_tracking);
        buttonNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(navigationView);
            }
        });
        drawerLogo = (ImageView) findViewById(R.id.logo_drawer);
        rlMenuLogoBack = (RelativeLayout) findViewById(R.id.rl_menu_logo_back);
    }

    /**
     * The emitted message list itself is not read; the badge follows the global unread count.
     * Example: 3 unread gives the badge icon, 0 or missing global data gives the plain menu icon.
     * Either way the drawer rows are refreshed.
     */
    public void checkInboxMessages() {
        mGetInboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(List<MessageEntity> messageEntities) {
                if (RenvaTroApplication.getAppGlobalData() != null &&
                        RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages() > 0)
                    buttonNavView.setImageResource(R.drawable.menu_badge);
                else
                    buttonNavView.setImageResource(R.drawable.menu);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                Toast.makeText(HomeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the tracking preferences and shows the tracking strip only when tracking equals 2.
     * Distance picks the label: 500 gives high, 1000 medium, 1501 low. The option buttons get
     * their listeners on every call, even while the strip is hidden.
     */
    public void setupTrackingLayout() {
        mTrackingDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
        mTrackingEnabled = TrackingSharedPreferenceRepository.getTrackingEnabled();
        trackingHideMode = TrackingSharedPreferenceRepository.getTrackingHideMode();
        setBtnTrackingHide();
        if (mTrackingEnabled == 2) {
            if (mTrackingDistance <= 500)
                mTxtTrackingFreq.setText(R.string.high_frequency);
            else if (mTrackingDistance > 500 && mTrackingDistance <= 1500)
                mTxtTrackingFreq.setText(R.string.medium_frequency);
            else
                mTxtTrackingFreq.setText(R.string.low_frequency);
            mLayTracking.setVisibility(View.VISIBLE);
            mLayTracking.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press vibrates. When group configuration is disabled (0), the hide
                    // option is removed, hide mode is forced off and a position update is sent at
                    // once. Otherwise the options panel opens with the hide option.
                    RenvaTroApplication.getAppContext().vibrate();
                    if (RenvaTroApplication.getAppConfigData().getConfigureGroupEnabled() == 0) {
                        //NO SE PUEDE CANCELAR
                        findViewById(R.id.llTrackOptHide).setVisibility(View.GONE);
                        TrackingSharedPreferenceRepository.setTrackingHideMode(false);
                        forceUpdateTrackingPosition();
                    } else {
                        findViewById(R.id.llTrackOptHide).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutTrackingOptions).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        } else {
            mLayTracking.setVisibility(View.GONE);
        }

        findViewById(R.id.btnCancelTrackingOpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });

        // Flips hide mode, stores it, closes the options panel and updates the icon and button
        // text to match.
        findViewById(R.id.btnHideMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackingHideMode=!trackingHideMode;
                TrackingSharedPreferenceRepository.setTrackingHideMode(trackingHideMode);
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
                setBtnTrackingHide();
            }
        });

        findViewById(R.id.btnUpdatePos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceUpdateTrackingPosition();
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Chooses the tracking icon and the hide-mode button label from trackingHideMode: the "off"
     * icon with the deactivate text while hidden, the normal icon with the activate text
     * otherwise.
     */
    private void setBtnTrackingHide() {
        int drawable = R.drawable.icon_tracking;
        String text = getString(R.string.activate_hide_mode_ios);
        if (trackingHideMode) {
            drawable = R.drawable.icon_tracking_off;
            text = getString(R.string.deactivate_hide_mode_ios);
        }
        ((ImageView)findViewById(R.id.ivTracking)).setImageResource(drawable);
        ((Button)findViewById(R.id.btnHideMode)).setText(text);
    }

    public void getTrackingStatus() {
        TrackingSharedPreferenceRepository.getTrackingEnabled();
    }

    /**
     * Asks the job dispatcher for a single immediate run of SendMyLocationService. Because
     * replace-current is false, a pending job with the same tag is kept rather than restarted.
     */
    private void forceUpdateTrackingPosition() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(SendMyLocationService.class)
                // uniquely identifies the job
                .setTag("sendMyLocationService")
                // one-off job
                .setRecurring(false)
                // keep an existing job with the same tag
                .setReplaceCurrent(false)
                .setTrigger(Trigger.NOW)
                .build();

        dispatcher.mustSchedule(myJob);
    }

    /**
     * Formats the current time as 14 digits and logs the stop with the first eight as the date
     * part and the last six as the time part, then finishes this activity.
     */
    public void onExitApplication() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = sdf.format(new Date());
        ReadWriteLog readWriteLog = new ReadWriteLog();
        readWriteLog.writeOnLog("Application stop", date.substring(0, 8), date.substring(8, 14), "", "", "");

        finish();
    }

    /**
     * Picks the cancel code for the type: SOS, fire, or, for any other value, assistance. It then
     * shows a countdown dialog that neither touch nor back can dismiss. Its listener result goes
     * to onSendAlarm, which casts it back to a String. With showCancelAlarmDialog false the alarm
     * is sent at once.
     */
    public void onStartAlarm(String alarmType) {
        DialogListener listener = new DialogListener() {
            @Override
            public void onFinished(Object result) {
                onSendAlarm(result);
            }
        };

        if (alarmType.equals(Constants.SOS)) {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode(), listener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        } else if (alarmType.equals(Constants.FIRE)) {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode(), listener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        } else {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarmType, RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode(), listener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarmType);
            }
        }
    }

    /**
     * Creates and shows the timer dialog and stores it in timerDialog, so the on-my-way receiver
     * can update its time and images. Its result sends the delayed SOS.
     */
    public void onStartTimerAlarm() {
        DialogListener listener = new DialogListener() {
            @Override
            public void onFinished(Object result) {
                onSendSosTimerAlarm(result);
            }
        };

        timerDialog = new CancelTimerAlarmDialog(this, listener);
        timerDialog.setCanceledOnTouchOutside(false);
        timerDialog.setCancelable(false);
        timerDialog.show();
    }

    /**
     * The result argument is not read; the intent always carries the delayed SOS code and its
     * restoration code.
     */
    public void onSendSosTimerAlarm(Object result) {
        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", getCode(Constants.SOS_TIMER));
        intent.putExtra("cancelCode", getCancelCode(Constants.SOS_TIMER));
        intent.putExtra("alarm", Constants.SOS_TIMER);
        startActivity(intent);
    }

    /**
     * Expects the alarm type string; the same value picks the code and cancel code and is passed
     * on as the "alarm" extra.
     */
    public void onSendAlarm(Object result) {
        String alarmType = (String) result;
        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", getCode((String) result));
        intent.putExtra("cancelCode", getCancelCode((String) result));
        intent.putExtra("alarm", alarmType);
        startActivity(intent);
    }

    /**
     * Maps the alarm type to its configured code; any type that is not SOS, SOS timer or fire
     * falls through to the assistance code.
     */
    private String getCode(String alarmType) {
        if (alarmType.equals(Constants.SOS)) {
            return RenvaTroApplication.getAppConfigData().getSosAlarmCode();
        } else if (alarmType.equals(Constants.SOS_TIMER)) {
            return RenvaTroApplication.getAppConfigData().getSosDelayedCode();
        } else if (alarmType.equals(Constants.FIRE)) {
            return RenvaTroApplication.getAppConfigData().getFireAlarmCode();
        } else {
            return RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode();
        }
    }

    /**
     * Same mapping as getCode, but for the matching cancel or restoration code.
     */
    private String getCancelCode(String alarmType) {
        if (alarmType.equals(Constants.SOS)) {
            return RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();
        } else if (alarmType.equals(Constants.SOS_TIMER)) {
            return RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode();
        } else if (alarmType.equals(Constants.FIRE)) {
            return RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode();
        } else {
            return RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode();
        }
    }

    /**
     * Stops location updates after the first fix. The permission check comes first because
     * removeUpdates belongs to the permission-guarded location API, so without either permission
     * the method returns and updates continue.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.removeUpdates(this);

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Takes the last six characters of the trimmed reader IP, held in lastThreeDigits. A response
     * with no account clears the app data and asks to restart. With an account, the response is
     * rejected when those characters contain ':' or the IP contains "null". Otherwise the response
     * is applied, data loads start, and the license and reader address are checked.
     */
    private void processLogin(LoginResponse loginResponse) {
        String ip = RenvaTroApplication.getAppConfigData().getReaderIp().trim();
        String lastThreeDigits = ip != null ? ip.substring(ip.length() - 6) : null;
        String port = RenvaTroApplication.getAppConfigData().getReaderPort();

        // No account: logs and shows the message, removes geofences and clears stored data. A
        // non-cancelable dialog then sends the NAK broadcast when accepted; a failure while
        // showing it is only printed.
        if (loginResponse.getSmartPanic() == null) {
            ReadWriteLog log = new ReadWriteLog();
            log.writeOnLog(getResources().getString(R.string.no_account));
            Toast.makeText(this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
            unregisterGeofences();
            RenvaTroApplication.getAppContext().clearData();
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.nak_message);
            builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent("com.smartpanics.android.conecta2.NAK_BROADCAST");
                    sendBroadcast(intent);
                }
            });
            try {
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (lastThreeDigits.contains(":") || ip.contains("null")) {
                Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            } else {
                // Applies the login, downloads images with this activity as listener, and may
                // start location reporting. The mail, module and geofence loads here pass null, so
                // they do not advance the step chain.
                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
                RenvaTroApplication.getAppContext().downloadAppImages(this);
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                final String agreement = loginResponse.getConfig().getAGREEMENT();

                ReadWriteLog log = new ReadWriteLog();
                log.logGoogleApiKey(RenvaTroApplication.getAppConfigData().getGoogleKey());

                GetMailSenderUseCase GetMailSenderUseCase = new GetMailSenderUseCase();
                GetMailSenderUseCase.execute(null);

                GetModulesUseCase modulesUseCase = new GetModulesUseCase();
                modulesUseCase.execute(null);

                GetGeofencesUseCase mGetGeofencesUseCase = new GetGeofencesUseCase();
                mGetGeofencesUseCase.getGeofences(null);

                // The configuration check can restart the screen; the license and server checks
                // below still run in this instance.
                checkConfigurationChanges();

                checkLicense(agreement);
                // Builds the reader address from the login data and the controller address from
                // the server data. The two are compared in checkServerConfiguration.
                IpPortModel loginIpPort = new IpPortModel(ip, port);
                IpPortModel controllerIpPort = new IpPortModel(RenvaTroApplication.getAppServerData().getIp(),
                        String.valueOf(RenvaTroApplication.getAppServerData().getPort()));
                checkServerConfiguration(loginIpPort, controllerIpPort);
            }
        }
    }

    /**
     * Compares the two addresses by their toString forms; only a difference starts the test login
     * against the reader address.
     */
    private void checkServerConfiguration(IpPortModel loginIpPort, IpPortModel controllerIpPort) {
        if (!loginIpPort.toString().equals(controllerIpPort.toString())) {
            callTestIpPortCall(loginIpPort);
        }
    }

    /**
     * Logs in against the reader address. Only a response with both an account and a config,
     * carrying a non-empty name and phone, replaces the stored IP and port and restarts the
     * Retrofit services. Errors and empty responses leave the current server unchanged.
     */
    private void callTestIpPortCall(IpPortModel readerIpPort) {
        DisposableObserver observer = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                if (loginResponse.getSmartPanic() != null && loginResponse.getConfig() != null) {
                    String name = loginResponse.getSmartPanic().getNombre();
                    String phone = loginResponse.getSmartPanic().getTelefono();
                    if (name != null && !name.isEmpty() && phone != null && !phone.isEmpty()) {
                        RenvaTroApplication.getAppContext().clearIpPort();
                        RenvaTroApplication.getAppContext().setIpPort(readerIpPort.getDomain(), readerIpPort.getPort(), name, phone);
                        ServiceGenerator.restartServices();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        TestIpPortUseCase testIpPortUseCase = new TestIpPortUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), readerIpPort.getDomain(), readerIpPort.getPort());
        LoginBody body = new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone());
        testIpPortUseCase.setLoginBody(body);
        testIpPortUseCase.execute(observer);
    }

    /**
     * When the accepted license version differs from the configured one, shows the terms panel
     * with the agreement text on the UI thread. Otherwise it records the check time, which feeds
     * onResume's six-hour login rule.
     */
    private void checkLicense(final String agreement) {
        Log.d(TAG, "Controlando licencia");
        if (!FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted().equals(RenvaTroApplication.getAppConfigData().getLicenseVersion())) {
            Log.d(TAG, "Licencia cambió, aceptar nueva");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.tvLicense)).setText(agreement);
                    findViewById(R.id.rlTerms).setVisibility(View.VISIBLE);
                }
            });
        } else {
            RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
        }
    }

    /**
     * The OK button stores the accepted version and the check time and hides the terms. Cancel
     * opens a confirm-decline panel, Yes there sends the decline, and No closes the panel again.
     */
    private void setTermsListeners() {
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
                findViewById(R.id.rlTerms).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDecline();
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Shows progress and queues a TERMS_DECLINED event packet on this screen's queue. Completion
     * and failure both hide the progress and reset the app, so the decline always ends in a
     * restart. An SMS fallback the sender asks for is added to the app's SMS queue.
     */
    private void sendDecline() {
        int packetId = RenvaTroApplication.getAppContext().getPacketid();
        findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
        EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String type, long packetId, String responseText) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSendFailed(String type, long packetId) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSendProgress(int remainingTime) {

            }

            @Override
            public void onSmsSend(List<String> phones, String message) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(phones, message, true);
            }

        }, new Date().getTime(), Constants.TERMS_DECLINED, packetId, 0, "CLNA", ToolBox.getDeviceImei(HomeActivity.this), "0", "0", "0", "NULL", Math.round(ToolBox.getBatteryLevel(HomeActivity.this)), 0, "", "", "", "", "", ", sV");
        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }

    /**
     * Clears the stored app data and the first-configuration preferences before sending the NAK
     * broadcast.
     */
    private void restartApp() {
        RenvaTroApplication.getAppContext().clearData();
        FirstConfigSharedPreferenceRepository.clear();
        Intent intent = new Intent("com.smartpanics.android.conecta2.NAK_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * Called when app images finish downloading; redraws the background and drawer logo with the
     * new bitmaps.
     */
    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
        setDrawerLogo();
    }

    /**
     * Rebuilds the menu list in place; the list is created only on first use. For each module
     * option the fifth argument is true only when its mode equals 1, and the sixth when its mode
     * is not 0, along with extra conditions such as neighbourhood mode being 0. Some options are
     * added only when their flag equals 1. loadDrawerList sorts the list afterwards.
     */
    private void updateAdapterList() {
        if (list == null)
            list = new ArrayList<>();
        else
            list.clear();
        list.add(new MainMenuOption(0, R.string.my_alarms, R.drawable.icon_alarmas, false, (mHomeDataEntity.getModoFuncMisAlarmas() == 1),
                (!mHomeDataEntity.areHomeAlarmBtnsAllDisabled()) && mHomeDataEntity.getModoFuncMisAlarmas() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuAlarma()));

        list.add(new MainMenuOption(1, R.string.accounts, R.drawable.icon_cuentas, false, (mHomeDataEntity.getModoFuncMisCuentas() == 1),
                (mHomeDataEntity.getModoVecinalEnabled() == 0) && mHomeDataEntity.getModoFuncMisCuentas() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuCuentas()));

        list.add(new MainMenuOption(6, R.string.my_vehicles, R.drawable.icon_moviles, false, (mHomeDataEntity.getModoFuncMisMoviles() == 1),
                (mHomeDataEntity.getModoVecinalEnabled() == 0) && mHomeDataEntity.getModoFuncMisMoviles() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuMoviles()));

        list.add(new MainMenuOption(4, R.string.my_group, R.drawable.icon_grupos, false, (mHomeDataEntity.getModoFuncMiGrupo() == 1),
                (mHomeDataEntity.getModoVecinalEnabled() == 0) && mHomeDataEntity.getModoFuncMiGrupo() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuGrupos()));

        list.add(new MainMenuOption(8, R.string.alerts, R.drawable.icon_alertas, false, true,
                mHomeDataEntity.getModoBtnExtras() == 1 || mHomeDataEntity.getModoVecinalEnabled() == 1,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuAlerta()));

        list.add(new MainMenuOption(2, R.string.videos_android, R.drawable.icon_camaras, false, (mHomeDataEntity.getModoFuncMisCamaras() == 1),
                (mHomeDataEntity.getModoVecinalEnabled() == 0) && mHomeDataEntity.getModoFuncMisCamaras() != 0,
                mHomeDataEntity.getmUrlBtnHomeMenu().getUrlImgBtnMenuCamaras()));

        list.add(new MainMenuOption(11, R.string.my_command, R.drawable.icon_comandos, false, (mHomeDataEntity.getModoFuncMisComandos() == 1),
                (mHomeDataEntity.getModoFuncMisComandos() != 0)));

        list.add(new MainMenuOption(7, R.string.my_messages, R.drawable.icon_messages, true, (mHomeDataEntity.getModoBtnMisMensajes() == 1),
                (mHomeDataEntity.getModoBtnMisMensajes() != 0)));

        if (mHomeDataEntity.getGroupEnabledUsed() == 1) {
            list.add(new MainMenuOption(9, R.string.here_i_am, R.drawable.ic_estoy_aqui, false, (mHomeDataEntity.getBtnHomeEstoyAquiVisible() == 1),
                    true));
        }

        // With 0 pending polls the option uses the boolean form. Otherwise the count becomes a
        // text badge capped at "99": 7 gives "7" and 150 gives "99".
        if (mHomeDataEntity.getModoBtnEncuestas() == 1) {
            if(RenvaTroApplication.getAppGlobalData().getPollsEntity() != null) {
                encuestasPendientes = RenvaTroApplication.getAppGlobalData().getPollsEntity().getTotal();
                Log.d(TAG, "Encuestas pendientes: " + encuestasPendientes);
            }
            if(encuestasPendientes < 1) {
                list.add(new MainMenuOption(10, R.string.encuestas, R.drawable.ic_polls, true, (mHomeDataEntity.getModoBtnEncuestas() == 1),
                        true));
            } else {
                String text = encuestasPendientes > 99 ? "99" : String.valueOf(encuestasPendientes);
                list.add(new MainMenuOption(10, R.string.encuestas, R.drawable.ic_polls, true, (mHomeDataEntity.getModoBtnEncuestas() == 1), text));
            }
        }
        if (mHomeDataEntity.getBtnModoBtnRequestService() == 1) {
            list.add(new MainMenuOption(12, R.string.request_service_label_text, R.drawable.servicio_tecnico, (mHomeDataEntity.getBtnMenuMisContactos() == 0), true, true));
        }
        list.add(new MainMenuOption(5, R.string.my_contacts, R.drawable.icon_contactos, true, true, (mHomeDataEntity.getBtnMenuMisContactos() == 1)));

        list.add(new MainMenuOption(3, R.string.settings, R.drawable.icon_config, (mHomeDataEntity.getBtnMenuMisContactos() == 0),
                true, true));
    }

    /**
     * Rebuilds and sorts the options, then sets a new adapter on the drawer list. For tab-backed
     * options, a mode of 2 makes a tap do nothing: the drawer stays open. The alerts option opens
     * the accounts or alarms tab when extras are not 1 and neighbourhood mode is on, and opens the
     * alerts tab otherwise.
     */
    private void loadDrawerList() {
        updateAdapterList();
        list = mHomeDataEntity.getAppConfigData().sortMenuOptionList(list);
        mDrawerListView = (RecyclerView) findViewById(R.id.menuList);
        adapter = new HomeDrawerAdapter(list, this, new HomeDrawerAdapter.OnMenuOptionSelectedListener() {
            @Override
            public void onMenuOptionSelected(MainMenuOption menuItem) {
                int id = menuItem.getId();
                if (id == 0) {
                    if (mHomeDataEntity.getModoFuncMisAlarmas() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alarmas));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 1) {
                    if (mHomeDataEntity.getModoFuncMisCuentas() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_cuentas));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 6) {
                    if (mHomeDataEntity.getModoFuncMisMoviles() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_moviles));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 4) {
                    if (mHomeDataEntity.getModoFuncMiGrupo() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_grupos));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 2) {
                    if (mHomeDataEntity.getModoFuncMisCamaras() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_camaras));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 8) {
                    if (mHomeDataEntity.getModoBtnExtras() != 1 &&
                            mHomeDataEntity.getModoVecinalEnabled() != 0) {
                        if (RenvaTroApplication.getAppContext().isHomeButtonsEnabled())
                            viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_cuentas));
                        else
                            viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alarmas));
                    } else {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.icon_alertas));
                    }
                    drawerLayout.closeDrawer(navigationView);
                }
                // Separate chain from the tab options above; ids are distinct, so one tap runs at
                // most one branch. Settings asks for the PIN when one exists and the
                // PIN-for-configuration setting equals 1.
                if (id == 3) {
                    drawerLayout.closeDrawer(navigationView);
                    if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                            RenvaTroApplication.getAppContext().getPinConfiguration() == 1) {

                        PinDialog dialog = new PinDialog(HomeActivity.this, new DialogListener() {
                            @Override
                            public void onFinished(Object result) {
                                Intent goToSettings = new Intent(HomeActivity.this, SettingsActivity.class);
                                startActivity(goToSettings);
                            }
                        });
                        dialog.show();
                    } else {
                        Intent goToSettings = new Intent(HomeActivity.this, SettingsActivity.class);
                        startActivity(goToSettings);
                    }
                } else if (id == 5) {
                    drawerLayout.closeDrawer(navigationView);
                    Intent goToMyContacts = new Intent(HomeActivity.this, ContactosActivity.class);
                    startActivity(goToMyContacts);
                } else if (id == 7) {
                    if (mHomeDataEntity.getModoBtnMisMensajes() != 2) {
                        Intent goToInbox = new Intent(HomeActivity.this, InboxActivity.class);
                        startActivity(goToInbox);
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 9) {
                    Intent goToTrip = new Intent(HomeActivity.this, EventosEstoyAquiActivity.class);
                    startActivity(goToTrip);
                    drawerLayout.closeDrawer(navigationView);
                } else if (id == 10) {
                    Intent goToSurveys = new Intent(HomeActivity.this, PollsActivity.class);
                    startActivity(goToSurveys);
                    drawerLayout.closeDrawer(navigationView);
                } else if (id == 11) {
                    // The commands option opens the fragment holder with activity id 5.
                    switchToActivity(5);
                    drawerLayout.closeDrawer(navigationView);
                } else if (id == 12) {
                    drawerLayout.closeDrawer(navigationView);
                    Intent goToRequestService = new Intent(HomeActivity.this, RequestServiceActivity.class);
                    startActivity(goToRequestService);
                }
            }
        });

        // Nested scrolling is off so the list scrolls with the drawer's own container.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDrawerListView.setNestedScrollingEnabled(false);
        mDrawerListView.setLayoutManager(layoutManager);
        mDrawerListView.setAdapter(adapter);
    }

    /**
     * Same SOS-code and PIN gating as startSosAlarm. The mode dialog is stored in
     * onMyWayModeDialog so the first timer broadcast can dismiss it.
     */
    @Override
    public void startOnMyWayAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                    RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                PinDialog dialog = new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object result) {
                        onMyWayModeDialog = new OnMyWayModeDialog(HomeActivity.this, null);
                        onMyWayModeDialog.show();
                    }
                });
                dialog.show();
            } else {
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the alarm's URL in the web view screen, marked as coming from the alarms list.
     */
    @Override
    public void startWebView(AlarmaModel alarm) {
        Intent i = new Intent(this, ShowWebViewActivity.class);
        i.putExtra("from_activity", "act_my_alarms");
        i.putExtra("EXTRA_URL", alarm.getUrl());
        startActivity(i);
    }

    /**
     * Without the call permission it returns silently and places no call. When no app handles
     * ACTION_CALL, the failure is only logged.
     */
    @Override
    public void startCall(AlarmaModel alarm) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                return;

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + alarm.getTelephone()));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("Calling a Phone Number", "Call failed", activityException);
        }
    }

    /**
     * Opens the alert compose screen with the alarm's text, icon, code, color and resource, titled
     * with the alarms label.
     */
    @Override
    public void startOneTimeAlarm(AlarmaModel alarm) {
        Intent alarmIntent = new Intent(this, AlertaComposeActivity.class);
        alarmIntent.putExtra("EXTRA_NAME", alarm.getText());
        alarmIntent.putExtra("EXTRA_ICON", alarm.getImageUrl());
        alarmIntent.putExtra("EXTRA_TYPE_ICON", 200);
        alarmIntent.putExtra("EXTRA_ALERT_CODE", alarm.getCode());
        alarmIntent.putExtra("EXTRA_COLOR", alarm.getColor());
        alarmIntent.putExtra("EXTRA_TITLE", getString(R.string.my_alarms));
        alarmIntent.putExtra("EXTRA_ICON_RESOURCE", alarm.getResource());
        startActivity(alarmIntent);
    }

    @Override
    public void switchToActivity(int optionId) {
        Intent alarmIntent = new Intent(this, FragmentHolderActivity.class);
        alarmIntent.putExtra("EXTRA_ACTIVITY_ID", optionId);
        startActivity(alarmIntent);
    }

    /**
     * Logs the click, then starts the camera only when some activity can handle image capture. It
     * creates the target file first and passes it as EXTRA_OUTPUT: a FileProvider URI on API 23
     * and later, a file URI before that. The result comes back in onActivityResult as
     * CAMERA_REQUEST.
     */
    public void requestOnMyWayCamera() {
        String date = ToolBox.getLogDateString();
        ReadWriteLog rwLog = new ReadWriteLog();
        rwLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "CLICK TAKE PICTURE", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList != null && resInfoList.size() > 0) {
            createImageFile();
            Uri photoURI = (Build.VERSION.SDK_INT >= 23) ? FileProvider.getUriForFile(this,
                    "com.smartpanics.android.conecta2.provider",
                    file) : Uri.fromFile(file);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        }
    }

    /**
     * The gallery returns the chosen file path in the "PATH" extra, read in onActivityResult.
     */
    public void requestOnMyWayGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Creates only one directory level under external storage. The file name is the device id, an
     * underscore, a yyyyMMdd_HHmmss timestamp and ".jpg". Each call replaces file, photoPath and
     * simplePhotoPath.
     */
    private void createImageFile() {
        String myDir = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File mkDir = new File(myDir);
        if (!mkDir.exists())
            mkDir.mkdir();
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
        String imageTime = timeStamp.format(new Date());
        String image_name = ToolBox.getDeviceImei(this) + "_" + imageTime + ".jpg";
        file = new File(mkDir, image_name);
        photoPath = file.getAbsolutePath();
        simplePhotoPath = imageTime;
    }

    /**
     * Creates a new target file and copies the picked image into it through file channels. It then
     * logs the selection and sends the copy, so the picked original is never resized. Exceptions
     * are thrown to onActivityResult, which logs and toasts.
     */
    private void copyImageInAppFolder(String pathImage) throws Exception {
        createImageFile();
        FileInputStream fis = new FileInputStream(new File(pathImage));
        FileOutputStream fos = new FileOutputStream(file);

        FileChannel src = fis.getChannel();
        FileChannel dest = fos.getChannel();
        src.transferTo(0, src.size(), dest);
        fis.close();
        fos.close();

        String date = ToolBox.getLogDateString();
        ReadWriteLog rwLog = new ReadWriteLog();
        rwLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                "GALLERY PICTURE SELECTED: " + pathImage, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        sendImage();
    }

    /**
     * Resizes the current file. On success it broadcasts a SEND_IMAGE event with both paths; on
     * failure it logs the path and shows the image error.
     */
    private void sendImage() {
        if (ImageResizer.resize(file)) {
            Intent i = new Intent("com.smartpanics.android.conecta2.service.impl.OnMyWayService");
            i.putExtra("EVENT", "SEND_IMAGE");
            i.putExtra("PHOTO_PATH", photoPath);
            i.putExtra("SIMPLE_PHOTO_PATH", simplePhotoPath);
            sendBroadcast(i);
        } else {
            String date = ToolBox.getLogDateString();
            ReadWriteLog rwLog = new ReadWriteLog();
            rwLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                    "ERROR PROCESSING PICTURE: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
            Toast.makeText(this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A camera result is used only when it is RESULT_OK. A gallery result copies the returned
     * path, and any failure (including a missing extra) logs "READ FAILED" and shows a toast
     * instead of crashing.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            String date = ToolBox.getLogDateString();
            ReadWriteLog rwLog = new ReadWriteLog();
            rwLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                    "PICTURE TAKEN: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
            sendImage();
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String pathImage;
                    pathImage = data.getStringExtra("PATH");
                    copyImageInAppFolder(pathImage);
                } catch (Exception e) {
                    e.printStackTrace();
                    String date = ToolBox.getLogDateString();
                    ReadWriteLog rwLog = new ReadWriteLog();
                    rwLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                            "GALLERY PICTURE: READ FAILED", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
                    Toast.makeText(getApplicationContext(), getText(R.string.open_image_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Configuration updates from the base activity use the same restart check as resume and
     * EventBus events.
     */
    @Override
    public void onConfigurationUpdated() {
        checkConfigurationChanges();
    }

    /**
     * Does nothing when no server IP is stored. Otherwise it logs in on the io scheduler and
     * handles the result on the main thread, hiding the base class's loading view when there is
     * one. showLoading is not read here.
     */
    protected void tryLogin(boolean showLoading) {
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            DisposableObserver observer = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse loginResponse) {
                    if (loading != null)
                        loading.hide();
                    // No account: clears data and asks to restart, the same as processLogin's
                    // no-account branch.
                    if (loginResponse.getSmartPanic() == null) {
                        ReadWriteLog log = new ReadWriteLog();
                        log.writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                        unregisterGeofences();
                        RenvaTroApplication.getAppContext().clearData();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage(R.string.nak_message);
                        builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent("com.smartpanics.android.conecta2.NAK_BROADCAST");
                                sendBroadcast(intent);
                            }
                        });
                        try {
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
                        RenvaTroApplication.getAppContext().downloadAppImages(HomeActivity.this);
                        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                        final String agreement = loginResponse.getConfig().getAGREEMENT();

                        ReadWriteLog log = new ReadWriteLog();
                        log.logGoogleApiKey(RenvaTroApplication.getAppConfigData().getGoogleKey());

                        // Starts the step chain with serviceToLoad[0] (modules). Unlike the
                        // null-listener calls below, it reports back through onSuccess/onError so
                        // the next step can start.
                        getNextData(serviceToLoad[0]);

                        GetMailSenderUseCase mailSenderUseCase = new GetMailSenderUseCase();
                        mailSenderUseCase.execute(null);

                        GetModulesUseCase modulesUseCase = new GetModulesUseCase();
                        modulesUseCase.execute(null);

                        GetGeofencesUseCase geofencesUseCase = new GetGeofencesUseCase();
                        geofencesUseCase.getGeofences(null);

                        RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                        checkConfigurationChanges();
                        checkLicense(agreement);
                    }
                    // With an account, processLogin applies the response again and checks the
                    // reader's address; without one, the branch above already cleared the data.
                    if (loginResponse.getSmartPanic() != null)
                        processLogin(loginResponse);
                }

                // Any login failure is logged with its message and shown as the login error;
                // stored data is kept.
                @Override
                public void onError(Throwable e) {
                    if (loading != null)
                        loading.hide();
                    String message;
                    try {
                        message = e.getMessage();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        message = "null";
                    }
                    ReadWriteLog log = new ReadWriteLog();
                    log.writeOnLog("Unable to connect to the server, contact your provider. " + message);
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            };
            LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            LoginBody body = new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone());
            loginUseCase.setLoginBody(body);
            loginUseCase.execute(observer);
        }
    }

    /**
     * Runs on the main thread, so the restart in checkConfigurationChanges can touch the activity
     * safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckConfigurationChangeEvent(CheckConfigurationChangeEvent event) {
        checkConfigurationChanges();
    }

    /**
     * Starts one loading step with this activity as its listener; codes without a case do nothing.
     * Polls are loaded through loadEncuestas, which does not call back.
     */
    public void getNextData(int service) {
        switch (service) {
            case 1:
                GetModulesUseCase GetModulesUseCase = new GetModulesUseCase();
                GetModulesUseCase.execute(this);
                Log.d(TAG, "Loading Modules");
                break;
            case 2:
                GetMailSenderUseCase GetMailSenderUseCase = new GetMailSenderUseCase();
                GetMailSenderUseCase.execute(this);
                Log.d(TAG, "Loading Mails");
                break;
            case 3:
                GetGeofencesUseCase mGetGeofencesUseCase = new GetGeofencesUseCase();
                mGetGeofencesUseCase.getGeofences(this);
                Log.d(TAG, "Loading Geofences");
                break;
            case 5:
                Log.d(TAG, "Loading Polls");
                loadEncuestas();
                break;
        }
    }

    /**
     * Marks the matching global loaded flag for codes 1 to 3; any code, known or not, then moves
     * the chain on.
     */
    @Override
    public void onSuccess(int service) {
        switch (service) {
            case 1:
                RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
                break;
            case 2:
                RenvaTroApplication.getAppGlobalData().setMailsLoaded(true);
                break;
            case 3:
                RenvaTroApplication.getAppGlobalData().setGeofencesLoaded(true);
                break;
        }
        calculateNextService();
    }

    /**
     * A failed step still advances the chain, so one failure does not block the steps after it.
     */
    @Override
    public void onError() {
        calculateNextService();
    }

    /**
     * Advances the shared counter and starts the next step while entries remain. Trace: 0→1 loads
     * mails (2), 1→2 geofences (3), 2→3 polls (5); at 4 it stops because the array has four
     * entries.
     */
    private void calculateNextService() {
        servicesLoaded++;
        if (servicesLoaded < serviceToLoad.length)
            getNextData(serviceToLoad[servicesLoaded]);
    }

    /**
     * Counter shared by calculateNextService. It starts at 0 and is only increased, never reset.
     */
    private int servicesLoaded = 0;

    /**
     * Asks for polls matching this device's IMEI with state "0". Data rebuilds the drawer list and
     * tabs. Completion or error schedules the half-hourly reload alarm, which runs only once.
     */
    private void loadEncuestas() {
        Log.d(TAG, "Load Encuestas");
        GetPollsUseCase gpuc = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        HashMap<String, String> filters = new HashMap<>();
        filters.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        filters.put("enr_estado", "0");
        gpuc.setFilters(filters);
        gpuc.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(PollsEntity pollsEntity) {
                RenvaTroApplication.getAppGlobalData().setPollsEntity(pollsEntity);
                loadDrawerList();
                setupTabs();
            }

            @Override
            public void onError(Throwable e) {
                scheduleAlarm();
            }

            @Override
            public void onComplete() {
                scheduleAlarm();
            }
        });
    }

    /**
     * Schedules the poll reload only once per instance, with the first firing half an hour from
     * now and then about every half hour. The broadcast reaches alarmPollBr, which calls
     * loadEncuestas; its call back into here then does nothing because alarmManager is already
     * set.
     */
    public void scheduleAlarm() {
        if (alarmManager == null) {
            // Broadcast that reloads the polls
            alarmIntent = PendingIntent.getBroadcast(this, REQCOD_ENCUESTA, new Intent(POLL_ALARM_BROADCAST), PendingIntent.FLAG_UPDATE_CURRENT);
            // First run in half an hour
            long time = System.currentTimeMillis();
            time += AlarmManager.INTERVAL_HALF_HOUR;

            // Get the AlarmManager service
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        }
    }

    /**
     * Reports isAppCreated, which is true only from onCreate until the end of the first onResume.
     */
    public static boolean isHomeCreated() {
        return isAppCreated;
    }

    // ===========================================================
    // Bluetooth
    // ===========================================================
    private void initBluetooth() {
        // Gets the shared Bluetooth LE helper and initializes it; checkBTButtonConnected depends
        // on this having run.
        bluetoothLeHelper = BluetoothLeHelper.getInstance(this);
        bluetoothLeHelper.initialize();
    }

    /**
     * Runs only when a panic button is configured. It reads the stored name and the address (from
     * the action-UUID preference) and logs the check. When the helper reports that address as
     * disconnected, it asks to connect and shows the "connected" toast right after the request,
     * without waiting for a result.
     */
    private void checkBTButtonConnected() {
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            ReadWriteLog rLog = new ReadWriteLog();
            rLog.writeOnLog("BT founded, check in HOMEActivity", date.substring(0, 8), date.substring(8, 14), "", "", "");
            mDeviceName = BtButtonSharedPreferenceRepository.getBtButtonName();
            mDeviceAddress = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            Log.d("Boton encontrado", mDeviceName.toString());

            if (!bluetoothLeHelper.checkConnectionState(mDeviceAddress)) {
                ReadWriteLog rwLog = new ReadWriteLog();
                rwLog.writeOnLog("BT disconnected, check in HOMEActivity", date.substring(0, 8), date.substring(8, 14), "", "", "");
                bluetoothLeHelper.connect(mDeviceAddress);

                Toast.makeText(this, "Boton conectado", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
