/*
 * Stateless helpers for date parsing and shifting, safe integer parsing, timestamp URL parameters,
 * camera size lookup and reading raw resources. They also parse QR payloads into connection
 * fields, split URLs into protocol and host, and choose photo storage locations and compression
 * quality. getCameraStorageFile builds on isExternalStorageWritable and galleryAddPic; the other
 * methods stand alone and keep no state.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public final class Util {

    /**
     * Parses text shaped like yyyy-MM-dd'T'HH:mm:ss.SSS and reformats it as dd/MM/yyyy HH:mm,
     * using the default time zone and locale. Seconds and milliseconds are dropped, and input that
     * does not fit the pattern throws ParseException.
     */
    public static String getStringDateFormatted(String dateOriginal) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(dateOriginal);
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(date);
    }

    /**
     * Null or unparseable text yields defValue. "42" gives 42, while "4x" or " 42" give defValue,
     * because parseInt does not trim.
     */
    public static int getIntFromString(String cad, int defValue) {
        int num = defValue;
        try {
            if (cad != null) {
                num = Integer.parseInt(cad);
            }

        } catch (NumberFormatException e) {

        }
        return num;
    }

    /**
     * Returns a _dc parameter holding the current epoch milliseconds, so each call yields a
     * different URL. It starts with "?" when it is the first query parameter and with "&"
     * otherwise.
     */
    public static String getTimeStampParam(boolean isFirstParam) {
        String stamp = "";
        if (isFirstParam) {
            stamp = "?_dc=" + System.currentTimeMillis();
        } else {
            stamp = "&_dc=" + System.currentTimeMillis();
        }
        return stamp;
    }

    public static String getTimeStampParamMovil() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Verificamos la capacidad de grabación de video en dispositivos
     *
     * @param camera
     */
    public static List<Camera.Size> getSupportedVideoSizes(Camera camera) {
        // Falls back to preview sizes when the camera reports no separate video sizes;
        // getParameters is called again for each lookup.
        List<Camera.Size> sizes;
        if (camera.getParameters().getSupportedVideoSizes() != null)
            sizes = camera.getParameters().getSupportedVideoSizes();
        else
            sizes = camera.getParameters().getSupportedPreviewSizes();

        return sizes;
    }

    /**
     * Obtenemos archivos raw
     *
     * @param resources
     * @param resource
     */
    public static String readRawString(Resources resources, int resource) {
        StringBuilder buf = new StringBuilder();
        // Each line gets "\n" appended, so any non-empty result ends with a newline and CRLF line
        // endings come out as LF.
        Scanner reader = new Scanner(resources.openRawResource(resource));
        while (reader.hasNextLine()) {
            buf.append(reader.nextLine() + "\n");
        }
        return buf.toString();
    }

    /**
     * Every returned map holds all seven keys, defaulting to "", so callers can read any key
     * without a null check. Null, empty or too-short text returns just these defaults.
     */
    public static HashMap<String, String> parseQRData(String text) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ip", "");
        hashMap.put("port", "");
        hashMap.put("name", "");
        hashMap.put("phone", "");
        hashMap.put("accountId", "");
        hashMap.put("grupoId", "");
        hashMap.put("protocol", "");

        if (text == null || text.isEmpty())
            return hashMap;

        // Fields are positional among the slash-separated segments: index 1 with colons removed is
        // the protocol, and index 3 is the host with an optional port. Indexes 4 to 7 are name,
        // phone, accountId and grupoId, while indexes 0 and 2 are not read. For
        // "a/http/b/srv:8080/Home" this gives protocol "http", ip "srv", port "8080" and name
        // "Home".
        String[] parts = text.split("/");

        if (parts.length < 4) {
            return hashMap;
        }

        String protocol = parts[1].replace(":", "");
        boolean isHTTPS = protocol.equals(Constants.PROTOCOL_HTTPS);
        hashMap.put("protocol", protocol);

        String ip[] = parts[3].split(":");
        hashMap.put("ip", ip[0]);
        // Without an explicit port, 443 is used when the protocol equals Constants.PROTOCOL_HTTPS,
        // and 80 is used for any other protocol.
        if (ip.length < 2) {
            if (isHTTPS) {
                hashMap.put("port", "443");
            } else {
                hashMap.put("port", "80");
            }
        } else {
            hashMap.put("port", ip[1]);
        }
        if (parts.length > 4)
            hashMap.put("name", parts[4]);
        if (parts.length > 5)
            hashMap.put("phone", parts[5]);
        if (parts.length > 6)
            hashMap.put("accountId", parts[6]);
        if (parts.length > 7)
            hashMap.put("grupoId", parts[7]);

        return hashMap;
    }

    /**
     * Verifica si el servidor en la url contiene el protocolo
     * http o https y lo retorna.
     *
     * @param serverHost
     */
    public static String getIpProcotol(String serverHost) {
        if (serverHost.contains("://")) {
            return serverHost.split("://")[0];
        } else {
            return "";
        }
    }

    /**
     * Retorna el servidor de la url sin el protocolo
     * http o https, si lo tiene.
     *
     * @param serverHost
     */
    public static String getIpDomain(String serverHost) {
        if (serverHost.contains("://")) {
            return serverHost.split("://")[1];
        } else {
            return serverHost;
        }
    }

    // Methods for Photo Support

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only or absent storage returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so the log line appears in
        // that case too; the path is returned either way.
        if (!file.mkdirs()) {
            Log.e("@-Utils", "Directory not created");
        }
        return file;
    }

    public static File getCameraStorageFile(Context context, String albumName, String fileName) {
        // Use a folder in external storage when possible, otherwise the app's files dir.

        if (isExternalStorageWritable()) {
            File file = new File(android.os.Environment.getExternalStorageDirectory(), albumName);

            // An existing directory of that name under the external storage root is used directly.
            if (file.isDirectory()) {
                return new File(file.getPath() + File.separator + fileName);
            } else {
                // Anything else at that path is removed and the directory is recreated, then
                // announced to the media scanner. If creation still failed, the file goes to the
                // app's internal files directory.
                file.delete();

                file.mkdirs();

                galleryAddPic(context, file);
                if (file.isDirectory()) {
                    return new File(file.getPath() + File.separator + fileName);
                } else {
                    return new File(context.getFilesDir(), fileName);
                }
            }
        } else {
            // Without writable external storage, the internal files directory is used.
            return new File(context.getFilesDir(), fileName);
        }

    }

    public static void galleryAddPic(Context context, File file) {
        // Sends a media scan request for the file's Uri, so the system media index picks up the
        // path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    public static int getQualityNumber(Bitmap bitmap) {
        int quality = 0;

        // The bands use the bitmap's raw byte count, and each upper bound is inclusive. Up to
        // 500000 bytes gives 0, exactly 800000 gives 15 and 800001 gives 20. A 1920 by 1080
        // ARGB_8888 bitmap, at 8294400 bytes, gives 75.
        int bytes = bitmap.getByteCount();

        int kb = bytes;
        if (kb > 500000 && kb <= 800000)
            quality = 15;
        else if (kb > 800000 && kb <= 1000000)
            quality = 20;
        else if (kb > 1000000 && kb <= 1500000)
            quality = 25;
        else if (kb > 1500000 && kb <= 2500000)
            quality = 27;
        else if (kb > 2500000 && kb <= 3500000)
            quality = 30;
        else if (kb > 3500000 && kb <= 4000000)
            quality = 40;
        else if (kb > 4000000 && kb <= 5000000)
            quality = 50;
        else if (kb > 5000000)
            quality = 75;

        return quality;
    }

    public static Date getDateWithMoreDay(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to DAY_OF_YEAR rolls over month and year ends, and a negative day moves the date
        // back; the calendar uses the default time zone.
        c.add(Calendar.DAY_OF_YEAR, day);  // Adding x day
        return c.getTime();
    }

    /**
     * Always returns false.
     */
    public static boolean isTrySmartPanicsBuildVariant() {
        return false;
    }
}
