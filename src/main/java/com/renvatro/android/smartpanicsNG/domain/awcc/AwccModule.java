/*
 * Holds one module entry with its view key and profile, and turns the view key into a localized
 * label using Android string resources. A list of these entries is carried by AwccModulesResult.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.R;

public class AwccModule {
    String text;
    String view;
    String profile;

    public String getView() {
        return view;
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Compares view by exact, case-sensitive equals against fixed keys and returns the matching
     * resource string. A null view throws NullPointerException at the first comparison.
     */
    public String getText(Context context) {
        if(view.equals("cuentaformview")){
            return context.getString(R.string.awcc_account_android);
        } else if(view.equals("griduser")){
            return context.getString(R.string.awcc_users_android);
        } else if(view.equals("gridphones")){
            return context.getString(R.string.awcc_contactos_android);
        } else if(view.equals("gridzone")){
            return context.getString(R.string.awcc_zones_android);
        } else if(view.equals("medicalinfoview")){
            return context.getString(R.string.awcc_medical_info);
        } else if(view.equals("smartpanicgridview")){
            // This resource text holds a literal _APPNAME placeholder, which is replaced with the
            // app_name resource so the label carries the app's own name.
            return context.getString(R.string.awcc_smartpanics).replace("_APPNAME",context.getString(R.string.app_name));
        } else if(view.equals("panelview")){
            return context.getString(R.string.awcc_alarm_panel);
        } else if(view.equals("multicuentaserviciotecnicoextdelaersearchgridview")){
            return context.getString(R.string.awcc_technical_service);
        } else if(view.equals("recepcionview")){
            return context.getString(R.string.awcc_events_report);
        } else if(view.equals("llamadagridview")){
            return context.getString(R.string.awcc_calls);
        } else if(view.equals("notificacionestabpanelview")){
            return context.getString(R.string.notifications);
        } else if(view.equals("horarioview")){
            return context.getString(R.string.awcc_schedules);
        } else if(view.equals("mgcuentaview")){
            return context.getString(R.string.awcc_moneyguard);
        } else if(view.equals("imagenesview")){
            return context.getString(R.string.awcc_event_images);
        } else if(view.equals("reportegraficoview")){
            return context.getString(R.string.awcc_graphical_report);
        } else if(view.equals("notificacionespanelview")){
            return context.getString(R.string.sms_android);
        } else {
            // Any key not listed falls through to a dash, so getText never returns null.
            return "-";
        }
    }
}
