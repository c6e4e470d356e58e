/*
 * Holds one action on a content item: what was done, when, by which approver (id and name), and a
 * picture URL. All of it is kept as text with no parsing or checks.
 */
package com.beltara.models;

public class MyContentDetailsModel {
    String action;
    String actionTime;
    String approverId;
    /**
     * Only approverName is public, so any class can assign it directly as well as through
     * setApproverName; the other fields are package-private.
     */
    public String approverName;
    String dpUrl;

    public String getAction() {
        return this.action;
    }

    public String getActionTime() {
        return this.actionTime;
    }

    public String getApproverId() {
        return this.approverId;
    }

    public String getApproverName() {
        return this.approverName;
    }

    public String getDpUrl() {
        return this.dpUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }
}
