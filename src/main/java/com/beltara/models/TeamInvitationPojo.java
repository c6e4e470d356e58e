package com.beltara.models;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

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
		// Arrays.toString lists the entries; concatenating the array itself would print its type and hash code.
		return "ClassPojo [companiesList = "+Arrays.toString(companiesList)+"]";
	}
}
