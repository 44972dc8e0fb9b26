/*
 * Two send queues are created in onCreate: one for the event post and one for the photo upload.
 * Location updates start at the same time and overwrite the position fields as fixes arrive. The
 * camera or gallery result fills photoFile and simplePhotoPath, resizes the picture and previews
 * it. send() either posts the event at once or uploads the photo first and posts the event only
 * after the upload reply parses as a JSON array. The send button stays disabled until the event
 * succeeds, which finishes the activity, or a failure reaches sendFailed, which re-enables it.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Composes a one-time alert ("I am here", a home button's alert or an extra alert): it shows the
 * alert's name and icon, takes an optional message and photo, and sends the alert code as an event
 * with the device position through the alarm handler queue, like the alarm screens do. A photo is
 * uploaded first and the event names it.
 */
public class AlertaComposeActivity extends RenvaTroActivity implements LocationManagerDelegate {

    private static final String TAG = AlertaComposeActivity.class.getSimpleName();

    /**
     * onCreate, findAndInitViews and showIcon read these extras. EXTRA_ICON_RESOURCE and
     * EXTRA_COLOR are int extras. EXTRA_IS_ESTOY_AQUI is a boolean that only picks the default
     * title when EXTRA_TITLE is absent.
     */
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_ICON = "EXTRA_ICON";
    public static final String EXTRA_ALERT_CODE = "EXTRA_ALERT_CODE";
    public static final String EXTRA_COLOR = "EXTRA_COLOR";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ICON_RESOURCE = "EXTRA_ICON_RESOURCE";
    public static final String EXTRA_IS_ESTOY_AQUI = "EXTRA_IS_ESTOY_AQUI";

    /**
     * onActivityResult uses these request codes to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;

    /**
     * After onCreate alertName is never null, because it goes into the log and the event.
     * alertCode is passed on as received and may be null.
     */
    private String alertName;
    private String alertCode;

    private AppCompatEditText inputMessage;
    private ImageView imagePhoto;
    private AppCompatButton buttonSend;

    /**
     * These two fields are set together by createImageFile and cleared together on cancel or
     * failure. photoFile null means the alert goes without a picture. simplePhotoPath is the
     * timestamp part of the file name, and the event carries it as the photo id.
     */
    private File photoFile;
    private String simplePhotoPath;

    /**
     * Position sent with the event; the defaults are what the alarm screens send before a fix.
     */
    private String latitude = "0", longitude = "0", accuracy = "0", method = "OFF";
    /**
     * The bearing is rounded to an int when the event is built.
     */
    private float bearing = 0;

