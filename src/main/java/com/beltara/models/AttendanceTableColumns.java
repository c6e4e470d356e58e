/*
 * Row-shaped attendance record with fifteen fields that can be passed between components as an
 * Android Parcelable. The Parcel constructor and writeToParcel mirror each other: epochTime and
 * sync each go as a presence byte followed by the value when it is non-null, then nine strings
 * follow in a fixed order. uniqueid, type, reason and submitOn are handled through their getters
 * and setters.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceTableColumns implements Parcelable {

    /**
     * Boxed Long, so an absent time can be null; the parcel code marks that case with a 0 byte
     * instead of writing a number.
     */
    private Long epochTime;
    private String loggedInUserId;
    private String otherDetails;
    private String createdTime;
    /**
     * Boxed Integer, so null means unset rather than 0; unboxing a null value from getSync into an
     * int throws NullPointerException.
     */
    private Integer sync;
    private String teamName;
    private String action;
    private String companyId;
    private String latLong;
    private String address;
    private String onlineURL;
    private String  uniqueid;
    private String type;
    private String  reason;
    private String  submitOn;




    /**
     * Must read in the same order writeToParcel writes. Moving one step, for example reading sync
     * before createdTime, would misread every value after it.
     */
    public AttendanceTableColumns(Parcel in) {
        if (in.readByte() == 0) {
            epochTime = null;
        } else {
            epochTime = in.readLong();
        }
        loggedInUserId = in.readString();
        otherDetails = in.readString();
        createdTime = in.readString();
        // Presence byte for sync: 0 leaves sync null without reading an int. Otherwise the next
        // int is the value, so sync 1 is written as byte 1 then int 1 and read back as 1.
        if (in.readByte() == 0) {
            sync = null;
        } else {
            sync = in.readInt();
        }
        teamName = in.readString();
        action = in.readString();
        companyId = in.readString();
        latLong = in.readString();
        address = in.readString();
        onlineURL = in.readString();
    }

    /**
     * No-argument constructor for filling the record through setters.
     */
    public AttendanceTableColumns() {
    }

    public String getAction() {
        return action;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Long getEpochTime() {
        return epochTime;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public String getOnlineURL() {
        return onlineURL;
    }

    public String getOtherDetails() {
        return otherDetails;
    }

    public String getReason() {
        return reason;
    }

    public String getSubmitOn() {
        return submitOn;
    }

    public Integer getSync() {
        return sync;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getType() {
        return type;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    public void setOnlineURL(String onlineURL) {
        this.onlineURL = onlineURL;
    }

    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSubmitOn(String submitOn) {
        this.submitOn = submitOn;
    }

    public void setSync(Integer sync) {
        this.sync = sync;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor field for field. A new field must be added at the same
     * position in both methods, or every later value is read from the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (epochTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(epochTime);
        }
        dest.writeString(loggedInUserId);
        dest.writeString(otherDetails);
        dest.writeString(createdTime);
        // A null sync is written as a single 0 byte with no int after it, which the reader turns
        // back into null rather than 0.
        if (sync == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sync);
        }
        dest.writeString(teamName);
        dest.writeString(action);
        dest.writeString(companyId);
        dest.writeString(latLong);
        dest.writeString(address);
        dest.writeString(onlineURL);
    }

    /**
     * CREATOR is the static field Android uses to unparcel this type; createFromParcel goes
     * through the Parcel constructor and newArray gives an array of nulls of the given size.
     */
    public static final Creator<AttendanceTableColumns> CREATOR = new Creator<AttendanceTableColumns>() {
        @Override
        public AttendanceTableColumns createFromParcel(Parcel in) {
            return new AttendanceTableColumns(in);
        }

        @Override
        public AttendanceTableColumns[] newArray(int size) {
            return new AttendanceTableColumns[size];
        }
    };
}
