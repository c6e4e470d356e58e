/*
 * Mutable holder for a group summary: six string fields and one Boolean, each reached through a
 * plain getter and setter with no checks. Counts stay text, so a value such as "3" must be parsed
 * before any arithmetic.
 */
package com.beltara.models;

public class ActiveCountPojo {

    private String id, activeMemberCount, adminCount, companyId, createdBy, name;

    /**
     * Boxed Boolean, so it has three states: true, false, or null when never set; unboxing a null
     * here into a boolean condition throws NullPointerException.
     */
    private Boolean isSecondaryAdmin;

    public String getActiveMemberCount() {
        return activeMemberCount;
    }

    public String getAdminCount() {
        return adminCount;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsSecondaryAdmin() {
        return isSecondaryAdmin;
    }

    public String getName() {
        return name;
    }

    public void setActiveMemberCount(String activeMemberCount) {
        this.activeMemberCount = activeMemberCount;
    }

    public void setAdminCount(String adminCount) {
        this.adminCount = adminCount;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSecondaryAdmin(Boolean secondaryAdmin) {
        isSecondaryAdmin = secondaryAdmin;
    }

    public void setName(String name) {
        this.name = name;
    }
}
