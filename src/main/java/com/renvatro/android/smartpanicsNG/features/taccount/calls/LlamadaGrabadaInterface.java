package com.renvatro.android.smartpanicsNG.features.taccount.calls;

/**
 * INTERFAZ QUE PERMITE COMUNICAR EL VIEW HOLDER CON EL ADAPTER
 *
 */
public interface LlamadaGrabadaInterface {

    /**
     * The position is the adapter position of the tapped row.
     */
    void requestAudioPlay(int position);//SOLICITA QUE ESTE AUDIO SE REPRODUZCA

}
