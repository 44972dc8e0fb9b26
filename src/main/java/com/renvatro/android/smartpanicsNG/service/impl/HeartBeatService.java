/*
 * Sends one heartbeat event to the server and then stops itself, applying whatever configuration
 * the server returns. When the EXTRA_FORCED extra is false, onStartCommand runs execute at once
 * with a (0,0) location. When it is true, LocationHandler first asks CustomLocationManager for a
 * fix, and locationManagerFinishedWithCoords stores it and then calls execute. execute computes
 * geoFlag, queues an EventPacket, and the packet's listener writes the server's tracking, group,
 * home-button and geofence settings to preferences and app state. The listener then schedules the
 * next run, on success only while heartbeat tracking is enabled, and calls stopSelf.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.HomeConfiguration;
import com.renvatro.android.smartpanicsNG.domain.Login;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class HeartBeatService extends Service implements LocationManagerDelegate {

    /**
     * Boolean intent extra. When true, the service waits for a fresh location fix and sends even
     * if heartbeat tracking is disabled.
     */
    public static final String EXTRA_FORCED = "EXTRA_FORCED";

	final String TAG = "HeartBeatService";
	/**
	 * Only overwritten when an intent is present, so a null intent keeps the value from an earlier
	 * start of this same instance.
	 */
	private boolean isForced = false;
	/**
	 * Sent in the packet as is. It stays "OFF" unless the location callback supplies a method.
	 */
	private String locationMethod = "OFF";
	/**
	 * Starts at "I"; once checkGeoFlag has set anything other than "I", every later call on this
	 * instance sets "V".
	 */
	private String geoFlag = "I";
	/**
	 * On the forced path this stays null until the location callback fills it, which is the only
	 * place execute is then called from.
	 */
	private GeoPoint userLocation;
	private Handler locationHandler;

	/**
	 * Started-only service: returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * START_STICKY lets the system recreate the service after killing it, and such a restart can
	 * deliver a null intent, hence the check below.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Started");
		if (intent != null) {
			isForced = intent.getBooleanExtra(EXTRA_FORCED, false);
		}
		// The forced path only posts a message; the packet is built later, when the location
		// callback invokes execute.
		if (isForced) {
			locationHandler = new LocationHandler(this);
            locationHandler.sendEmptyMessage(0);
		} else {
            // Unforced heartbeats report placeholder coordinates, so the packet carries "0.0" for
            // both latitude and longitude.
            userLocation = new GeoPoint(0.0, 0.0);
			execute();
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Created");
	}

	public void execute() {
		Log.i(TAG, "Execute");

		// Without a server IP nothing can be sent, so the service stops without scheduling another
		// heartbeat, which ends the chain.
		if (RenvaTroApplication.getAppServerData().getIp() == null) {
			stopSelf();
			return;
		}

		// If neither the heartbeat preference nor the forced flag holds, the service stops at the
		// else branch, again without rescheduling.
		if (TrackingSharedPreferenceRepository.getTrackingHeartBeat() || isForced) {
			// The returned pid names this queue and is passed back to sendPacket below. The sender
			// posts to the alarm handler with the device IMEI and a timestamp parameter.
			long pid = SendPacketService.getInstance().createQueue(
					new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler?data=true&imei="
							+ ToolBox.getDeviceImei(this)
							+ Util.getTimeStampParam(false)));
            String lat = String.valueOf(userLocation.getLatitude());
            String lng = String.valueOf(userLocation.getLongitude());
            // Must run before the packet is built, because geoFlag is read into the constructor
            // arguments.
            checkGeoFlag(userLocation);

			Packet packet = new EventPacket(
					new SendPacketServiceListener() {

						@Override
						public void onSendProgress(int percent) {
						}

						// Any exception while parsing or applying the answer is caught below, so
						// the reschedule and stopSelf after the try block still run.
						@Override
						public void onSendComplete(String type,
								long pid, String response) {
							try {
                                Log.i(TAG, response);
								JSONObject jObj = new JSONObject(response);
								if (jObj.has("Config")) {
									JSONObject out = jObj.getJSONObject("Config");
                                    // Login only collects the parsed values before they are
                                    // written to the preference repositories.
                                    Login login = new Login();
									// Tracking
									login.setTrackingEnabled(out.optInt("trackingEnabled", 0));
									login.setTrackingDistance(out.optInt("trackingDistance", 500));
									login.setTrackingTime(out.optInt("trackingTime", 300));
									login.setTrackingSpeed(out.optInt("speedmax", 0));

									// Configure Group
									login.setConfigureGroupEnabled(out.optInt("groupEnabled", 0));
									login.setConfigureGroupLimit(out.optInt("groupMax", 0));

                                    // Each button starts from the stored app config and is
                                    // overridden only when the answer carries its key. The iAmHere
                                    // button is never read from the answer, so it always keeps the
                                    // stored value.
                                    HomeConfiguration homeConfiguration = new HomeConfiguration();
                                    homeConfiguration.setSosButtonVisible(RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible());
                                    homeConfiguration.setFireButtonVisible(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible());
                                    homeConfiguration.setEmergencyButtonVisible(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible());
                                    homeConfiguration.setOnMyWayButtonVisible(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible());
                                    homeConfiguration.setiAmHereButtonVisible(RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible());
                                    // The has() check keeps stored values for absent keys. The
                                    // default of 1 applies only when the key is present but not an
                                    // int: for example, "btnHomePanico":"x" makes the button
                                    // visible.
                                    if (out.has("btnHomePanico")) {
                                        homeConfiguration.setSosButtonVisible(out.optInt("btnHomePanico", 1));
                                    }
                                    if (out.has("btnHomeFuego")) {
                                        homeConfiguration.setFireButtonVisible(out.optInt("btnHomeFuego", 1));
                                    }
                                    if (out.has("btnHomeAsistencia")) {
                                        homeConfiguration.setEmergencyButtonVisible(out.optInt("btnHomeAsistencia", 1));
                                    }
                                    if (out.has("btnHomeEnCamino")) {
                                        homeConfiguration.setOnMyWayButtonVisible(out.optInt("btnHomeEnCamino", 1));
                                    }

                                    // As with the buttons, what the answer does not carry keeps the
                                    // stored app config.
                                    login.setModoVecinal(out.optInt("modoVecinal", RenvaTroApplication.getAppConfigData().getModoVecinal()));
                                    login.setBtnExtras(out.optInt("btnExtras", RenvaTroApplication.getAppConfigData().getBtnExtras()));
                                    login.setBtnEncuestas(out.optInt("btnEncuesta", RenvaTroApplication.getAppConfigData().getBtnEncuestas()));
                                    login.setAlerts(RenvaTroApplication.getAppConfigData().getAlerts());
                                    // A missing battcontrol keeps the current stored tracking
                                    // battery setting.
                                    login.setTrackingBattery(out.optBoolean("battcontrol", TrackingSharedPreferenceRepository.getTrackingBattery()));
                                    ParametersSharedPreferenceRepository.setModoVecinal(login.getModoVecinal());
                                    ParametersSharedPreferenceRepository.setBtnExtras(login.getBtnExtras());
                                    ParametersSharedPreferenceRepository.setBtnEncuestas(login.getBtnEncuestas());
                                    RenvaTroApplication.getAppConfigData().setAlerts(login.getAlerts());

                                    // Extra buttons are refreshed only when btnExtras equals 1,
                                    // whether that came from the answer or from the stored
                                    // fallback.
                                    if(login.getBtnExtras() == 1) {
                                        RenvaTroApplication.getAppContext().checkUpdateExtraButtons();
                                    }

                                    RenvaTroApplication.getAppContext()
                                            .setHomeConfiguration(
                                                    homeConfiguration.getSosButtonVisible(),
                                                    homeConfiguration.getFireButtonVisible(),
                                                    homeConfiguration.getEmergencyButtonVisible(),
                                                    homeConfiguration.getOnMyWayButtonVisible(),
                                                    homeConfiguration.getiAmHereButtonVisible()
                                            );

                                    // Tracking preferences are written before the report service
                                    // is started or stopped below.
                                    TrackingSharedPreferenceRepository.setTrackingEnabled(login.getTrackingEnabled());
                                    TrackingSharedPreferenceRepository.setTrackingDistance(login.getTrackingDistance());
                                    TrackingSharedPreferenceRepository.setTrackingTime(login.getTrackingTime());
                                    TrackingSharedPreferenceRepository.setTrackingSpeed(login.getTrackingSpeed());
                                    TrackingSharedPreferenceRepository.setTrackingBattery(login.isTrackingBattery());
                                    // Only a value of 2 starts the location report service; any
                                    // other value, including the default 0, stops it.
                                    if (login.getTrackingEnabled() == 2) {
                                        RenvaTroApplication.getAppContext().startGeoLocationReportService();
                                    } else {
                                        RenvaTroApplication.getAppContext()
                                                .stopGeoLocationReportService();
                                    }

									GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(login.getConfigureGroupEnabled());
                                    GroupConfigSharedPreferenceRepository.setConfigureGroupLimit(login.getConfigureGroupLimit());
								}

                                // Rows that Geocerca.parseJson rejects are dropped. An empty rows
                                // array yields an empty list, which is still compared against the
                                // current geofences.
                                if (jObj.has("Geocercas")) {
                                    ArrayList<Geocerca> geoFences = new ArrayList<>();
                                    JSONArray jsonGeofences = jObj.getJSONObject("Geocercas").getJSONArray("rows");

                                    ToolBox.getLogDateString();
                                    for (int i = 0; i < jsonGeofences.length(); i++) {
                                        Geocerca g = new Geocerca();
                                        boolean imported = g.parseJson(jsonGeofences.getJSONObject(i));
                                        if (imported) {
                                            geoFences.add(g);
                                        }
                                    }

                                    final SharedPreferences sharedPref = getSharedPreferences("CONFIG",
                                            MODE_PRIVATE);

                                    // The CONFIGURE_GEOFENCE flag forces replacement even when the
                                    // lists compare as unchanged; this code only reads it.
                                    if (GeofenceHelper.shouldReconfigureGeofences(RenvaTroApplication.getAppContext().getGeocercas(), geoFences)
                                            || sharedPref.getBoolean("CONFIGURE_GEOFENCE", false)) {

                                        // The parsed list replaces the app's geofences before
                                        // RestartPlayServicesService is started.
                                        RenvaTroApplication.getAppContext().setGeocercas(geoFences);

                                        Intent intent = new Intent(RenvaTroApplication.getAppContext(),
                                                RestartPlayServicesService.class);
                                        RenvaTroApplication.getAppContext().startService(intent);
                                    }
                                }

							} catch (Exception e) {
								e.printStackTrace();
							}

							// Success reschedules only while heartbeat tracking is enabled, so a
							// forced run with tracking off sends once and ends the chain.
							if (TrackingSharedPreferenceRepository.getTrackingHeartBeat()) {
								RenvaTroApplication.getAppContext()
										.scheduleHeartBeatService(
												Constants.HEART_BEAT_RATE);
							}
							stopSelf();
						}

						// Unlike success, failure always reschedules, so the chain continues even
						// when heartbeat tracking is off.
						@Override
						public void onSendFailed(String type, long pid) {
							Log.i(TAG, "Response ERROR");
							RenvaTroApplication.getAppContext()
									.scheduleHeartBeatService(
											Constants.HEART_BEAT_RATE);
							stopSelf();
						}

                        @Override
                        public void onSmsSend(List<String> smsNumberList, String smsText) {
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsNumberList, smsText, true);
                        }
                    },

					new Date().getTime(), "HEART_BEAT",
					RenvaTroApplication.getAppContext().getPacketid(), 0,
					RenvaTroApplication.getAppContext()
							.getHeartBeatAlarmCode(),
					ToolBox.getDeviceImei(HeartBeatService.this), lat, lng,
					"0", locationMethod, Math.round(
							ToolBox.getBatteryLevel(HeartBeatService.this)), 0,
                    "4", "", "", "", "", geoFlag);

            // This packet gets no SMS fallback on failure and a retry count of zero.
            packet.setSendSmsOnFail(false);
            packet.setRetries(0);
			SendPacketService.getInstance().sendPacket(packet, pid);
			Log.i(TAG, "Packet Added");
		} else {
			stopSelf();
		}
	}

    /**
     * MapsUtils is consulted only while the flag is "I" and the dealer geofence has more than two
     * coordinates. With exactly two coordinates, the flag becomes "V" and stays "V" on later
     * calls, because the "I" test then fails.
     */
    private void checkGeoFlag(GeoPoint point) {
        if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geoFlag = MapsUtils.isValidLocation(point.getLatitude(), point.getLongitude(), 0f);
        } else {
            geoFlag = "V";
        }
    }

    /**
     * The delegate receives longitude before latitude, while GeoPoint takes latitude first, hence
     * the swapped order below.
     */
    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager customLocationManager, Double longitude,
                                                  Double latitude, float accuracy, String locationMethod, float _headingVector,
                                                  float speed) {

        Log.d(TAG, "LOCATION UPDATE " + locationMethod + "|" + accuracy);

        userLocation = new GeoPoint(latitude, longitude);
        this.locationMethod = locationMethod;

        execute();
    }

    /**
     * Static, and holding the service only through a WeakReference, so a pending message does not
     * keep the service from being garbage-collected. If the service is already gone, the message
     * is ignored.
     */
    static class LocationHandler extends Handler {

        WeakReference<HeartBeatService> serviceWeakReference;

        public LocationHandler(HeartBeatService service) {
            serviceWeakReference = new WeakReference<HeartBeatService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            HeartBeatService heartBeatService = serviceWeakReference.get();
            if (heartBeatService != null) {
                // The service acts as the location delegate, so the fix arrives in
                // locationManagerFinishedWithCoords.
                CustomLocationManager.startRetrievingCurrentLocationWithDelegate(heartBeatService, null);
            }
        }
    }
}
