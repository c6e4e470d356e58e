package com.beltara.models;

import java.util.ArrayList;

/**
 * The user's home address as the user info response carries it; coordinates are [first, second] as the server sends them.
 * Its text fields start empty: an empty address is sent as {} and its readers take an absent field as "".
 */
public class HomeAddress {
    private String address = "";
    private String homeName = "";
    private String locality = "";
    private String state = "";
    private String city = "";
    private String country = "";
    private String pinCode = "";
    private ArrayList<Double> coordinates;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public ArrayList<Double> getCoordinate() {
        return coordinates;
    }

    public void setCoordinate(ArrayList<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
