/*
 * Plain Gson bean for one group member; each field is a String and is null when the JSON lacks it.
 */
package com.beltara.models;

/**
 * One member of a user group, as listed by GroupMemberList.
 */
public class UsersInfo {
	private String userId;

	private String userName;

	private String designation;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}
}
