/*
 * Shows up to twelve alert buttons taken from the app configuration and starts the matching screen
 * when one is tapped or long-pressed. onCreateView inflates the layout and may replace the title.
 * onViewCreated then binds slot i (option1 to option12) to element i of the alerts list and stores
 * i as the button's tag. Both listeners read that tag back to find the alert, so the tag and the
 * list have to stay in step. An alert with no format opens its URL, either in the app's web view
 * or in an external viewer depending on its target; any other alert opens the compose screen.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alerts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.features.view.IconButton;

import java.util.ArrayList;

public class AlertsFragment extends Fragment {
    private static final String TAG = "AlertsFragment";
    /**
     * Set in onViewCreated from the app configuration. When it is null, every slot is hidden and
     * no listener is attached.
     */
    ArrayList<Alert> alerts;

    private ScrollView mLayAlerts;

    /**
     * Finds the tapped button's alert through its tag and routes it. A null or empty format means
     * a link: target 0 opens inside the app and any other target opens externally. Otherwise the
     * compose screen receives the name, the icon path and the format as the alert code.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IconButton button = (IconButton) v;

            if ((Integer) button.getTag() != 200) { // 200 marks an unused slot

                String strIcon  = button.getIconPath();
                int idx  =(Integer) button.getTag();
                Alert alert = alerts.get(idx);
                String strText = alert.getName();
                String strCode = alert.getFormat();

                if(strCode == null || strCode.equals("")){
                    if (alert.getTarget() == 0) {
                        openWebInternallly(alert.getUrl());
                    } else {
                        openWebExternally(alert.getUrl());
                    }
                }
                else {
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", strText);
                    intent.putExtra("EXTRA_ICON", strIcon);
                    intent.putExtra("EXTRA_ALERT_CODE", strCode);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Routes the alert exactly as a tap does, after a 500 ms vibration. Returning true consumes
     * the long press, so no tap follows it; returning false for the unused-slot tag leaves the
     * event to other handlers.
     */
    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            IconButton button = (IconButton) v;

            if ((Integer) button.getTag() != 200) { // 200 marks an unused slot

                Vibrator v1 = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(500);

                String strIcon  = button.getIconPath();
                int idx  =(Integer) button.getTag();
                Alert alert = alerts.get(idx);
                String strText = alert.getName();
                String strCode = alert.getFormat();

                if(strCode == null || strCode.equals("")){
                    if (alert.getTarget() == 0) {
                        openWebInternallly(alert.getUrl());
                    } else {
                        openWebExternally(alert.getUrl());
                    }
                }
                else {
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", strText);
                    intent.putExtra("EXTRA_ICON", strIcon);
                    intent.putExtra("EXTRA_ALERT_CODE", strCode);
                    startActivity(intent);
                }

                return true;
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);

        mLayAlerts = view.findViewById(R.id.fra_alerts_view_alerts);

        setTitle(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onCreate");
        alerts = RenvaTroApplication.getAppConfigData().getAlerts();
        // There are twelve fixed slots, so alerts after the twelfth are never shown.
        final int[] optionLinearLayoutIds = new int[]{R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7, R.id.option8, R.id.option9, R.id.option10 ,R.id.option11, R.id.option12};

        for (int i = 0; i < optionLinearLayoutIds.length; i++) {
            LinearLayout optionLayout = (LinearLayout) view.findViewById(optionLinearLayoutIds[i]);

            // Slot i is filled only when alert i exists. For example, with 3 alerts, i = 0..2 are
            // bound and i = 3..11 go to the else branch.
            if (alerts != null && i < alerts.size()) {
                Alert alert = alerts.get(i);
                IconButton btn = (IconButton) optionLayout.getChildAt(0);
                TextView btntext = (TextView) optionLayout.getChildAt(1);
                btntext.setText(alert.getName());

                // The icon comes from the format when one is set, else from the alert name. This
                // is the same null-or-empty test the listeners use to choose between link and
                // compose.
                if(alert.getFormat() != null && !alert.getFormat().equals("")){
                    btn.setIconFormat(alert.getFormat());
                }
                else{
                     btn.setIconFormat(alert.getName());
                }

                btn.setOnLongClickListener(buttonLongClickListener);
                btn.setOnClickListener(buttonClickListener);
                // Both listeners use this index tag to look the alert up again.
                btn.setTag(i);
            }
            else {
                // Unused slots are hidden and get no listeners.
                optionLayout.setVisibility(View.GONE);
                optionLayout.setTag(200);
                optionLayout.setAlpha(0);
            }
        }

    }

    /**
     * Opens the URL in the app's own web view screen and marks where the request came from in the
     * from_activity extra.
     */
    private void openWebInternallly(final String url) {
        Intent intent = new Intent(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("from_activity", "act_my_alerts");
        intent.putExtra("EXTRA_URL", url);
        startActivity(intent);
    }

    /**
     * Hands the URL to the system as an ACTION_VIEW intent, so another app that handles it
     * displays the page.
     */
    private void openWebExternally(final String url) {
        Uri uri = Uri.parse(url);
        Intent web = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(web);
    }

    /**
     * Replaces the layout's title with the configured name only when the configuration enables it;
     * otherwise the title from the layout stays.
     */
    private void setTitle(View view) {
        if (RenvaTroApplication.getAppConfigData().isBtnExtrasNombre()) {
            TextView textViewTitle = view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
        }
    }
}
