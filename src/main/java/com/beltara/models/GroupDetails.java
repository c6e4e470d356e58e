/*
 * Holds a group or task record whose flags, dates and location are all kept as Strings, together
 * with an array of Users, and renders them for logging through toString. Nothing is parsed.
 * groupLocationTracking and p2PCommunication stay as text, unlike the booleans GroupData uses for
 * the same-named values.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class GroupDetails {
    private String taskReminder;
    private String groupLocationTracking;
    private String icon;
    private String taskLocation;
    private String p2PCommunication;
    private String taskRemark;
    private String taskFinishDate;
    private String taskStatus;
    /**
     * Accessed through get_id and set_id, which keep the underscore of the field name.
     */
    private String _id;
    private String createdBy;
    private String name;
    private String taskStartDate;
    private String latLong;
    /**
     * Null until setUsers is called, so a caller iterating it must check first.
     */
    private Users[] users;

    public String getTaskReminder() {
        return taskReminder;
    }

    public void setTaskReminder(String taskReminder) {
        this.taskReminder = taskReminder;
    }

    public String getGroupLocationTracking() {
        return groupLocationTracking;
    }

    public void setGroupLocationTracking(String groupLocationTracking) {
        this.groupLocationTracking = groupLocationTracking;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTaskLocation() {
        return taskLocation;
    }

    public void setTaskLocation(String taskLocation) {
        this.taskLocation = taskLocation;
    }

    public String getP2PCommunication() {
        return p2PCommunication;
    }

    public void setP2PCommunication(String p2PCommunication) {
        this.p2PCommunication = p2PCommunication;
    }

    public String getTaskRemark() {
        return taskRemark;
    }

    public void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    public String getTaskFinishDate() {
        return taskFinishDate;
    }

    public void setTaskFinishDate(String taskFinishDate) {
        this.taskFinishDate = taskFinishDate;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskStartDate() {
        return taskStartDate;
    }

    public void setTaskStartDate(String taskStartDate) {
        this.taskStartDate = taskStartDate;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object too.
     */
    public Users[] getUsers() {
        return users;
    }

    /**
     * Stores the passed array reference without copying, so later changes to that array are
     * visible here.
     */
    public void setUsers(Users[] users) {
        this.users = users;
    }

    @NotNull
    @Override
    public String toString() {
        // Null fields print as the text null, so the result is never null, which matches @NotNull.
        // The users array is concatenated directly and so prints as the array's type and identity
        // hash rather than its elements. The field order here differs from declaration order.
        return "ClassPojo [taskReminder = " + taskReminder + ", groupLocationTracking = " + groupLocationTracking + ", icon = " + icon + ", taskLocation = " + taskLocation + ", users = " + users + ", p2PCommunication = " + p2PCommunication + ", taskRemark = " + taskRemark + ", taskFinishDate = " + taskFinishDate + ", taskStatus = " + taskStatus + ", _id = " + _id + ", createdBy = " + createdBy + ", name = " + name + ", taskStartDate = " + taskStartDate + ", latLong = " + latLong + "]";
    }
}
