package com.beltara.models;

import java.io.Serializable;

/**
 * A user's last published position (/user/live/locations). Sorted by name.
 */
public class UserLiveData implements Serializable, Comparable<UserLiveData> {
    private String userId, userName, imageUrl, latitude, longitude, location, dateTime;
    /** Whether the user's row is expanded; reset whenever the list is filtered. */
    private boolean inflate;

    public String getUserId() { return userId; }
    public String getUserName() { return userName == null ? "" : userName; }
    public String getImageUrl() { return imageUrl; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getLocation() { return location; }
    public String getDateTime() { return dateTime; }
    public void setInflate(boolean inflate) { this.inflate = inflate; }

    @Override
    public int compareTo(UserLiveData other) {
        return getUserName().compareToIgnoreCase(other.getUserName());
    }
}
