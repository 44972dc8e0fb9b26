/*
 * Queries the server for licensed modules and turns the reply into three enabled flags in the
 * modules shared preferences: AWCC, Video and moviles. execute skips the request entirely when the
 * stored AWCC user token is empty, reporting request code 1 as a success. Otherwise it sends a GET
 * with a hybrid token and decodes the JSON list of Module objects with Gson. It then rewrites the
 * flags before the listener hears onSuccess(1) or onError.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Module;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.List;

public class GetModulesUseCase {
    private HttpGetRequest mHttpGetRequest;
    private NetworkResponseListener mListener;

    public void execute(final NetworkResponseListener mListener) {
        this.mListener = mListener;

        // An empty token counts as success without any request, so the module flags keep whatever
        // values they already had.
        if (RenvaTroApplication.getAppContext().getAwccUserToken().equals("")) {
            if (this.mListener != null) this.mListener.onSuccess(1);
            return;
        }

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp()
                + ":" + port
                + "/Rest/Security/Modules"
                + Util.getTimeStampParam(true);

        this.mHttpGetRequest = new HttpGetRequest(url, new HttpRequestListener() {

            @Override
            public void onProgressUpdated(int status) {
            }

            @Override
            public void onRequestFinished(boolean success, String responseBody) {
                if (success) {
                    try {
                        // TypeToken keeps the generic List<Module> type that Gson needs to decode
                        // a JSON array into Module objects.
                        Type listType = new TypeToken<List<Module>>() {}.getType();
                        List<Module> modulesList = new Gson().fromJson(responseBody, listType);

                        // All three flags are cleared first, so any module missing from the reply
                        // or marked unavailable ends up disabled.
                        ModulesSharedPreferenceRepository.setAwccEnabled(0);
                        ModulesSharedPreferenceRepository.setVideoModuleEnabled(0);
                        ModulesSharedPreferenceRepository.setMovilesModuleEnabled(0);

                        // A flag turns on only when a module's key matches exactly and
                        // getAvailable is true. For rows AWCC available and Video unavailable, the
                        // result is AWCC 1, Video 0 and moviles 0.
                        for (Module module: modulesList) {
                            if (module.getKeyReference().equals("AWCC") && module.getAvailable()) {
                                ModulesSharedPreferenceRepository.setAwccEnabled(1);
                            }
                            if (module.getKeyReference().equals("Video") && module.getAvailable()) {
                                ModulesSharedPreferenceRepository.setVideoModuleEnabled(1);
                            }
                            // Either TrackGuard or TrackGuardMonitoreo being available enables the
                            // single moviles flag.
                            if ((module.getKeyReference().equals("TrackGuard") && module.getAvailable())  || (module.getKeyReference().equals("TrackGuardMonitoreo") && module.getAvailable())) {
                                ModulesSharedPreferenceRepository.setMovilesModuleEnabled(1);
                            }
                        }

                        if (GetModulesUseCase.this.mListener != null) GetModulesUseCase.this.mListener.onSuccess(1);
                    } catch (Exception e) {
                        // On a parse error every module is disabled, and the listener is told of
                        // the error.
                        ModulesSharedPreferenceRepository.setAwccEnabled(0);
                        ModulesSharedPreferenceRepository.setVideoModuleEnabled(0);
                        ModulesSharedPreferenceRepository.setMovilesModuleEnabled(0);
                        e.printStackTrace();
                        if (GetModulesUseCase.this.mListener != null) GetModulesUseCase.this.mListener.onError();
                    }
                } else {
                    // A failed request leaves the stored flags untouched, unlike a parse error.
                    if (GetModulesUseCase.this.mListener != null) GetModulesUseCase.this.mListener.onError();
                }
            }
        }, TokenType.HYBRID);

        this.mHttpGetRequest.execute();
    }

    public void cancel() {
        if (this.mHttpGetRequest != null) {
            this.mHttpGetRequest.cancel();
        }
    }
}
