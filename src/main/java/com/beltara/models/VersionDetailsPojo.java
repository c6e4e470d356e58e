/*
 * Records version and sync details for one entity type within a company: version numbers, a value
 * count, and two int flags that say whether a sync or delete is needed. The explicit no-arg
 * constructor leaves every String null and every int 0.
 */
package com.beltara.models;

/**
 * Unlike the other models, this class has no toString override, so printing an instance shows
 * Object's default class-name-and-hash form.
 */
public class VersionDetailsPojo {
    private String companyId;
    private String otherDetails;
    private int entityValuesCount;
    /**
     * Both flags are ints, not booleans. isSyncRequired() and isDeleteRequired() return the raw
     * number, so callers must compare it (e.g. against 0), and the setters accept any int.
     */
    private int isSyncRequired;
    private int isDeleteRequired;
    /**
     * Both versions start at 0 and are replaced outright by their setters; nothing here compares
     * or increments them.
     */
    private int entityVersion;
    private String loggedInUserID;
    private int masterDataVersion;
    private String entityType;

    public VersionDetailsPojo() {
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public String getEntityType() {
        return this.entityType;
    }

    public int getEntityValuesCount() {
        return this.entityValuesCount;
    }

    public int getEntityVersion() {
        return this.entityVersion;
    }

    public String getLoggedInUserID() {
        return this.loggedInUserID;
    }

    public int getMasterDataVersion() {
        return this.masterDataVersion;
    }

    public String getOtherDetails() {
        return this.otherDetails;
    }

    public int isDeleteRequired() {
        return this.isDeleteRequired;
    }

    public int isSyncRequired() {
        return this.isSyncRequired;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDeleteRequired(int isDeleteRequired) {
        this.isDeleteRequired = isDeleteRequired;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setEntityValuesCount(int entityValuesCount) {
        this.entityValuesCount = entityValuesCount;
    }

    public void setEntityVersion(int entityVersion) {
        this.entityVersion = entityVersion;
    }

    public void setLoggedInUserID(String loggedInUserID) {
        this.loggedInUserID = loggedInUserID;
    }

    public void setMasterDataVersion(int masterDataVersion) {
        this.masterDataVersion = masterDataVersion;
    }

    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }

    /**
     * These setters drop the is prefix: setSyncRequired and setDeleteRequired write the
     * isSyncRequired and isDeleteRequired fields.
     */
    public void setSyncRequired(int syncRequired) {
        this.isSyncRequired = syncRequired;
    }
}
