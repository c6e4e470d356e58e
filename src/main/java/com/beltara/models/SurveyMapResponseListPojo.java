package com.beltara.models;

/**
 * One locality of the response map: how many responses came from there, and where it is.
 */
public class SurveyMapResponseListPojo {
    private int localityCount;
    private SurveyMapResponseListLocationPojo location;

    public int getLocalityCount() {
        return localityCount;
    }

    public void setLocalityCount(int localityCount) {
        this.localityCount = localityCount;
    }

    public SurveyMapResponseListLocationPojo getLocation() {
        return location;
    }

    public void setLocation(SurveyMapResponseListLocationPojo location) {
        this.location = location;
    }
}
