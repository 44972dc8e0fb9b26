/*
 * Downloads each SPImage given to execute and saves it to that image's path, as JPEG for type 0
 * and PNG otherwise. Images are handled one after another, and a failure on one is logged and
 * skipped. When isDownloadAgain is false, images whose file already exists are not fetched.
 * doInBackground always returns true, so onPostExecute always has the app context reload its image
 * assets and mark the UI dirty before notifying the listener.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SPImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadAsyncTask extends AsyncTask<SPImage, Void, Boolean> {

    ImageDownloadAsyncTaskListener listener;

    private FileOutputStream fos;
    private final String TAG = "@-ImageDwldAT";
    /**
     * True by default, so the one-argument constructor refetches every image even if its file
     * exists.
     */
    private boolean isDownloadAgain = true;

    public ImageDownloadAsyncTask(ImageDownloadAsyncTaskListener listener) {
        this.listener = listener;
    }

    public ImageDownloadAsyncTask(ImageDownloadAsyncTaskListener listener, boolean isDownloadAgain) {
        this.listener = listener;
        this.isDownloadAgain = isDownloadAgain;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // mkdir creates only the SmartPanics level under external storage; each image's own parent
        // folder is created later in doInBackground.
        String savePath = Environment.getExternalStorageDirectory().getPath();
        savePath = savePath + "/SmartPanics";
        File dir = new File(savePath);
        Log.d(TAG, dir.getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Clears the app's cached bitmap for the background, logo or old background path when its
     * download is not found; other paths are ignored and the file on disk is left as is.
     */
    void clearImage(String path){
        if (path.equals(AppParams.PATH_IMAGE_BACKGROUND)){
            RenvaTroApplication.getAppContext().clearBgImageBitmap();
        } else if (path.equals(AppParams.PATH_IMAGE_LOGO)){
            RenvaTroApplication.getAppContext().clearLogoImageBitmap();
        } else if (path.equals(AppParams.PATH_IMAGE_BACKGROUND_OLD)){
            RenvaTroApplication.getAppContext().clearBakgroundImageBitmap();
        }
    }

    @Override
    protected Boolean doInBackground(SPImage... spImages) {

        for (int x=0; x < spImages.length; x++) {
            try {
                Log.d(TAG, "image path: " + spImages[x].getPath());
                SPImage spImage = spImages[x];

                // E.g. with isDownloadAgain false, an image whose file exists is skipped and one
                // whose file is missing is fetched.
                if (isDownloadAgain || !(new File(spImages[x].getPath()).exists())) {
                    String url = spImage.getUrl();
                    Log.i("SmartPanics","Downloading " + url);
                    Bitmap bmp = null;

                    try {
                        URL urlConn = new URL(spImage.getUrl().trim());

                        HttpURLConnection connection;
                        String protocol = spImage.getUrl().trim().split("://")[0];
                        boolean isHttps = protocol.equals(Constants.PROTOCOL_HTTPS);

                        if(isHttps) {
                            connection = (HttpsURLConnection)urlConn.openConnection();
                        } else {
                            connection    = (HttpURLConnection)urlConn.openConnection();
                        }

                        connection.setConnectTimeout(50000);
                        connection.setDoInput(true);
                        connection.connect();
                        // For a missing resource getInputStream throws FileNotFoundException,
                        // which also clears the cached bitmap for known paths; other failures just
                        // leave bmp null.
                        bmp = BitmapFactory.decodeStream(connection.getInputStream());
                    } catch (java.io.FileNotFoundException fx) {
                        fx.printStackTrace();
                        clearImage(spImage.getPath());
                        Log.e("getBmp not found: ", fx.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("getBmp error: ", e.getMessage());
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }

                    if (bmp == null) {
                        Log.e("SmartPanics", "Error downloading " + spImage.getUrl());
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Type 0 is stored as JPEG at quality 90; other types as PNG, where the
                        // quality value is ignored.
                        if (spImage.getType() == 0) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        } else {
                            bmp.compress(Bitmap.CompressFormat.PNG, 90, bytes);
                        }
                        File file = new File(spImage.getPath());

                        boolean success = true;
                        // The path must have a parent folder; getParentFile returns null otherwise
                        // and the outer handler catches the failure.
                        if (!file.getParentFile().exists()) {
                            // Create the parent folder only if it doesn't exist yet
                            boolean created = file.getParentFile().mkdirs();
                            if (!created) {
                                // A parent folder that cannot be created means nothing is written,
                                // and the error is logged.
                                success = false;
                            }
                        }

                        if (success) {
                            try {
                                // createNewFile does nothing for an existing file; the stream
                                // below truncates it, so the old image is replaced.
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try
                            {
                                fos = new FileOutputStream(file);
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                // A failed open is only printed; the write that follows then fails
                                // and is caught, so the loop goes on.
                                fos.write(bytes.toByteArray());
                                fos.close();
                                Log.i("SmartPanics","Image " + spImage.getUrl() + " successfully downloaded");
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG, "No se pudo crear el archivo " +file.getPath());
                        }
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
            // The reload runs after every image of the batch has been written.
            RenvaTroApplication.getAppContext().loadImageAssets();
            RenvaTroApplication.getAppContext().setDirtyUI(true);
            if (listener != null) {
                listener.onDownloadImageFinished();
            }
        }
    }

}
