package com.beltara.Address;

import org.json.JSONObject;

/**
 * One stop of a day's route: its address and position, the customer it belongs to, who assigned it
 * and the in and out details recorded at it.
 */
public class AddressInfoPojo {
    private String address, lat, lng, type, customerId, assignedBy, activityId, submittedOn;
    private JSONObject userInDetails, userOutDetails;
    private boolean editStop;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getAssignedBy() { return assignedBy; }
    public void setAssignedBy(String assignedBy) { this.assignedBy = assignedBy; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getSubmittedOn() { return submittedOn; }
    public void setSubmittedOn(String submittedOn) { this.submittedOn = submittedOn; }
    public JSONObject getUserInDetails() { return userInDetails; }
    public void setUserInDetails(JSONObject userInDetails) { this.userInDetails = userInDetails; }
    public JSONObject getUserOutDetails() { return userOutDetails; }
    public void setUserOutDetails(JSONObject userOutDetails) { this.userOutDetails = userOutDetails; }
    public boolean getEditStop() { return editStop; }
    public void setEditStop(boolean editStop) { this.editStop = editStop; }
}
