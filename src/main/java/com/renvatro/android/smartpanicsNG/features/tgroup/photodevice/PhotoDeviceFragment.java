/*
 * Shows a device's photo fetched from the server, lets the user replace it with a gallery pick or
 * a camera shot, and uploads the new file. The EXTRA_ITEM_TYPE argument picks one of two modes: 1
 * means a Movil and any other value a SmartPanic; that mode steers the image URL, the file name
 * and the request that links the photo. A new photo is written to a local file whose path and name
 * live in mPhotoPath and mPhotoName, shown scaled by setPic, then queued on the upload queue made
 * in onCreate. When the upload completes, a SmartPanic is linked with one PUT, while a Movil first
 * GETs its full DispositivoMovil and PUTs it back with the new photo name. onDestroy cancels the
 * queue and any pending requests.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.photodevice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.DispositivoMovil;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.PhotoRotation;
import com.renvatro.android.smartpanicsNG.utils.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

import static android.app.Activity.RESULT_OK;

/**
 * A simple {@link Fragment} subclass.
 */
public class PhotoDeviceFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState keeps mPhotoPath, so a photo taken before
     * recreation can be redrawn by onViewCreated.
     */
    public static final String PHOTO_PATH = "PHOTO_PATH";
    /**
     * Shared key for the device object in both the arguments and the saved state, so onCreate
     * reads either source the same way.
     */
    public static final String EXTRA_DEVICE_OBJECT = "EXTRA_DEVICE_OBJECT";
    public static final String EXTRA_ITEM_TYPE = "EXTRA_ITEM_TYPE";

    /**
     * Request codes route results back into onActivityResult and onRequestPermissionsResult; each
     * branch there matches on one of them.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1235;
    private static final int REQUEST_PICK_PHOTO = 1888;
    private static final int REQUEST_READ_EXTERNAL_PERMISSION = 1987;

    private static final String TAG = "PhotoDeviceFragment";
    /**
     * Only one of mSmartPanicObj and movilObj is filled, chosen by objType; the other stays null.
     */
    private SmartPanic mSmartPanicObj;
    private Movil movilObj;

    /**
     * The three requests are kept as fields so onDestroy can cancel whichever ones were started.
     */
    private HttpPutStringRequest mRequestLinkUserWithPic;
    private HttpPutStringRequest mRequestLinkMovilWithPic;
    private HttpGetRequest mRequestObjectMovilLink;

    private LinearLayout layBtnPickPhoto;
    private ImageView imgPicked;
    private TextView txtPickImg;

    private RelativeLayout mLayLoading;
    private RelativeLayout mLayRetry;
    private AppCompatButton mBtnRetry;

    /**
     * 1 selects the Movil path and the SmartPanic factory stores -1; every branch tests objType !=
     * 1, so any value other than 1 behaves as SmartPanic.
     */
    private int objType;
    /**
     * Absolute path of the local photo file, set by createImageFile before the camera starts or a
     * gallery copy is made; setPic and uploadImage both read it.
     */
    private String mPhotoPath;
    /**
     * Id of the upload queue created in onCreate; uploadImage sends on it and onDestroy cancels
     * it.
     */
    private long mPhotoQueueId;
    /**
     * File name that the link requests store on the server record, so getImageUrl can later find
     * the upload.
     */
    private String mPhotoName;


    public PhotoDeviceFragment() {
        // Required empty public constructor
    }


    /**
     * Item type -1 sends every objType != 1 branch down the SmartPanic path.
     */
    public static PhotoDeviceFragment newInstance(SmartPanic smartPanic) {

        PhotoDeviceFragment fragment = new PhotoDeviceFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_ITEM_TYPE, -1);
        b.putParcelable(EXTRA_DEVICE_OBJECT, smartPanic);
        fragment.setArguments(b);

        return fragment;
    }

    public static PhotoDeviceFragment newInstance(Movil movil) {
        PhotoDeviceFragment fragment = new PhotoDeviceFragment();
        Bundle b = new Bundle();
        // Item type 1 makes onCreate read the parcelable into movilObj instead of mSmartPanicObj.
        b.putInt(EXTRA_ITEM_TYPE, 1); //THIS IS MOVIL TYPE
        b.putParcelable(EXTRA_DEVICE_OBJECT, movil);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // On recreation the saved state is used rather than the arguments, because
        // onSaveInstanceState wrote the object after its photo name may have been updated, plus
        // the photo path.
        if (savedInstanceState != null) {
            objType = savedInstanceState.getInt(EXTRA_ITEM_TYPE, -1);
            if (objType != 1){
                mSmartPanicObj = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT);
            } else {
                movilObj = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT);
            }
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH);
        } else {
            // On first creation the arguments must exist, so the fragment has to be built through
            // one of the newInstance factories.
            objType = getArguments().getInt(EXTRA_ITEM_TYPE, -1);
            if (objType != 1){
                mSmartPanicObj = getArguments().getParcelable(EXTRA_DEVICE_OBJECT);
            } else {
                movilObj = getArguments().getParcelable(EXTRA_DEVICE_OBJECT);
            }
        }

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // A fresh queue is created on every onCreate, posting files to the upload endpoint with
        // the user's token; its id is what uploadImage and onDestroy use.
        mPhotoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender("/rest/upload/new?search=renvatroMiscFile", token));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_device_fragment, container, false);

        layBtnPickPhoto = view.findViewById(R.id.lay_pick_image);
        imgPicked = view.findViewById(R.id.img_picked);
        txtPickImg = view.findViewById(R.id.txt_pick_image);

        mLayLoading = view.findViewById(R.id.view_loading);
        mLayRetry = view.findViewById(R.id.view_retry);
        mBtnRetry = view.findViewById(R.id.btn_retry);
        // Retry only repeats the remote download; it does not resend a local photo.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });

        // The whole pick area opens the gallery or camera choice.
        layBtnPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureSourcePickerDialog();
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When a photo path was saved, drawing it waits for the first layout pass; the listener
        // removes itself on its first call, so setPic runs once.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH);
            if (mPhotoPath != null && !mPhotoPath.equals("")) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists from API 16; older releases only
                            // have the deprecated name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            setPic();
                        }
                    }
                );
            }
        }

        // The remote image is requested on every view creation, with or without a saved local
        // photo.
        loadImage();
    }

    /**
     * Load image from the remote server
     */
    public void loadImage() {
        // Starts in the loading state; the listener and callback below replace it with the prompt,
        // the retry view or nothing.
        txtPickImg.setVisibility(View.GONE);
        mLayRetry.setVisibility(View.GONE);
        mLayLoading.setVisibility(View.VISIBLE);

        // A new Picasso instance is built on each call so this listener, which sorts failures,
        // belongs to this load only.
        Picasso.Builder builder = new Picasso.Builder(getActivity());
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                String exception = e.getMessage();
                // A failure message containing "404" is read as no photo on the server yet and
                // shows the pick prompt; any other message, such as a timeout, shows the retry
                // view.
                if (exception.contains("404")){
                    txtPickImg.setVisibility(View.VISIBLE);
                    mLayLoading.setVisibility(View.GONE);
                } else {
                    txtPickImg.setVisibility(View.GONE);
                    mLayLoading.setVisibility(View.GONE);
                    mLayRetry.setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloads go through the OkHttp client supplied by BaseOkHttpClient instead of Picasso's
        // default downloader.
        OkHttp3Downloader okhttp3Downloader = new OkHttp3Downloader(BaseOkHttpClient.getUnsafeOkHttpClient());
        final Picasso imagen =  builder.downloader(okhttp3Downloader).build();
        // NO_CACHE and NO_STORE skip Picasso's memory cache on read and on write, so a photo
        // replaced on the server under the same name is fetched again.
        imagen.load(getImageUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imgPicked, new Callback() {
                    @Override
                    public void onSuccess() {
                        // On success all overlays are hidden and only the downloaded image
                        // remains.
                        txtPickImg.setVisibility(View.GONE);
                        mLayLoading.setVisibility(View.GONE);
                        mLayRetry.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Joins the server ip, ":" and port with nothing added before ip. In SmartPanic mode the
     * stored image name wins; without one the name falls back to usuiIdCuenta_usuiId.jpg, so
     * cuenta "12" and id "34" give ip:port/Gallery/12_34.jpg. In Movil mode the path is lowercase
     * /gallery/ and the user token rides along as the Oauth_Token query parameter.
     */
    private String getImageUrl() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        if (objType != 1) {
            String imageName = "";
            if (mSmartPanicObj.getUsucImagen() != null && !mSmartPanicObj.getUsucImagen().isEmpty()) {
                imageName = mSmartPanicObj.getUsucImagen();
            } else {
                imageName = mSmartPanicObj.getUsuiIdCuenta() + "_" + mSmartPanicObj.getUsuiId() + ".jpg";
            }

            return ip + ":" + port + "/Gallery/" + imageName;
        } else {
            return ip + ":" + port + "/gallery/" + movilObj.getPhoto()
                    + "?Oauth_Token=" + RenvaTroApplication.getAppContext().getAwccUserToken();
        }
    }

    /**
     * Displays the dialog for choose an existing picture from the list or take a picture
     * with the camera.
     */
    public void showPictureSourcePickerDialog() {
        // Index 0 is the gallery and index 1 the camera, matching the switch below; the camera
        // label goes through camelCase, so "CAMERA" shows as "Camera".
        CharSequence pictureSource[] = new CharSequence[]{getString(R.string.gallery), camelCase(getString(R.string.camera))};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.photo)
                .setItems(pictureSource, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                checkPermissionsAndChoosePhotoFromGallary();
                                break;
                            case 1:
                                launchCamera();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    public void checkPermissionsAndChoosePhotoFromGallary() {
        // With read permission already held, the media picker opens on external images; otherwise
        // permission is requested, and onRequestPermissionsResult calls this method again once it
        // is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_PICK_PHOTO);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_PERMISSION);
        }
    }


    public void launchCamera() {
        // If no camera app resolves the intent, nothing happens and no message is shown.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;

            try {
                // createImageFile sets mPhotoPath and mPhotoName before the camera starts, which
                // is why onActivityResult can use mPhotoPath without reading the returned intent.
                photoFile = createImageFile();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoUri;
                // From API 23 the file is shared as a FileProvider content URI; below that a plain
                // file URI is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    photoUri = FileProvider.getUriForFile(getActivity(), "com.smartpanics.android.conecta2.provider", photoFile);
                else photoUri = Uri.fromFile(photoFile);

                // EXTRA_OUTPUT makes the camera write the full-size image straight into photoFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_uploading_picture), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote to the file prepared in launchCamera, so the image is drawn and then
        // uploaded from mPhotoPath.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) { // Data is already set on the mPhotoPath
            // Get photo properties
            setPic();
            uploadImage(mPhotoPath);
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // If a picture was found.
            if (data != null) {
                // Set picture.
                try {
                    // The picked image is resolved to a filesystem path and copied into the app
                    // folder, which resets mPhotoPath and mPhotoName, so the copy rather than the
                    // gallery original is drawn and uploaded; any exception along the way ends in
                    // the error toast.
                    String selectedImage = getRealPathFromUri(data.getData());
                    copyImageInAppFolder(selectedImage);
                    setPic();
                    uploadImage(mPhotoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_uploading_picture), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode != RESULT_OK){
            Toast.makeText(getActivity(), getString(R.string.error_uploading_picture), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get path from the selected image
     *
     * @param contentUri URI of the content selected
     * @return real path of the selected image
     */
    public String getRealPathFromUri(Uri contentUri) {
        // Queries only the DATA column for the URI and reads the first row; a null cursor, a
        // missing column or an empty result throws, and onActivityResult's catch turns that into
        // the error toast.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The cursor is closed on both the return and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create the image file.
     *
     * @return the file with the data of the image
     */
    private File createImageFile() {
        // Files go into a SmartPanics folder at the external storage root; mkdir creates just that
        // last folder.
        final String IMAGE_ROUTE = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File myDir = new File(IMAGE_ROUTE);
        if (!myDir.exists()) {
            myDir.mkdir();
        }

        // Sets mPhotoName and mPhotoPath as side effects, so each call replaces both and the
        // latest capture or copy is the one uploaded and linked.
        mPhotoName = getPhotoName();

        File newFile = new File(myDir, mPhotoName);

        mPhotoPath = newFile.getAbsolutePath();
        return newFile;
    }

    /**
     * A SmartPanic always gets usuiIdCuenta_usuiId.jpg, the same name each time, which matches
     * getImageUrl's fallback; a UUID name is used when either id is empty. A Movil gets
     * movilId_cuentaId_millis.jpg, unique per call, so movilId "7", cuentaId "3" and time 1000
     * give "7_3_1000.jpg"; an empty movilId gives a UUID name.
     */
    private String getPhotoName(){
        if (objType != 1){
            if (mSmartPanicObj.getUsuiIdCuenta().isEmpty() || mSmartPanicObj.getUsuiId().isEmpty()) {
                return UUID.randomUUID().toString()+".jpg";
            } else {
                return mSmartPanicObj.getUsuiIdCuenta()+"_"+mSmartPanicObj.getUsuiId()+".jpg";
            }
        } else {
            if (movilObj.getMovilId().isEmpty()){
                return UUID.randomUUID().toString()+".jpg";
            } else {
                    long time = System.currentTimeMillis();
                return movilObj.getMovilId() + "_" + movilObj.getCuentaId() + "_" + time +".jpg";
            }
        }
    }

    /**
     * Copies the selected image into the app directory.
     *
     * @param selectedImage path of the image from the gallery
     * @throws Exception uncaught exception
     */
    private void copyImageInAppFolder(String selectedImage) throws Exception {

        // The destination comes from createImageFile, so opening it also updates mPhotoPath and
        // mPhotoName.
        FileInputStream in = new FileInputStream(new File(selectedImage));
        FileOutputStream out = new FileOutputStream(createImageFile());

        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();

        // Copies the whole source, from position 0 to its size, into the new file in one channel
        // transfer.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        in.close();
        out.close();
    }

    /**
     * Set the picture on the ImageView and rotates it if it is necessary.
     */
    private void setPic() {
        // The old bitmap is cleared and the pick prompt hidden before decoding, so the previous
        // photo is not left on screen.
        imgPicked.setImageBitmap(null);
        txtPickImg.setVisibility(View.GONE);
        PhotoRotation pRotation = new PhotoRotation(mPhotoPath);
        final int REQ_WIDTH = 300;
        final int REQ_HEIGHT = 300;
        // Decodes the file at mPhotoPath for a 300 by 300 target; onActivityResult calls this
        // before uploadImage, so anything it does to that file is already done when the upload
        // reads the path.
        Bitmap bitmap = pRotation.rotateImageAndReplaceFileIfNeeded(REQ_WIDTH, REQ_HEIGHT);
        imgPicked.setImageBitmap(bitmap);
    }

    /**
     * Uppercases the first character and lowercases the rest, so "cAMERA" becomes "Camera"; null
     * or empty input returns "".
     */
    public static String camelCase(String s) {
        return (s != null && !TextUtils.isEmpty(s)) ? Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase() : "";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the path, the type and whichever object is in use, under the same keys onCreate
        // reads back.
        outState.putString(PHOTO_PATH, mPhotoPath);
        outState.putInt(EXTRA_ITEM_TYPE, objType);
        if (objType != 1) {
            outState.putParcelable(EXTRA_DEVICE_OBJECT, mSmartPanicObj);
        } else {
            outState.putParcelable(EXTRA_DEVICE_OBJECT, movilObj);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows loading, wraps the file as a FilePacket with MIME type image/jpeg, and sends it on the
     * queue from onCreate.
     */
    private void uploadImage(String filePath) {
        mLayLoading.setVisibility(View.VISIBLE);
        mLayRetry.setVisibility(View.GONE);
        Packet packet = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSmsSend(List<String> list, String s) {
                // Hands the given list and text to the application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(list, s, true);
            }

            @Override
            public void onSendFailed(String s, long l) {
                // A failed upload shows retry and clears the preview, so the screen does not show
                // a photo the server never received.
                mLayLoading.setVisibility(View.GONE);
                mLayRetry.setVisibility(View.VISIBLE);
                imgPicked.setImageBitmap(null);
                Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSendComplete(String s, long l, String s1) {
                // The server record is changed only after the file upload reports completion,
                // through the link step for the current mode.
                if (objType != 1){
                    linkPictureWithUser();
                } else {
                    getObjectToLinkMovil();
                }
            }

            @Override
            public void onSendProgress(int i) {

            }
        }, filePath, "image/jpeg");
        Log.d("Photo", filePath);
        packet.getId();
        SendPacketService.getInstance().sendPacket(packet, mPhotoQueueId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled; a grant reruns the check, which
        // now opens the picker; a denial shows the snackbar with a settings action.
        if (requestCode == REQUEST_READ_EXTERNAL_PERMISSION) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted. now access the photos.
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                checkPermissionsAndChoosePhotoFromGallary();
            } else {
                // Permission denied.
                showSnackbarPermission();
            }
        }
    }


    private void showSnackbarPermission() {
        //Since already denied, an explanation is necessary.
        showSnackbarLong(R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build intent that displays the App settings screen.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.smartpanics.android.conecta2", null);
                intent.setData(uri);
                // The settings screen is started in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void showSnackbarLong(int resIdString, int stringAction, View.OnClickListener onClickListener) {

        // Anchored on the activity's content view, so this needs the fragment to be attached to an
        // activity.
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                getResources().getString(resIdString),
                Snackbar.LENGTH_LONG)
                .setAction(getString(stringAction), onClickListener).show();

    }


    /*********************
     Link Image With User
     ********************/
    public void linkPictureWithUser() {
        // PUTs the user record at /Rest/Usuario/ plus usuIdKey, with the timestamp parameter from
        // Util.getTimeStampParam, authenticated with TokenType.HYBRID.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/Rest/Usuario/" + mSmartPanicObj.getUsuIdKey();
        String urlWithTimeStamp = url + Util.getTimeStampParam(true);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // The new name is set before the JSON body is built, so the body carries it and the saved
        // state and later getImageUrl calls use it too.
        mSmartPanicObj.setUsucImagen(mPhotoName);

        mRequestLinkUserWithPic = new HttpPutStringRequest(urlWithTimeStamp,
                "application/json",
                mSmartPanicObj.getJsonLinkImageWithUser(),
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int progress) {

                    }

                    @Override
                    public void onRequestFinished(boolean succeeded, String response) {
                        // A cancelled request still reports a failure, after the fragment has
                        // left its activity; there is nothing left to show it on.
                        if (getActivity() == null) return;
                        mLayLoading.setVisibility(View.GONE);

                        // On success only a toast is shown and the local preview stays; on failure
                        // the preview is cleared and retry shown.
                        if (succeeded) {
                            mLayLoading.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.ok_uploading_picture, Toast.LENGTH_SHORT).show();
                        } else {
                            imgPicked.setImageBitmap(null);
                            mLayRetry.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                        }
                    }
                },

                TokenType.HYBRID);

        mRequestLinkUserWithPic.execute();
    }

    /**********************************************
     Get complete DispositivoMovil obj to link it
     ********************************************/
    private void getObjectToLinkMovil() {
        // GETs the full DispositivoMovil so that the later PUT sends every server-side field back,
        // not only the ones movilObj holds.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/Rest/DispositivoMovil/" + movilObj.getMovilId() + Util.getTimeStampParam(true);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // Updating movilObj right away makes getImageUrl ask for the new photo on any later
        // reload.
        movilObj.setPhoto(mPhotoName);

        mRequestObjectMovilLink = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {
            }

            @Override
            public void onRequestFinished(boolean succeeded, String response) {
                if (getActivity() == null) return;
                if (succeeded){
                    // The fetched record gets the new photo name and is passed on to the PUT; a
                    // failed GET stops here with the retry view and no PUT is made.
                    DispositivoMovil dispositivoMovil = new Gson().fromJson(response, DispositivoMovil.class);
                    dispositivoMovil.setPhoto(mPhotoName);
                    linkPictureWithPet(dispositivoMovil);
                } else {
                    mLayLoading.setVisibility(View.GONE);
                    mLayRetry.setVisibility(View.VISIBLE);
                    imgPicked.setImageBitmap(null);
                    Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRequestObjectMovilLink.execute();
    }

    /*********************
     Link Image With Pet
     ********************/
    private void linkPictureWithPet(DispositivoMovil dispositivoMovil) {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        // The PUT goes to the same DispositivoMovil URL as the GET, with a fresh timestamp
        // parameter.
        String url = ip + ":" + port + "/Rest/DispositivoMovil/" + movilObj.getMovilId() + Util.getTimeStampParam(true);
        String urlWithTimeStamp = url;
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        mRequestLinkMovilWithPic = new HttpPutStringRequest(urlWithTimeStamp,
                "application/json",
                dispositivoMovil.getJson(),
                token,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int progress) {
                        // Any progress report hides the loading view.
                        mLayLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestFinished(boolean succeeded, String response) {
                        // Like the user link, a report arriving after the fragment has left its
                        // activity is dropped.
                        if (getActivity() == null) return;
                        mLayLoading.setVisibility(View.GONE);

                        if (succeeded) {
                            Toast.makeText(getActivity(), R.string.ok_uploading_picture, Toast.LENGTH_SHORT).show();
                        } else {
                            mLayRetry.setVisibility(View.VISIBLE);
                            imgPicked.setImageBitmap(null);
                            Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        mRequestLinkMovilWithPic.execute();

        // Hides loading as soon as the request is started, so the overlay is gone before the
        // response arrives.
        mLayLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels queued uploads and every link request that was started, so none of their results
        // are applied after destruction.
        SendPacketService.getInstance().cancelAllPackets(mPhotoQueueId);
        if (mRequestLinkUserWithPic != null) mRequestLinkUserWithPic.cancel();
        if (mRequestObjectMovilLink != null) mRequestObjectMovilLink.cancel();
        if (mRequestLinkMovilWithPic != null) mRequestLinkMovilWithPic.cancel();
        super.onDestroy();
    }
}
