/*
 * osmdroid info bubble for one account marker that shows a name and a formatted date and opens
 * GroupMemberActivity when tapped. Everything branches on the CuentaModel type: type 3 reads the
 * tracked account from getCuentasegumiento, and any other type reads the pet. onOpen fills the
 * bubble's text views and attaches a click listener that builds the intent extras for the chosen
 * branch.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class SmartPanicInfoWindow extends InfoWindow {

    CuentaModel smartPanic;
    Context context;
    SimpleDateFormat format;
    SimpleDateFormat formatHour;

    public SmartPanicInfoWindow(Context context, int layoutResId, MapView mapView, CuentaModel smartPanic) {
        super(layoutResId, mapView);
        this.smartPanic = smartPanic;
        this.context = context;
        // Day/month/year plus a 24-hour time with seconds. Locale.US keeps the digits ASCII
        // whatever the device locale is.
        format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    }

    @Override
    public void onOpen(Object item) {
        LinearLayout layout = mView.findViewById(R.id.bubble_layout);
        TextView title = mView.findViewById(R.id.bubble_title);
        TextView description = mView.findViewById(R.id.bubble_description);
        TextView subdescription = mView.findViewById(R.id.bubble_subdescription);

        // A type 3 account with an empty IMEI is shown in light gray; the same condition makes the
        // click handler return without doing anything.
        if (smartPanic.getType() == 3 && smartPanic.getCuentasegumiento().getImei().equals("")) {
            int color = ContextCompat.getColor(context, R.color.light_gray);
            title.setTextColor(color);
            description.setTextColor(color);
            subdescription.setTextColor(color);
        }

        String nombre = "";
        String fecha = "";
        if (smartPanic.getType() == 3) {
            nombre = smartPanic.getCuentasegumiento().getNombre();
            fecha = format.format(smartPanic.getCuentasegumiento().getFechaHora());
        } else {
            nombre = smartPanic.getPet().getNombre();
            // A pet with no date shows an empty description line.
            if (smartPanic.getPet().getRawFechaHora() != null) {
                fecha = format.format(smartPanic.getPet().getRawFechaHora());
            } else {
                fecha = "";
            }
        }

        title.setText(nombre);
        description.setText(fecha);

        // A new listener is set on each open and replaces the previous one.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupMemberActivity.class);
                if (smartPanic.getType() == 3) {
                    if (smartPanic.getCuentasegumiento().getImei().equals("")) {
                        return;
                    }

                    // Copies the tracked account's fields into a SmartPanic passed as
                    // DEVICE_OBJECT. The account name fills both nombre and usucNombre.
                    SmartPanic sp = new SmartPanic();
                    sp.setImei(smartPanic.getCuentasegumiento().getImei());
                    sp.setCuentaId(smartPanic.getCuentasegumiento().getCuentaId());
                    sp.setNombre(smartPanic.getCuentasegumiento().getNombre());
                    sp.setId(smartPanic.getCuentasegumiento().getId());
                    sp.setUsucNombre(smartPanic.getCuentasegumiento().getNombre());
                    sp.setPushToken(smartPanic.getCuentasegumiento().getPushToken());
                    sp.setUsuiId(smartPanic.getCuentasegumiento().getUsuiId());
                    sp.setUsuiIdCuenta(smartPanic.getCuentasegumiento().getUsuiIdCuenta());
                    sp.setGroupEnabled(smartPanic.getCuentasegumiento().getGroupEnabled());
                    sp.setHabilitarMultimedia(smartPanic.getCuentasegumiento().getHabilitarMultimedia());
                    sp.setEnvioAudioAuto(smartPanic.getCuentasegumiento().getEnvioAudioAuto());
                    sp.setEnvioVideoAuto(smartPanic.getCuentasegumiento().getEnvioVideoAuto());

                    intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, sp);
                } else {
                    // The cast makes putExtra use its Parcelable overload.
                    intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, (Parcelable) smartPanic.getPet());
                }
                // The type is sent in both branches alongside DEVICE_OBJECT.
                intent.putExtra(GroupMemberActivity.TYPE_OBJECT, smartPanic.getType());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onClose() {

    }


}
