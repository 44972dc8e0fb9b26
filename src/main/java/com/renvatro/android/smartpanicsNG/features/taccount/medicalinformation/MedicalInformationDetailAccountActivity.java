/*
 * Shows the details of one AwccInfoMedica record passed as a Parcelable extra, then fetches the
 * server's t_medicos list to turn the record's doctor and obra social codes into names. onCreate
 * reads the record, and findAndInitViews fills the fixed fields and starts the request through
 * getData. The request callback hands the body to parseResponse, which writes the two names into
 * their views.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccMedico;
import com.renvatro.android.smartpanicsNG.domain.awcc.MedicosResult;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MedicalInformationDetailAccountActivity extends RenvaTroActivity {
    final static String TAG = MedicalInformationDetailAccountActivity.class.getSimpleName();
    public static String INFO = "INFO";
    AwccInfoMedica infoMedica;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_info_medica_cuenta_activity);

        Log.d(TAG, "onCreate");
        // The record has to be loaded before findAndInitViews, which reads it for every field.
        infoMedica = getIntent().getParcelableExtra(INFO);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);

        title.setText(infoMedica.getProtegido());

        TextView asociado = (TextView) findViewById(R.id.textViewAsociado);
        asociado.setText(infoMedica.getAsociado());

        TextView genero = (TextView) findViewById(R.id.textViewGenero);
        // Gender code 1 shows the male string, and any other value, including 0, shows female.
        if (infoMedica.getGenero() == 1)
            genero.setText(getString(R.string.male));
        else
            genero.setText(getString(R.string.female));

        TextView discapacitado = (TextView) findViewById(R.id.textViewDiscapacitado);
        discapacitado.setText(getOptionText(infoMedica.getDiscapacitado()));
        TextView ambulancia = (TextView) findViewById(R.id.textViewAmbulancia);
        ambulancia.setText(getOptionText(infoMedica.getAmbulancia()));
        TextView solo = (TextView) findViewById(R.id.textViewViveSolo);
        solo.setText(getOptionText(infoMedica.getViveSolo()));

        TextView fechaNac = (TextView) findViewById(R.id.textViewFechaNac);

        // Formatting in GMT keeps the shown date independent of the device's time zone. With a
        // null date the field keeps its layout text.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (infoMedica.getFecha() != null)
            fechaNac.setText(format.format(infoMedica.getFecha()));

        TextView edad = (TextView) findViewById(R.id.textViewEdad);
        edad.setText(String.valueOf(infoMedica.getEdad()));


        TextView observations = (TextView) findViewById(R.id.textViewObservations);
        observations.setText(infoMedica.getObservaciones());

        // The doctor and obra social fields are filled later, once the response to this
        // asynchronous request arrives.
        getData();
    }

    /**
     * Maps the option codes: 1 shows yes, 2 shows no, and anything else, for example 0, shows the
     * unknown-status string.
     */
    private String getOptionText(int opt) {
        switch (opt) {
            case 1:
                return getString(R.string.yes);
            case 2:
                return getString(R.string.no);
            default:
                return getString(R.string.connection_status_unknown);
        }
    }

    /**
     * Builds the URL from the app's server ip and port, asks for the first page with at most 25
     * rows, and appends Util.getTimeStampParam(false). The request authenticates with the stored
     * user token. On failure nothing is shown and the doctor and obra social fields stay
     * unchanged.
     */
    public void getData() {


        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String baseUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/t_medicos/?page=1&start=0&limit=25";
        String url = baseUrl + Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    parseResponse(response);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        });
        request.execute();
    }

    /**
     * Rows with tipo 0 are compared with the record's doctor code and fill the medico field. Rows
     * with a positive tipo are compared with its obra social code. Rows with a negative tipo are
     * ignored. If several rows match, the last one wins. Any exception while parsing or matching
     * is printed, and the remaining rows are not processed.
     */
    void parseResponse(String response) {
        try {
            Gson gson = new Gson();
            MedicosResult list = gson.fromJson(response, MedicosResult.class);
            List<AwccMedico> values = list.getRows();
            for (AwccMedico medico : values) {
                if (medico.getTipo() == 0) {
                    if (medico.getCodigo().equals(infoMedica.getDoctor())) {
                        TextView medicoTv = (TextView) findViewById(R.id.textViewMedico);
                        medicoTv.setText(medico.getNombre());
                    }
                } else if (medico.getTipo() > 0) {
                    if (medico.getCodigo().equals(infoMedica.getObraSocial())) {
                        TextView socialTv = (TextView) findViewById(R.id.textViewObraSocial);
                        socialTv.setText(medico.getNombre());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
