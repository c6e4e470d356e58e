/*
 * Holds one group or task record as plain fields with getters and setters, and moves it between
 * Android components through the Parcelable contract. writeToParcel flattens every field into a
 * Parcel in a fixed sequence. The Parcel constructor, reached through CREATOR, reads the fields
 * back in that same sequence to rebuild an equal object. Nothing but the matching order of those
 * two methods keeps them in step. A String and an int form of the task status, and of the user's
 * task status, are stored side by side, and nothing here derives one from the other.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupData implements Parcelable {

    /**
     * Member counts here are Strings, while adminCount, count and notificationCount are ints. No
     * conversion happens in this class, so a value like "12" must be parsed by the caller, and
     * null stays null until set.
     */
    private String activeMemberCount;
    private String companyId;
    /**
     * Declared third but written to and read from the parcel last, which shows that declaration
     * order has no effect on the parcel layout.
     */
    private boolean isGalleryChatEnable;
    private String icon;
    private String id;
    private String userId;
    private String name;
    private String createdBy;
    private int version;
    private String type;
    private String postedBy;
    private String groupOwnerName;
    private String totalMemberCount;
    private String taskStatus;
    private int intTaskStatus;
    private String taskStartDate;
    private String taskFinishDate;
    private String userTaskStatus;
    private String taskLocation;
    private String latLong;
    private String taskRemark;
    private String taskReminder;
    private String customerSignImageUrl;
    private int count;
    private int intUserTaskStatus;
    private boolean isSecondaryAdmin;
    private boolean isTask;
    private boolean isAdmin;
    private boolean p2PCommunication;
    private boolean groupLocationTracking;
    private boolean allowOfflineAttendance;
    private boolean groupAttendanceMandatory;
    private boolean isTaskSignRequired;
    private boolean checked;
    private int adminCount;
    private String associatedSurveys;
    /**
     * Boxed Long so that an absent time can be null. For that reason the parcel code writes a
     * presence byte before it.
     */
    private Long epochTime;
    private int notificationCount;
    private String viewType;
    private String profileDp;
    private String mobileNo;

    /**
     * Leaves every String and epochTime null, every boolean false and every int 0 until setters
     * run.
     */
    public GroupData(){ }

    /**
     * Reads values strictly in the order writeToParcel wrote them. A Parcel carries no field
     * names, so one read out of place shifts every later read and fills fields with the wrong
     * values. Any new field must be added at the same position here and in writeToParcel.
     */
    public GroupData(Parcel in) {
        activeMemberCount = in.readString();
        companyId = in.readString();
        icon = in.readString();
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        createdBy = in.readString();
        version = in.readInt();
        type = in.readString();
        postedBy = in.readString();
        groupOwnerName = in.readString();
        totalMemberCount = in.readString();
        taskStatus = in.readString();
        intTaskStatus = in.readInt();
        taskStartDate = in.readString();
        taskFinishDate = in.readString();
        userTaskStatus = in.readString();
        taskLocation = in.readString();
        latLong = in.readString();
        taskRemark = in.readString();
        taskReminder = in.readString();
        intUserTaskStatus = in.readInt();
        count = in.readInt();
        // Booleans travel as single bytes: writeToParcel writes 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        isSecondaryAdmin = in.readByte() != 0;
        isTask = in.readByte() != 0;
        isAdmin = in.readByte() != 0;
        p2PCommunication = in.readByte() != 0;
        groupLocationTracking = in.readByte() != 0;
        isTaskSignRequired = in.readByte() != 0;
        // This String sits between the boolean bytes, matching its position in writeToParcel.
        customerSignImageUrl = in.readString();
        groupAttendanceMandatory = in.readByte() != 0;
        allowOfflineAttendance = in.readByte() != 0;
        checked = in.readByte() != 0;
        adminCount = in.readInt();
        associatedSurveys = in.readString();
        // A zero presence byte means epochTime was null when written and no long follows. Reading
        // a long anyway would consume bytes belonging to notificationCount and the fields after
        // it.
        if (in.readByte() == 0) {
            epochTime = null;
        } else {
            epochTime = in.readLong();
        }
        notificationCount = in.readInt();
        viewType = in.readString();
        profileDp = in.readString();
        mobileNo = in.readString();
        isGalleryChatEnable = in.readByte() != 0;
    }

    /**
     * Android requires this static field to be named CREATOR and uses it to rebuild GroupData
     * instances and arrays when unmarshalling a Parcel.
     */
    public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
        @Override
        public GroupData createFromParcel(Parcel in) {
            return new GroupData(in);
        }

        @Override
        public GroupData[] newArray(int size) {
            // Returns an array of the requested size whose elements all start as null.
            return new GroupData[size];
        }
    };

    public String getActiveMemberCount() {
        return activeMemberCount;
    }

    public void setActiveMemberCount(String activeMemberCount) {
        this.activeMemberCount = activeMemberCount;
    }

    /**
     * The boolean accessors drop the "is" prefix on the setter side, for example setAdmin writes
     * the isAdmin field.
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public int getAdminCount() {
        return adminCount;
    }

    public void setAdminCount(int adminCount) {
        this.adminCount = adminCount;
    }

    public boolean isAllowOfflineAttendance() {
        return allowOfflineAttendance;
    }

    public void setAllowOfflineAttendance(boolean allowOfflineAttendance) {
        this.allowOfflineAttendance = allowOfflineAttendance;
    }

    public String getAssociatedSurveys() {
        return associatedSurveys;
    }

    public void setAssociatedSurveys(String associatedSurveys) {
        this.associatedSurveys = associatedSurveys;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCustomerSignImageUrl() {
        return customerSignImageUrl;
    }

    public void setCustomerSignImageUrl(String customerSignImageUrl) {
        this.customerSignImageUrl = customerSignImageUrl;
    }

    /**
     * May return null when no time was set or when the parcel carried a zero presence byte.
     * Unboxing that null into a long throws NullPointerException.
     */
    public Long getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public boolean isGalleryChatEnable() {
        return isGalleryChatEnable;
    }

    public void setGalleryChatEnable(boolean galleryChatEnable) {
        isGalleryChatEnable = galleryChatEnable;
    }

    public boolean isGroupAttendanceMandatory() {
        return groupAttendanceMandatory;
    }

    public void setGroupAttendanceMandatory(boolean groupAttendanceMandatory) {
        this.groupAttendanceMandatory = groupAttendanceMandatory;
    }

    public boolean isGroupLocationTracking() {
        return groupLocationTracking;
    }

    public void setGroupLocationTracking(boolean groupLocationTracking) {
        this.groupLocationTracking = groupLocationTracking;
    }

    public String getGroupOwnerName() {
        return groupOwnerName;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * No link to taskStatus is kept: setting one leaves the other unchanged.
     */
    public int getIntTaskStatus() {
        return intTaskStatus;
    }

    public void setIntTaskStatus(int intTaskStatus) {
        this.intTaskStatus = intTaskStatus;
    }

    public int getIntUserTaskStatus() {
        return intUserTaskStatus;
    }

    public void setIntUserTaskStatus(int intUserTaskStatus) {
        this.intUserTaskStatus = intUserTaskStatus;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public boolean isP2PCommunication() {
        return p2PCommunication;
    }

    public void setP2PCommunication(boolean p2PCommunication) {
        this.p2PCommunication = p2PCommunication;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getProfileDp() {
        return profileDp;
    }

    public void setProfileDp(String profileDp) {
        this.profileDp = profileDp;
    }

    public boolean isSecondaryAdmin() {
        return isSecondaryAdmin;
    }

    public void setSecondaryAdmin(boolean secondaryAdmin) {
        isSecondaryAdmin = secondaryAdmin;
    }

    public boolean isTask() {
        return isTask;
    }

    public void setTask(boolean task) {
        isTask = task;
    }

    public String getTaskFinishDate() {
        return taskFinishDate;
    }

    public void setTaskFinishDate(String taskFinishDate) {
        this.taskFinishDate = taskFinishDate;
    }

    public String getTaskLocation() {
        return taskLocation;
    }

    public void setTaskLocation(String taskLocation) {
        this.taskLocation = taskLocation;
    }

    public String getTaskRemark() {
        return taskRemark;
    }

    public void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    public String getTaskReminder() {
        return taskReminder;
    }

    public void setTaskReminder(String taskReminder) {
        this.taskReminder = taskReminder;
    }

    public boolean isTaskSignRequired() {
        return isTaskSignRequired;
    }

    public void setTaskSignRequired(boolean taskSignRequired) {
        isTaskSignRequired = taskSignRequired;
    }

    public String getTaskStartDate() {
        return taskStartDate;
    }

    public void setTaskStartDate(String taskStartDate) {
        this.taskStartDate = taskStartDate;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTotalMemberCount() {
        return totalMemberCount;
    }

    public void setTotalMemberCount(String totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserTaskStatus() {
        return userTaskStatus;
    }

    public void setUserTaskStatus(String userTaskStatus) {
        this.userTaskStatus = userTaskStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, the only special content this flag
        // reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The write order is the parcel format: each call appends one value, and the Parcel
        // constructor must read the same types in the same sequence. For example,
        // activeMemberCount, companyId and icon go first as Strings, and version follows createdBy
        // as an int.
        dest.writeString(activeMemberCount);
        dest.writeString(companyId);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(createdBy);
        dest.writeInt(version);
        dest.writeString(type);
        dest.writeString(postedBy);
        dest.writeString(groupOwnerName);
        dest.writeString(totalMemberCount);
        dest.writeString(taskStatus);
        dest.writeInt(intTaskStatus);
        dest.writeString(taskStartDate);
        dest.writeString(taskFinishDate);
        dest.writeString(userTaskStatus);
        dest.writeString(taskLocation);
        dest.writeString(latLong);
        dest.writeString(taskRemark);
        dest.writeString(taskReminder);
        dest.writeInt(intUserTaskStatus);
        dest.writeInt(count);
        // Each boolean is encoded as a byte, 1 or 0, through writeByte.
        dest.writeByte((byte) (isSecondaryAdmin ? 1 : 0));
        dest.writeByte((byte) (isTask ? 1 : 0));
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeByte((byte) (p2PCommunication ? 1 : 0));
        dest.writeByte((byte) (groupLocationTracking ? 1 : 0));
        dest.writeByte((byte) (isTaskSignRequired ? 1 : 0));
        dest.writeString(customerSignImageUrl);
        dest.writeByte((byte) (groupAttendanceMandatory ? 1 : 0));
        dest.writeByte((byte) (allowOfflineAttendance ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(adminCount);
        dest.writeString(associatedSurveys);
        // writeLong cannot take a null epochTime because unboxing would throw, so a presence byte
        // comes first. A null writes just 0, and 5L writes 1 followed by the long 5.
        if (epochTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(epochTime);
        }
        dest.writeInt(notificationCount);
        dest.writeString(viewType);
        dest.writeString(profileDp);
        dest.writeString(mobileNo);
        // Last item in the parcel; the constructor's final read mirrors it.
        dest.writeByte((byte) (isGalleryChatEnable ? 1 : 0));
    }
}
