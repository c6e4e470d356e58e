/*
 * Holder for one flag entry: flag id, reason, flaggedBy and flaggedByAdminName, all plain Strings
 * with no checks.
 */
package com.beltara.models;

public class FlagDetailsData {

    private String flagId;
    private String flagReason;
    /**
     * flaggedBy and flaggedByAdminName are set separately, and nothing here keeps them consistent
     * with each other.
     */
    private String flaggedBy;
    private String flaggedByAdminName;

    public String getFlagId() {
        return flagId;
    }

    public String getFlagReason() {
        return flagReason;
    }

    public String getFlaggedBy() {
        return flaggedBy;
    }

    public String getFlaggedByAdminName() {
        return flaggedByAdminName;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public void setFlagReason(String flagReason) {
        this.flagReason = flagReason;
    }

    public void setFlaggedBy(String flaggedBy) {
        this.flaggedBy = flaggedBy;
    }

    public void setFlaggedByAdminName(String flaggedByAdminName) {
        this.flaggedByAdminName = flaggedByAdminName;
    }
}
