/*
 * Performs a blocking GET and returns either the response body or the status code as a string,
 * chosen by getResponse, with null for any failure. executeSync goes through a synchronous
 * Retrofit call on a URL stripped of its Oauth_Token parameter, while execute resolves the host
 * first and then uses HttpURLConnection on the unmodified URL. Both block the calling thread, so
 * Android callers must run them off the main thread.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Response;

public class HttpSyncGetRequest extends HttpRequest {

    String url;
    /**
     * True by default; when false, both execute methods return only the status code, e.g. "404",
     * instead of a body.
     */
    boolean getResponse;
    final String TAG = "HttpGetRequest";

    public HttpSyncGetRequest(String url){
        this.url = url;
        getResponse = true;
    }

    public HttpSyncGetRequest(String url, boolean getResponse){
        this.url = url;
        this.getResponse = getResponse;
    }

    /**
     * Waits at most 5 seconds for the resolver thread; only interruption returns null directly,
     * while a timed-out wait returns what dnsResolver.get() holds.
     */
    private InetAddress resolveDNS(URL url){
        DNSResolver dnsResolver = new DNSResolver(url.getHost());
        Thread t = new Thread(dnsResolver);
        t.start();
        try {
            // 5-second timeout:
            t.join(5000);
            InetAddress inetAddr = dnsResolver.get();
            return inetAddr;
        } catch (InterruptedException e) {
            return null;
        }
    }

    private Call<Object> getCaller(){
        String url_clean = url;
        try{
            url_clean = StringsHelper.removeParameterFromQuery(this.url, "Oauth_Token");
        }catch (MalformedURLException e){
            e.printStackTrace();
        }

        // Falls back to the original url when stripping yields null; a MalformedURLException also
        // leaves the original url.
        if(url_clean == null)
            url_clean = url;


        Call<Object> caller = ServiceGenerator.getGenericService().getJson(url_clean);
        return caller;
    }

    public String executeSync(){
        Call<Object> caller = getCaller();

        try{
            Response<Object> response = caller.execute();
            Gson gson = new Gson();

            String result = null;
            int code = response.code();

            if(getResponse){
                // Any code other than 200, 201 included, returns null; a 200 body comes back
                // re-serialized by Gson.
                if(code == 200) {
                    result = gson.toJson(response.body());
                }

                return result;
            }else{
                return String.valueOf(code);
            }

        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public String execute(){

        HttpURLConnection conn = null;

        try {
            URL url = new URL(this.url);

            InetAddress inetAddr = resolveDNS(url);
            if (inetAddr == null) {
                // DNS timeout
                Log.d(TAG, "DNS timeout");
                return null;
            }

            String[] protocolSplit = this.url.split("://");

            if (protocolSplit[0].equals(Constants.PROTOCOL_HTTPS))
                conn = (HttpsURLConnection) url.openConnection();
            else
                conn = (HttpURLConnection) url.openConnection();

            Log.d(TAG, this.url);

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);



            String result = "";

            // The body is read before getResponseCode; for 4xx and 5xx statuses getInputStream
            // throws, so those return null through the catch.
            if(getResponse){

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ( ( line = reader.readLine() ) != null  ) {
                    sb.append( line );
                }
                reader.close();

                result = sb.toString();
                Log.d(TAG, "Post execute " + result);
            }


            int status = conn.getResponseCode();

            Log.d(TAG, "Status: " + status);

            // A 200 returns the body; any other status read without error falls through to the
            // null at the end.
            if(getResponse){
                if(status == HttpURLConnection.HTTP_OK)
                    return result;
            }else {

                return String.valueOf(status);
            }

        }catch (Exception e){
            Log.e(TAG, "Error in http connection "+e.toString());
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }
}
