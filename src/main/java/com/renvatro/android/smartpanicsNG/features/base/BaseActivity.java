/*
 * Gives every activity built on it a shared lifecycle: the stored language is applied to the base
 * context, a hidden loading dialog is prepared, and a receiver closes the activity on
 * NAK_BROADCAST. Resumes after the first redraw the custom background and logo when the
 * application marks the UI dirty, and each resume and pause keeps the application's current view
 * context pointing at the foreground activity. checkUserPermissions asks for missing runtime
 * permissions, putting location behind an explanation dialog, and onRequestPermissionsResult
 * writes each grant or denial to the log. Touches released outside a focused text field hide the
 * soft keyboard.
 */
package com.renvatro.android.smartpanicsNG.features.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.LocalWrapper;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;

/**
 * Base class that is used for all Activities
 * Requests the runtime permissions the app needs
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Action of the broadcast that makes each created instance finish; each instance registers for
     * it in onCreate and unregisters in onDestroy.
     */
    public final static String NAK_BROADCAST = "com.smartpanics.android.conecta2.NAK_BROADCAST";

    /**
     * Code used in requesting runtime permissions.
     */
    protected static final int PERMISSION_REQUEST = 1;

    /**
     * False until the first onResume has run; only later resumes may redraw the background.
     */
    private boolean shouldExecuteOnResume;

    /**
     * variable use to update logo image
     */
    protected ImageView logo;
    /**
     * header view of the current layout, moved down on square screens
     */
    protected View header;

    private BroadcastReceiver nakReceiver;

    private OnModuleConfigurationListener onModuleConfigurationListener;

    /**
     * Loading mask used to show that dialog is in progress user cannot access UI until controlled by code
     */
    public ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldExecuteOnResume = false; // skip the background refresh on the first onResume after creation
        loading = new ProgressDialog(this);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        // The dialog is shown once before setContentView because ProgressDialog installs its own
        // layout when first shown; setting loading_mask afterwards keeps it, and hide leaves the
        // dialog ready for later show calls.
        loading.show();
        loading.setContentView(R.layout.loading_mask);
        loading.hide();
        // Any NAK_BROADCAST closes this activity, whatever extras the intent carries.
        nakReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAK_BROADCAST);
        registerReceiver(nakReceiver, intentFilter);
    }

    /**
     * used to update text based on slected language in settings.
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied when the base context is attached, before onCreate, so
        // resources loaded afterwards use that locale.
        String language = AppSharedPreferenceRepository.getLanguage();
        super.attachBaseContext(LocalWrapper.wrap(newBase, language));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only resumes after the first one refresh the background, and only when the application
        // reports the UI as dirty.
        if (shouldExecuteOnResume) {
            if ((RenvaTroApplication.getAppContext()!= null) && (RenvaTroApplication.getAppContext().isDirtyUI())) {
                setBackgroundImage();
            }
        } else {
            shouldExecuteOnResume = true;
        }
        // The resumed activity always takes the current view context, even when the slot is null.
        if (RenvaTroApplication.getAppContext()!=null) {
            RenvaTroApplication.getAppContext().setCurrentViewContext(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared slot only when this activity still holds it, so it never wipes a
        // context another activity has already set.
        if (RenvaTroApplication.getAppContext().getCurrentViewContext()==this) {
            RenvaTroApplication.getAppContext().setCurrentViewContext(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate and dismisses the loading dialog so it does not
        // outlive the window.
        unregisterReceiver(nakReceiver);
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    protected abstract void buildGoogleApiClient();

    protected abstract void getGeofences();

    protected abstract void unregisterGeofences();

    /**
     * The list of runtime permissions android app needs to request to user
     */
    protected void checkUserPermissions() {

        // Each permission here is checked, and only those not yet granted are requested.
        ArrayList<String> dangerous_permissions = new ArrayList<>();

        dangerous_permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        dangerous_permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        dangerous_permissions.add(Manifest.permission.CAMERA);
        dangerous_permissions.add(Manifest.permission.RECORD_AUDIO);
        dangerous_permissions.add(Manifest.permission.READ_CONTACTS);
        dangerous_permissions.add(Manifest.permission.WRITE_CONTACTS);
        dangerous_permissions.add(Manifest.permission.CALL_PHONE);
        dangerous_permissions.add(Manifest.permission.READ_PHONE_STATE);
        dangerous_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ArrayList<String> permissions_not_granted = new ArrayList<>();

        for (String permission:dangerous_permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED) {
                permissions_not_granted.add(permission);
            }
        }

        // Example: with CAMERA and ACCESS_FINE_LOCATION missing, the explanation dialog appears
        // and accepting requests only the location permissions, leaving CAMERA in
        // permissions_not_granted but not requested in this pass; with only CAMERA missing it is
        // requested at once.
        if (permissions_not_granted.size() > 0) {

            if (permissions_not_granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permissions_not_granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || permissions_not_granted.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this);
                dialogBuilder.setMessage(R.string.activate_on_my_way_tracking_alert);
                // The dialog cannot be cancelled, so the accept button is the only way out; it
                // moves each missing location permission from permissions_not_granted into the
                // request array.
                dialogBuilder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ArrayList<String> permissionArray = new ArrayList<>();
                        dialog.dismiss();
                        if (permissions_not_granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            permissionArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            permissions_not_granted.remove(Manifest.permission.ACCESS_FINE_LOCATION);
                        }

                        if (permissions_not_granted.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                            permissions_not_granted.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
                        }

                        if (permissions_not_granted.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            permissionArray.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            permissions_not_granted.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        }

                        checkUserPermissionsMsg(permissionArray);
                    }
                });
                final AlertDialog alert = dialogBuilder.create();
                alert.show();

            } else {
                checkUserPermissionsMsg(permissions_not_granted);
            }
        }
    }

    /**
     * calls runtime permission
     * @param permissions_not_granted
     */
    protected void checkUserPermissionsMsg(ArrayList<String> permissions_not_granted) {
        // Begin the request for permission.
        ActivityCompat.requestPermissions(this,
                permissions_not_granted.toArray(new String[permissions_not_granted.size()]),
                PERMISSION_REQUEST);
    }

    /**
     * Callback received when a permissions request has been completed
     * used to record user actions
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored, so only requests made through
        // checkUserPermissionsMsg are logged.
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }

        // The date string is split into its first eight and next six characters, passed as
        // separate log arguments, so it must be at least 14 characters long.
        String date = ToolBox.getLogDateString();
        // grantResults and permissions are walked by the same index; an empty grantResults, as
        // when the request is interrupted, logs every permission as denied.
        if (grantResults.length > 0) {
            for (int index=0; index < permissions.length; index++) {
                if(grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    new ReadWriteLog().writeOnLog("Permission granted by user: " + permissions[index], date.substring(0,8),date.substring(8,14),"","","");

                } else if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[index], date.substring(0,8),date.substring(8,14),"","","");
                }
            }
        } else {
            for (int index=0; index < permissions.length; index++) {
                new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[index], date.substring(0,8),date.substring(8,14),"","","");
            }

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try{
            // Focus is captured before dispatch so the keyboard check only runs when an EditText
            // was focused as the touch arrived.
            View v = getCurrentFocus();
            boolean ret = super.dispatchTouchEvent(event);

            if (v instanceof EditText) {
                // w is the focus after dispatch and may differ from v; its screen location turns
                // the raw touch point into its parent's coordinates.
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Example: w at screen x 100 with left 20 and a raw x of 50 gives x = 50 + 20 -
                // 100 = -30, which is left of 20, so the touch is outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // Only the release of a touch outside the focused view hides the soft keyboard;
                // touches inside leave it open.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom()) ) {

                    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
            return ret;
        }catch(Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Single-callback listener for configuration updates; the field that holds one is private to
     * this class.
     */
    public interface OnModuleConfigurationListener {
        void onConfigurationUpdated();
    }

    protected void setBackgroundImage() {
        // Nothing changes unless the layout has both a vieContentPage RelativeLayout and a header
        // view.
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.vieContentPage);
        header = findViewById(R.id.header);
        if ((contentView != null) && (header != null)) {
            BitmapDrawable bmpBack = RenvaTroApplication.getAppContext().getBGImageBitmap();
            if (bmpBack != null) {
                RelativeLayout rLayout = contentView;
                rLayout.setBackground(bmpBack);
            }
            // When both custom images exist this one wins, since it is applied last to the same
            // view.
            BitmapDrawable bmpHeader = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
            if (bmpHeader != null) {
                RelativeLayout rLayout = contentView;
                rLayout.setBackground(bmpHeader);
            }

            // Use default background if no background is set
            if ((bmpBack == null) && (bmpHeader == null)) {
                RelativeLayout rLayout = contentView;
                rLayout.setBackgroundResource(R.drawable.app_background);
            }

            // The bundled logo is used only with the default background; with any custom image the
            // application's logo is used, and if that is null no logo is shown.
            Bitmap bmpLogo = null;
            // Use default logo if no background is set
            if ((bmpBack == null) && (bmpHeader == null)) {
                bmpLogo = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.logo)).getBitmap();
            } else {
                bmpLogo = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            }

            // Removing the previous logo first keeps repeated calls, such as the dirty-UI refresh
            // in onResume, from stacking logos.
            if (logo != null) {
                contentView.removeView(logo);
                logo = null;
            }
            if (bmpLogo != null) {
                logo = new ImageView(BaseActivity.this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Square screens get a fixed 180 by 100 pixel logo and push the header down to a
                // 120 pixel top margin to make room.
                if (ToolBox.isSquareScreen(getWindowManager().getDefaultDisplay().getHeight(), getWindowManager().getDefaultDisplay().getWidth())) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = 10;
                    layoutParams.width = 180;
                    layoutParams.height = 100;
                    if (header != null) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                        lp.topMargin = 120;
                        header.setLayoutParams(lp);
                    }
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = 20;
                    // Height is 90 density-independent pixels, e.g. 180 pixels at density 2.0.
                    layoutParams.height = (int)(90 * getResources().getDisplayMetrics().density);
                }
                logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                logo.setImageBitmap(bmpLogo);
                logo.setLayoutParams(layoutParams);
                // Index 0 puts the logo first among the children, so its siblings are drawn over
                // it.
                contentView.addView(logo, 0);
            }
        }
    }

    protected abstract void findAndInitViews();

}
