/*
 * Holds one picked contact as a mutable bean; the invite step updates isInvited in place, so the
 * same objects carry their status when the list is passed on as an extra.
 */
package com.beltara.models;

import java.io.Serializable;

/**
 * A phone contact picked for inviting. isInvited: 0 not sent yet, 1 the invite failed, 2 invited.
 * Serializable, because the preview passes the whole list to the edit screen as an extra.
 */
public class SelectedContactPojo implements Serializable {
    private String contactName;
    private String contactCountryCode;
    private String contactNumber;
    private String employeeType;
    /**
     * The constructor leaves this at 0, so every new contact starts as not yet sent.
     */
    private int isInvited;

    /**
     * Each field here is a String or int, both serializable, so the object needs no custom
     * serialization to travel in an extra.
     */
    public SelectedContactPojo(String contactName, String contactCountryCode, String contactNumber, String employeeType) {
        this.contactName = contactName;
        this.contactCountryCode = contactCountryCode;
        this.contactNumber = contactNumber;
        this.employeeType = employeeType;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactCountryCode() {
        return contactCountryCode;
    }

    public void setContactCountryCode(String contactCountryCode) {
        this.contactCountryCode = contactCountryCode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public int getIsInvited() {
        return isInvited;
    }

    public void setIsInvited(int isInvited) {
        this.isInvited = isInvited;
    }
}
