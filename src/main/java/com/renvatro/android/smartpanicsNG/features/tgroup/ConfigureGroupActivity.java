/*
 * Adds a member to a group through a form with two modes, switched by the person and pet buttons,
 * which swap the visible layout and the highlighted button. Person mode takes a name and phone
 * and, when open slots remain, logs the entry and opens QREncoderActivity with the server address,
 * the entered data and the account and group ids. The slot count comes from the stored group limit
 * and total and also decides whether the share button works. Pet mode takes an ID, a name and a
 * breed and sends them through PetCreateUseCase, finishing with RESULT_OK on success. getData can
 * refresh the pending-slots label from the server, and the background image is reapplied on resume
 * and after an image download.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.pet.PetCreateUseCase;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigureGroupActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {

    static final String TAG = ConfigureGroupActivity.class.getSimpleName();
    public static final String EXTRA_TOTAL_GROUP = "EXTRA_TOTAL_GROUP";
    private AppCompatEditText inputName;
    private AppCompatEditText inputNamePet;
    private AppCompatEditText inputID;
    private AppCompatEditText inputRaza;
    private AppCompatEditText inputTelefono;
    private AppCompatButton buttonAdd;

    private AppCompatButton btnShare;
    private TextView textChangeMember;

    private LinearLayout btnPerson;
    private LinearLayout btnPet;

    private LinearLayout lyPet;
    private LinearLayout lyPerson;



    /**
     * Server address and port read in onCreate and passed on to the QR screen as string extras.
     */
    String ip;
    String port;

    //Aux data
    private String auxName = "";
    private String auxTelefono = "";
    private final String auxPhoto = "";
    private String auxId = "";
    private String auxNamePet = "";
    private String auxRaza = "";

    private TextView pending;
    /**
     * Stored limit plus one, minus the stored total, floored at zero. A limit of 3 and a total of
     * 2 give 4 - 2 = 2; a limit of 0 and a total of 5 give -4, shown as 0.
     */
    private int availableInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ip = RenvaTroApplication.getAppServerData().getIp();
        port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        setContentView(R.layout.configure_group);

        Log.d(TAG, "@_ onCreate Configure Group Activity");

        textChangeMember = (TextView)findViewById(R.id.textChangeMember);
        btnPerson = (LinearLayout)findViewById(R.id.btnPerson);
        btnPet = (LinearLayout)findViewById(R.id.btnPet);

        lyPet = (LinearLayout)findViewById(R.id.lyPet);
        lyPerson = (LinearLayout)findViewById(R.id.lyPerson);

        textChangeMember.setText(R.string.add_person);
        lyPet.setVisibility(View.GONE);
        lyPerson.setVisibility(View.VISIBLE);

        // The screen opens in person mode; this matches the state the person button sets.
        btnPerson.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
        btnPet.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));

        btnPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textChangeMember.setText(R.string.add_person);

                lyPet.setVisibility(View.GONE);
                lyPerson.setVisibility(View.VISIBLE);


                btnPerson.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
                btnPet.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));

                // btnShare is assigned in findAndInitViews during onCreate, before any click can
                // arrive. Person mode disables sharing again when no slots remain, undoing the
                // enabling done by the pet button.
                if (availableInt <= 0) {
                    btnShare.setClickable(false);
                    btnShare.setEnabled(false);
                }
            }
        });

        btnPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textChangeMember.setText(R.string.add_pet);

                lyPet.setVisibility(View.VISIBLE);
                lyPerson.setVisibility(View.GONE);


                btnPet.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
                btnPerson.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));

                // Enabled whatever the slot count; when there are no slots, findAndInitViews never
                // attached a click listener to it.
                btnShare.setClickable(true);
                btnShare.setEnabled(true);
            }
        });

        findAndInitViews();
        findAndInitViewsPet();
    }

    @Override
    protected void findAndInitViews() {

        int totalAdd = GroupConfigSharedPreferenceRepository.getConfigureGroupLimit();
        int totalActual = GroupConfigSharedPreferenceRepository.getConfigureGroupTotal();
        // The limit is counted one higher before the stored total is subtracted.
        totalAdd++;
        availableInt = totalAdd - totalActual;

        inputName = (AppCompatEditText)findViewById(R.id.inputName);
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")){
                    auxName = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The aux value is still empty when the activity is created, so the field starts blank and
        // the watcher ignores that empty text.
        inputName.setText(auxName);


        inputTelefono = (AppCompatEditText)findViewById(R.id.inputTelefono);
        inputTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")){
                    auxTelefono = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        inputTelefono.setText(auxTelefono);

        pending = (TextView)findViewById(R.id.txtPending);
        // Floored here, after the calculation above, so the label and the share check never see a
        // negative count.
        if (availableInt < 0)
            availableInt = 0;
        String strAvailableInt = String.valueOf(availableInt);
        pending.setText(getResources().getText(R.string.pending_associations_android) + " " + strAvailableInt);

        btnShare = (AppCompatButton)findViewById(R.id.buttonShare);
        // The click listener is attached only when slots remain; otherwise the button stays
        // disabled and has no handler.
        if (availableInt <= 0) {
            btnShare.setClickable(false);
            btnShare.setEnabled(false);
        } else {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the inputs' current text, not the aux values.
                    if (inputName.getText().toString().equals("") || inputTelefono.getText().toString().equals("")) {
                        Toast.makeText(ConfigureGroupActivity.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();
                    } else {
                        // A 14-character stamp: characters 0 to 8 give the yyyyMMdd part and
                        // characters 8 to 14 the HHmmss part, passed to the log as separate
                        // values.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        String currentDateandTime = sdf.format(new Date());

                        // Each single quote in the name and phone is doubled before the text is
                        // written to the log.
                        new ReadWriteLog().writeOnLog("GROUP MEMBER CONFIGURED. NAME: " + inputName.getText().toString().replace("'", "''") + ", PHONE: " + inputTelefono.getText().toString().replace("'", "''"), currentDateandTime.substring(0, 8), currentDateandTime.substring(8, 14), "", "", "");

                        // Passes the raw name and phone, without the quote doubling used for the
                        // log entry.
                        startActivity(new Intent(ConfigureGroupActivity.this, QREncoderActivity.class).putExtra("ip", ip).putExtra("port", port).putExtra("name", inputName.getText().toString()).putExtra("phone", inputTelefono.getText().toString()).putExtra("accountId", RenvaTroApplication.getAppConfigData().getAccountId()).putExtra("grupoId", RenvaTroApplication.getAppConfigData().getGrupoId()));
                    }
                }
            });
        }
    }
    /**
     * Pet-mode counterpart of findAndInitViews, with the same watcher pattern for ID, name and
     * breed and the add button that sends the request.
     */
    protected void findAndInitViewsPet() {

        inputID = (AppCompatEditText)findViewById(R.id.inputID);
        inputID.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")){
                    auxId = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        inputID.setText(auxId);

        inputNamePet = (AppCompatEditText)findViewById(R.id.inputNamePet);
        inputNamePet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")){
                    auxNamePet = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        inputNamePet.setText(auxNamePet);


        inputRaza = (AppCompatEditText)findViewById(R.id.inputRaza);
        inputRaza.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")){
                    auxRaza = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        inputRaza.setText(auxRaza);

        buttonAdd = (AppCompatButton) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three pet inputs must be non-empty before addPet runs.
                if (inputID.getText().toString().equals("") || inputNamePet.getText().toString().equals("") || inputRaza.getText().toString().equals("")) {
                    Toast.makeText(ConfigureGroupActivity.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();
                } else {
                    addPet();
                }
            }
        });
    }


    /**
     * Shows the loading indicator, then sends the request only when a server IP is set. The body
     * is built from the aux ID, name and breed plus the app's user id and the account's line
     * value. The use case is given the io scheduler and the main-thread scheduler.
     */
    private void addPet() {

        loading.show();

        if (RenvaTroApplication.getAppServerData().getIp() != null) {

            DisposableObserver<JSONObject> addPetDisponsable = new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject response) {

                    // Checked against null before hiding, as in the error branch.
                    if (loading != null) {
                        loading.hide();
                    }
                    Toast.makeText(ConfigureGroupActivity.this, getResources().getString(R.string.add_pet_success), Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    // RESULT_OK with an empty intent tells the caller a pet was added before this
                    // screen closes.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                }
                @Override
                public void onError(Throwable error) {
                    if (loading != null) {
                        loading.hide();
                    }
                    // On failure the screen stays open with the entered values, so the user can
                    // try again.
                    Toast.makeText(ConfigureGroupActivity.this, getResources().getString(R.string.add_pet_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                }
            };

            PetCreateUseCase petCreateUseCase = new PetCreateUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            petCreateUseCase.setPetCreateBody(auxId, auxNamePet, auxRaza, RenvaTroApplication.getAppContext().getAwccUserId(), RenvaTroApplication.getAppConfigData().getCueCLine());
            petCreateUseCase.execute(addPetDisponsable);

        }
    }

    /**
     * Builds "ip:port/rest/search/cuentaByDealerAwcc?cuentaId=<accountId>" and adds a timestamp
     * parameter, passing false because the URL already has a '?'. The response must have a numeric
     * "total" and, when that is above zero, a "rows" array whose first row's cue_iLicenciasSP
     * value is shown in the pending label. An empty value is shown as "0".
     */
    public void getData(){
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp()+":"+puerto+"/rest/search/cuentaByDealerAwcc?cuentaId="+ RenvaTroApplication.getAppConfigData().getAccountId();
        url += Util.getTimeStampParam(false);

        RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpGetRequest request = new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean isOk, String output) {
                if (isOk) {
                    try {
                        JSONObject jsonObject = new JSONObject(output);
                        Long total = jsonObject.getLong("total");

                        if(total>0){
                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            JSONObject jArrObj = jsonArray.getJSONObject(0);

                            String outString = jArrObj.getString("cue_iLicenciasSP");
                            if (outString.equals("")){
                                outString = "0";
                            }
                            pending.setText(getResources().getText(R.string.pending_associations_android) + " " + outString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        }, TokenType.HYBRID);
        request.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume and again when an image download finishes, so the background
        // shows the latest available image.
        setBackgroundImage();
    }

    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
    }
}
