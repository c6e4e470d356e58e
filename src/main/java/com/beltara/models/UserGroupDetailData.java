/*
 * Holds one group's title, id and participant count along with a nested UsersInfo. The class only
 * stores and returns these values.
 */
package com.beltara.models;

public class UserGroupDetailData
{
	private UsersInfo usersInfo;

	private String title;

	/**
	 * The count is a string and must be parsed before it can be used in arithmetic.
	 */
	private String totalNumberOfParticipant;

	/**
	 * The leading underscore carries into the accessors get_id and set_id.
	 */
	private String _id;

	public UsersInfo getUsersInfo ()
	{
		return usersInfo;
	}

	public void setUsersInfo (UsersInfo usersInfo)
	{
		this.usersInfo = usersInfo;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	public String getTotalNumberOfParticipant ()
	{
		return totalNumberOfParticipant;
	}

	public void setTotalNumberOfParticipant (String totalNumberOfParticipant)
	{
		this.totalNumberOfParticipant = totalNumberOfParticipant;
	}

	public String get_id ()
	{
		return _id;
	}

	public void set_id (String _id)
	{
		this._id = _id;
	}


}
