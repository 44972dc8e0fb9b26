/*
 * Shows one image downloaded from the URL in the EXTRA_MULTI_URL extra. A loading view is shown
 * while Picasso fetches it and a retry view appears when the load fails. The retry button hides
 * itself, shows the loading view and calls loadImage again, so the button and the Picasso callback
 * alone toggle the two views.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.renvatro.android.smartpanicsNG.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends AppCompatActivity {

    private final static String TAG = ImageViewActivity.class.getSimpleName();

    ImageView img;
    AppCompatButton btnRetry;
    RelativeLayout layRetry, layProgress;

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("EXTRA_MULTI_URL");

        setContentView(R.layout.image_activity);
        Log.d(TAG, "onCreate");
        img = findViewById(R.id.image);
        layRetry = findViewById(R.id.view_retry);
        layProgress = findViewById(R.id.view_loading);
        btnRetry = findViewById(R.id.btn_retry);

        layProgress.setVisibility(View.VISIBLE);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layRetry.setVisibility(View.GONE);
                layProgress.setVisibility(View.VISIBLE);
                loadImage();
            }
        });

        loadImage();
    }

    /**
     * Builds a new Picasso instance backed by an OkHttp3 downloader on each call, then loads the
     * URL into the image view. Both callbacks hide the loading view, and only onError reveals the
     * retry view.
     */
    public void loadImage(){
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(this));
        Picasso picasso = builder.build();

        picasso.load(url).into(img, new Callback() {
            @Override
            public void onSuccess() {
                layProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                layProgress.setVisibility(View.GONE);
                layRetry.setVisibility(View.VISIBLE);
            }
        });
    }

}
