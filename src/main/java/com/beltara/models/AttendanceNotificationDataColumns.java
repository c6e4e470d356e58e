/*
 * Carries attendance notification values as an Android Parcelable so they can travel in a Parcel.
 * writeToParcel and the Parcel constructor must stay in step: the parcel holds a presence byte and
 * an optional long for currentTimeMiliSec, then loggedInUserId, action and companyId as strings,
 * in that order. The check-in and check-out times are read and written through their own setters
 * and getters.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceNotificationDataColumns implements Parcelable {

    private Long currentTimeMiliSec;
    private String loggedInUserId;
    private String action;
    private String companyId;


    private Long lastCheckInTime;
    private Long lastCheckOutTime;




    /**
     * Reads fields in exactly the order writeToParcel writes them. A leading byte of 0 means the
     * time was null and no long follows; any other byte means a long follows. For example, null is
     * written as byte 0 and rebuilt as null, while 42 is written as byte 1 then 42 and read back
     * as 42.
     */
    public AttendanceNotificationDataColumns(Parcel in) {
        if (in.readByte() == 0) {
            currentTimeMiliSec = null;
        } else {
            currentTimeMiliSec = in.readLong();
        }
        loggedInUserId = in.readString();
        action = in.readString();
        companyId = in.readString();
    }

    /**
     * No-argument constructor for building an instance field by field with setters.
     */
    public AttendanceNotificationDataColumns() {
    }

    public String getAction() {
        return action;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Long getCurrentTimeMiliSec() {
        return currentTimeMiliSec;
    }

    public Long getLastCheckInTime() {
        return lastCheckInTime;
    }

    public Long getLastCheckOutTime() {
        return lastCheckOutTime;
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCurrentTimeMiliSec(Long currentTimeMiliSec) {
        this.currentTimeMiliSec = currentTimeMiliSec;
    }

    public void setLastCheckInTime(Long lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public void setLastCheckOutTime(Long lastCheckOutTime) {
        this.lastCheckOutTime = lastCheckOutTime;
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (currentTimeMiliSec == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(currentTimeMiliSec);
        }
        dest.writeString(loggedInUserId);
        dest.writeString(action);
        dest.writeString(companyId);
    }

    /**
     * The public static CREATOR is what Android looks up to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<AttendanceNotificationDataColumns> CREATOR = new Creator<AttendanceNotificationDataColumns>() {
        @Override
        public AttendanceNotificationDataColumns createFromParcel(Parcel in) {
            return new AttendanceNotificationDataColumns(in);
        }

        @Override
        public AttendanceNotificationDataColumns[] newArray(int size) {
            return new AttendanceNotificationDataColumns[size];
        }
    };
}
