/*
 * Holder for a stored document's location (base URL, directory and file name), its owning company,
 * page count, numeric status and uuid.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class DocumentFields {
  /**
   * The only field with a default: baseURL starts as an empty string, while the other Strings
   * start as null and the ints start at 0.
   */
  private String baseURL ="";
  private String companyId;
  private String directory;
  private int noOfPages;
  private String fileName;
  private int status;
  private String uuid;

    public String getBaseURL() {
        return baseURL;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getNoOfPages() {
        return noOfPages;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNoOfPages(int noOfPages) {
        this.noOfPages = noOfPages;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * Shows only baseURL, status and noOfPages, so two documents that differ only in file name,
     * directory, company or uuid print the same text.
     */
    @NotNull
    @Override
    public String toString() {
        return "baseURL:"+baseURL +", status:"+ status +", noOfPages:"+noOfPages;
    }
}
