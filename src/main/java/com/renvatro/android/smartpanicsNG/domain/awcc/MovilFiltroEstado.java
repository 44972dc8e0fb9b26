package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * One vehicle state offered by the state filter: its label and the Movil state code it selects
 * (Movil.MOVING, STOPPED, OLD or WITH_ALARM). Passed to the filter screen as Gson JSON.
 */
public class MovilFiltroEstado {

    private String name;
    private int state;

    public MovilFiltroEstado(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
