/*
 * Lets the user point the app at a server by IP and port, typed in, read from a QR code, or taken
 * from a provider list fetched per country. When the id_provider resource holds a positive number,
 * provider mode is switched on: countries are loaded, choosing one loads its providers, and
 * SelectProviderActivity returns the chosen provider to fill the address fields. Pressing
 * associate checks the server through TestServerUseCase. On success the address goes into the
 * application's server data and the flow moves on. The typed address is saved to login preferences
 * on stop and restored on start.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.login.AplicacionPais;
import com.renvatro.android.smartpanicsNG.domain.login.Country;
import com.renvatro.android.smartpanicsNG.domain.provider.Provider;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.adapters.CountrySpinnerAdapter;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ProviderService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionFirstStepActivity extends RenvaTroActivity {

    private AppCompatEditText inputIp, inputPuerto;
    private AppCompatButton btnAssociate, btnReadQR, btnNoProvider, btnProvider;
    private RelativeLayout layLoading, rlButtonAssociate;
    private ProviderService providerService;
    /**
     * These are request codes for startActivityForResult. onActivityResult uses them to tell the
     * QR scanner's reply from the provider picker's.
     */
    private static final int QRCODE_REQUEST = 1;
    private final int PROVIDER_REQUEST = 2;
    private AppCompatSpinner spnCountry;
    private AppCompatRadioButton rbProvider, rbQR;
    private LinearLayout llSelectProvider;
    private static final String TAG = "@-" + ConnectionFirstStepActivity.class.getSimpleName();

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Read from the id_provider string in onCreate. Any value above 0 turns on country and
     * provider selection, and a successful test then goes to SplashActivity instead of the second
     * step.
     */
    int appId = 0;
    /**
     * Stays null until the first provider response, and becomes an empty list when the placeholder
     * country is chosen. The provider button opens the picker only when this list holds at least
     * one entry.
     */
    private List<Provider> providerList = null;
    private final Provider selectProvider = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseInt throws NumberFormatException if the resource is not a plain integer. appId and
        // providerService must be set before findAndInitViews, because in provider mode that
        // method already calls getCountries, which needs both.
        appId = Integer.parseInt(getString(R.string.id_provider));
        providerService = ServiceGenerator.getProviderService();
        setContentView(R.layout.activity_connection_first_step);
        LoginSharedPreferenceManager.getInstance(this);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        findAndInitViews();
        checkUserPermissions();
    }

    @Override
    protected void findAndInitViews() {
        layLoading = (RelativeLayout) findViewById(R.id.view_loading);
        inputIp = (AppCompatEditText) findViewById(R.id.inputIp);
        inputPuerto = (AppCompatEditText) findViewById(R.id.inputPuerto);
        btnAssociate = (AppCompatButton) findViewById(R.id.buttonTest);
        btnReadQR = (AppCompatButton) findViewById(R.id.buttonReadQR);
        btnNoProvider = (AppCompatButton) findViewById(R.id.buttonNoProvider);

        if (appId > 0) {
            initSignatureWithIdProvider();
        }

        btnAssociate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ipStr = inputIp.getText().toString().replaceAll(" ", ""),
                        portStr = inputPuerto.getText().toString().replaceAll("[^0-9]", "");
                saveData(ipStr, portStr);
                Log.d(TAG, "Connecting to: " + ipStr + ":" + portStr);

                if (!(ipStr.equals("") || portStr.equals(""))) {
                    // An address that already contains "http", such as one starting with https, is
                    // kept as typed. Otherwise Constants.PROTOCOL_HTTP and "://" are put in front.
                    if (!ipStr.contains("http"))
                        ipStr = Constants.PROTOCOL_HTTP + "://" + ipStr;
                    testServer(ipStr, portStr);
                } else
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.check_fields, Toast.LENGTH_LONG).show();
            }
        });

        btnReadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only if camera permission is already granted; no permission
                // request is made here.
                if (ActivityCompat.checkSelfPermission(ConnectionFirstStepActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent myIntent = new Intent(ConnectionFirstStepActivity.this, QrScannerActivity.class);
                    startActivityForResult(myIntent, QRCODE_REQUEST);
                } else
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
            }
        });

        btnNoProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });
    }

    public void showLoading(boolean show) {
        layLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void getCountries() {
        showLoading(true);
        providerService.getCountriesByAppId(String.valueOf(appId)).enqueue(countryCallback);
    }

    private void initSignatureWithIdProvider() {
        spnCountry = findViewById(R.id.spnCountry);
        btnProvider = findViewById(R.id.btnProvider);
        rlButtonAssociate = findViewById(R.id.rl_buttonTest);
        llSelectProvider = findViewById(R.id.ll_select_provider);
        // The picker receives the whole provider list as JSON plus appId. Its answer comes back
        // through onActivityResult under PROVIDER_REQUEST.
        btnProvider.setOnClickListener(view-> {
            if (providerList != null && !providerList.isEmpty()) {
                Intent intent = new Intent(this, SelectProviderActivity.class);
                String items = new Gson().toJson(providerList);
                intent.putExtra(SelectProviderActivity.Companion.getEXTRA_ITEMS(), items);
                intent.putExtra(SelectProviderActivity.Companion.getEXTRA_PAIS(), appId);
                startActivityForResult(intent, PROVIDER_REQUEST);
            } else {
                Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
        ((TextView) findViewById(R.id.tx_select_provider_label))
                .setText(String.format(Locale.getDefault(), getString(R.string.provider_label), getString(R.string.app_name)));
        ((TextView) findViewById(R.id.select_provider_btn_label))
                .setText(String.format(Locale.getDefault(), getString(R.string.select_provider_btn_label), getString(R.string.app_name)));
        ((TextView) findViewById(R.id.tx_select_btn))
                .setText(String.format(Locale.getDefault(), getString(R.string.validate_label), getString(R.string.app_name)));
        findViewById(R.id.contenedor).setVisibility(View.GONE);
        findViewById(R.id.contenedorCountry).setVisibility(View.VISIBLE);
        LinearLayoutCompat llProvider = findViewById(R.id.ll_provider);
        LinearLayoutCompat llQr = findViewById(R.id.ll_qr);
        // This id is the same one whose text was set above. A radio button is a TextView, so this
        // one view carries the formatted label.
        rbProvider = findViewById(R.id.tx_select_provider_label);
        rbQR = findViewById(R.id.rb_qr);

        getCountries();
        // The two radio buttons uncheck each other by hand. Choosing provider enables the country
        // spinner and the provider and associate buttons and dims the QR row; choosing QR does the
        // reverse.
        rbProvider.setOnClickListener(view -> {
            rbQR.setChecked(false);
            btnReadQR.setEnabled(false);
            btnProvider.setEnabled(true);
            btnAssociate.setEnabled(true);
            spnCountry.setEnabled(true);
            llQr.setAlpha(.5f);
            llProvider.setAlpha(1F);
        });

        rbQR.setOnClickListener(view -> {
            rbProvider.setChecked(false);
            btnProvider.setEnabled(false);
            btnAssociate.setEnabled(false);
            btnReadQR.setEnabled(true);
            spnCountry.setEnabled(false);
            llQr.setAlpha(1F);
            llProvider.setAlpha(.5f);
        });

        // The associate row stays hidden until a provider comes back from the picker in
        // onActivityResult.
        rlButtonAssociate.setVisibility(View.INVISIBLE);
        // estado por defecto: seleccion por proveedor
        rbQR.setChecked(false);
        btnReadQR.setEnabled(false);
        btnProvider.setEnabled(true);
        btnAssociate.setEnabled(true);
        spnCountry.setEnabled(true);
        llQr.setAlpha(.5f);
        llProvider.setAlpha(1F);
    }

    private void getProviders(String countryId, String appId) {
        providerService.getProvidersByCountry(countryId, appId).enqueue(providerCallback);
    }

    private void populateCountry(final Country country) {
        List<AplicacionPais> countryList = country.getAplicacionPaises();
        // A placeholder row is inserted at index 0 of the list taken from the response. Spinner
        // position 0 therefore means no country, and real countries start at 1.
        countryList.add(0, AplicacionPais.getFirstRow(getString(R.string.select_country)));
        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(this, android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCountry.setAdapter(adapter);
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every selection hides the provider panel and the associate row and resets the
                // provider button text. This way a provider chosen for one country never stays
                // shown after switching to another.
                llSelectProvider.setVisibility(View.INVISIBLE);
                btnProvider.setText(R.string.select_provider_btn_text);
                rlButtonAssociate.setVisibility(View.INVISIBLE);
                // Position 0 is the placeholder: providers are cleared and both address fields are
                // emptied. Any other position fetches providers for that entry's country and app
                // ids; for example, position 2 uses countryList.get(2).
                if (position > 0) {
                    AplicacionPais aplicacionPais = countryList.get(position);
                    showLoading(true);
                    getProviders(String.valueOf(aplicacionPais.getIdPais()), String.valueOf(aplicacionPais.getIdApp()));
                } else {
                    providerList = Collections.emptyList();
                    inputIp.setText("");
                    inputPuerto.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void testServer(final String ip, final String port) {
        showLoading(true);
        // Both callbacks hide the loader. The observer is added to mCompositeDisposable, so
        // onDestroy disposes it and a late result is no longer delivered to this screen.
        DisposableSingleObserver<String> myObservable = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String value) {
                showLoading(false);
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                RenvaTroApplication.getAppServerData().setIp(ip);
                // parseInt expects the digits-only port made by the associate click. An empty
                // port, or one too long for an int, throws NumberFormatException.
                RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));
                Intent intent = new Intent(ConnectionFirstStepActivity.this, ConnectionSecondStepActivity.class);
                // In provider mode the language is marked as already set and the flow restarts
                // from SplashActivity; otherwise it goes on to ConnectionSecondStepActivity.
                // finish removes this screen either way.
                if (appId > 0) {
                    FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
                    intent = new Intent(ConnectionFirstStepActivity.this, SplashActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                showLoading(false);
                Toast.makeText(ConnectionFirstStepActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }
        };
        TestServerUseCase.execute(ip + ":" + port, myObservable);
        mCompositeDisposable.add(myObservable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels any test still running. Under RxJava, an observer added
        // after this point is disposed at once.
        mCompositeDisposable.dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Applies the same cleanup as the associate click, so the stored values match what a test
        // would use.
        saveData(inputIp.getText().toString().replaceAll(" ", ""), inputPuerto.getText().toString().replaceAll("[^0-9]", ""));
    }

    private void saveData(String ip, String puerto) {
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(puerto);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String ip = LoginSharedPreferenceRepository.getIp();
        String port = LoginSharedPreferenceRepository.getPort();
        // Empty stored values are skipped, so they never wipe text the fields already hold.
        if (!ip.isEmpty()) inputIp.setText(ip);
        if (!port.isEmpty()) inputPuerto.setText(port);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == QRCODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The scanned text is parsed by LoginParams.parseCode. A code missing either the
                // IP or the port is ignored silently, and this screen stays open.
                String codeScanned = result.getStringExtra("code");
                LoginParams loginParams = LoginParams.parseCode(codeScanned);
                if (loginParams.getIp().isEmpty() || loginParams.getPort().isEmpty())
                    return;
                Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each parsed field goes to ConnectionFirstStepShowDataActivity under a fixed key.
                // from_activity tells that screen which one sent the data.
                intent.putExtra("protocol", loginParams.getProtocol());
                intent.putExtra("ip", loginParams.getIp());
                intent.putExtra("port", loginParams.getPort());
                intent.putExtra("name", loginParams.getName());
                intent.putExtra("phone", loginParams.getPhone());
                intent.putExtra("accountId", loginParams.getAccountId());
                intent.putExtra("grupoId", loginParams.getGroupId());
                intent.putExtra("from_activity", "act_first_step");
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                startActivity(intent);
                finish();
            }
        } else if (requestCode == PROVIDER_REQUEST) {
            if (resultCode == RESULT_OK) {
                String providerJson = result.getStringExtra(SelectProviderActivity.Companion.getEXTRA_PROVIDER());
                // Gson rebuilds the Provider from the JSON extra. A null result leaves the fields
                // and buttons as they were.
                Provider selectedProvider = new Gson().fromJson(providerJson, Provider.class);
                if (selectedProvider != null) {
                    // The address fields are filled from the provider and the associate button is
                    // revealed. The provider's dealer is stored in first-config preferences.
                    inputIp.setText(selectedProvider.getIp());
                    inputPuerto.setText(String.valueOf(selectedProvider.getPuerto()));
                    rlButtonAssociate.setVisibility(View.VISIBLE);
                    btnProvider.setText(selectedProvider.getNombre());
                    FirstConfigSharedPreferenceRepository.setDealer(selectedProvider.getDealer());
                }
            }
        }
    }

    public void openUrl() {
        // Only ActivityNotFoundException is caught, for example when no app handles ACTION_VIEW.
        // It is printed, and nothing is shown to the user.
        try {
            if (RenvaTroApplication.getAppContext().getLanguage().getCode().equals("es")) {
                String url = "http://panics.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                String url = "http://panics.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    Callback<List<Provider>> providerCallback = new Callback<List<Provider>>() {
        @Override
        public void onResponse(Call<List<Provider>> call, Response<List<Provider>> response) {
            showLoading(false);
            // A successful response with providers shows the selection panel. An empty or null
            // body, or an HTTP error, clears the address fields, shows login_error and hides the
            // panel.
            if (response.isSuccessful()) {
                providerList = response.body();
                if (providerList != null && !providerList.isEmpty()) {
                    llSelectProvider.setVisibility(View.VISIBLE);
                } else {
                    inputIp.setText("");
                    inputPuerto.setText("");
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                    llSelectProvider.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                inputIp.setText("");
                inputPuerto.setText("");
                llSelectProvider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFailure(Call<List<Provider>> call, Throwable t) {
            // A network failure only hides the loader; providerList and the fields keep their
            // current values.
            showLoading(false);
        }
    };

    Callback<Country> countryCallback = new Callback<Country>() {
        @Override
        public void onResponse(Call<Country> call, Response<Country> response) {
            showLoading(false);
            if (response.isSuccessful()) {
                Country country = response.body();
                // With a null body, populateCountry is skipped and the spinner is left as it was.
                if (country != null) {
                    populateCountry(country);
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<Country> call, Throwable t) {
            // Unlike a provider failure, a failure while loading countries also shows login_error.
            Toast.makeText(ConnectionFirstStepActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            showLoading(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Clears the server address kept in memory before leaving (null: no server, as Splash
        // checks); the saved preferences are not touched.
        RenvaTroApplication.getAppServerData().setIp(null);
        RenvaTroApplication.getAppServerData().setPort(0);
        finish();
    }
}
