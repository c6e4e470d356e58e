package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One document uploaded to a lead. uploadedOn is kept as the raw GMT String of the server.
 */
public class LeadDocumentStatus {

    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("fileType")
    @Expose
    private String fileType;
    @SerializedName("s3Url")
    @Expose
    private String s3Url;
    @SerializedName("uploadedOn")
    @Expose
    private String uploadedOn;

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getS3Url() {
        return s3Url;
    }

    public String getUploadedOn() {
        return uploadedOn;
    }
}
