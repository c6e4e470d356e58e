/*
 * Read-only Gson bean: it has getters only, so every value comes from the parsed JSON.
 */
package com.beltara.models;

/**
 * One stop of the stop list (/activity/stop/in/out/list), read with Gson.
 */
public class StopDetails {
    /**
     * Coordinates are kept as text; anyone building a map position must parse them and handle null
     * or bad numbers.
     */
    private String latitude, longitude, location, activityId, createdOnString, type, customerId;
    /**
     * Primitive booleans, so a missing key reads as false, the same as an activity not done.
     */
    private boolean inActivityIsDone, outActivityIsDone;

    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getLocation() { return location; }
    public String getActivityId() { return activityId; }
    public String getCreatedOnString() { return createdOnString; }
    public String getType() { return type; }
    public String getCustomerId() { return customerId; }
    public boolean getInActivityIsDone() { return inActivityIsDone; }
    public boolean getOutActivityIsDone() { return outActivityIsDone; }
}
