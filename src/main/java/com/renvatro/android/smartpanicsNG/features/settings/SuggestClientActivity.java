/*
 * Collects a suggested client's name, surname, email and phone and wraps them, with the current
 * user's name and phone, in an HTML mail body. It then posts that body as JSON to the server's
 * mail endpoint. The button handler checks the fields, shows the inherited loading indicator and
 * calls sendMail. sendMail builds the URL and the JSON and starts the request. Its listener hides
 * the indicator, shows a result toast and closes the screen only on success. The recipient address
 * and auth token come from app config data, and the server address from server data.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Mail;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class SuggestClientActivity extends RenvaTroActivity {

    static final String TAG = "SuggestClientActivity";

    /**
     * Form inputs are looked up once in findAndInitViews and read only when the button is tapped.
     */
    private AppCompatEditText name, surname, email, phone;
    private AppCompatButton buttonSuggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sugerir_cliente);

        Log.d(TAG, "onCreate");

        findAndInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        name = (AppCompatEditText) findViewById(R.id.inputName);
        surname = (AppCompatEditText) findViewById(R.id.inputSurname);
        email = (AppCompatEditText) findViewById(R.id.inputMail);
        phone = (AppCompatEditText) findViewById(R.id.inputTel);
        buttonSuggest = (AppCompatButton) findViewById(R.id.buttonSuggest);
        buttonSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string counts as missing. A field holding only spaces
                // passes this check.
                if (name.getText().toString().equals("") ||
                        surname.getText().toString().equals("") ||
                        email.getText().toString().equals("") ||
                        phone.getText().toString().equals("")) {
                    Toast.makeText(SuggestClientActivity.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();
                } else {
                    // User input is HTML-escaped before being embedded in the mail body
                    String message =
                            "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "+
                            "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"+
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+
                            " <head>\n"+
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n"+
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n"+
                            "</head>"+
                            "<body>"+
                            getString(R.string.name_2_android).replace("*", "") + ": " + TextUtils.htmlEncode(name.getText().toString()) + "<br>" +
                            getString(R.string.required_surname_android).replace("*", "") + ": " + TextUtils.htmlEncode(surname.getText().toString()) + "<br>" +
                            getString(R.string.required_email_android).replace("*", "") + ": " + TextUtils.htmlEncode(email.getText().toString()) + "<br>" +
                            getString(R.string.phone_android).replace("*", "") + ": " + TextUtils.htmlEncode(phone.getText().toString()) + "<br><br><br>" +
                            getString(R.string.user).replace("*", "") + "<br>" +
                            getString(R.string.name_2_android).replace("*", "") + ": " + RenvaTroApplication.getAppServerData().getName() + "<br>" +
                            getString(R.string.phone_android).replace("*", "") + ": " + RenvaTroApplication.getAppServerData().getPhone() + "<br>" +
                            "</body>" +
                            "</html>";
                    // The body built above drops every "*" from each label string, so a label
                    // "Email*" would read "Email". The loading indicator shown here is hidden in
                    // the request listener.
                    loading.show();
                    // The recipient is the email stored in app config data, and the subject is the
                    // suggest_client_2 string.
                    sendMail(RenvaTroApplication.getAppConfigData().getEmail(), getString(R.string.suggest_client_2), message);
                }

            }
        });
    }

    /**
     * Takes recipient, subject and message in that order, but passes them to Mail as recipient,
     * message, subject. The request runs asynchronously and this method returns before any reply
     * arrives.
     */
    void sendMail(String destinatario, String asunto, String mensaje) {

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // The URL is the server IP, a colon, the port, the fixed path, and the timestamp parameter
        // from Util.getTimeStampParam(true) at the end.
        String url = RenvaTroApplication.getAppServerData().getIp()+":"+port+"/Rest/SmartMailProgram/"+ Util.getTimeStampParam(true);

        String json;

        try
        {
            // Any exception while building the JSON shows the error toast and returns before any
            // request is made.
            json = new Mail(destinatario, mensaje, asunto).getJson().toString();
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.suggest_send_error), Toast.LENGTH_LONG).show();
            return;
        }

        // The user token from app config data is passed along with the request.
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpPostStringRequest httpPostStringRequest = new HttpPostStringRequest(url, "application/json;charset=UTF-8", json, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // Hides the indicator before either toast, on both the success and the failure
                // path.
                if (loading != null) loading.hide();
                	if (!success) {
                        Toast.makeText(SuggestClientActivity.this, getString(R.string.suggest_send_error), Toast.LENGTH_LONG).show();
                	} else {
                        Toast.makeText(SuggestClientActivity.this, getString(R.string.suggest_send_ok), Toast.LENGTH_LONG).show();
                        // Only success closes the screen. On failure the form stays filled so the
                        // user can try again.
                        finish();
                	}

            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        // Starts the request, and the result comes back later through onRequestFinished.
        httpPostStringRequest.execute();

        // Logs the request JSON after the request starts, so it is logged whatever the outcome.
        Log.d("JSON SendEmail", json);

    }
}
