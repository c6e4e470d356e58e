/*
 * Carries one survey response's metadata and implements Parcelable so it can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, and CREATOR is the entry point the platform uses to rebuild instances. The
 * nullable responseNo travels behind a presence byte.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyResponseResult implements Parcelable {
    private String responseId;
    private String createdByName;
    private String groupName;
    private String createdBy;
    private String groupId;
    private String sessionId;
    private String createdOn;
    private String location;
    /**
     * The number is boxed so that "no number" stays distinct from 0, and the parcel code keeps
     * that distinction.
     */
    private Integer responseNo;

    /**
     * Leaves every field null; callers fill the fields through the setters.
     */
    public SurveyResponseResult() {
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLocation() {
        return location;
    }

    public String getResponseId() {
        return responseId;
    }

    public Integer getResponseNo() {
        return responseNo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponseNo(Integer responseNo) {
        this.responseNo = responseNo;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // This order is the parcel format. The Parcel constructor reads the same eight strings in
        // the same order, so adding, removing or reordering a write here without matching it there
        // shifts every later value into the wrong field.
        destination.writeString(this.responseId);
        destination.writeString(this.createdByName);
        destination.writeString(this.groupName);
        destination.writeString(this.createdBy);
        destination.writeString(this.groupId);
        destination.writeString(this.sessionId);
        destination.writeString(this.createdOn);
        destination.writeString(this.location);
        // writeInt can't carry null, so a flag byte goes first. For example, responseNo 7 writes
        // byte 1 and then 7, while null writes only byte 0.
        if (this.responseNo == null) {
            destination.writeByte((byte) 0);
        } else {
            destination.writeByte((byte) 1);
            destination.writeInt(this.responseNo);
        }
    }


    public SurveyResponseResult(Parcel in) {
        this.responseId = in.readString();
        this.createdByName = in.readString();
        this.groupName = in.readString();
        this.createdBy = in.readString();
        this.groupId = in.readString();
        this.sessionId = in.readString();
        this.createdOn = in.readString();
        this.location = in.readString();
        // A 0 flag means no int follows. Reading one anyway would consume bytes that belong to
        // whatever comes next in the parcel.
        if (in.readByte() == 0) {
            this.responseNo = null;
        } else {
            this.responseNo = in.readInt();
        }
    }

    /**
     * The platform looks up this static field by the name CREATOR. createFromParcel hands straight
     * off to the Parcel constructor.
     */
    public static final Parcelable.Creator<SurveyResponseResult> CREATOR = new Parcelable.Creator<SurveyResponseResult>() {
        @Override
        public SurveyResponseResult createFromParcel(Parcel source) {
            return new SurveyResponseResult(source);
        }

        @Override
        public SurveyResponseResult[] newArray(int size) {
            return new SurveyResponseResult[size];
        }
    };
}
