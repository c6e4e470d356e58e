/*
 * Holds one country's codes, two names and dial code as read from JSON by Gson, plus an int
 * countryFlagResID with no JSON name that is set in code. Serializable lets the whole object be
 * passed as one value.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryModel implements Serializable {
    /**
     * SerializedName maps these snake_case JSON keys onto the camelCase fields, and Expose keeps
     * them included when Gson is built to require that annotation.
     */
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("name_ar")
    @Expose
    private String nameAr;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("flag_code")
    @Expose
    private String flagCode;
    @SerializedName("dial_code")
    @Expose
    private String dialCode;
    /**
     * Without Expose, this field is skipped when Gson requires the annotation; otherwise Gson
     * would match a JSON key named countryFlagResID.
     */
    private int countryFlagResID;

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryFlagResID() {
        return countryFlagResID;
    }


    /**
     * Returns dialCode, whose setter is setDialCode, so the getter and setter for this field have
     * different names.
     */
    public String getCountryPhoneCode() {
        return dialCode;
    }

    public String getFlagCode() {
        return flagCode;
    }

    public String getNameAr() {
        return nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryFlagResId(int countryFlagResID) {
        this.countryFlagResID = countryFlagResID;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
