/*
 * Sends a string body with POST and reports the outcome to an HttpRequestListener as a success
 * flag plus a text. execute() takes the asynchronous Retrofit path: it drops the Oauth_Token query
 * parameter, wraps the body with the content type cut at its first ";", enqueues the call and
 * keeps it in caller so cancel() can stop it, and genericCallback delivers the result.
 * HttpPostTask is a second path over HttpURLConnection that reads the same url, body, contentType,
 * token and listener fields and adds SafeHeader-derived headers.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpPostStringRequest extends HttpRequest {

    final String TAG = "HttpPostStringRequest";

    private final String METHOD = "POST";
    /**
     * Set only by the token constructor and read only by HttpPostTask; execute() ignores it, and
     * that constructor leaves tokenType at HYBRID.
     */
    private String token;
    TokenType tokenType = TokenType.HYBRID;

    String body;
    String url;
    String contentType;
    HttpRequestListener listener;
    Call<Object> caller;

    public HttpPostStringRequest(String url, String contentType, String body, HttpRequestListener listener, TokenType tokenType){
        this.listener = listener;
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.tokenType = tokenType;
    }

    public HttpPostStringRequest(String url, String contentType, String body, String token, HttpRequestListener listener){
        this.listener = listener;
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.token = token;
    }

    /**
     * Before execute() caller is still null, so cancelling then does nothing.
     */
    public void cancel(){
        if(caller != null)
            caller.cancel();
    }

    /**
     * Any code outside 2xx counts as a failure, and its error body goes to the listener as a
     * string.
     */
    Callback genericCallback = new Callback() {
        // The parsed body is re-serialized with Gson, so the listener receives JSON text; with a
        // null listener the result is only logged.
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

        // The first listener argument is true only when the message contains "End of input", so
        // that failure reaches the listener flagged as success; any other failure, or a null
        // message, gives false with the fallback text.
        @Override
        public void onFailure(Call call, Throwable t) {
            Log.i(TAG, t.getMessage() == null ? "Ocurrió un error" : t.getMessage());

            if(listener != null){
                boolean offline = (t.getMessage() != null && t.getMessage().contains("End of input")) ? true : false;
                listener.onRequestFinished(offline, t.getMessage() != null ? t.getMessage() : "Ocurrió un error");
            }
        }
    };

    public void execute(){
        // Remove OAuth token from query
        String url_clean = url;
        // On a MalformedURLException the error is only printed and the unmodified url, token
        // parameter included, is sent.
        try {
            url_clean = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
        caller = ServiceGenerator.getGenericService(tokenType).postJson(url_clean ,
                RequestBody.create(MediaType.parse(cleanType(contentType)), body));
        caller.enqueue(genericCallback);
    }

    /**
     * Strips the parameters (such as the charset) from a content type
     * @param type
     * @return The content type up to the first ";"
     */
    public static String cleanType(String type) {
        // Example: "application/json; charset=utf-8" gives "application/json"; a type without ";"
        // comes back whole, and a null type throws NullPointerException.
        String newType = type.split(";")[0];
        return newType;
    }

    /**
     * Clase con post en background
     */
    public class HttpPostTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds either the response body or an error text, and onPostExecute hands it to the
         * listener.
         */
        String resultString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "Post execute " + result);
            Log.d(TAG, "Post execute " + resultString);

            if(listener != null)
                listener.onRequestFinished(result, resultString);
        }

        /**
         * Waits at most 5 seconds for the resolver thread; the catch covers only interruption, so
         * a wait that simply times out still returns whatever dnsResolver.get() holds then.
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
                resultString = "DNS Timeout";
                return null;
            }
        }

        /**
         * Returns true only for status 200; for error statuses HttpURLConnection.getInputStream
         * throws, so those end in the catch with an "Error: ..." text instead of the server's
         * body.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection conn = null;

            Log.d(TAG, "Url: " + url);
            if(contentType != null)
                Log.d(TAG, "Content: " + contentType);
            Log.d(TAG, "Body: " + body);

            try {
                URL url_string = new URL(url);

                InetAddress inetAddr = resolveDNS(url_string);
                if(inetAddr == null){
                    Log.d(TAG, "DNS timeout");
                    resultString = "DNS Timeout";
                    return false;
                }

                // The scheme before "://" picks the HTTPS connection type; new URL above already
                // rejects strings without a scheme.
                String[] protocolSplit = url.split("://");

                if (protocolSplit[0].equals(Constants.PROTOCOL_HTTPS))
                    conn = (HttpsURLConnection) url_string.openConnection();
                else
                    conn = (HttpURLConnection) url_string.openConnection();

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setRequestMethod(METHOD);

                // Header de autenticación
                SafeHeader sh = new SafeHeader(token, METHOD, url);
                // The raw token goes in Authorization, and the timestamp, nonce and base64 value
                // that SafeHeader derives from the token, METHOD and the full url go in _t, _n and
                // _h.
                conn.setRequestProperty("Authorization", token);
                conn.setRequestProperty("_t", sh.getUtcTimeStamp());
                conn.setRequestProperty("_n", sh.getNonce());
                conn.setRequestProperty("_h", sh.getB64Sign());

                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes());
                os.flush();
                os.close();

                int status = conn.getResponseCode();

                Log.d(TAG, "Status: " + status);

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so a reply "a\nb" becomes "ab".
                while ( ( line = reader.readLine() ) != null  ) {
                    sb.append( line );
                }
                reader.close();

                resultString = sb.toString();

                if(status == HttpsURLConnection.HTTP_OK)
                    return true;
                else
                    return false;

            }catch (Exception e){

                Log.d(TAG, "Error: " + (e.getMessage() == null ? "" : e.getMessage()) + " - URL: " + url);

                // The URL is appended only when the exception has a message: "timeout" gives
                // "Error: timeout - URL: ..." while a null message gives just "Error: ".
                resultString = "Error: " + (e.getMessage() == null ? "" : e.getMessage() + " - URL: " + url);
                return false;
            }finally {
                if (conn != null) conn.disconnect();
            }
        }

        protected void onProgressUpdate(Integer... values) {

        }
    }
}
