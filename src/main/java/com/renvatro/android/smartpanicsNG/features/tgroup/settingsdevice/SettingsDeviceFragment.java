/*
 * newInstance stores the device as a parcelable argument. onViewCreated reads it back, hides the
 * layout's header and fills each text field. Numeric settings become labels: tracking state by
 * index, group by zero or non-zero, and each home button as hidden or visible.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.settingsdevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;

import java.util.Locale;

/**
 * Settings tab of a group member's phone: the device data and the configuration the server holds
 * for it (tracking, group, home buttons), shown the way the account's SmartPanic detail shows
 * them. The activity already shows the member's name, so the screen's own title is hidden.
 */
public class SettingsDeviceFragment extends Fragment {

    private static final String SMARTPANIC_OBJECT = "SMARTPANIC_OBJECT";

    SmartPanic smartPanic;

    public SettingsDeviceFragment() {
    }

    /**
     * Passing the device in the arguments lets it survive fragment recreation.
     */
    public static SettingsDeviceFragment newInstance(SmartPanic smartPanic) {
        SettingsDeviceFragment fragment = new SettingsDeviceFragment();
        Bundle args = new Bundle();
        args.putParcelable(SMARTPANIC_OBJECT, smartPanic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detalle_smartpanic_cuenta_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created through newInstance, or the arguments and the device are
        // missing.
        smartPanic = getArguments().getParcelable(SMARTPANIC_OBJECT);

        view.findViewById(R.id.header).setVisibility(View.GONE);

        setText(view, R.id.textViewName, smartPanic.getNombre());
        setText(view, R.id.textViewTelefono, smartPanic.getTelefono());
        setText(view, R.id.textViewImei, smartPanic.getImei());
        setText(view, R.id.textViewAwccUser, smartPanic.getAwccUser());

        // 0 not available, 1 available but off, 2 available and on.
        int[] tracking = {R.string.unavailable, R.string.available_off, R.string.available_on};
        int trackingEnabled = smartPanic.getTrackingEnabled();
        // A tracking value outside 0 to 2 leaves the field with the layout's own text.
        if (trackingEnabled >= 0 && trackingEnabled < tracking.length)
            setText(view, R.id.textViewSegDisponible, getString(tracking[trackingEnabled]));
        // Locale.US keeps the digits ASCII. For example, a distance of 500 shows "500m" and a time
        // of 5 shows "5'".
        setText(view, R.id.textViewSegDistancia, String.format(Locale.US, "%dm", smartPanic.getTrackingDistance()));
        setText(view, R.id.textViewSegTiempo, String.format(Locale.US, "%d'", smartPanic.getTrackingTime()));

        // A group value of 0 shows no and any other value yes. The maximum group size is shown as
        // a plain number.
        setText(view, R.id.textViewGrupoDisponible, getString(smartPanic.getGroupEnabled() == 0 ? R.string.no : R.string.yes));
        setText(view, R.id.textViewGrupoCantidad, String.valueOf(smartPanic.getGroupMax()));

        // For each home button, 0 means hidden and any other value visible.
        setText(view, R.id.textViewPanic, getString(smartPanic.getBtnHomePanico() == 0 ? R.string.hidden : R.string.visible));
        setText(view, R.id.textViewAssistance, getString(smartPanic.getBtnHomeAsistencia() == 0 ? R.string.hidden : R.string.visible));
        setText(view, R.id.textViewFire, getString(smartPanic.getBtnHomeFuego() == 0 ? R.string.hidden : R.string.visible));
        setText(view, R.id.textViewOnMyWay, getString(smartPanic.getBtnHomeEnCamino() == 0 ? R.string.hidden : R.string.visible));
    }

    /**
     * Each id passed here must name a TextView in the layout, or the cast fails.
     */
    private static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
