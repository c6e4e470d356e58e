/*
 * Holder for an error reply: the message text plus a country code, user name and mobile number,
 * all as Strings.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class ErrorReponse {
	
	private String countryCode;

	private String userName;

	private String errorMsg;

	private String mobile;

    public String getCountryCode() {
        return countryCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }



    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Prints all four fields under a ClassPojo label; nulls appear as the text null, so the result
     * itself is never null.
     */
    @NotNull
    @Override
	public String toString()
	{
		return "ClassPojo [countryCode = "+countryCode+", userName = "+userName+", errorMsg = "+errorMsg+", mobile = "+mobile+"]";
	}
}
