/*
 * Lets the user choose a trip destination by panning a map, with the point under the map centre as
 * the candidate destination, and then starts on-my-way tracking to it. Control runs as a chain of
 * callbacks: a location fix centres the map, a settled scroll reverse-geocodes the centre, a found
 * address requests directions from the current location, and a directions result fills the
 * estimate and enables Accept. The fields mDistance and mDuration hold -1 while no route is known,
 * and every step that changes the destination resets them. Search and favourites screens return a
 * place as JSON, the map moves there, and the same geocode-then-directions chain runs again.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.destinationaddress.DestinationAddressActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Geometry;
import com.renvatro.android.smartpanicsNG.features.view.DestinationAddressNameDialog;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.utils.Directions;
import com.renvatro.android.smartpanicsNG.utils.DirectionsListener;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoder;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoderListener;

import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * The three interfaces are how results come back: location fixes from CurrentLocationHelper,
 * address text from ReverseGeocoder and route figures from Directions.
 */
public class SelectAddressActivity extends RenvaTroActivity implements ReverseGeocoderListener, DirectionsListener, CurrentLocationHelper.MyLocationCallback {
    static final String TAG = "SelectAddressActivity";
    private ImageView mFavButton;
    /**
     * 3 * 1000 = 3000, passed to CurrentLocationHelper as its update interval.
     */
    private static final long UPDATE_INTERVAL = 3 * 1000;
    private Snackbar mSnackar;
    /**
     * Starts true so the first onResume fetches a location; the settings action of the permission
     * snackbar sets it again so that coming back from system settings fetches a fresh fix.
     */
    private boolean mForceGetLocation = true;
    private TextView mEstimate;
    private RelativeLayout mViewLoading;
    private TextView mTxtLoading;
    private MapView mMapView;
    private IMapController mMapController;
    private AppCompatButton mBtnCenter;
    private AppCompatButton mBtnAccept;
    private TextView mContact;
    private GeoPoint mCurrentLocation;
    /**
     * Map centre recorded in the scroll handler; sent as the final coordinates of the tracked
     * trip.
     */
    private GeoPoint mSelectedLocation;
    private View mLayAddress;
    private CurrentLocationHelper mCurrentLocationHelper;
    /**
     * -1 means no route is known yet; a long press on Accept does nothing until both mDistance and
     * mDuration hold real values.
     */
    private long mDistance = -1;
    private long mDuration = -1;
    /**
     * Display strings from the directions result, passed on unchanged to the tracking service.
     */
    private String mDistanceText = "";
    private String mDurationText = "";

    private AppCompatButton mBtnShowFavorites;
    private TextView mAddress;
    /**
     * Null until reverse geocoding returns a usable address; the favourite button saves nothing
     * while it is null.
     */
    private String mSelectedAddress = null;

    /**
     * Both request codes are told apart from the code 1 used for the location settings result in
     * onActivityResult.
     */
    private static final int SEARCH_ADDRESS_REQUEST = 1000;
    private static final int FAVORITES_REQUEST = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        findAndInitViews();
        attachEvents();
        // Created after the views exist; onResume runs after onCreate, so getNewLocation always
        // finds the helper in place.
        mCurrentLocationHelper = new CurrentLocationHelper(this,UPDATE_INTERVAL,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared so later resumes, such as returning from the search or favourites
        // screen, do not pull the map back to the user's location and drop the chosen destination.
        if (mForceGetLocation) {
            getNewLocation();
            mForceGetLocation = false;
        }
    }

    public void showLoading(boolean show) {
        if (show)
            mViewLoading.setVisibility(View.VISIBLE);
        else
            mViewLoading.setVisibility(View.GONE);
    }

    @Override
    protected void findAndInitViews() {
        mAddress = (TextView) findViewById(R.id.textViewAddress);
        mEstimate = (TextView) findViewById(R.id.textViewEstimate);
        mViewLoading = (RelativeLayout) findViewById(R.id.view_loading_text);
        mTxtLoading = (TextView) findViewById(R.id.view_loading_text_txt);
        mMapView = (MapView) findViewById(R.id.fra_mov_mapview);
        mBtnCenter = (AppCompatButton) findViewById(R.id.buttonCenter);
        mBtnAccept = (AppCompatButton) findViewById(R.id.buttonAccept);
        mContact = (TextView) findViewById(R.id.textViewContact);
        mFavButton = (ImageView)findViewById(R.id.favButton);
        mBtnShowFavorites = (AppCompatButton) findViewById(R.id.buttonShowFavorites);
        mLayAddress = findViewById(R.id.addressLayout);
        setupMap();
        List<Contact> childContactList = RenvaTroApplication.getAppGlobalData().getOnMyWayAlarmContact();
        // Exactly one contact shows as "name - number"; any other count, zero included, shows the
        // count followed by a label, for example "3 contacts".
        if(childContactList.size() == 1) {
            mContact.setText(childContactList.get(0).getName() + " - " + childContactList.get(0).getNumber());
        }else {
            mContact.setText(childContactList.size()+" "+getString(R.string.contacts_android));
        }
        mFavButton.setVisibility(View.INVISIBLE);
        mBtnAccept.setEnabled(false); //Disable accept until destination is not reached and drawn on map
        mTxtLoading.setText(R.string.getting_location_android);
    }

