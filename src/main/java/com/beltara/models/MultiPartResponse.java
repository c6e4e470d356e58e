package com.beltara.models;

/**
 * Status code and body text of one multipart upload (MultipartUtility.finish).
 */
public class MultiPartResponse {
    private int responseCode;
    private String response;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
