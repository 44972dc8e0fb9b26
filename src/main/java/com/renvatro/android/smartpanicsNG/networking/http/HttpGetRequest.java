package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpGetRequest extends HttpRequest{
	final String TAG = "HttpGetRequest";
	Call<Object> caller = null;

	HttpRequestListener listener;
	String url;
	TokenType tokenType = TokenType.HYBRID;

	/**
	 * Constructor sin listener ni token. No hace la petición
	 * @param url Url donde se solicita la información
	 */
	public HttpGetRequest(final String url) {

		this.url = url;
	}

	/**
	 * Constructor con listener. No necesita token
	 * @param url Url de la petición
	 * @param pListener Listener
	 */
	public HttpGetRequest(final String url, HttpRequestListener pListener) {

		listener = pListener;
		this.url = url;
	}

	public HttpGetRequest(final String url, HttpRequestListener pListener, TokenType tokenType) {

		this.listener = pListener;
		this.url = url;
		this.tokenType = tokenType;

	}

	/**
	 * Constructor con listener y token
	 * @param url Url de la petición
	 * @param token token de autorización
	 * @param pListener Listener
	 */
	public HttpGetRequest(String url, String token, HttpRequestListener pListener) {
		listener = pListener;
		this.url = url;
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
		// Each call replaces caller, so cancel only reaches the most recent request.
		caller = getCaller();
		caller.enqueue(genericCallback);
	}

	/**
	 * Blocks the calling thread; returns the body as JSON only on status 200, otherwise null,
	 * including on IOException.
	 */
	public String executeSync() {
		try {
			Response<Object> response = getCaller().execute();
			Gson gsonJson = new Gson();
			if (response.code() == 200) {
				return gsonJson.toJson(response.body());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Call<Object> getCaller() {
		String strippedUrl = null;
		try {
			strippedUrl = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
		} catch (MalformedURLException e) {
			strippedUrl = url;
			e.printStackTrace();
		}

		if (strippedUrl == null)
			strippedUrl = url;

		// The Oauth_Token query parameter is removed first; on a MalformedURLException or a null
		// result the original url is used.
		return ServiceGenerator.getGenericService(tokenType).getJson(strippedUrl);
	}

	Callback genericCallback = new Callback() {
		@Override
		public void onResponse(Call call, Response response) {
			// Only status 200 counts as success; other codes report the HTTP status message.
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

				// An EOFException, such as an empty response body, is reported as success with
				// "OK".
				if (t instanceof EOFException) {
					listener.onRequestFinished(true, "OK");
				} else
					listener.onRequestFinished(false,"Error");
			}
		}
	};
}
