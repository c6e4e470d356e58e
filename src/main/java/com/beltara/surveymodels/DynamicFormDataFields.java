/*
 * Describes one question inside a form tab and also carries working state for that question. Gson
 * fills the annotated fields from JSON keys that sometimes differ from the Java names. For
 * example, dependentFields fills dependencyDropDownModels, type1 fills dependencyType,
 * setOtpValidation fills strOtpValidation, and lng and lat fill longitude and latitude. Nested
 * objects hang off it: options, validation rules, dependent dropdowns, a slider range and date
 * placeholders. The unannotated fields (isFinalValidate, showOTP, isValidOtp, clearOtp, flagId,
 * countryCode, stableId) hold per-question state and are changed through setters or, where public,
 * directly.
 */
package com.beltara.surveymodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * this class represent data about single field
 */

public class DynamicFormDataFields {
	/**
	 * Primitive, so it reads false when the question JSON omits allowGeoLocation.
	 */
	@SerializedName("allowGeoLocation")
	@Expose
	public boolean allowGeoLocation;

	@SerializedName("inputType")
	@Expose
	public String inputType;

	/**
	 * Left null when the JSON has no options key, so callers must null-check before looping.
	 */
	@SerializedName("options")
	@Expose
	public List<DynamicFormDataOptions> options = null;

	/**
	 * Also null when absent; a question without validation rules yields null, not an empty list.
	 */
	@SerializedName("validation")
	@Expose
	public List<DynamicQuestionValidation> validation = null;


	/**
	 * Filled from the JSON key dependentFields, not from a key matching this field's name.
	 */
	@SerializedName("dependentFields")
	@Expose
	public List<DependencyDropDownModel> dependencyDropDownModels = null;

	@SerializedName("masterData")
	@Expose
	public String masterData;

	/**
	 * The JSON key type1 lands here and is separate from the type field, which reads the key type.
	 */
	@SerializedName("type1")
	@Expose
	private String dependencyType;

	@SerializedName("question")
	@Expose
	public String question;

	@SerializedName("questionId")
	@Expose
	public String questionId;

	@SerializedName("sectionCount")
	@Expose
	public String sectionCount;
	@SerializedName("sectionName")
	@Expose
	public String sectionName;
	@SerializedName("type")
	@Expose
	public String type;

	@SerializedName("msgOnlineSubmission")
	@Expose
	public String msgOnlineSubmission;

	@SerializedName("msgOfflineSubmission")
	@Expose
	public String msgOfflineSubmission;

	/**
	 * Null when the question JSON has no range object.
	 */
	@SerializedName("range")
	@Expose
	public DynamicFormDataSliderRange range;

	@SerializedName("value")
	@Expose
	public String value;

	@SerializedName("slNo")
	@Expose
	public String slNo;

	@SerializedName("placeHolder")
	@Expose
	public String placeHolder;

	@SerializedName("parentReference")
	@Expose
	public String parentReference;

	@SerializedName("dateRangePlaceHolders")
	@Expose
	public DatePlaceHolder dateRangePlaceHolders;

	/**
	 * The key setOtpValidation is stored here and read back through isStrOtpValidation.
	 */
	@SerializedName("setOtpValidation")
	@Expose
	public boolean strOtpValidation;

	@SerializedName("number")
	@Expose
	private String number;

	/**
	 * Boxed Integer, so a missing dateRange key leaves null; unboxing that into an int would throw
	 * NullPointerException.
	 */
	@SerializedName("dateRange")
	@Expose
	private Integer dateRange;
	@SerializedName("numberValidation")
	@Expose
	private String numberValidation;

	/**
	 * Returns the boxed field, which is null when allowMultiple is absent; using it directly in a
	 * condition would unbox and throw.
	 */
	public Boolean getAllowMultiple() {
		return allowMultiple;
	}

