/*
 * Mutable state for one attendance entry. It groups an AttendanceListData record and a
 * FlagDetailsData record with an image URL, a total working period, a status string and two
 * boolean flags. Every field starts as null or false, except status, which has its own default.
 */
package com.beltara.models;

public class AttendanceData {

    private AttendanceListData attendanceListData;
    private FlagDetailsData flagDetailsData;

    private String imageUrl;

    /**
     * The field name is capitalised, so its setter assigns it without "this." because the
     * parameter name differs only in case.
     */
    private String TotalWorkingPeriod;

    /**
     * Starts as "CHECKED_OUT", so a freshly created object reports that status until setStatus
     * replaces it.
     */
    private String status="CHECKED_OUT";

    /**
     * Both flags are primitive booleans, so they default to false and can never be null.
     */
    private boolean setFlag;
    private boolean setRemoveFlag;

    public AttendanceListData getAttendanceListData() {
        return attendanceListData;
    }

    public FlagDetailsData getFlagDetailsData() {
        return flagDetailsData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalWorkingPeriod() {
        return TotalWorkingPeriod;
    }

    public boolean isSetFlag() {
        return setFlag;
    }

    public boolean isSetRemoveFlag() {
        return setRemoveFlag;
    }

    public void setAttendanceListData(AttendanceListData attendanceListData) {
        this.attendanceListData = attendanceListData;
    }

    public void setFlagDetailsData(FlagDetailsData flagDetailsData) {
        this.flagDetailsData = flagDetailsData;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSetFlag(boolean setFlag) {
        this.setFlag = setFlag;
    }

    public void setSetRemoveFlag(boolean setRemoveFlag) {
        this.setRemoveFlag = setRemoveFlag;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalWorkingPeriod(String totalWorkingPeriod) {
        TotalWorkingPeriod = totalWorkingPeriod;
    }
}
