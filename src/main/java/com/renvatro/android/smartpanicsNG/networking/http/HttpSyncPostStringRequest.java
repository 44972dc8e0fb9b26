/*
 * Performs a blocking POST of a string body and returns the response text on status 200, or null
 * for every other outcome. execute resolves the host with a 5-second wait, opens an HTTP or HTTPS
 * connection by the URL's scheme, writes the body, then reads the reply with line breaks dropped.
 * No authorization headers are added, unlike the asynchronous POST task.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpSyncPostStringRequest extends HttpRequest {
    
    final String TAG = "HttpPostStringRequest";

    
    String body;
    String url;
    String contentType;

    public HttpSyncPostStringRequest(String url, String contentType, String body){
        this.contentType = contentType;
        this.body = body;
        this.url = url;
    }


    /**
     * Returns null only when the waiting thread is interrupted; a join that times out still
     * returns dnsResolver.get().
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

    public String execute(){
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
                return null;
            }

            String[] protocolSplit = url.split("://");

            if (protocolSplit[0].equals("https"))
                conn = (HttpsURLConnection) url_string.openConnection();
            else
                conn = (HttpURLConnection) url_string.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            // The body is encoded with the platform default charset; a null body throws here and
            // ends in the catch, returning null.
            os.write(body.getBytes());
            os.flush();
            os.close();

            int status = conn.getResponseCode();

            Log.d(TAG, "Status: " + status);

            // For error statuses getInputStream throws, so a non-200 reply is never read and the
            // method returns null via the catch.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ( ( line = reader.readLine() ) != null  ) {
                sb.append( line );
            }
            reader.close();

            String resultString = sb.toString();

            // Other 2xx statuses, e.g. 201, also return null.
            if(status == HttpsURLConnection.HTTP_OK)
                return resultString;

        }catch (Exception e){
            Log.d(TAG, "Error: " + (e.getMessage() == null ? "" : e.getMessage()));
        }finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
}
