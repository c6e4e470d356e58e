/*
 * Holds one document's category settings as four text fields: document id, category id and name,
 * and an approval type. Fields start null and the setters store values unchecked.
 */
package com.beltara.models;

public class MyContentConfigurationModel {
    /**
     * The fields are package-private, so classes in the same package can also write them without
     * the setters.
     */
    String approveType;
    String docCategoryId;
    String docCategoryName;
    String documentId;

    public String getApproveType() {
        return this.approveType;
    }

    public String getDocCategoryId() {
        return this.docCategoryId;
    }

    public String getDocCategoryName() {
        return this.docCategoryName;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public void setApproveType(String approveType) {
        this.approveType = approveType;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
