/*
 * Prepares the detail screen from one Evento. It parses the event's GPS strings to draw the map,
 * builds the accuracy and address texts (the address through a reverse geocoder), shows or hides
 * the user text, and loads the event's media through GetMultimediaEvento, sorting the URLs by type
 * into three lists. takeView must come before initialize, because each step calls the view. The
 * URL lists stay null until the first successful load, and the activity reads them through the
 * getters when a media button is pressed.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model.EventoMultimedia;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase.GetMultimediaEvento;
import com.renvatro.android.smartpanicsNG.features.base.BasePresenter;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoder;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoderListener;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class IamHereDetailPresenter implements BasePresenter<IamHereDetailViewContract> {

    /**
     * Each successful load replaces all three lists with new ones instead of adding to them.
     */
    private ArrayList<String> urlVideos;
    private ArrayList<String> urlImg;
    private ArrayList<String> urlAudio;
    private GetMultimediaEvento getMultimediaEvento;
    private Evento evento;
    private IamHereDetailViewContract view;
    /**
     * Tracks the latest geocoder so that a new request cancels the previous one.
     */
    private ReverseGeocoder directionsTask;

    public IamHereDetailPresenter (GetMultimediaEvento getMultimediaEvento, Evento evento) {
        this.getMultimediaEvento = getMultimediaEvento;
        this.evento = evento;
    }

    @Override
    public void takeView(IamHereDetailViewContract view) {
        this.view = view;
    }

    /**
     * Order of startup work: user text, map, accuracy and address texts, then the media load,
     * which switches the screen to loading.
     */
    public void initialize() {
        showOrHideTexto();
        dibujarMapa();
        setDirectionTexts();
        getMultimediaEvento();

    }

    private void dibujarMapa() {
        String lat = evento.getGpsRLatitud();
        String lng = evento.getGpsRLongitud();
        String accu = evento.getGpsRAccuracy();

        // The fields are checked for null and "" before parsing; a non-numeric one throws
        // NumberFormatException. Accuracy is cut to whole meters, for
        // example "12.7" becomes 12.
        if (lat != null && lng != null && accu != null
                && !lat.equals("") && !lng.equals("") && !accu.equals("")) {
            view.dibujarMapa(new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lng)), (int) Float.parseFloat(accu));
        } else {
            // A null point with zero accuracy tells the view to hide the map and the location
            // texts.
            view.dibujarMapa(null, 0);
        }
    }

    /**
     * Keeps the raw accuracy string, unlike the map which truncates it. For example, "12.7" gives
     * the accuracy label, ": 12.7m"; a null or empty value gives "N/A".
     */
    private void setAccuracyText() {
        String accuracyText = RenvaTroApplication.getAppContext().getResources().getString(R.string.accuracy) + ": ";
        if (evento.getGpsRAccuracy() != null && !evento.getGpsRAccuracy().equals("")) {
            accuracyText += evento.getGpsRAccuracy() + "m";
        } else {
            accuracyText += "N/A";
        }
        view.setTextAccuracy(accuracyText);
    }

    private void showOrHideTexto() {
        // Non-empty text shows the text block with the event text, and empty text hides it.
        if (!evento.getText().equals("")) {
            view.showLayTexto(true);
            view.setTexto(evento.getText());
        } else {
            view.showLayTexto(false);
        }
    }

    public void getMultimediaEvento(){

        // The main view stays hidden while loading, and the retry button calls this method again
        // to rerun the whole cycle.
        view.setLoadingIndicator(true);
        view.showMainView(false);


        getMultimediaEvento.execute(
                new DisposableObserver<List<EventoMultimedia>>(){
                    @Override
                    public void onNext(List<EventoMultimedia> multimediaList) {
                        // The lists must be built before the button states, because
                        // setMultimediaBtnEnableDisable reads them.
                        createMultimediaArrays(multimediaList);
                        setMultimediaBtnEnableDisable();
                        view.setLoadingIndicator(false);
                        view.showMainView(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the main view stays hidden and only the retry layout appears.
                        view.setLoadingIndicator(false);
                        view.showRetry(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }


    public void createMultimediaArrays(List<EventoMultimedia> multimediaList){
        urlVideos = new ArrayList<>();
        urlImg = new ArrayList<>();
        urlAudio = new ArrayList<>();

        for (EventoMultimedia eventoMultimedia : multimediaList) {
            // Types are matched as exact, case-sensitive strings. Any other value, such as "jpg"
            // or "PNG", is skipped.
            switch (eventoMultimedia.getRxiCTipo()){

                //Videos
                case "MP4":
                    urlVideos.add(eventoMultimedia.getUrlMedia());
                    break;
                //Audios
                case "MP3" :
                    urlAudio.add(eventoMultimedia.getUrlMedia());
                    break;
                //Imgs
                case "JPG":
                    urlImg.add(eventoMultimedia.getUrlMedia());
                    break;
            }
        }
    }


    /**
     * Each button is enabled exactly when its list has at least one URL.
     */
    public void setMultimediaBtnEnableDisable(){

        if (urlVideos.size() > 0) {
            view.enableBtnVideo(true);
        } else {
            view.enableBtnVideo(false);
        }


        if (urlAudio.size() > 0) {
            view.enableBtnAudio(true);
        } else {
            view.enableBtnAudio(false);
        }


        if (urlImg.size() > 0) {
            view.enableBtnImg(true);
        } else {
            view.enableBtnImg(false);
        }
    }

    ReverseGeocoderListener listener = new ReverseGeocoderListener() {
        @Override
        public void onReverseGeocoderAsyncTaskFinished(String addressText) {
            // Prefixes the localized address label to the text the geocoder returns.
            String messsageAddress = RenvaTroApplication.getAppContext().getResources().getString(R.string.address) + ": ";
            messsageAddress += addressText;
            view.setTextAddress(messsageAddress);
        }
    };

    public void setDirectionTexts() {
        setAccuracyText();

        // Shows a placeholder address until the geocoder reports back.
        String accuracyText = RenvaTroApplication.getAppContext().getResources().getString(R.string.address) + ": ";
        accuracyText += "N\\A";
        view.setTextAddress(accuracyText);

        String lat = evento.getGpsRLatitud();
        String lng = evento.getGpsRLongitud();

        // Only null is checked here, so empty coordinates are still passed to the geocoder.
        if (lat != null && lng != null) {

                if (directionsTask != null)
                    directionsTask.cancel();
                directionsTask = new ReverseGeocoder(listener, lat, lng);
                directionsTask.execute();
        }
    }

    public ArrayList<String> getUrlVideos() {
        return urlVideos;
    }

    public ArrayList<String> getUrlImg() {
        return urlImg;
    }

    public ArrayList<String> getUrlAudio() {
        return urlAudio;
    }

    @Override
    public void dropView() {

    }
}
