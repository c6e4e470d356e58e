/*
 * Plain mutable holder for four string values: the accepted user name, when it was accepted, the
 * lead image and the lead status. Each getter returns exactly what its setter last stored, with no
 * parsing or validation, so acceptedOn stays text and every field reads null until it is set.
 */
package com.beltara.models;

public class AcceptedLeadModel {

private String acceptedUserName;
private String acceptedOn;
private String leadUserImage;
private String leadStatus;

    public String getAcceptedOn() {
        return acceptedOn;
    }

    public String getAcceptedUserName() {
        return acceptedUserName;
    }

    public String getLeadStatus() {
        return leadStatus;
    }

    public String getLeadUserImage() {
        return leadUserImage;
    }

    public void setAcceptedOn(String acceptedOn) {
        this.acceptedOn = acceptedOn;
    }

    public void setAcceptedUserName(String acceptedUserName) {
        this.acceptedUserName = acceptedUserName;
    }

    public void setLeadStatus(String leadStatus) {
        this.leadStatus = leadStatus;
    }

    public void setLeadUserImage(String leadUserImage) {
        this.leadUserImage = leadUserImage;
    }
}
