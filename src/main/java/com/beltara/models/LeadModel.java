/*
 * Collects the values for one lead entry as plain mutable properties. Several of them share names
 * with fields of LeadResponse, such as leadcrmStatus, warningReason and sentAlertOnNoAction, but
 * no copying between the two classes happens here. There are no Gson annotations, so any JSON
 * mapping relies on the field names exactly as written. Numeric fields read 0 and the boolean
 * reads false until they are set, while every reference starts null.
 */
package com.beltara.models;

import java.util.ArrayList;

public class LeadModel {

    private String leadId;
    private String leadStatus;
    /**
     * count and distance are ints, so values outside the int range cannot be held and an unset
     * value reads as 0.
     */
    private int count;
    /**
     * Holds a single Element reference, not a collection; the getter and setter pass that same
     * reference through.
     */
    private Element elements;
    /**
     * leadExpiredOn and epochTime are longs with no unit conversion here, so a value of 0 means
     * either unset or an actual zero.
     */
    private long leadExpiredOn;
    private String leadAcceptedByName;
    private boolean sentAlertOnNoAction;
    private String warningReason;
    private String assignedToReportingManager;
    private String leadType;
    private String city;
    private String entityName;
    private String leadcrmStatus;
    private String pinCode;
    private long epochTime;
    private int distance;
    /**
     * The getter returns the stored ArrayList itself, so changes made through it reach this model.
     * For example, adding a value to the returned list grows this model's list as well.
     */
    private ArrayList<Double> coordinates;


    public String getAssignedToReportingManager() {
        return assignedToReportingManager;
    }

    public String getCity() {
        return city;
    }

    public ArrayList<Double> getCoordinates() {
        return coordinates;
    }

    public int getCount() {
        return count;
    }

    public int getDistance() {
        return distance;
    }

    public Element getElements() {
        return elements;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public String getLeadAcceptedByName() {
        return leadAcceptedByName;
    }

    public long getLeadExpiredOn() {
        return leadExpiredOn;
    }

    public String getLeadId() {
        return leadId;
    }

    public String getLeadStatus() {
        return leadStatus;
    }

    public String getLeadType() {
        return leadType;
    }

    public String getLeadcrmStatus() {
        return leadcrmStatus;
    }

    public String getPinCode() {
        return pinCode;
    }

    public boolean getSentAlertOnNoAction() {
        return sentAlertOnNoAction;
    }

    public String getWarningReason() {
        return warningReason;
    }

    public void setAssignedToReportingManager(String assignedToReportingManager) {
        this.assignedToReportingManager = assignedToReportingManager;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoordinates(ArrayList<Double> coordinates) {
        this.coordinates = coordinates;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setElements(Element elements) {
        this.elements = elements;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    public void setLeadAcceptedByName(String leadAcceptedByName) {
        this.leadAcceptedByName = leadAcceptedByName;
    }

    public void setLeadExpiredOn(long leadExpiredOn) {
        this.leadExpiredOn = leadExpiredOn;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public void setLeadStatus(String leadStatus) {
        this.leadStatus = leadStatus;
    }

    public void setLeadType(String leadType) {
        this.leadType = leadType;
    }

    public void setLeadcrmStatus(String leadcrmStatus) {
        this.leadcrmStatus = leadcrmStatus;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setSentAlertOnNoAction(boolean sentAlertOnNoAction) {
        this.sentAlertOnNoAction = sentAlertOnNoAction;
    }

    public void setWarningReason(String warningReason) {
        this.warningReason = warningReason;
    }

}
