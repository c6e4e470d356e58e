/*
 * Mutable holder describing one document: nine string fields such as name, category, approval
 * status and file URLs, plus a processed flag and a byte size. Setters store values unchecked and
 * getters hand them back unchanged, so noOfPages stays text and must be parsed before it is used
 * as a count, and createdOn is not converted to any date type.
 */
package com.beltara.models;

public class AdapterClass {

    /**
     * Primitive boolean, so it reads false until setProcessed(true) is called and can never be
     * null.
     */
    private boolean isProcessed;

    private String documentName,createdOn,documentCategory,parsedURL,type, docApprovalStatus,noOfPages,s3FileURL,documentId;
    /**
     * Primitive long that defaults to 0, so an unset size cannot be told apart from a document
     * whose size is 0 bytes.
     */
    private long size;

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDocApprovalStatus() {
        return docApprovalStatus;
    }

    public String getDocumentCategory() {
        return documentCategory;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getNoOfPages() {
        return noOfPages;
    }

    public String getParsedURL() {
        return parsedURL;
    }

    public String getS3FileURL() {
        return s3FileURL;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDocApprovalStatus(String docApprovalStatus) {
        this.docApprovalStatus = docApprovalStatus;
    }

    public void setDocumentCategory(String documentCategory) {
        this.documentCategory = documentCategory;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setNoOfPages(String noOfPages) {
        this.noOfPages = noOfPages;
    }

    public void setParsedURL(String parsedURL) {
        this.parsedURL = parsedURL;
    }

    public void setProcessed(boolean processed) {
        isProcessed = processed;
    }

    public void setS3FileURL(String s3FileURL) {
        this.s3FileURL = s3FileURL;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }
}
