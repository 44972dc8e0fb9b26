package com.renvatro.android.smartpanicsNG.domain;

/**
 * A favourite "on my way" destination, one row of the SQLite table destination_address
 * (_id, name, latitude, longitude, address): the name column holds the description the user gave.
 */
public class DestinationAddress {

    /**
     * Row key from _id. It has no setter, so it keeps whatever value the constructor was given.
     */
    private int id;
    private String address;
    private double latitude;
    private double longitude;
    private String description;

    /**
     * An id of 0 suits an address that has not been stored yet.
     */
    public DestinationAddress(int id, String address, double latitude, double longitude, String description) {
        this.id = id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The description is the only field that can change after construction, so renaming keeps the
     * id, address and coordinates.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
