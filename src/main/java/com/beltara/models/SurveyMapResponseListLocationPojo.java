/*
 * Mutable bean for a response location, filled through its setters and read through getLocality
 * and getCoordinates.
 */
package com.beltara.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * The "location" object of a response map item; coordinates already turned into a LatLng.
 */
public class SurveyMapResponseListLocationPojo {
    private String address, locality, city, state, country, pinCode, type;
    /**
     * A Maps LatLng, so it can go straight into a marker position without parsing text.
     */
    private LatLng coordinates;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * Returns null until setCoordinates has been called with a value.
     */
    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public void setType(String type) {
        this.type = type;
    }
}
