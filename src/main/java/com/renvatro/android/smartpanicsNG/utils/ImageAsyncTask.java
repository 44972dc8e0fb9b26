/*
 * Downloads one image URL off the UI thread, decodes it to a Bitmap and hands it to the listener
 * on the UI thread, passing null on any failure.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 * Description: Clase que permite descargar una imagen desde servidor
 * </pre>
 */

public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    ImageAsyncTaskListener listener;

    private FileOutputStream fos;

    public ImageAsyncTask(ImageAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {

        try {
            // Only the first argument is used; calling execute with none throws here and is
            // caught, giving null.
            String url = strings[0];
            Log.i("SmartPanics","Downloading " + url);
            Bitmap bmp = null;
            try {
                URL urlConn;
                HttpURLConnection connection;
                urlConn = new URL(url.trim());
                // The URL is trimmed for both the connection and the scheme check, so surrounding
                // spaces are tolerated.
                String protocol = url.trim().split("://")[0];

                boolean isHttps = protocol.equals(Constants.PROTOCOL_HTTPS);

                if(isHttps) {
                    connection = (HttpsURLConnection)urlConn.openConnection();
                } else {
                    connection    = (HttpURLConnection)urlConn.openConnection();
                }

                connection.setConnectTimeout(50000);
                connection.setDoInput(true);
                connection.connect();
                bmp = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The listener must handle a null bitmap.
            listener.onFinished(result);
        }
    }

}
