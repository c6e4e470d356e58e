/*
 * Holds option lists for department, designation and region, a redeem code, and a nested
 * ResponseEditUserPojo.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EditUserPojo {

    @SerializedName("department")
    @Expose
    private List<String> department = null;

    @SerializedName("designation")
    @Expose
    private List<String> designation = null;

    @SerializedName("region")
    @Expose
    private List<String> region = null;

    /**
     * redeemCode and response carry no SerializedName or Expose, so Gson maps them by field name
     * and skips them only when it is built to require Expose.
     */
    private String redeemCode;

    private ResponseEditUserPojo response;

    public List<String> getDepartment() {
        return department;
    }

    public List<String> getDesignation() {
        return designation;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public List<String> getRegion() {
        return region;
    }

    public ResponseEditUserPojo getResponse() {
        return response;
    }

    public void setDepartment(List<String> department) {
        this.department = department;
    }

    public void setDesignation(List<String> designation) {
        this.designation = designation;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public void setRegion(List<String> region) {
        this.region = region;
    }

    public void setResponse(ResponseEditUserPojo response) {
        this.response = response;
    }

    /**
     * Prints just response and redeemCode; response renders through its own toString, and the
     * three lists are left out.
     */
    @NotNull
    @Override
    public String toString()
    {
        return "ClassPojo [response = "+response+", redeemCode = "+redeemCode+"]";
    }
}
