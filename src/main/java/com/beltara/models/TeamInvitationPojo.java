package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class TeamInvitationPojo
{
	private TeamInvitationCompaniesListPojo[] companiesList;

	public TeamInvitationCompaniesListPojo[] getCompaniesList ()
	{
		return companiesList;
	}

	public void setCompaniesList (TeamInvitationCompaniesListPojo[] companiesList)
	{
		this.companiesList = companiesList;
	}

	@NotNull
	@Override
	public String toString()
	{
		// Concatenating an array prints its type and hash code, not its elements.
		return "ClassPojo [companiesList = "+companiesList+"]";
	}
}
