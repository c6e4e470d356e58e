/*
 * Gson bean for one feedback response; with @Expose its two fields are also read when Gson is set
 * to handle only exposed fields.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One submitted response of a lead's feedback form.
 */
public class ResponseModel {

    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("responseId")
    @Expose
    private String responseId;

    public String getCreatedOn() {
        return createdOn;
    }

    public String getResponseId() {
        return responseId;
    }
}
