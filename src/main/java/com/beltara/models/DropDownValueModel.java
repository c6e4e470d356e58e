/*
 * Gson-mapped bundle of four option lists for dropdowns: campaigns, lead sources, lead types and
 * products, each a plain list of strings.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DropDownValueModel {

/**
 * Each SerializedName here matches its field name, so the JSON key stays fixed even if the field
 * is renamed. The null initialisers mean a key missing from the JSON leaves that list null.
 */
@SerializedName("allCampaignDetails")
@Expose
private List<String> allCampaignDetails = null;
@SerializedName("allLeadSourcesDetails")
@Expose
private List<String> allLeadSourcesDetails = null;
@SerializedName("allLeadType")
@Expose
private List<String> allLeadType = null;
@SerializedName("allProductsDetails")
@Expose
private List<String> allProductsDetails = null;


    /**
     * Getters return the stored list itself, not a copy.
     */
    public List<String> getAllCampaignDetails() {
        return allCampaignDetails;
    }

    public List<String> getAllLeadSourcesDetails() {
        return allLeadSourcesDetails;
    }

    public List<String> getAllLeadType() {
        return allLeadType;
    }

    public List<String> getAllProductsDetails() {
        return allProductsDetails;
    }

    public void setAllCampaignDetails(List<String> allCampaignDetails) {
        this.allCampaignDetails = allCampaignDetails;
    }

    public void setAllLeadSourcesDetails(List<String> allLeadSourcesDetails) {
        this.allLeadSourcesDetails = allLeadSourcesDetails;
    }

    public void setAllLeadType(List<String> allLeadType) {
        this.allLeadType = allLeadType;
    }

    public void setAllProductsDetails(List<String> allProductsDetails) {
        this.allProductsDetails = allProductsDetails;
    }
}
