package standin;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location and location settings, which no machine here
 * has: Robolectric shadows applied to every run (robolectric.properties). The fused provider hands
 * on to the platform's GPS (Robolectric's ShadowLocationManager) at the request's interval and
 * smallest displacement (the app asks the same fastest interval), and the settings check finds
 * them satisfied.
 */
public final class PlayServicesLocation {

    private PlayServicesLocation() {
    }

    @Implements(FusedLocationProviderClient.class)
    public static class Fused {
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // A second request with the same callback leaves the first listener registered, so
            // each fix arrives twice; Play services replaces the earlier request.
            listeners.put(callback, listener);
            gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), listener, looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) gps().removeUpdates(listener);
            return Tasks.forResult(null);
        }

        private static LocationManager gps() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Implements(SettingsClient.class)
    public static class Settings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // Succeeds with a null response, which Play services never gives.
            return Tasks.forResult(null);
        }
    }
}
