/*
 * Sends a string body with PUT through Retrofit and reports a success flag and text to an
 * HttpRequestListener. execute() strips the Oauth_Token query parameter, trims the content type
 * with HttpPostStringRequest.cleanType, enqueues putJson on the service chosen by tokenType, and
 * keeps the call so cancel() can stop it.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.net.MalformedURLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpPutStringRequest extends HttpRequest {


    final String TAG = "HttpPutStringRequest";

    private final String METHOD = "PUT";
    /**
     * Set only by the token constructor and never read in this class; that constructor leaves
     * tokenType at HYBRID.
     */
    private String token;
    TokenType tokenType = TokenType.HYBRID;

    String body;
    String url;
    String contentType;
    HttpRequestListener listener;
    Call<Object> caller;

    public HttpPutStringRequest(String url, String contentType, String body, HttpRequestListener listener, TokenType tokenType){
        this.listener = listener;
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.tokenType = tokenType;
    }

    public HttpPutStringRequest(String url, String contentType, String body, String token, HttpRequestListener listener){
        this.listener = listener;
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.token = token;
    }

    public void cancel(){
        if(caller != null)
            caller.cancel();
    }

    /**
     * Successful responses pass the body re-serialized to JSON by Gson with true, others pass
     * errorBody().toString() with false; unlike the POST class, onFailure always reports false.
     */
    Callback genericCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            Gson gson = new Gson();

            Log.d(TAG, "Post execute " + response.code());
            if(response.isSuccessful()){
                Log.d(TAG, "Respuesta servidor " + response);
                String result = gson.toJson(response.body());
                Log.d(TAG, "Post execute " + result);
                if(listener != null)
                    listener.onRequestFinished(true, result);
            }else{
                Log.i(TAG, "Error " + response.errorBody().toString());
                if(listener != null)
                    listener.onRequestFinished(false, response.errorBody().toString());
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            Log.i(TAG, t.getMessage() == null ? "Ocurrió un error" : t.getMessage());

            if(listener != null)
                listener.onRequestFinished(false, t.getMessage() != null ? t.getMessage() : "Ocurrió un error");
        }
    };

    public void execute(){
        String url_clean = url;
        try {
            // A MalformedURLException is only printed, leaving the original url, token parameter
            // included, as the target.
            url_clean = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
        caller = ServiceGenerator.getGenericService(tokenType).putJson(url_clean, RequestBody.create(MediaType.parse(HttpPostStringRequest.cleanType(contentType)), body));
        caller.enqueue(genericCallback);
    }

}
