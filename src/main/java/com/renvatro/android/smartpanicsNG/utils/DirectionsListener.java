/*
 * Receives a Directions result code plus first-leg distance and duration.
 */
package com.renvatro.android.smartpanicsNG.utils;

public interface DirectionsListener
{
	void onDirectionsAsyncTaskFinished(int operationResult, long distanceValue, String distanceText, long durationValue, String durationText);
}
