/*
 * Holds three int ids (id, GeoFenseId, CuentaId) and the strings Name and geoType; all have
 * getters and setters except Name, which can only be set.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class GeocercaPet {
    private int id;
    private int GeoFenseId;
    private int CuentaId;
    private String Name;
    private String geoType;

    public String getGeoType() {
        return geoType;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGeoFenseId() {
        return GeoFenseId;
    }

    public void setGeoFenseId(int geoFenseId) {
        GeoFenseId = geoFenseId;
    }

    public int getCuentaId() {
        return CuentaId;
    }

    public void setCuentaId(int cuentaId) {
        CuentaId = cuentaId;
    }

    public void setName(String name) {
        Name = name;
    }
}
