/*
 * Renders the details page for one vehicle. newInstance stores the Movil in the arguments,
 * onCreate reads it back, and onCreateView inflates the layout. onViewCreated then fills each text
 * view as "label: value". When the vehicle has a photo name, it also loads the image through
 * Picasso from the app server's gallery, with the user token as a query parameter.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VehicleDetailFragment extends Fragment {
    private static final String TAG = VehicleDetailFragment.class.getSimpleName();

    private ScrollView detailsContainer;
    private RelativeLayout loading;

    /**
     * These are the argument keys. newInstance sets only EXTRA_MOVIL, and onCreate reads the two
     * integers with a default of 0 when they are absent.
     */
    public static final String EXTRA_MOVIL = "MOVIL";
    public static final String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public static final String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";

    protected Movil movil;
    protected int tiempoGPS;
    protected int tiempoVidaAlarma;

    /**
     * An empty public constructor, which the framework needs to recreate the fragment and then
     * restore its arguments.
     */
    public VehicleDetailFragment() {}

    public static VehicleDetailFragment newInstance(Movil item) {
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_MOVIL, item);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Without arguments, movil stays null and onViewCreated fails at its first getNombre call.
        if (getArguments() != null) {
            movil = (Movil) getArguments().getSerializable(EXTRA_MOVIL);
            tiempoGPS = getArguments().getInt(EXTRA_TIEMPO_GPS, 0);
            tiempoVidaAlarma = getArguments().getInt(EXTRA_TIEMPO_ALARMA, 0);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_detail, container, false);

        loading = view.findViewById(R.id.loading);

        return view;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Output pattern: two-digit day, month and four-digit year, followed by hours on the 24-hour
     * clock and minutes.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textCuenta = view.findViewById(R.id.textCuenta);
        TextView textVelocidad = view.findViewById(R.id.textVelocidad);
        TextView textFecha = view.findViewById(R.id.textFecha);
        TextView textFechaUltimaAlarma = view.findViewById(R.id.textFechaUltimaAlarma);
        TextView textTipo = view.findViewById(R.id.textTipo);
        TextView textMarca = view.findViewById(R.id.textMarca);
        TextView textModelo = view.findViewById(R.id.textModelo);
        TextView textAnio = view.findViewById(R.id.textAnio);
        TextView textMatricula = view.findViewById(R.id.textMatricula);
        TextView textColor = view.findViewById(R.id.textColor);
        ImageView imagePhoto = view.findViewById(R.id.imagePhoto);

        textCuenta.setText(getContext().getString(R.string.account) + ": " + movil.getNombre());
        textVelocidad.setText(getContext().getString(R.string.speed) + ": " + movil.getVelocidad());
        // If either format call throws, the exception is swallowed and the rest of this block is
        // skipped. A failure on the GPS date therefore also skips the alarm line. The fields below
        // are still filled.
        try {
            textFecha.setText(getContext().getString(R.string.date_time_position) + ": " + displayFormat.format(movil.getFechaHoraGPS()));
            textFechaUltimaAlarma.setText(getContext().getString(R.string.last_alarm) + ": " + displayFormat.format(movil.getFechaHoraUltimaAlarma()));
        }
        catch (Exception ignored) {}
        textTipo.setText(getContext().getString(R.string.type) + ": " + movil.getVehicleType());
        textMarca.setText(getContext().getString(R.string.brand) + ": " + movil.getVehicleBrand());
        textModelo.setText(getContext().getString(R.string.model) + ": " + movil.getModelName());
        textAnio.setText(getContext().getString(R.string.year) + ": " + movil.getYear());
        textMatricula.setText(getContext().getString(R.string.domain) + ": " + movil.getPatente());
        textColor.setText(getContext().getString(R.string.color) + ": " + movil.getColour());

        // Only a photo name that is both non-null and non-empty triggers a network load; otherwise
        // the image view is left as the layout defines it.
        if (movil.getPhoto() != null && !movil.getPhoto().equals("")) {

            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            // Server IP and port followed by "/gallery/". For port 8080 and photo "car.jpg", the
            // path ends in ":8080/gallery/car.jpg", and the token is then appended as Oauth_Token.
            String gallery = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/gallery/";
            String dir = gallery + movil.getPhoto();
            dir += "?Oauth_Token=" + RenvaTroApplication.getAppContext().getAwccUserToken();
            final String url = dir;
            // the token is kept out of the log
            Log.i("@-IMAGEN", "Imagen es " + gallery + movil.getPhoto());
            // picasso
            Picasso.with(getContext()).load(url).into(imagePhoto, new Callback() {
                @Override
                public void onSuccess() {
                    // The image view becomes visible only after a successful load. On error its
                    // visibility is untouched and only a log line is written.
                    imagePhoto.setVisibility(View.VISIBLE);
                    Log.i("@-IMAGEN", "Abierta sin problemas");
                }

                @Override
                public void onError() {
                    Log.i("@-IMAGEN", "ERROR");

                }
            });
        } else {
            Log.i("@-IMAGEN", "Vehiculo sin imagen");

        }
    }
}
