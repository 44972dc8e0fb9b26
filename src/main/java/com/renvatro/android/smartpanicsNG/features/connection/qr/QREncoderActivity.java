/*
 * Builds a text string from the extras of the intent that launched it and shows that string as a
 * QR code image sized to the screen. onCreate requires an "ip" extra and closes the activity
 * without it. It then appends a port and two optional pairs of extras, and passes the string to
 * encodeToQrCode with a side length of seven eighths of the shorter screen side. encodeToQrCode
 * renders the ZXing bit matrix as a black-and-white bitmap and places it in the image_view of the
 * encoder layout.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.Hashtable;

public final class QREncoderActivity extends RenvaTroActivity {

    private static final String TAG = QREncoderActivity.class.getSimpleName();

    /**
     * Filled in onCreate from the intent extras; port is always set once onCreate gets past the ip
     * check, and the other fields stay null when their extras are absent.
     */
    String ip, name, accountId, grupoId,port,phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encoder);
        setBackgroundImage();
        Log.d(TAG,"onCreate");

        String params = "";
        Bundle extras = getIntent().getExtras();
        // Every later step builds on ip, so a missing extras bundle or a missing "ip" key ends the
        // activity before anything is drawn.
        if (extras == null) {
            finish();
            return;
        } else {
            if (!extras.containsKey("ip")) {
                finish();
                return;
            }
        }


            ip = getIntent().getExtras().getString("ip");
            params+="/"+ip;

        if (extras.containsKey("port")) {
            port = getIntent().getExtras().getString("port");
        }
        else if(ip.startsWith(Constants.PROTOCOL_HTTPS)){
            port = "443";
        }else port = "80";

        params+=":"+port;


        // Each pair is appended only when both of its keys are present, so a lone name or a lone
        // accountId is dropped. Name and phone always come before account and group.
        if (extras.containsKey("name") && extras.containsKey("phone")) {
            name = getIntent().getExtras().getString("name");
            phone = getIntent().getExtras().getString("phone");
            params += "/"+name+"/"+phone;
        }

        if (extras.containsKey("accountId") && extras.containsKey("grupoId")) {
            accountId = getIntent().getExtras().getString("accountId");
            grupoId = getIntent().getExtras().getString("grupoId");
            params += "/"+accountId+"/"+grupoId;
        }


        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        @SuppressWarnings("deprecation")
		int width = display.getWidth();
        @SuppressWarnings("deprecation")
		int height = display.getHeight();
        // For a 1080x1920 display the smaller side is 1080. Multiplying before dividing gives
        // 1080*7/8 = 945 with no loss from the integer division.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7/8;
        try {
            encodeToQrCode(params, smallerDimension);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Method to generate the QR Code
     */
    private void encodeToQrCode(String text, int dimension) throws WriterException
    {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // Error correction level H is the highest level ZXing offers.
        hints.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.H);
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, dimension, dimension);
        // Width and height are read back from the matrix rather than reusing dimension, so the
        // bitmap matches whatever size the writer produced.
        int width = bitMatrix.getWidth();
        int height =bitMatrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Pixels are row-major: cell (x, y) lands at y*width + x. Set bits become opaque black
            // and clear bits opaque white.
            int offset = y * width;
            for (int x = 0; x < width; ++x){
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows in pixels are packed with no padding.
        bitmap.setPixels(pixels, 0,width, 0, 0, width, height);

        final ImageView qrCodeImgView = (ImageView)findViewById(R.id.image_view);
        qrCodeImgView.setImageBitmap(bitmap);
    }

    /**
     * Left empty because the only view is looked up inside encodeToQrCode.
     */
    @Override
    protected void findAndInitViews() {

    }
}
