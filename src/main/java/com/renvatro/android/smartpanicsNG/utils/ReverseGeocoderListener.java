package com.renvatro.android.smartpanicsNG.utils;

/**
 * Callback for ReverseGeocoder; every lookup ends in exactly one call when a listener is set.
 */
public interface ReverseGeocoderListener {
    /**
     * This listener will be triggered when the lookup is finished and this method
     * will return the address information from the given geolocation
     *
     * @param address The address from the latitude and longitude passed to the ReverseGeocoder, or
     *                'N/A1' / 'N/A2' if it fails
     */
    void onReverseGeocoderAsyncTaskFinished(String address);
}
