/*
 * Parcelable record for one media item in a survey session: its URL and type, question, survey,
 * sync marker, numeric id, the logged-in company and user, and three UI selection flags.
 * writeToParcel and the protected Parcel constructor must write and read the same fields in the
 * same order, and CREATOR connects them for Android. Only eleven of the thirteen fields cross a
 * Parcel.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FormMediaUploadColumn implements Parcelable {
    private String mediaUrl;
    private String sessionId;
    private String mediaQuestionId;
    private String mediaUrlType;
    private String surveyId;
    private String surveyName;
    /**
     * Sync state is a String, not a boolean, so it can be null or hold any text.
     */
    private String isSynced;
    private int mediaId;
    /**
     * loggedInCompanyId and loggedInUserId are not written to the Parcel, so an instance rebuilt
     * through CREATOR has both as null.
     */
    private String loggedInCompanyId;
    private String loggedInUserId;
    private boolean isChecked;
    private boolean isChildSelected;
    private boolean isCheckBoxEnable;

    public FormMediaUploadColumn() {
    }

    /**
     * Returns the same static CREATOR instance as the public field.
     */
    public static Creator<FormMediaUploadColumn> getCREATOR() {
        return CREATOR;
    }

    public String getIsSynced() {
        return isSynced;
    }

    public String getLoggedInCompanyId() {
        return loggedInCompanyId;
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMediaQuestionId() {
        return mediaQuestionId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaUrlType() {
        return mediaUrlType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public boolean isCheckBoxEnable() {
        return isCheckBoxEnable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isChildSelected() {
        return isChildSelected;
    }

    public void setCheckBoxEnable(boolean checkBoxEnable) {
        isCheckBoxEnable = checkBoxEnable;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setChildSelected(boolean childSelected) {
        isChildSelected = childSelected;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }

    public void setLoggedInCompanyId(String loggedInCompanyId) {
        this.loggedInCompanyId = loggedInCompanyId;
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaQuestionId(String mediaQuestionId) {
        this.mediaQuestionId = mediaQuestionId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaUrlType(String mediaUrlType) {
        this.mediaUrlType = mediaUrlType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is mediaId, then the seven Strings, then the three flags. The Parcel
        // constructor reads in this exact order, so any insertion or reordering here must be
        // mirrored there, or later values shift into the wrong fields.
        dest.writeInt(this.mediaId);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.sessionId);
        dest.writeString(this.mediaQuestionId);
        dest.writeString(this.mediaUrlType);
        dest.writeString(this.surveyId);
        dest.writeString(this.surveyName);
        dest.writeString(this.isSynced);
        // Each flag is written as one byte, 1 for true and 0 for false; for example, checked, not
        // child-selected and enabled gives 1, 0, 1.
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeByte((byte) (this.isChildSelected ? 1 : 0));
        dest.writeByte((byte) (this.isCheckBoxEnable ? 1 : 0));
    }

    protected FormMediaUploadColumn(Parcel in) {
        this.mediaId = in.readInt();
        this.mediaUrl = in.readString();
        this.sessionId = in.readString();
        this.mediaQuestionId = in.readString();
        this.mediaUrlType = in.readString();
        this.surveyId = in.readString();
        this.surveyName = in.readString();
        this.isSynced = in.readString();
        // Any non-zero byte reads back as true, so the 1, 0, 1 written above becomes true, false,
        // true.
        this.isChecked = in.readByte() != 0;
        this.isChildSelected = in.readByte() != 0;
        this.isCheckBoxEnable = in.readByte() != 0;
    }

    /**
     * Android finds this public static final field by the name CREATOR when unparceling; newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<FormMediaUploadColumn> CREATOR = new Parcelable.Creator<FormMediaUploadColumn>() {
        @Override
        public FormMediaUploadColumn createFromParcel(Parcel source) {
            return new FormMediaUploadColumn(source);
        }

        @Override
        public FormMediaUploadColumn[] newArray(int size) {
            return new FormMediaUploadColumn[size];
        }
    };
}
