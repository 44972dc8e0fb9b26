/*
 * Each GPS fix is checked against every stored fence, and a change in a fence's inside state is
 * sent to the last PendingIntent given.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing, which no machine here has: a Robolectric shadow
 * applied to every run (robolectric.properties). The registered circles are watched on
 * Android's LocationManager (Robolectric's ShadowLocationManager) and each transition goes to the
 * app's PendingIntent with the extras GeofencingEvent.fromIntent reads. The first fix gives the
 * initial trigger (dwell inside, exit outside); entering gives dwell at once (no loitering wait).
 */
@Implements(GeofencingClient.class)
public class ShadowGeofencingClient {

    public static final List<Geofence> fences = new ArrayList<>();
    private static final Map<String, Boolean> inside = new HashMap<>();
    private static PendingIntent pendingIntent;
    private static LocationListener listener;

    /** A fresh phone: called as each test's application starts (TestRenvaTroApplication). */
    public static void reset() {
        fences.clear();
        inside.clear();
        pendingIntent = null;
        listener = null;
    }

    @Implementation
    protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        // A request id that is already stored is added again, not replaced as it is in Play
        // services.
        fences.addAll(request.getGeofences());
        pendingIntent = intent;
        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onFix(location);
                }
            };
            ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeGeofences(PendingIntent intent) {
        // Unlike Play services, this drops every fence whatever intent is given.
        fences.clear();
        inside.clear();
        return Tasks.forResult(null);
    }

    private static void onFix(Location location) {
        for (Geofence fence : new ArrayList<>(fences)) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.getLatitude(), fence.getLongitude(), distance);
            boolean in = distance[0] <= fence.getRadius();
            Boolean before = inside.put(fence.getRequestId(), in);
            if (before == null || before != in) {
                // Unlike Play services, ENTER is never sent, so a fence that asks only for ENTER
                // gets no event.
                int transition = in ? Geofence.GEOFENCE_TRANSITION_DWELL : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((fence.getTransitionTypes() & transition) != 0) {
                    send(fence, transition, location);
                }
            }
        }
    }

    private static void send(Geofence fence, int transition, Location location) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, event);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
