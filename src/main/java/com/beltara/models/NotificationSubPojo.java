/*
 * Groups a user's notifications for one company: an id, the user and company ids, and an array of
 * Payload entries.
 */
package com.beltara.models;

public class NotificationSubPojo {
    private String _id;
    private String companyId;
    private Payload[] payload;
    private String userId;

    public String getCompanyId() {
        return this.companyId;
    }

    public Payload[] getPayload() {
        return this.payload;
    }

    public String getUserId() {
        return this.userId;
    }

    public String get_id() {
        return this._id;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * The setter keeps the caller's array reference, so later writes into that array show through
     * getPayload.
     */
    public void setPayload(Payload[] payload) {
        this.payload = payload;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void set_id(String id) {
        this._id = id;
    }

    @Override
    public String toString() {
        // Concatenating the payload array uses the array's default toString, which gives its type
        // and hash rather than each Payload's text.
        return "ClassPojo [_id = " + this._id + ", userId = " + this.userId + ", payload = " + this.payload + ", companyId = " + this.companyId + "]";
    }
}
