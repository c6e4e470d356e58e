/*
 * Describes one uploaded document: its ids and name, category and due text, approval status,
 * creator, page count, file and parsed URLs, size, type and a processed flag. The class is
 * Serializable, and its fields are Strings, one int and one boolean, so Java serialization can
 * write an instance whole. The four-field constructor fills only the name, status, creator name
 * and created-on fields. The no-argument constructor leaves every field at its default.
 */
package com.beltara.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes that value, and instances serialized earlier then fail to read back.
 */
public class MyContentModel implements Serializable {
    private String createdBy;
    private String createdByName;
    private String createdOn;
    private String docApprovalStatus;
    private String docCategoryDueOn;
    private String documentCategory;
    private String documentCategoryId;
    private String documentId;
    private String documentName;
    private boolean isProcessed;
    /**
     * The page count is text while size is an int, so the page count needs parsing for arithmetic,
     * and size reads 0 when never set.
     */
    private String noOfPages;
    private String parsedURL;
    private String s3FileURL;
    private int size;
    private String type;

    /**
     * Stores the document name, approval status, creator name and created-on time. Every other
     * field, including documentId, size and isProcessed, keeps its default of null, 0 or false
     * until its setter runs.
     */
    public MyContentModel(double d, String documentName, String docApprovalStatus, String createdByName,
            String createdOn) {
        this.documentName = documentName;
        this.docApprovalStatus = docApprovalStatus;
        this.createdByName = createdByName;
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getCreatedByName() {
        return this.createdByName;
    }

    public String getCreatedOn() {
        return this.createdOn;
    }

    public String getDocApprovalStatus() {
        return this.docApprovalStatus;
    }

    public String getDocCategoryDueOn() {
        return this.docCategoryDueOn;
    }

    public String getDocumentCategory() {
        return this.documentCategory;
    }

    public String getDocumentCategoryId() {
        return this.documentCategoryId;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public String getDocumentName() {
        return this.documentName;
    }

    /**
     * getIsProcessed and isProcessed return the same field, and setIsProcessed and setProcessed
     * both write it, so code using either naming style sees one value.
     */
    public boolean getIsProcessed() {
        return this.isProcessed;
    }

    public String getNoOfPages() {
        return this.noOfPages;
    }

    public String getParsedURL() {
        return this.parsedURL;
    }

    public String getS3FileURL() {
        return this.s3FileURL;
    }

    public int getSize() {
        return this.size;
    }

    public String getType() {
        return this.type;
    }

    public boolean isProcessed() {
        return this.isProcessed;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDocApprovalStatus(String docApprovalStatus) {
        this.docApprovalStatus = docApprovalStatus;
    }

    public void setDocCategoryDueOn(String docCategoryDueOn) {
        this.docCategoryDueOn = docCategoryDueOn;
    }

    public void setDocumentCategory(String documentCategory) {
        this.documentCategory = documentCategory;
    }

    public void setDocumentCategoryId(String documentCategoryId) {
        this.documentCategoryId = documentCategoryId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public void setNoOfPages(String noOfPages) {
        this.noOfPages = noOfPages;
    }

    public void setParsedURL(String parsedURL) {
        this.parsedURL = parsedURL;
    }

    public void setProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public void setS3FileURL(String s3FileURL) {
        this.s3FileURL = s3FileURL;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MyContentModel() {
    }
}