    /**
     * These are queue ids returned by SendPacketService: queueId posts events to the alarm
     * handler, and photoQueueId uploads files.
     */
    private long queueId;
    private long photoQueueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerta_compose);
        Log.d(TAG, "onCreate");

        alertName = getIntent().getStringExtra(EXTRA_NAME);
        alertCode = getIntent().getStringExtra(EXTRA_ALERT_CODE);
        // The empty string keeps null out of the log writer and the event packet.
        if (alertName == null) {
            alertName = "";
        }

        // Both queues are created once per activity, and each URL gets its timestamp parameter at
        // creation.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        String filePath;
        // The upload path contains a backslash and travels in the query string, so it is
        // URL-encoded. The catch branch supplies the already-escaped form by hand.
        try {
            filePath = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            filePath = "sharedimages%5Cpostimages";
        }
        String url = "/rest/upload/new?Oauth_Token=YOUR_OAUTH_TOKEN&search=renvatroMiscFile" + "&path=" + filePath + Util.getTimeStampParam(false);
        // The upload sender carries the user token from the app configuration.
        photoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(url, RenvaTroApplication.getAppConfigData().getAwccUserToken()));

        findAndInitViews();
        setBackgroundImage();

        // The position is asked for at once, so it is usually known by the time the user sends.
        CustomLocationManager.startRetrievingCurrentLocationWithDelegate(this, null);
    }

    @Override
    protected void onDestroy() {
        // This stops location callbacks so the destroyed activity, registered as delegate, is no
        // longer called.
        CustomLocationManager.stopRetrievingCurrentLocationWithDelegate(this);
        super.onDestroy();
    }

    @Override
    protected void findAndInitViews() {
        // The title comes from EXTRA_TITLE if given. Otherwise it is here_i_am when
        // EXTRA_IS_ESTOY_AQUI is true, or alerts when not. It is shown upper-cased in the default
        // locale.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null) {
            title = getIntent().getBooleanExtra(EXTRA_IS_ESTOY_AQUI, false) ? getString(R.string.here_i_am) : getString(R.string.alerts);
        }
        ((TextView) findViewById(R.id.textViewTitle)).setText(title.toUpperCase());
        ((TextView) findViewById(R.id.labelAlertName)).setText(alertName);
        showIcon((ImageView) findViewById(R.id.imageAlert));

        inputMessage = (AppCompatEditText) findViewById(R.id.inputMessage);
        imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
        // The preview stays hidden until a picture is attached successfully.
        imagePhoto.setVisibility(View.GONE);

        findViewById(R.id.buttonCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.buttonGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GalleryActivity answers with the chosen file's path under GalleryActivity.PATH,
                // which onActivityResult copies.
                startActivityForResult(new Intent(AlertaComposeActivity.this, GalleryActivity.class), GALLERY_REQUEST);
            }
        });
        buttonSend = (AppCompatButton) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send() disables this button, and only sendFailed enables it again.
                send();
            }
        });
    }

    /**
     * The icon is a drawable resource, a local file (extra alert icons) or a URL (home buttons);
     * the colour, when given, is its background.
     */
    private void showIcon(ImageView imageAlert) {
        // 0 means no resource was given, so it falls through to the default drawable.
        int iconResource = getIntent().getIntExtra(EXTRA_ICON_RESOURCE, 0);
        String icon = getIntent().getStringExtra(EXTRA_ICON);
        if (getIntent().hasExtra(EXTRA_COLOR)) {
            imageAlert.setBackgroundColor(getIntent().getIntExtra(EXTRA_COLOR, 0));
        }
        // The checks run in order: existing file, then http prefix, then resource, then default.
        // For example, an http URL with no resource loads through Glide and shows alarm_estoy_aqui
        // until the image arrives.
        if (icon != null && new File(icon).exists()) {
            imageAlert.setImageBitmap(BitmapFactory.decodeFile(icon));
        } else if (icon != null && icon.startsWith("http")) {
            Glide.with(this).load(icon).placeholder(iconResource != 0 ? iconResource : R.drawable.alarm_estoy_aqui).into(imageAlert);
        } else if (iconResource != 0) {
            imageAlert.setImageResource(iconResource);
        } else {
            imageAlert.setImageResource(R.drawable.alarm_estoy_aqui);
        }
    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager manager, Double longitud, Double latitud, float accuracy, String fuente, float angulo, float velocidad) {
        // Values are stored as strings because the event takes them that way. sendEvent parses
        // them back for the geofence check. Speed is not kept.
        this.latitude = String.valueOf(latitud);
        this.longitude = String.valueOf(longitud);
        this.accuracy = String.valueOf(accuracy);
        this.method = fuente;
        this.bearing = angulo;
    }

    private void createImageFile() {
        // The directory is created on demand under external storage.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/SmartPanics/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Locale.US keeps the digits ASCII. The name has one-second resolution, so two pictures in
        // the same second get the same file name.
        simplePhotoPath = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        photoFile = new File(dir, ToolBox.getDeviceImei(this) + "_" + simplePhotoPath + ".jpg");
    }

    private void takePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This checks for a camera app before createImageFile, so the photo fields are not set
        // when no app can take the picture.
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (cameras == null || cameras.isEmpty()) {
            Toast.makeText(this, R.string.cant_send_image, Toast.LENGTH_LONG).show();
            return;
        }
        createImageFile();
        // From API 23 the camera gets a content URI through FileProvider with this authority;
        // before that it gets a file URI. Either way, the camera writes straight into photoFile.
        Uri photoUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? FileProvider.getUriForFile(this, "com.smartpanics.android.conecta2.provider", photoFile)
                : Uri.fromFile(photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera discards the file prepared in takePicture. A cancelled gallery pick
        // leaves any earlier attached photo in place.
        if (resultCode != RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                photoFile = null;
                simplePhotoPath = null;
                imagePhoto.setVisibility(View.GONE);
            }
            return;
        }
        try {
            // The gallery file is copied in 8 KB blocks into a freshly named photoFile, and
            // try-with-resources closes both streams.
            if (requestCode == GALLERY_REQUEST) {
                // The chosen picture is copied under the same kind of name a camera photo gets.
                createImageFile();
                try (InputStream in = new FileInputStream(data.getStringExtra(GalleryActivity.PATH));
                     OutputStream out = new FileOutputStream(photoFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } else if (requestCode != CAMERA_REQUEST) {
                // Any other request code leaves the photo state untouched.
                return;
            }
            // A false result from the resizer becomes an exception, so the same catch clears the
            // photo.
            if (!ImageResizer.resize(photoFile)) {
                throw new IllegalStateException("Picture could not be processed: " + photoFile);
            }
            imagePhoto.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            imagePhoto.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Picture not attached", e);
            photoFile = null;
            simplePhotoPath = null;
            imagePhoto.setVisibility(View.GONE);
            Toast.makeText(this, R.string.open_image_error, Toast.LENGTH_LONG).show();
        }
    }

    private void send() {
        // Disabling the button blocks a second send while this one is pending.
        buttonSend.setEnabled(false);
        loading.show();
        // The first eight characters of the log date string go as the date and the next six as the
        // time, so the string must be at least 14 long.
        String date = ToolBox.getLogDateString();
        new ReadWriteLog().writeOnLog(alertName, date.substring(0, 8), date.substring(8, 14), "CLICK SEND ALERT", alertCode, "");

        // Without a photo the event is sent at once with an empty photo id.
        if (photoFile == null) {
            sendEvent("");
            return;
        }
        // With a photo, the event waits for the upload. If the upload fails or the reply is not a
        // JSON array, sending_image_error is shown and no event is sent.
        Packet filePacket = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String packetId, long eventDate, String response) {
                // The upload answers a JSON array; anything else means the file did not arrive.
                try {
                    new JSONArray(response);
                    sendEvent(simplePhotoPath);
                } catch (JSONException e) {
                    onSendFailed(packetId, eventDate);
                }
            }

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long eventDate) {
                sendFailed(getString(R.string.sending_image_error));
            }

            @Override
            public void onSmsSend(List<String> phoneNumber, String smsData) {
            }
        }, photoFile.getAbsolutePath(), "image/jpeg");
        // The upload runs on its own queue, separate from the event queue.
        SendPacketService.getInstance().sendPacket(filePacket, photoQueueId);
    }

    private void sendEvent(String photoId) {
        // The message may be empty.
        String message = inputMessage.getText() != null ? inputMessage.getText().toString() : "";
        // geo stays "V" unless the dealer geofence has more than two coordinates. In that case
        // MapsUtils judges the current position, which is "0","0","0" before any fix.
        String geo = "V";
        if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geo = MapsUtils.isValidLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), Float.parseFloat(accuracy));
        }
        EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String packetId, long eventDate, String response) {
                // On success the spinner hides, the send is logged with the packet id, a toast
                // confirms it and the screen closes.
                if (loading != null) loading.hide();
                String date = ToolBox.getLogDateString();
                new ReadWriteLog().writeOnLog(alertName, date.substring(0, 8), date.substring(8, 14), "ALERT SENT", alertCode, packetId);
                Toast.makeText(AlertaComposeActivity.this, R.string.message_sent, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendFailed(String packetId, long eventDate) {
                sendFailed(getString(R.string.sent_message_error));
            }

            @Override
            public void onSmsSend(List<String> phoneNumber, String smsData) {
                // The SMS data the sender hands over is added to the application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(phoneNumber, smsData, true);
            }
        }, new Date().getTime(), alertName, RenvaTroApplication.getAppContext().getPacketid(), 0, alertCode,
                ToolBox.getDeviceImei(this), latitude, longitude, accuracy, method,
                Math.round(ToolBox.getBatteryLevel(this)), Math.round(bearing), "", "", photoId, message, "", geo);
        // The event goes on the alarm handler queue created in onCreate.
        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }

    /**
     * Both the upload failure and the event failure end here. The attached photo is kept, so
     * pressing send again uploads it again.
     */
    private void sendFailed(String text) {
        if (loading != null) loading.hide();
        buttonSend.setEnabled(true);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
