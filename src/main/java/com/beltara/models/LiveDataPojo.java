/*
 * Holds a UserLiveData array together with two counts kept as strings, and implements Serializable
 * so it can go through Java serialization.
 */
package com.beltara.models;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Java serialization of this object succeeds only if every non-null UserLiveData element is itself
 * serializable.
 */
public class LiveDataPojo implements Serializable {
    private UserLiveData[] userLiveData;

    /**
     * Both counts are strings, so arithmetic needs parsing first, and a missing value is null
     * rather than 0.
     */
    private String totalActiveUsersCount;

    private String activeUsersLiveCount;

    public UserLiveData[] getUserLiveData() {
        return userLiveData;
    }

    public void setUserLiveData(UserLiveData[] userLiveData) {
        this.userLiveData = userLiveData;
    }

    public String getTotalActiveUsersCount() {
        return totalActiveUsersCount;
    }

    public void setTotalActiveUsersCount(String totalActiveUsersCount) {
        this.totalActiveUsersCount = totalActiveUsersCount;
    }

    public String getActiveUsersLiveCount() {
        return activeUsersLiveCount;
    }

    public void setActiveUsersLiveCount(String activeUsersLiveCount) {
        this.activeUsersLiveCount = activeUsersLiveCount;
    }

    @NotNull
    @Override
    public String toString() {
        // The array part shows the array reference, not its contents.
        return "ClassPojo [userLiveData = " + userLiveData + ", totalActiveUsersCount = " + totalActiveUsersCount + ", activeUsersLiveCount = " + activeUsersLiveCount + "]";
    }
}
