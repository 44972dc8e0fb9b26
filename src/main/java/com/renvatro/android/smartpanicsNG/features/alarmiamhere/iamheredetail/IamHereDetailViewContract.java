/*
 * Operations the presenter uses to drive the detail screen: switching the loading, retry, main and
 * text sections, setting texts, enabling the media buttons and drawing the map.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import org.osmdroid.util.GeoPoint;

public interface IamHereDetailViewContract {

    void showRetry(boolean show);

    void setLoadingIndicator(boolean loading);

    void showMainView(boolean show);

    void showLayTexto(boolean show);

    void setTexto(String texto);

    void setTextAddress(String address);

    void setTextAccuracy(String accuracy);

    void enableBtnVideo(boolean enable);

    void enableBtnAudio(boolean enable);

    void enableBtnImg(boolean enable);

    /**
     * A null geoPoint means there is no location to show.
     */
    void dibujarMapa(GeoPoint geoPoint, long accuracy);
}