    public void attachEvents() {
        mBtnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewLocation(); //when clicked on center, then get a new location
            }
        });
        mBtnAccept.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDistance != -1 && mDuration != -1) {
                    // Seconds are rounded to whole minutes before the day check: 5430 s is 90.5
                    // min, which rounds to 91 min, giving 1 hour; 86400 s gives 1440 min and 24
                    // hours, which is refused.
                    int minutes = (int) Math.round((float) mDuration / 60.0);
                    int hours = minutes / 60;
                    if (hours >= 24) {
                        Toast.makeText(SelectAddressActivity.this, R.string.less_than_1_day_android, Toast.LENGTH_LONG).show();
                        // Returning false leaves the long press unconsumed after the refusal
                        // toast.
                        return false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT", "DESTINATION_TRACKING");
                    bundle.putBoolean("DESTINATION_TRACKING_ENABLED", true);
                    // The address is read back from the label, which holds the last
                    // reverse-geocoding result.
                    bundle.putString("DESTINATION_TRACKING_ADDRESS", mAddress.getText().toString());
                    bundle.putLong("DESTINATION_TRACKING_DISTANCE", mDistance);
                    bundle.putString("DESTINATION_TRACKING_DISTANCE_TEXT", mDistanceText);
                    bundle.putString("DESTINATION_TRACKING_TIME_TEXT", mDurationText);
                    bundle.putDouble("DESTINATION_TRACKING_INITIAL_LAT", mCurrentLocation.getLatitude());
                    bundle.putDouble("DESTINATION_TRACKING_INITIAL_LONG", mCurrentLocation.getLongitude());
                    bundle.putDouble("DESTINATION_TRACKING_FINAL_LAT", mSelectedLocation.getLatitude());
                    bundle.putDouble("DESTINATION_TRACKING_FINAL_LONG", mSelectedLocation.getLongitude());
                    bundle.putInt("DESTINATION_TIME", minutes);

                    // All trip data travels to the service in this bundle; the keys are what the
                    // service reads.
                    RenvaTroApplication.getAppContext().startOnMyWayService(bundle);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);

                    // The screen closes once tracking has started, using the same downward
                    // animation as the back button.
                    finish();
                    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                }
                // True is returned even when no route is ready yet, so a long press then is
                // consumed without any effect.
                return true;
            }
        });
        mLayAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectAddressActivity.this, SearchAddressActivity.class), SEARCH_ADDRESS_REQUEST);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });
        mFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedAddress!=null) {
                    new DestinationAddressNameDialog(SelectAddressActivity.this, new DialogListener() {
                        @Override
                        public void onFinished(Object result) {
                            // The favourite is stored with id 0, the current map centre rather
                            // than mSelectedLocation, and the dialog result cast to String as its
                            // name.
                            DestinationAddress destinationAddress = new DestinationAddress(0,mSelectedAddress,mMapView.getMapCenter().getLatitude(), mMapView.getMapCenter().getLongitude(),(String)result);
                            RenvaTroApplication.getAppContext().addDestinationAddress(destinationAddress);
                            Toast.makeText(SelectAddressActivity.this,R.string.addresses_added,Toast.LENGTH_LONG).show();
                        }
                    }).show();
                }
            }
        });
        mBtnShowFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectAddressActivity.this, DestinationAddressActivity.class),FAVORITES_REQUEST);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });
    }

    public void setupMap() {
        mMapView.setZoomRounding(true);
        mMapView.setMultiTouchControls(true);
        mMapController = mMapView.getController();
        // Starting zoom; search results without a viewport and favourites later use the closer
        // level 20.
        mMapController.setZoom(19.0); //zoom level to show on map
        // DelayedMapListener passes an event on only after 1000 ms without further map events, so
        // one drag produces one geocoding request instead of one per frame.
        mMapView.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                Log.d("Center changed", mMapView.getMapCenter().getLatitude() + " - " + mMapView.getMapCenter().getLongitude());
                // Whatever sits under the map centre once scrolling stops becomes the destination
                // candidate.
                mSelectedLocation = new GeoPoint(mMapView.getMapCenter().getLatitude(),mMapView.getMapCenter().getLongitude());
                mSelectedAddress = null;
                mDistance = -1;
                mDuration = -1;
                mAddress.setText(R.string.loading);
                mEstimate.setText("");
                mFavButton.setVisibility(View.INVISIBLE);
                mBtnAccept.setEnabled(false); //Disable accept until destination is not reached and drawn on map
                // A route request still running for the old centre is cancelled; reverseGeocode
                // cancels its own earlier task.
                if (mDirectionsTask != null)
                    mDirectionsTask.cancel();
                reverseGeocode();
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Zoom alone leaves the centre in place, so it starts no new lookup.
                return false;
            }
        }, 1000));
    }

    /**
     * Shows the loader, which stays until onLocationResult hides it, and clears route state so
     * Accept cannot use a route from the previous location.
     */
    private void getNewLocation() {
        showLoading(true);
        mCurrentLocationHelper.checkPermissionsAndStartLocationUpdates();
        mDistance = -1;
        mDuration = -1;
        mSelectedAddress = null;
        mAddress.setText("");
        mEstimate.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // location settings check
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(TAG,
                                "User agreed to make required mCurrentLocation settings changes.");

                        //Fetch location
                        mCurrentLocationHelper.checkPermissionsAndStartLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required mCurrentLocation "
                                + "settings changes.");
                        break;
                }
                break;
            case SEARCH_ADDRESS_REQUEST:
                try {
                    if(resultCode == RESULT_OK) {
                        Gson gson = new Gson();
                        // A missing intent or unparsable JSON throws here and is caught below, so
                        // the map stays where it was.
                        Geometry geometry = gson.fromJson(intent.getStringExtra("GEOMETRY"),Geometry.class);
                        // With no viewport the map centres on the point at zoom 20; otherwise it
                        // is fitted to the viewport, with the BoundingBox built as north, east,
                        // south, west.
                        if(geometry.getViewport()==null) {
                            mMapView.getController().setCenter(new GeoPoint(geometry.getLocation().getLatitude(),geometry.getLocation().getLongitude()));
                            mMapView.getController().setZoom(20d);
                        } else {
                            BoundingBox bb = new BoundingBox(geometry.getViewport().getNortheast().getLatitude(),geometry.getViewport().getNortheast().getLongitude(),geometry.getViewport().getSouthwest().getLatitude(),geometry.getViewport().getSouthwest().getLongitude());
                            mMapView.zoomToBoundingBox(bb,false);
                        }
                        // The reset and lookup are posted so that they run after the map has
                        // applied its new position and reverseGeocode reads the new centre.
                        mMapView.post(new Runnable() {
                            @Override
                            public void run() {
                                mSelectedAddress = null;
                                mFavButton.setVisibility(View.INVISIBLE);
                                mBtnAccept.setEnabled(false); //Disable accept until destination is not reached and drawn on map
                                mDistance = -1;
                                mDuration = -1;
                                mAddress.setText(R.string.loading);
                                mEstimate.setText("");
                                reverseGeocode();
                            }
                        });
                    }
                }catch(Exception e){
                    // ignored: an invalid result leaves the map unchanged
                }
                break;
            case FAVORITES_REQUEST:
                try {
                    if(resultCode == RESULT_OK) {
                        Gson gson = new Gson();
                        // Favourites come back as a JSON DestinationAddress; only its coordinates
                        // are used, and the address text is looked up again.
                        DestinationAddress destinationAddress = gson.fromJson(intent.getStringExtra("DESTINATION_ADDRESS"),DestinationAddress.class);
                        mMapView.getController().setCenter(new GeoPoint(destinationAddress.getLatitude(),destinationAddress.getLongitude()));
                        mMapView.getController().setZoom(20d);
                        mMapView.post(new Runnable() {
                            @Override
                            public void run() {
                                mSelectedAddress = null;
                                mFavButton.setVisibility(View.INVISIBLE);
                                mBtnAccept.setEnabled(false); //Disable accept until destination is not reached and drawn on map
                                mDistance = -1;
                                mDuration = -1;
                                mAddress.setText(R.string.loading);
                                mEstimate.setText("");
                                reverseGeocode();
                            }
                        });
                    }
                }catch(Exception e){
                    // ignored: an invalid result leaves the map unchanged
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Check if the only required permission has been granted
        if (requestCode == 34) {
            // An empty result array means the request was cancelled, and nothing is started.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                mCurrentLocationHelper.startLocationUpdates();
            } else {

                // On denial an indefinite snackbar offers a shortcut to the app details screen in
                // system settings.
                showSnackbar(R.string.permission_denied_android, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before leaving so that onResume asks for a location again when the
                        // user returns.
                        mForceGetLocation = true;
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                "com.smartpanics.android.conecta2", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // The snackbar is built only once, so later calls reuse the first text and listener
        // whatever ids are passed; it is shown again only if hidden.
        if (mSnackar == null)
            mSnackar = Snackbar.make(
                    findViewById(android.R.id.content),
                    getString(mainTextStringId),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(actionStringId), listener);
        if (!mSnackar.isShown())
            mSnackar.show();
    }

    @Override
    public void onDirectionsAsyncTaskFinished(int result, long distanceInMeters, String distance, long durationInSeconds, String duration) {
        // A result of 0 counts as success; any other value clears the route figures.
        if(result == 0) {
            mEstimate.setText(getString(R.string.estimated_time)+" "+duration+" ("+distance+")");
           mDurationText = "";
            // The text duration is preferred; without it, a positive second count is formatted,
            // for example 125 s becomes "2m:5s", and otherwise the text stays empty.
            if(duration !=null) mDurationText+=duration;
            else if(durationInSeconds>0) mDurationText+=String.valueOf(durationInSeconds/60)+"m:"+String.valueOf(durationInSeconds%60)+"s";
            mDistanceText = distance;
            mDistance = distanceInMeters;
            mDuration = 1L * durationInSeconds;
            // The only place Accept is enabled, so a long press can reach the service only after a
            // route has been computed.
            mBtnAccept.setEnabled(true);
        } else {
            mDistance = -1;
            mDuration = -1;
            // A failed route reuses the reverse-geocoding error message, and Accept stays
            // disabled.
            Toast.makeText(this,R.string.reverse_geocode_error_android,Toast.LENGTH_LONG).show();
        }
    }

    protected ReverseGeocoder mReverseGeocodeTask;
    /**
     * Cancels any earlier lookup, then starts one for the current map centre, passing the
     * coordinates as strings.
     */
    void reverseGeocode() {
        if (mReverseGeocodeTask != null)
            mReverseGeocodeTask.cancel();
        mReverseGeocodeTask = new ReverseGeocoder(this,  String.valueOf(mMapView.getMapCenter().getLatitude()),  String.valueOf(mMapView.getMapCenter().getLongitude()));
        mReverseGeocodeTask.execute();
    }

    protected Directions mDirectionsTask;
    /**
     * Requests a route from the last location fix to the current map centre; it is called only
     * after an address has been found.
     */
    void directions() {
        if (mDirectionsTask != null)
            mDirectionsTask.cancel();
        mDirectionsTask = new Directions(this,  mCurrentLocation.getLatitude(),  mCurrentLocation.getLongitude(),mMapView.getMapCenter().getLatitude(),  mMapView.getMapCenter().getLongitude());
        mDirectionsTask.execute();
    }

    @Override
    public void onReverseGeocoderAsyncTaskFinished(String result) {
        // The label shows the result even when it is one of the failure markers.
        mAddress.setText(result);
        // These two strings mark a failed lookup: the chain stops here, the favourite button stays
        // hidden and Accept stays disabled.
        if(result.equals("N/A1") || result.equals("N/A2")) {
            Toast.makeText(this,R.string.reverse_geocode_error_android,Toast.LENGTH_LONG).show();
            return;
        }
        mSelectedAddress = result;
        mEstimate.setText(R.string.loading);
        mFavButton.setVisibility(View.VISIBLE);
        // A found address moves the chain on to route calculation.
        directions();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same animation as a completed selection.
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onLocationResult(Location location) {
        // Hides the loader shown by getNewLocation and any permission snackbar still on screen.
        showLoading(false);
        if(mSnackar!= null && mSnackar.isShown())
            mSnackar.dismiss();//Dismisss gps disable msg
        mCurrentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
        mMapController.setCenter(mCurrentLocation);
        // Updates stop after the first fix, so each centre tap or settings return yields one
        // location.
        mCurrentLocationHelper.stopLocationUpdates();
    }
}
