package com.beltara.models;

/**
 * One team that has invited the user, as the team invitation list carries it.
 */
public class TeamInvitationCompaniesListPojo {
    private String companyId;
    private String companyName;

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
}
