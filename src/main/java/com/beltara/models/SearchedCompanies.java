/*
 * Gson bean for one company search hit, with plain getters and setters over its five fields.
 */
package com.beltara.models;

/**
 * One team found by the company search; deployed teams live on their own domain (baseUrl).
 */
public class SearchedCompanies {
    private String _id;
    private String name;
    private String baseUrl;
    /**
     * Boxed, so it is null when the JSON lacks the key; unboxing a null from getDeployed or
     * getIsApprovedCompany throws NullPointerException.
     */
    private Boolean deployed;
    private Boolean isApprovedCompany;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Boolean getDeployed() {
        return deployed;
    }

    public void setDeployed(Boolean deployed) {
        this.deployed = deployed;
    }

    public Boolean getIsApprovedCompany() {
        return isApprovedCompany;
    }

    public void setIsApprovedCompany(Boolean isApprovedCompany) {
        this.isApprovedCompany = isApprovedCompany;
    }
}
