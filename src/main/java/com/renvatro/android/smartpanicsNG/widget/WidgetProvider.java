package com.renvatro.android.smartpanicsNG.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.receiver.WidgetReceiver;

import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The ids come from the broadcast's own extra, so an update refreshes only the widgets it
        // names.
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The case ends with break, so update broadcasts do not also reach
                // super.onReceive.
                onUpdate(context, appWidgetManager, ids);
            }
            break;
            default: {
                super.onReceive(context, intent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int appWidgetCount = appWidgetIds.length;
        // The language is applied to this context's resources before any view is built, so default
        // labels read through context.getText come out in the selected language.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage(), false);
        language(context, RenvaTroApplication.getAppContext().getLanguage().getCode());

        for (int i = 0; i < appWidgetCount; i++) {

            int appWidgetId = appWidgetIds[i];

            // A fresh RemoteViews is built for each widget id, so nothing carries over from an
            // earlier update and every setting has to be applied again on each pass.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

            // Set up panic button
            Intent panicIntent = new Intent(context, WidgetReceiver.class);
            // All five PendingIntents share request code 0 but stay distinct because their actions
            // differ. FLAG_UPDATE_CURRENT reuses an existing match and refreshes its extras
            // instead of creating a duplicate.
            panicIntent.setAction("com.smartpanics.android.conecta2.action.SmartPanicsSosIntent");
            PendingIntent btnSosPendingIntent = PendingIntent.getBroadcast
                    (context.getApplicationContext(), 0, panicIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Code 1 attaches the click action. Code 2 dims the label and swaps to the alternate
            // icon without a click action, and code 0 hides the button further down. Any other
            // value keeps the layout defaults and attaches no click action.
            if (RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 1)
                views.setOnClickPendingIntent(R.id.widget_sos_button, btnSosPendingIntent);
            else if(RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 2) {
                views.setTextColor(R.id.txtWidgetSos,
                        context.getResources().getColor(R.color.white_transparent));
                views.setViewVisibility(R.id.ivPanic, View.GONE);
                views.setViewVisibility(R.id.ivPanic2, View.VISIBLE);
            }

            // A non-empty configured name overrides the label; an empty name falls back to the
            // string resource.
            if(!RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre().equals(""))
                views.setTextViewText(R.id.txtWidgetSos, RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre());
            else
                views.setTextViewText(R.id.txtWidgetSos, context.getText(R.string.panic));

            // The on-the-way button follows the same visibility codes and label rule as the panic
            // button, using its own config fields and views.
            Intent sosTimerIntent = new Intent(context, WidgetReceiver.class);
            sosTimerIntent.setAction("com.smartpanics.android.conecta2.action.SmartPanicsSosTimerIntent");
            PendingIntent sosTimerPendingIntent = PendingIntent.getBroadcast
                    (context.getApplicationContext(), 0, sosTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 1)
                views.setOnClickPendingIntent(R.id.widget_sos_timer_button, sosTimerPendingIntent);
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 2) {
                views.setTextColor(R.id.txtWidgetSosDelay,
                        context.getResources().getColor(R.color.white_transparent));
                views.setViewVisibility(R.id.ivEnCamino, View.GONE);
                views.setViewVisibility(R.id.ivEnCamino2, View.VISIBLE);
            }

            if(!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals(""))
                views.setTextViewText(R.id.txtWidgetSosDelay, RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
            else
                views.setTextViewText(R.id.txtWidgetSosDelay, context.getText(R.string.on_the_go));

            // Set up fire button
            Intent fireIntent = new Intent(context, WidgetReceiver.class);
            fireIntent.setAction("com.smartpanics.android.conecta2.action.SmartPanicsFireIntent");
            PendingIntent btnFirePendingIntent = PendingIntent.getBroadcast
                    (context.getApplicationContext(), 0, fireIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 1)
                views.setOnClickPendingIntent(R.id.widget_fire_button, btnFirePendingIntent);
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 2) {
                views.setTextColor(R.id.txtWidgetFire,
                        context.getResources().getColor(R.color.white_transparent));
                views.setViewVisibility(R.id.icon_fire_widget, View.GONE);
                views.setViewVisibility(R.id.icon_fire_widget2, View.VISIBLE);
            }

            if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals(""))
                views.setTextViewText(R.id.txtWidgetFire, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre());
            else
                views.setTextViewText(R.id.txtWidgetFire, context.getText(R.string.fire));

            Intent assistanceIntent = new Intent(context, WidgetReceiver.class);
            assistanceIntent.setAction("com.smartpanics.android.conecta2.action.SmartPanicsAssistanceIntent");
            PendingIntent assistancePendingIntent = PendingIntent.getBroadcast
                    (context.getApplicationContext(), 0, assistanceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 1)
                views.setOnClickPendingIntent(R.id.widget_assistance_button, assistancePendingIntent);
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 2) {
                views.setTextColor(R.id.txtWidgetAssistance,
                        context.getResources().getColor(R.color.white_transparent));
                views.setViewVisibility(R.id.ivAsistencia, View.GONE);
                views.setViewVisibility(R.id.ivAsistencia2, View.VISIBLE);
            }

            if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals(""))
                views.setTextViewText(R.id.txtWidgetAssistance, RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre());
            else
                views.setTextViewText(R.id.txtWidgetAssistance, context.getText(R.string.assistance));

            Intent iAmHereIntent = new Intent(context, WidgetReceiver.class);
            iAmHereIntent.setAction("com.smartpanics.android.conecta2.action.SmartPanicsIamHereIntent");
            PendingIntent iAmHerePendingIntent = PendingIntent.getBroadcast
                    (context.getApplicationContext(), 0, iAmHereIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 1)
                views.setOnClickPendingIntent(R.id.widget_i_am_here_button, iAmHerePendingIntent);
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 2) {
                views.setTextColor(R.id.txtWidgetIamHere,
                        context.getResources().getColor(R.color.white_transparent));
                views.setViewVisibility(R.id.ivEstoyAqui, View.GONE);
                views.setViewVisibility(R.id.ivEstoyAqui2, View.VISIBLE);
            }

            if(!RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre().equals(""))
                views.setTextViewText(R.id.txtWidgetIamHere, RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre());
            else
                views.setTextViewText(R.id.txtWidgetIamHere, context.getText(R.string.here_i_am));

            // Set visibility on home buttons based on app config
            views.setViewVisibility(R.id.widget_sos_button, RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 0 ? View.GONE : View.VISIBLE);
            // These lines and the panic line above hide a button container when its code is 0 and
            // show it for any other code. They run after the per-button blocks, so code 2 buttons
            // stay visible but dimmed.
            views.setViewVisibility(R.id.widget_fire_button, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 0 ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_assistance_button, RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 0 ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_sos_timer_button, RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 0 ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_i_am_here_button, RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 0 ? View.GONE : View.VISIBLE);

            if(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 0) {
                views.setImageViewResource(R.id.semi_circuloEstoyAqui, R.drawable.semi_circulo_selector);
            } else {
                if(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 0) {
                    views.setImageViewResource(R.id.semi_circuloEstoyAqui, R.drawable.semi_circulo_inv_selector);
                } else {
                    views.setImageViewResource(R.id.semi_circuloEstoyAqui, R.drawable.fondo_boton_home_selector);
                }
            }

            // Pushes the finished views to this widget id; none of the settings above reach the
            // screen before this call.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    /**
     * Sets the locale on the given context's Resources and updates them in place, which affects
     * every later lookup through those resources. A null or empty code leaves the configuration
     * unchanged.
     */
    public void language(Context context, String idioma) {
        if (idioma != null && !idioma.equals("")) {
            Locale locale = new Locale(idioma);
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }
    }

}
