/*
 * Gson-mapped response holding origin and destination address lists, result rows and a status
 * string.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistanceMatrixResponseModel {

/**
 * SerializedName ties the snake_case JSON key to this camelCase field, and Expose only matters
 * when Gson is built to skip fields without it. The explicit null means a missing key leaves the
 * list null, not empty, so callers check for null before iterating.
 */
@SerializedName("destination_addresses")
@Expose
private List<String> destinationAddresses = null;
@SerializedName("origin_addresses")
@Expose
private List<String> originAddresses = null;
@SerializedName("rows")
@Expose
private List<Row> rows = null;
@SerializedName("status")
@Expose
private String status;

    public List<String> getDestinationAddresses() {
        return destinationAddresses;
    }

    public List<String> getOriginAddresses() {
        return originAddresses;
    }

    public List<Row> getRows() {
        return rows;
    }

    public String getStatus() {
        return status;
    }

    public void setDestinationAddresses(List<String> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    public void setOriginAddresses(List<String> originAddresses) {
        this.originAddresses = originAddresses;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
