/*
 * Holds one holiday entry as text fields plus a nullable optional flag, exposed through getters
 * and setters and printed by toString.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class HolidaysPojo {

    /**
     * Six Strings declared in one statement. Each has its own getter and setter, and none is
     * parsed as a date here.
     */
    private String date, holidayReason, monthYear, day, remark, completeDate;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when never set. Assigning
     * getOptional() to a boolean throws NullPointerException when the value is null.
     */
    private Boolean optional;

    public String getCompleteDate() {
        return completeDate;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getHolidayReason() {
        return holidayReason;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public Boolean getOptional() {
        return optional;
    }

    public String getRemark() {
        return remark;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHolidayReason(String holidayReason) {
        this.holidayReason = holidayReason;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @NotNull
    @Override
    public String toString() {
        // completeDate is the only field left out of this text, and remark is listed first
        // whatever the declaration order.
        return "HolidaysPojo{" +
                "remark='" + remark + '\'' +
                ", optional=" + optional +
                ", holidayReason='" + holidayReason + '\'' +
                ", date='" + date + '\'' +
                ", monthYear='" + monthYear + '\'' +
                ", day='" + day + '\'' +
                '}';
    }
}
