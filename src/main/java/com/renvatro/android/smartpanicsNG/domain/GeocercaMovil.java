/*
 * Holds five string fields with capitalized names; Name, GeoType, Id and Dealer have getters and
 * setters, while MetaData can only be set.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class GeocercaMovil {
    private String Name;
    private String GeoType;
    private String Id;
    private String Dealer;
    private String MetaData;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGeoType() {
        return GeoType;
    }

    public void setGeoType(String geoType) {
        GeoType = geoType;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDealer() {
        return Dealer;
    }

    public void setDealer(String dealer) {
        Dealer = dealer;
    }

    public void setMetaData(String metaData) {
        this.MetaData = metaData;
    }
}
