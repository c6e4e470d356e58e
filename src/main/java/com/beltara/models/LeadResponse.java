/*
 * Maps one lead record from JSON through Gson, covering who created, accepted and manages the
 * lead, the customer it concerns, its CRM identifiers, its status text and nested detail objects.
 * Each field is bound to the key in its SerializedName annotation, so Java names can change while
 * the annotation values must keep matching the incoming keys. Nested types decode the same way:
 * call entries become LeadEngagementModel, documents LeadDocumentStatus, the survey LeadFeedback
 * and the location LeadLocation. The class holds no logic, and its accessors pass references
 * through unchanged. LeadDetail and LeadCustomerDetail both embed it.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeadResponse {

    /**
     * Kept as a string. LeadModel has a field of the same name, but nothing here converts between
     * the two.
     */
    @SerializedName("assignedToReportingManager")
    @Expose
    private String assignedToReportingManager;
    @SerializedName("batchId")
    @Expose
    private String batchId;
    @SerializedName("campaign")
    @Expose
    private String campaign;
    @SerializedName("createdById")
    @Expose
    private String createdById;
    @SerializedName("createdByName")
    @Expose
    private String createdByName;
    /**
     * createdOn, leadAcceptedOn and modifiedOn stay raw strings, so any date parsing and its error
     * handling belong to callers.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    /**
     * The list starts null and stays null when the key is missing, so iterate only after a null
     * check; an empty JSON array yields an empty list.
     */
    @SerializedName("customerCallStatus")
    @Expose
    private List<LeadEngagementModel> customerCallStatus = null;
    /**
     * customerDetails, customerFeedback and location are single nested objects that remain null
     * when their keys are absent.
     */
    @SerializedName("customerDetails")
    @Expose
    private CustomerDetails customerDetails;
    /**
     * Like the call list, this starts null, and each element is decoded as a LeadDocumentStatus.
     */
    @SerializedName("customerDocumentStatus")
    @Expose
    private List<LeadDocumentStatus> customerDocumentStatus = null;
    @SerializedName("customerFeedback")
    @Expose
    private LeadFeedback customerFeedback;
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("eventNo")
    @Expose
    private String eventNo;
    /**
     * A boxed Boolean, so a missing key reads as null, and unboxing that null into a boolean
     * throws a NullPointerException. Comparing with Boolean.TRUE treats null as false.
     */
    @SerializedName("existingUser")
    @Expose
    private Boolean existingUser;
    @SerializedName("existingUserReference")
    @Expose
    private String existingUserReference;
    /**
     * The JSON key is _id, with a leading underscore, unlike the field name. Only this annotation
     * lets Gson fill the field, and Gson writes the field back out under the same key.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("leadAcceptedById")
    @Expose
    private String leadAcceptedById;
    @SerializedName("leadAcceptedByName")
    @Expose
    private String leadAcceptedByName;
    @SerializedName("leadAcceptedOn")
    @Expose
    private String leadAcceptedOn;
    @SerializedName("leadCompleteReference")
    @Expose
    private String leadCompleteReference;
    /**
     * leadCrmId and leadcrmStatus differ in letter case. Gson matches keys case-sensitively, so
     * each annotation value must keep its exact spelling.
     */
    @SerializedName("leadCrmId")
    @Expose
    private String leadCrmId;
    @SerializedName("leadName")
    @Expose
    private String leadName;
    @SerializedName("leadSource")
    @Expose
    private String leadSource;
    @SerializedName("leadType")
    @Expose
    private String leadType;
    /**
     * The full picture link and its thumbnail are separate strings, and neither is derived from
     * the other here.
     */
    @SerializedName("leadUserDpUrl")
    @Expose
    private String leadUserDpUrl;
    @SerializedName("leadUserDpUrlThumbnail")
    @Expose
    private String leadUserDpUrlThumbnail;
    @SerializedName("leadUserEmployeeCode")
    @Expose
    private String leadUserEmployeeCode;
    /**
     * The mobile number and its country code are stored apart, so any joining of the two is left
     * to callers.
     */
    @SerializedName("leadUserMobile")
    @Expose
    private String leadUserMobile;
    @SerializedName("leadUserMobileCountryCode")
    @Expose
    private String leadUserMobileCountryCode;
    /**
     * The reporting manager's id and name are stored independently, so setting one leaves the
     * other unchanged.
     */
    @SerializedName("leadUserReportingManagerId")
    @Expose
    private String leadUserReportingManagerId;
    @SerializedName("leadUserReportingManagerName")
    @Expose
    private String leadUserReportingManagerName;
    @SerializedName("leadcrmStatus")
    @Expose
    private String leadcrmStatus;
    @SerializedName("location")
    @Expose
    private LeadLocation location;
    @SerializedName("modifiedOn")
    @Expose
    private String modifiedOn;
    @SerializedName("product")
    @Expose
    private String product;
    /**
     * A primitive boolean, so a missing key leaves false. Unlike existingUser, it cannot signal
     * absence.
     */
    @SerializedName("sentAlertOnNoAction")
    @Expose
    private boolean sentAlertOnNoAction;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("warningReason")
    @Expose
    private String warningReason;

    public String getAssignedToReportingManager() {
        return assignedToReportingManager;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this record.
     */
    public List<LeadEngagementModel> getCustomerCallStatus() {
        return customerCallStatus;
    }

    public CustomerDetails getCustomerDetails() {
        return customerDetails;
    }

    public List<LeadDocumentStatus> getCustomerDocumentStatus() {
        return customerDocumentStatus;
    }

    public LeadFeedback getCustomerFeedback() {
        return customerFeedback;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDescription() {
        return description;
    }

    public String getEventNo() {
        return eventNo;
    }

    public Boolean getExistingUser() {
        return existingUser;
    }

    public String getExistingUserReference() {
        return existingUserReference;
    }

    public String getId() {
        return id;
    }

    public String getLeadAcceptedById() {
        return leadAcceptedById;
    }

    public String getLeadAcceptedByName() {
        return leadAcceptedByName;
    }

    public String getLeadAcceptedOn() {
        return leadAcceptedOn;
    }

    public String getLeadCompleteReference() {
        return leadCompleteReference;
    }

    public String getLeadCrmId() {
        return leadCrmId;
    }

    public String getLeadName() {
        return leadName;
    }

    public String getLeadSource() {
        return leadSource;
    }

    public String getLeadType() {
        return leadType;
    }

    public String getLeadUserDpUrl() {
        return leadUserDpUrl;
    }

    public String getLeadUserDpUrlThumbnail() {
        return leadUserDpUrlThumbnail;
    }

    public String getLeadUserEmployeeCode() {
        return leadUserEmployeeCode;
    }

    public String getLeadUserMobile() {
        return leadUserMobile;
    }

    public String getLeadUserMobileCountryCode() {
        return leadUserMobileCountryCode;
    }

    public String getLeadUserReportingManagerId() {
        return leadUserReportingManagerId;
    }

    public String getLeadUserReportingManagerName() {
        return leadUserReportingManagerName;
    }

    public String getLeadcrmStatus() {
        return leadcrmStatus;
    }

    public LeadLocation getLocation() {
        return location;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getProduct() {
        return product;
    }

    /**
     * getSentAlertOnNoAction and isSentAlertOnNoAction both return the same field, so either one
     * may be used. Gson reads and writes the field directly, so neither getter affects the JSON.
     */
    public boolean getSentAlertOnNoAction() {
        return sentAlertOnNoAction;
    }

    public String getStatus() {
        return status;
    }

    public String getWarningReason() {
        return warningReason;
    }

    public boolean isSentAlertOnNoAction() {
        return sentAlertOnNoAction;
    }

    public void setAssignedToReportingManager(String assignedToReportingManager) {
        this.assignedToReportingManager = assignedToReportingManager;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCustomerCallStatus(List<LeadEngagementModel> customerCallStatus) {
        this.customerCallStatus = customerCallStatus;
    }

    public void setCustomerDetails(CustomerDetails customerDetails) {
        this.customerDetails = customerDetails;
    }

    /**
     * Replaces the whole list reference; passing null puts the field back in its unset state.
     */
    public void setCustomerDocumentStatus(List<LeadDocumentStatus> customerDocumentStatus) {
        this.customerDocumentStatus = customerDocumentStatus;
    }

    public void setCustomerFeedback(LeadFeedback customerFeedback) {
        this.customerFeedback = customerFeedback;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    /**
     * Accepts null, which restores the missing-value state that getExistingUser then returns.
     */
    public void setExistingUser(Boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setExistingUserReference(String existingUserReference) {
        this.existingUserReference = existingUserReference;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeadAcceptedById(String leadAcceptedById) {
        this.leadAcceptedById = leadAcceptedById;
    }

    public void setLeadAcceptedByName(String leadAcceptedByName) {
        this.leadAcceptedByName = leadAcceptedByName;
    }

    public void setLeadAcceptedOn(String leadAcceptedOn) {
        this.leadAcceptedOn = leadAcceptedOn;
    }

    public void setLeadCompleteReference(String leadCompleteReference) {
        this.leadCompleteReference = leadCompleteReference;
    }

    public void setLeadCrmId(String leadCrmId) {
        this.leadCrmId = leadCrmId;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public void setLeadSource(String leadSource) {
        this.leadSource = leadSource;
    }

    public void setLeadType(String leadType) {
        this.leadType = leadType;
    }

    public void setLeadUserDpUrl(String leadUserDpUrl) {
        this.leadUserDpUrl = leadUserDpUrl;
    }

    public void setLeadUserDpUrlThumbnail(String leadUserDpUrlThumbnail) {
        this.leadUserDpUrlThumbnail = leadUserDpUrlThumbnail;
    }

    public void setLeadUserEmployeeCode(String leadUserEmployeeCode) {
        this.leadUserEmployeeCode = leadUserEmployeeCode;
    }

    public void setLeadUserMobile(String leadUserMobile) {
        this.leadUserMobile = leadUserMobile;
    }

    public void setLeadUserMobileCountryCode(String leadUserMobileCountryCode) {
        this.leadUserMobileCountryCode = leadUserMobileCountryCode;
    }

    public void setLeadUserReportingManagerId(String leadUserReportingManagerId) {
        this.leadUserReportingManagerId = leadUserReportingManagerId;
    }

    public void setLeadUserReportingManagerName(String leadUserReportingManagerName) {
        this.leadUserReportingManagerName = leadUserReportingManagerName;
    }

    public void setLeadcrmStatus(String leadcrmStatus) {
        this.leadcrmStatus = leadcrmStatus;
    }

    public void setLocation(LeadLocation location) {
        this.location = location;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSentAlertOnNoAction(boolean sentAlertOnNoAction) {
        this.sentAlertOnNoAction = sentAlertOnNoAction;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWarningReason(String warningReason) {
        this.warningReason = warningReason;
    }

}
