/*
 * Records one user's status entry as six strings: when it was created, whether it was started and
 * whether it was done, plus a location description and its coordinates. Setters store values as
 * given, and toString prints all six.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class UserInDetails
{
	/**
	 * The flags and coordinates are strings, so a latitude such as "12.5" must be parsed before
	 * any numeric use. Every field reads null until set.
	 */
	private String createdOn,isDone,isStarted,location,longitude,latitude;


	public String getCreatedOn() {
		return createdOn;
	}

	public String getIsDone() {
		return isDone;
	}

	public String getIsStarted() {
		return isStarted;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public void setIsStarted(String isStarted) {
		this.isStarted = isStarted;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@NotNull
	@Override
	public String toString()
	{
		// The print order differs from the declaration order, with isStarted moved last, but all
		// six fields appear.
		return "ClassPojo [createdOn = "+createdOn+", isDone = "+isDone+", location = "+location+", longitude = "+longitude+", latitude = "+latitude+", isStarted = "+isStarted+"]";
	}
}