	public void setAllowMultiple(Boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	@SerializedName("allowMultiple")
	@Expose
	private Boolean allowMultiple;

	/**
	 * Coordinates are kept as strings from the lng and lat keys, so any numeric use needs parsing.
	 */
	@SerializedName("lng")
	@Expose
	private String longitude;

	@SerializedName("lat")
	@Expose
	private String latitude;

	/**
	 * Private and unannotated; accessed only through isFinalValidate and setFinalValidate.
	 */
	private boolean isFinalValidate;
	/**
	 * These flags are public and also have setters; both routes write the same field.
	 */
	public boolean showOTP;
	public boolean isValidOtp;
	public boolean clearOtp;
	/**
	 * Not annotated, so SerializedName gives no mapping for these two; they are set through their
	 * setters or assigned directly.
	 */
	public String flagId;
	public String countryCode;


	public boolean isStrOtpValidation() {
		return strOtpValidation;
	}

	public void setStrOtpValidation(boolean strOtpValidation) {
		this.strOtpValidation = strOtpValidation;
	}

	public boolean isShowOTP() {
		return showOTP;
	}

	public void setShowOTP(boolean showOTP) {
		this.showOTP = showOTP;
	}

	public boolean isValidOtp() {
		return isValidOtp;
	}

	/**
	 * Writes the field isValidOtp, which shares its name with the getter isValidOtp(); Java keeps
	 * field and method names apart, so this is legal.
	 */
	public void setValidOtp(boolean validOtp) {
		isValidOtp = validOtp;
	}

	public boolean isClearOtp() {
		return clearOtp;
	}

	public void setClearOtp(boolean clearOtp) {
		this.clearOtp = clearOtp;
	}

	public boolean isFinalValidate() {
		return isFinalValidate;
	}

	public void setFinalValidate(boolean finalValidate) {
		isFinalValidate = finalValidate;
	}

	/**
	 * Unannotated int that defaults to 0 until setStableId is called.
	 */
	private int stableId;

	public int getStableId() {
		return stableId;
	}

	public void setStableId(int stableId) {
		this.stableId = stableId;
	}


	public Integer getDateRange() {
		return dateRange;
	}

	public void setDateRange(Integer dateRange) {
		this.dateRange = dateRange;
	}

	public DatePlaceHolder getDateRangePlaceHolders() {
		return dateRangePlaceHolders;
	}

	public void setDateRangePlaceHolders(DatePlaceHolder dateRangePlaceHolders) {
		this.dateRangePlaceHolders = dateRangePlaceHolders;
	}

	public String getNumberValidation() {
		return numberValidation;
	}

	public void setNumberValidation(String numberValidation) {
		this.numberValidation = numberValidation;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getParentReference() {
		return parentReference;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setParentReference(String parentReference) {
		this.parentReference = parentReference;
	}

	/**
	 * Accessor names wrap the field name setSearchAllow, giving getSetSearchAllow and
	 * setSetSearchAllow.
	 */
	public boolean getSetSearchAllow() {
		return setSearchAllow;
	}

	public void setSetSearchAllow(boolean SearchAllow) {
		setSearchAllow = SearchAllow;
	}

	/**
	 * Declared after its accessors; field order does not affect Gson's mapping of the
	 * setSearchAllow key.
	 */
	@SerializedName("setSearchAllow")
    @Expose
    private boolean setSearchAllow;

    public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isAllowGeoLocation() {
		return allowGeoLocation;
	}

	public void setAllowGeoLocation(boolean allowGeoLocation) {
		this.allowGeoLocation = allowGeoLocation;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getSlNo() {
		return slNo;
	}

	public void setSlNo(String slNo) {
		this.slNo = slNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public DynamicFormDataSliderRange getRange() {
		return range;
	}

	public void setRange(DynamicFormDataSliderRange range) {
		this.range = range;
	}

	public List<DynamicQuestionValidation> getValidation() {
		return validation;
	}

	public void setValidation(List<DynamicQuestionValidation> validation) {
		this.validation = validation;
	}

	public String getMsgOnlineSubmission() {
		return msgOnlineSubmission;
	}

	public void setMsgOnlineSubmission(String msgOnlineSubmission) {
		this.msgOnlineSubmission = msgOnlineSubmission;
	}

	public String getMsgOfflineSubmission() {
		return msgOfflineSubmission;
	}

	public void setMsgOfflineSubmission(String msgOfflineSubmission) {
		this.msgOfflineSubmission = msgOfflineSubmission;
	}

	public List<DynamicFormDataOptions> getOptions() {
		return options;
	}

	public void setOptions(List<DynamicFormDataOptions> options) {
		this.options = options;
	}

	public String getMasterData() {
		return masterData;
	}

	public void setMasterData(String masterData) {
		this.masterData = masterData;
	}

	public List<DependencyDropDownModel> getDependencyDropDownModels() {
		return dependencyDropDownModels;
	}

	public void setDependencyDropDownModels(List<DependencyDropDownModel> dependencyDropDownModels) {
		this.dependencyDropDownModels = dependencyDropDownModels;
	}

	public String getDependencyType() {
		return dependencyType;
	}

	public void setDependencyType(String dependencyType) {
		this.dependencyType = dependencyType;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(String sectionCount) {
		this.sectionCount = sectionCount;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
