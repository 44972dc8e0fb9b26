/*
 * Downloads one PNG per alert in the app configuration and stores each under
 * AppParams.PATH_EXTRA_BUTTONS, named by the file name taken from its URL. onPreExecute, on the UI
 * thread, builds the URL list from the image base URL and creates the Extras folder if needed;
 * doInBackground then fetches the URLs one by one, logging and skipping any that fail. The
 * background step always returns true, so onPostExecute notifies the listener whenever one is
 * assigned, even if no image was saved.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 * Descripción: Clase que se encarga de descargar las imagenes de los extras asincronamente.
 * </pre>
 */
public class ExtraButtonDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {


    /**
     * No constructor or setter assigns this, so it must be assigned directly before the task
     * finishes for anyone to be notified.
     */
    ImageDownloadAsyncTaskListener listener;

    private FileOutputStream fos;
    private int totalExtras = 0;
    private String baseURL = "";
    private ArrayList<String> urls;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            totalExtras = RenvaTroApplication.getAppConfigData().getAlerts().size();
        } catch (Exception e) {
            totalExtras = 0;
        }

        // Drops the last path segment of the image base URL and appends ExtraButtons, e.g.
        // .../img/logo.png becomes .../img/ExtraButtons/; the base URL must contain a slash or
        // substring(0, -1) throws.
        baseURL = ParametersSharedPreferenceRepository.getImageBaseURL().substring(0, ParametersSharedPreferenceRepository.getImageBaseURL().lastIndexOf("/")).concat("/ExtraButtons/");
        urls = new ArrayList<>();
        String format;
        if (RenvaTroApplication.getAppConfigData().getAlerts() != null) {
            for (Alert alert : RenvaTroApplication.getAppConfigData().getAlerts()) {
                // A non-empty format names the image, otherwise the alert name does, e.g. format
                // fire gives .../ExtraButtons/fire.png.
                if (alert.getFormat() != null && !alert.getFormat().equals("")) {
                    format = baseURL.concat(alert.getFormat()).concat(".png");
                } else {
                    String name = alert.getName();
                    format = baseURL.concat(name).concat(".png");
                }
                urls.add(format);
            }
        }
        String savePath = Environment.getExternalStorageDirectory().getPath();
        savePath = savePath + "/SmartPanics/Extras";
        File dir = new File(savePath);
        if (!dir.exists()) {
            // mkdir creates only the final Extras level, and its result is not checked.
            dir.mkdir();
        }
    }

    /**
     * Compares canonical paths, so dot-dot segments and links are resolved first; the trailing
     * separator keeps a sibling such as ExtrasX from matching Extras.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * File.delete removes only a plain file or an empty directory; a folder that still holds
     * images stays and its files are overwritten by name.
     */
    void clearImage(String path){
        File file = new File(path);
        if (file.exists()){
            file.delete();
        }
    }
    @Override
    protected Boolean doInBackground(Void... strings) {
        for (int i = 0; i < urls.size(); i++) {
            try {
                String urlLinkImageString = urls.get(i);
                Log.i("SmartPanics", "Downloading Extra " + urlLinkImageString);
                // The name keeps its leading slash and is URL-decoded, so encoded characters such
                // as %2F become real path separators before the containment check below.
                String imageName = urlLinkImageString.substring(urlLinkImageString.lastIndexOf("/"));
                imageName = URLDecoder.decode(imageName, "UTF-8");

                // GlideUrl yields an escaped form of the URL, so characters such as spaces in an
                // alert name are encoded.
                String url = new GlideUrl(urlLinkImageString).toStringUrl();
                String appImagePath = AppParams.PATH_EXTRA_BUTTONS;
                Bitmap bmp = null;

                try {
                    URL urlConn;
                    HttpURLConnection connection;
                    urlConn = new URL(url);
                    String protocol = url.split("://")[0];
                    // Both branches give an HttpURLConnection, since the HTTPS class extends it;
                    // only the connect timeout of 50 seconds is set.
                    boolean isHttps = protocol.equals(Constants.PROTOCOL_HTTPS);

                    if (isHttps) {
                        connection = (HttpsURLConnection) urlConn.openConnection();
                    } else

                        connection = (HttpURLConnection) urlConn.openConnection();

                    connection.setConnectTimeout(50000);
                    connection.setDoInput(true);
                    connection.connect();
                    // For a missing resource getInputStream throws FileNotFoundException; any
                    // failure, including running out of memory, leaves bmp null and the image is
                    // skipped.
                    bmp = BitmapFactory.decodeStream(connection.getInputStream());

                } catch (java.io.FileNotFoundException fx) {
                    fx.printStackTrace();
                    Log.e("getBmp not found: ", fx.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("getBmp error: ", e.getMessage());
                } catch (java.lang.OutOfMemoryError omex) {
                    omex.printStackTrace();
                }

                if (bmp == null) {
                    Log.e("SmartPanics", "Error downloading extra " + url);
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality value 90 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, bytes);

                    //ruta a crear la imagen
                    clearImage(appImagePath);
                    File direct = new File(appImagePath);

                    if (!direct.exists()) {
                        direct.mkdirs();
                    }

                    // guarda imagen
                    File file = new File(direct, imageName);
                    // Skips a decoded name that resolves outside the target folder, e.g.
                    // /../x.png.
                    if (!isInsideDirectory(direct, file)) {
                        Log.e("SmartPanics", "Invalid extra image name " + imageName);
                        continue;
                    }

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A failed open is only printed; the write then fails and the surrounding
                        // handlers catch it, so the loop goes on.
                        fos.write(bytes.toByteArray());
                        fos.close();
                        Log.i("SmartPanics", "Extra Image " + imageName + " successfully downloaded");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            if (listener != null) {
                listener.onDownloadImageFinished();
            }
        }
    }

}
