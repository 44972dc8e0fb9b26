/*
 * Sends an HTTP DELETE through the generic Retrofit service picked by tokenType and reports the
 * outcome to the listener. execute() builds a fresh Call and enqueues it, and cancel() acts on the
 * Call stored there, so cancelling before execute does nothing. A 200 response hands the body,
 * re-serialised as JSON, to the listener with true. Any other code hands over the response message
 * with false. A transport failure raised as EOFException is reported as success with "OK", and
 * every other failure as false with "Error".
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.io.EOFException;
import java.net.MalformedURLException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpDeleteRequest extends HttpRequest {
	final String TAG = "HttpDeleteRequest";
	Call<Object> caller = null;

	HttpRequestListener listener;
	String url;
	TokenType tokenType = TokenType.HYBRID;
    private String token;

    public HttpDeleteRequest(final String url, HttpRequestListener pListener, TokenType tokenType) {
        listener = pListener;
        this.url = url;
        this.tokenType = tokenType;
    }



	/**
	 * This constructor leaves tokenType at its HYBRID default.
	 */
	public HttpDeleteRequest(String url, String token, HttpRequestListener pListener) {
		listener = pListener;
		this.url = url;
        this.token = token;
	}

	/**
	 * Método que cancela el proceso de envío de la petición Rest
	 */
	public void cancel() {
		if (caller != null)
			caller.cancel();
	}

	/**
	 * Método que ejecuta la petición Rest
	 */
	public void execute() {
		// A Retrofit Call can be enqueued only once, so each execute builds a new one and replaces
		// the stored one.
		caller = getCaller();
		caller.enqueue(genericCallback);
	}

	private Call<Object> getCaller() {
		String strippedUrl = null;
		try {
			// If the URL is malformed or stripping returns null, the request goes to the original
			// URL.
			strippedUrl = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
		} catch (MalformedURLException e) {
			strippedUrl = url;
			e.printStackTrace();
		}

		if (strippedUrl == null)
			strippedUrl = url;

		return ServiceGenerator.getGenericService(tokenType).deleteJson(strippedUrl);
	}

	Callback genericCallback = new Callback() {
		@Override
		public void onResponse(Call call, Response response) {
			// Only exactly 200 counts as success; a 201 or 204 takes the error branch.
			if (response.code() == 200) {
				Gson gsonJson = new Gson();
				String s = gsonJson.toJson(response.body());
				Log.d(TAG, "Respuesta servidor " + s);
				if (listener != null)
					listener.onRequestFinished(true,s);


			} else {
				Log.i(TAG, "httpGetRequest error " + response.message());
				if (listener != null)
					listener.onRequestFinished(false,response.message());
			}
		}

		@Override
		public void onFailure(Call call, Throwable t) {
			Log.i(TAG, "httpGetRequest error " + t.getMessage());
			if (listener != null) {

				if (t instanceof EOFException) {
					listener.onRequestFinished(true, "OK");
				} else
					listener.onRequestFinished(false,"Error");
			}
		}
	};
}
