package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer of a lead. The mobile number and its country code are separate Strings.
 */
public class CustomerDetails {

    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("mobileCountryCode")
    @Expose
    private String mobileCountryCode;

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }
}
