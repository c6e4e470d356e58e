/*
 * Holds one Gson-mapped payload that pairs a list of LeadResponse records with four lists of plain
 * strings, each field bound to the JSON key written in its annotation. The getters and setters
 * only read and replace the stored references.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeadCustomerDetail {

    /**
     * All five lists start as null and stay null when their key is missing from the JSON, so
     * callers must check before iterating. An empty JSON array gives an empty list instead.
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
     * Each element is decoded with LeadResponse's own key mappings, so these nested lead records
     * follow the same rules as a single lead.
     */
    @SerializedName("leadDetails")
    @Expose
    private List<LeadResponse> leadDetails = null;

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

    public List<LeadResponse> getLeadDetails() {
        return leadDetails;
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

    public void setLeadDetails(List<LeadResponse> leadDetails) {
        this.leadDetails = leadDetails;
    }

}
