/*
 * Plain holder for one leave row; each field is set and read through its own getter and setter,
 * and nothing is derived or checked here.
 */
package com.beltara.models;

/**
 * One applied leave as the leave list shows it. Dates are split into day, month and year texts.
 * status: 0 in progress, 1 upcoming, 2 completed.
 */
public class AppliedLeave {
    /**
     * Each date part is kept as display text, so no date arithmetic or validation happens on these
     * values.
     */
    private String leaveId, reason, fromDate, fromMonth, fromYear, toDate, toMonth, toYear;
    /**
     * leaveDaysCount is stored as given, not computed from the dates. Both ints default to 0,
     * which for status means in progress until a value is set.
     */
    private int leaveDaysCount, status;

    public String getLeaveId() { return leaveId; }
    public void setLeaveId(String leaveId) { this.leaveId = leaveId; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getFromDate() { return fromDate; }
    public void setFromDate(String fromDate) { this.fromDate = fromDate; }
    public String getFromMonth() { return fromMonth; }
    public void setFromMonth(String fromMonth) { this.fromMonth = fromMonth; }
    public String getFromYear() { return fromYear; }
    public void setFromYear(String fromYear) { this.fromYear = fromYear; }
    public String getToDate() { return toDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }
    public String getToMonth() { return toMonth; }
    public void setToMonth(String toMonth) { this.toMonth = toMonth; }
    public String getToYear() { return toYear; }
    public void setToYear(String toYear) { this.toYear = toYear; }
    public int getLeaveDaysCount() { return leaveDaysCount; }
    public void setLeaveDaysCount(int leaveDaysCount) { this.leaveDaysCount = leaveDaysCount; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
