/*
 * Callback that receives one location result; longitude comes before latitude in its parameters.
 */
package com.renvatro.android.smartpanicsNG.location;

public interface LocationManagerDelegate {
    void locationManagerFinishedWithCoords(CustomLocationManager locationarg, Double longitud, Double latitud, float accuracy, String fuente, float angulo, float velocidad);
}
