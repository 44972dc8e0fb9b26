/*
 * A lighter activity base than BaseActivity that applies the stored language, toggles a loading
 * overlay held in the layout, and applies the application's custom background and logo.
 * setBackgroundImage reads images from the application, falls back to the default background and
 * bundled logo when none exists, and builds the logo view again on each call. onResume registers
 * the activity as the application's current view context, and onPause leaves that slot as it is.
 */
package com.renvatro.android.smartpanicsNG.features.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.LocalWrapper;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class MyBaseActivity extends AppCompatActivity {

    /**
     * Assigned only by showLoading, so hideLoading must not run before showLoading has been called
     * at least once.
     */
    private RelativeLayout mLoadingLayout;
    private ImageView mLogo;
    private View mHeader;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppSharedPreferenceRepository.getLanguage();
        super.attachBaseContext(LocalWrapper.wrap(newBase, language));
    }

    protected void showLoading() {
        // The overlay is looked up in the current layout on each call, so the layout must contain
        // a RelativeLayout with id view_loading.
        mLoadingLayout = (RelativeLayout) findViewById(R.id.view_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    protected void setBackgroundImage() {
        RelativeLayout vieContentPage = (RelativeLayout) findViewById(R.id.vieContentPage);
        mHeader = findViewById(R.id.header);
        if ((vieContentPage != null) && (mHeader != null)) {
            BitmapDrawable bmpBack = RenvaTroApplication.getAppContext().getBGImageBitmap();
            if (bmpBack != null) {
                vieContentPage.setBackgroundDrawable(bmpBack);
            }
            BitmapDrawable bmpHeader = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
            if (bmpHeader != null) {
                // This image overrides the first one when both exist.
                vieContentPage.setBackgroundDrawable(bmpHeader);
            }

            // Use default background if no background is set
            if (bmpBack == null && bmpHeader == null) {
                vieContentPage.setBackgroundResource(R.drawable.app_background);
            }

            Bitmap bmpLogo;
            // Use default logo if no background is set
            if (bmpBack == null && bmpHeader == null) {
                bmpLogo = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.logo)).getBitmap();
            } else {
                bmpLogo = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            }

            // The old logo view is removed before a new one is built, so repeated calls leave at
            // most one logo.
            if (mLogo != null) {
                vieContentPage.removeView(mLogo);
                mLogo = null;
            }
            if (bmpLogo != null) {
                mLogo = new ImageView(MyBaseActivity.this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Square screens use a fixed 180 by 100 pixel logo and move the header to a 120
                // pixel top margin; other screens use a 90 dp tall logo, e.g. 270 pixels at
                // density 3.0.
                if (ToolBox.isSquareScreen(getWindowManager().getDefaultDisplay().getHeight(), getWindowManager().getDefaultDisplay().getWidth())) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = 10;
                    layoutParams.width = 180;
                    layoutParams.height = 100;
                    if (mHeader != null) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
                        lp.topMargin = 120;
                        mHeader.setLayoutParams(lp);
                    }
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = 20;
                    layoutParams.height = (int)(90 * getResources().getDisplayMetrics().density);
                }
                mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mLogo.setImageBitmap(bmpLogo);
                mLogo.setLayoutParams(layoutParams);
                // Adding at index 0 draws the logo beneath the other children.
                vieContentPage.addView(mLogo, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The slot is set on every resume, with no null check on the application context, and is
        // not cleared on pause.
        RenvaTroApplication.getAppContext().setCurrentViewContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
