/*
 * Wraps one of three account kinds and tags it with TYPE_PET, TYPE_CUENTA or
 * TYPE_CUENTASEGUIMIENTO, chosen by which constructor ran. Only the getter matching getType
 * returns the object; the other two return null. The tag cannot change after construction.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

public class CuentaModel {

    public static final int TYPE_PET = 1;

    public static final int TYPE_CUENTA = 2;

    public static final int TYPE_CUENTASEGUIMIENTO = 3;

    private int type;

    private Movil pet;

    private SmartPanic cuenta;

    private SmartPanicSeguimiento cuentasegumiento;

    public CuentaModel(Movil pet) {
        this.pet = pet;
        this.type = TYPE_PET;
    }

    public CuentaModel(SmartPanic cuenta) {
        this.cuenta = cuenta;
        this.type = TYPE_CUENTA;
    }


    public CuentaModel(SmartPanicSeguimiento cuentasegumiento) {
        this.cuentasegumiento = cuentasegumiento;
        this.type = TYPE_CUENTASEGUIMIENTO;
    }

    /**
     * Check this before picking a getter.
     */
    public int getType() {
        return type;
    }

    public Movil getPet() {
        return pet;
    }

    public SmartPanic getCuenta() {
        return cuenta;
    }

    public SmartPanicSeguimiento getCuentasegumiento() {
        return cuentasegumiento;
    }
}
