/*
 * Pairs a Movil with a view visibility value, starting as View.VISIBLE, so a list can show or hide
 * the unit without changing the Movil itself.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.model;

import android.view.View;

import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.io.Serializable;

public class MovilSeleccionado implements Serializable {

    private Movil movil;
    private int visibility;

    public MovilSeleccionado(Movil movil) {
        this.movil = movil;
        this.visibility = View.VISIBLE;
    }

    public Movil getMovil() {
        return movil;
    }

    public void setMovilId(Movil movil) {
        this.movil = movil;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

}
