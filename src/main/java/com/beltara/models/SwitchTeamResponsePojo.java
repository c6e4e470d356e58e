/*
 * Holds the reply that carries a new access token, invitation and company counts, two permission
 * values and the nested SwitchTeamDataPojo for the user. Every value except that nested object is
 * a string. Each getter returns what its setter stored, and toString prints everything.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class SwitchTeamResponsePojo
{
	private String invitedBy;

	private String invitedUserCount;

	/**
	 * The token is kept as a plain string and is included in toString output.
	 */
	private String accessToken;

	/**
	 * The permission values are strings, not booleans, so callers decide which text means allowed.
	 */
	private String isAllowToInviteUsers;

	private SwitchTeamDataPojo data;

	private String isAllowToCreateGroup;

	private String companyCount;

	public String getInvitedBy ()
	{
		return invitedBy;
	}

	public void setInvitedBy (String invitedBy)
	{
		this.invitedBy = invitedBy;
	}

	public String getInvitedUserCount ()
	{
		return invitedUserCount;
	}

	public void setInvitedUserCount (String invitedUserCount)
	{
		this.invitedUserCount = invitedUserCount;
	}

	public String getAccessToken ()
	{
		return accessToken;
	}

	public void setAccessToken (String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getIsAllowToInviteUsers ()
	{
		return isAllowToInviteUsers;
	}

	public void setIsAllowToInviteUsers (String isAllowToInviteUsers)
	{
		this.isAllowToInviteUsers = isAllowToInviteUsers;
	}

	public SwitchTeamDataPojo getData ()
	{
		return data;
	}

	public void setData (SwitchTeamDataPojo data)
	{
		this.data = data;
	}

	public String getIsAllowToCreateGroup ()
	{
		return isAllowToCreateGroup;
	}

	public void setIsAllowToCreateGroup (String isAllowToCreateGroup)
	{
		this.isAllowToCreateGroup = isAllowToCreateGroup;
	}

	public String getCompanyCount ()
	{
		return companyCount;
	}

	public void setCompanyCount (String companyCount)
	{
		this.companyCount = companyCount;
	}

	@NotNull
	@Override
	public String toString()
	{
		// The data field is appended through its own toString, so the nested user text appears
		// inline, or "null" when data is unset. The access token is printed here too.
		return "ClassPojo [invitedBy = "+invitedBy+", invitedUserCount = "+invitedUserCount+", accessToken = "+accessToken+", isAllowToInviteUsers = "+isAllowToInviteUsers+", data = "+data+", isAllowToCreateGroup = "+isAllowToCreateGroup+", companyCount = "+companyCount+"]";
	}
}
