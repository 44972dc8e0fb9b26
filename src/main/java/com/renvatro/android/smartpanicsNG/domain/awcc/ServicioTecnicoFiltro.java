/*
 * Holds one filter entry made of a name, a state and an Integer enabled flag, and can be written
 * with Java serialization; only the enabled flag can be changed after construction.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.io.Serializable;

public class ServicioTecnicoFiltro implements Serializable {

    String name;
    String state;
    Integer enabled;

    public ServicioTecnicoFiltro(String name, String state, Integer enabled) {
        this.name = name;
        this.state = state;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }
}
