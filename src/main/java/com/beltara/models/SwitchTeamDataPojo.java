/*
 * Holds one user's standing within one company as flat strings: identity and contact details,
 * role, approval status, and the company's name, logo and background image. It appears as the data
 * field of SwitchTeamResponsePojo. Each getter returns what its setter stored, and toString prints
 * all twelve values.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class SwitchTeamDataPojo
{
	/**
	 * The field names start with a capital letter. If a library maps these fields by name, this
	 * exact capitalised spelling is what it has to match.
	 */
	private String UserApprovedStatus;

	private String BackgroundImage;

	private String CompanyLogo;

	private String CompanyId;

	/**
	 * The country code and the number are stored separately, and nothing here joins them.
	 */
	private String MobileCountryCode;

	private String UserName;

	private String CompanyName;

	private String UserId;

	private String EmailId;

	private String Designation;

	private String RoleId;

	private String MobileNo;

	public String getUserApprovedStatus ()
	{
		return UserApprovedStatus;
	}

	public void setUserApprovedStatus (String UserApprovedStatus)
	{
		this.UserApprovedStatus = UserApprovedStatus;
	}

	public String getBackgroundImage ()
	{
		return BackgroundImage;
	}

	public void setBackgroundImage (String BackgroundImage)
	{
		this.BackgroundImage = BackgroundImage;
	}

	public String getCompanyLogo ()
	{
		return CompanyLogo;
	}

	public void setCompanyLogo (String CompanyLogo)
	{
		this.CompanyLogo = CompanyLogo;
	}

	public String getCompanyId ()
	{
		return CompanyId;
	}

	public void setCompanyId (String CompanyId)
	{
		this.CompanyId = CompanyId;
	}

	public String getMobileCountryCode ()
	{
		return MobileCountryCode;
	}

	public void setMobileCountryCode (String MobileCountryCode)
	{
		this.MobileCountryCode = MobileCountryCode;
	}

	public String getUserName ()
	{
		return UserName;
	}

	public void setUserName (String UserName)
	{
		this.UserName = UserName;
	}

	public String getCompanyName ()
	{
		return CompanyName;
	}

	public void setCompanyName (String CompanyName)
	{
		this.CompanyName = CompanyName;
	}

	public String getUserId ()
	{
		return UserId;
	}

	public void setUserId (String UserId)
	{
		this.UserId = UserId;
	}

	public String getEmailId ()
	{
		return EmailId;
	}

	public void setEmailId (String EmailId)
	{
		this.EmailId = EmailId;
	}

	public String getDesignation ()
	{
		return Designation;
	}

	public void setDesignation (String Designation)
	{
		this.Designation = Designation;
	}

	public String getRoleId ()
	{
		return RoleId;
	}

	public void setRoleId (String RoleId)
	{
		this.RoleId = RoleId;
	}

	public String getMobileNo ()
	{
		return MobileNo;
	}

	public void setMobileNo (String MobileNo)
	{
		this.MobileNo = MobileNo;
	}

	/**
	 * String concatenation always yields a non-null result, even when every field is null, which
	 * then prints as "null".
	 */
	@NotNull
	@Override
	public String toString()
	{
		// The prefix is "ClassPojo" rather than the class name, so printed output doesn't show
		// which type it came from. EmailId and MobileNo are included, so anything that logs this
		// object also logs that contact data.
		return "ClassPojo [UserApprovedStatus = "+UserApprovedStatus+", BackgroundImage = "+BackgroundImage+", CompanyLogo = "+CompanyLogo+", CompanyId = "+CompanyId+", MobileCountryCode = "+MobileCountryCode+", UserName = "+UserName+", CompanyName = "+CompanyName+", UserId = "+UserId+", EmailId = "+EmailId+", Designation = "+Designation+", RoleId = "+RoleId+", MobileNo = "+MobileNo+"]";
	}
}
