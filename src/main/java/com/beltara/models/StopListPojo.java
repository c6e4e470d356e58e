package com.beltara.models;

/**
 * The stop list answer; details is null when the day has no stops.
 */
public class StopListPojo {
    private StopDetails[] details;

    public StopDetails[] getDetails() { return details; }
}
