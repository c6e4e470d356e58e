/*
 * Plain holder for one office address: names, the address parts, a default flag and a coordinate
 * list, each stored and returned as given with no checks. Gson reads and writes fields by their
 * names, so renaming a field changes the key used in JSON already saved in the session.
 */
package com.beltara.models;

import java.util.ArrayList;

/**
 * One office address of the company; stored in the session as JSON by Gson.
 */
public class OfficeAddress {
    private String branchName;
    private String addressId;
    private String officeName;
    private String address;
    /**
     * Accessed as getIsDefault and setIsDefault. As a boolean it is false unless set, so an
     * address read without this key is not the default.
     */
    private boolean isDefault;
    private String locality;
    private String state;
    private String city;
    private String country;
    private String pinCode;
    /**
     * Null unless set. The accessors are named getCoordinate and setCoordinate, while the stored
     * JSON key follows the field name, coordinates.
     */
    private ArrayList<Double> coordinates;

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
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
