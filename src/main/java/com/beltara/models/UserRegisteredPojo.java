/*
 * Holds the three String values that tie a registered user to a company and a mobile number, with
 * plain accessors and a toString that lists all three.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class UserRegisteredPojo {
    private String mobileCountryCode;

    private String companyId;

    /**
     * Named mobile here, whereas UserInfo and UserProfileDataPojo name their field mobileNo.
     */
    private String mobile;

    public String getCompanyId() {
        return companyId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    @NotNull
    @Override
    public String toString() {
        return "ClassPojo [mobileCountryCode = " + mobileCountryCode + ", companyId = " + companyId + ", mobile = " + mobile + "]";
    }
}
