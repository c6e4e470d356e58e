/*
 * Plain holder for one team entry with an id, a name, a role id and a user status, each kept as
 * given through its getter and setter.
 */
package com.beltara.models;

/**
 * One team of the user in the company list response.
 */
public class CompaniesListPojo {
    private String companyId;
    private String companyName;
    private String roleId;
    /**
     * Held as a String; this class does not check its value.
     */
    private String userStatus;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
