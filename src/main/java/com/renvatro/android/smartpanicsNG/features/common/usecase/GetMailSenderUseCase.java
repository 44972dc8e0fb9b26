/*
 * Reads the mail sender name parameter from the server and stores it in the parameters shared
 * preferences. execute sends a GET authenticated with the AWCC user token taken from the
 * application. The callback decodes the reply with Gson and reports request code 2 on success or
 * onError otherwise.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Parameter;
import com.renvatro.android.smartpanicsNG.domain.ParameterResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class GetMailSenderUseCase {
    private HttpGetRequest mHttpGetRequest;
    private NetworkResponseListener mListener;

    public void execute(final NetworkResponseListener mListener) {
        this.mListener = mListener;
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp()
                + ":" + port
                + AppParams.REST_MAIL_SENDER_NAME
                + Util.getTimeStampParam(false);

        // The token is passed explicitly here, unlike the use cases that choose a TokenType.
        String AWCCGDTUserToken = RenvaTroApplication.getAppContext().getAwccUserToken();
        this.mHttpGetRequest = new HttpGetRequest(url, AWCCGDTUserToken, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int status) {
            }

            @Override
            public void onRequestFinished(boolean success, String responseBody) {
                if (success) {
                    try {
                        Gson gson = new Gson();
                        ParameterResult res = gson.fromJson(responseBody, ParameterResult.class);
                        // Only the first row is used. An empty or null rows list throws inside the
                        // try, which reports onError and leaves the stored name unchanged.
                        Parameter par = res.getRows().get(0);
                        ParametersSharedPreferenceRepository.setMailSenderName(par.getValor());

                        // This is reached only after the preference is written, so listeners can
                        // read the new name straight away.
                        if (GetMailSenderUseCase.this.mListener != null) GetMailSenderUseCase.this.mListener.onSuccess(2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (GetMailSenderUseCase.this.mListener != null) GetMailSenderUseCase.this.mListener.onError();
                    }
                } else {
                    if (GetMailSenderUseCase.this.mListener != null) GetMailSenderUseCase.this.mListener.onError();
                }
            }
        });

        this.mHttpGetRequest.execute();
    }

    /**
     * Stops the latest request, if there is one; calling it before execute does nothing.
     */
    public void cancel() {
        if (this.mHttpGetRequest != null) {
            this.mHttpGetRequest.cancel();
        }
    }
}
