/*
 * Holds one recipient's progress row: a user name, a created-on text with a separate epoch Long,
 * delivered and read counters, and a percentage held as text.
 */
package com.beltara.models;

public class PercentageDetails {
    private String createdOn;
    /**
     * Boxed, so it is null until set; it is kept apart from createdOn.
     */
    private Long epochTime;
    /**
     * The counters are ints that default to 0, and nothing here derives percentage from them. The
     * caller sets each one separately, so they can disagree.
     */
    private int msgStatusDelivered;
    private int msgStatusRead;
    private String percentage;
    private String userName;

    public String getCreatedOn() {
        return this.createdOn;
    }

    public Long getEpochTime() {
        return this.epochTime;
    }

    public int getMsgStatusDelivered() {
        return this.msgStatusDelivered;
    }

    public int getMsgStatusRead() {
        return this.msgStatusRead;
    }

    public String getPercentage() {
        return this.percentage;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public void setMsgStatusDelivered(int msgStatusDelivered) {
        this.msgStatusDelivered = msgStatusDelivered;
    }

    public void setMsgStatusRead(int msgStatusRead) {
        this.msgStatusRead = msgStatusRead;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
