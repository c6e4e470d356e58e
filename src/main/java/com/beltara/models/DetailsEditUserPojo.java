/*
 * Mutable data holder for a user record being edited: identity, organisation, approval and
 * activation fields, permission flags, addresses, reporting managers, location, images and
 * dashboard preferences. Getters and setters only pass values through, and toString renders a
 * labelled summary of most of the fields.
 */
package com.beltara.models;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DetailsEditUserPojo {

    private String approvedStatus;

    /**
     * An array rather than a List; getBaseImage and setBaseImage share the same array object, so a
     * caller writing into it changes this instance.
     */
    private BaseImage[] baseImage;

    private String companyId;

    private String dashboardPreferenceTeam;

    private String dashboardPreferenceUser;

    private String department;

    private String designation;

    private String email;

    private String employeeCode;

    private String employeeType;

    private HomeAddress homeAddress;

    private String invitedBy;

    /**
     * Unlike the boolean flags in Details, these three permission flags are Strings, so they can
     * be null or hold any text, and callers compare the text instead of reading a boolean.
     */
    private String isAllowToCreateGroup;

    private String isAllowToInviteUsers;

    private String isAllowToUploadLead;

    /**
     * The only primitive field, so it defaults to false when never set; its getter is
     * isUserFlagged and its setter is setUserFlagged.
     */
    private boolean isUserFlagged;

    private String lastApprovedBaseImageUrl;

    private String name;

    /**
     * The field name is singular while its accessors are getOfficeAddressList and
     * setOfficeAddressList, so anything that maps by field name sees officeAddress and anything
     * using the accessors sees the List suffix.
     */
    private List<OfficeAddress> officeAddress;

    private String region;
    /**
     * Same split as officeAddress: the field is reportingManager, while the accessors are
     * getReportingManagerList and setReportingManagerList.
     */
    private List<ReportingManager> reportingManager;

    private String roleId;

    private String status;

    /**
     * Activation time is kept as a String; no format is enforced here.
     */
    private String userActivatedOn;

    private UserLocation userLocation;

    private String userProfileUrlThumbnail;
	
	public String getApprovedStatus ()
    {
        return approvedStatus;
    }	
	
	public BaseImage[] getBaseImage ()
    {
        return baseImage;
    }
	
	public String getCompanyId ()
    {
        return companyId;
    }

    public String getDashboardPreferenceTeam ()
    {
        return dashboardPreferenceTeam;
    }

    public String getDashboardPreferenceUser ()
    {
        return dashboardPreferenceUser;
    }
	
	public String getDepartment ()
    {
        return department;
    }
	
	public String getDesignation ()
    {
        return designation;
    }
	
	public String getEmail ()
    {
        return email;
    }

    public String getEmployeeCode ()
    {
        return employeeCode;
    }
	
	public String getEmployeeType ()
    {
        return employeeType;
    }
	
	public HomeAddress getHomeAddress() {
        return homeAddress;
    }
	
	public String getInvitedBy ()
    {
        return invitedBy;
    }
	
	public String getIsAllowToCreateGroup ()
    {
        return isAllowToCreateGroup;
    }
	
	public String getIsAllowToInviteUsers ()
    {
        return isAllowToInviteUsers;
    }
	
	public String getIsAllowToUploadLead ()
    {
        return isAllowToUploadLead;
    }
	
	public String getLastApprovedBaseImageUrl ()
    {
        return lastApprovedBaseImageUrl;
    }

	
	public String getName ()
    {
        return name;
    }
	
	 public List<OfficeAddress> getOfficeAddressList() {
        return officeAddress;
    }
	
	public String getRegion() {
        return region;
    }

    public List<ReportingManager> getReportingManagerList() {
        return reportingManager;
    }
	
	public String getRoleId() {
        return roleId;
    }
	
	public String getStatus ()
    {
        return status;
    }
	
	public String getUserActivatedOn ()
    {
        return userActivatedOn;
    }

    public boolean isUserFlagged ()
    {
        return isUserFlagged;
    }
	
	public UserLocation getUserLocation () {
        return userLocation;
    }
	
	public String getUserProfileUrlThumbnail ()
    {
        return userProfileUrlThumbnail;
    }
	
	public void setApprovedStatus (String approvedStatus)
    {
        this.approvedStatus = approvedStatus;
    }
	
	public void setBaseImage (BaseImage[] baseImage)
    {
        this.baseImage = baseImage;
    }
	
	public void setCompanyId (String companyId)
    {
        this.companyId = companyId;
    }

    public void setDashboardPreferenceTeam (String dashboardPreferenceTeam)
    {
        this.dashboardPreferenceTeam = dashboardPreferenceTeam;
    }

    public void setDashboardPreferenceUser (String dashboardPreferenceUser)
    {
        this.dashboardPreferenceUser = dashboardPreferenceUser;
    }
	
	public void setDepartment (String department)
    {
        this.department = department;
    }
	
	public void setDesignation (String designation)
    {
        this.designation = designation;
    }
	
	public void setEmail (String email)
    {
        this.email = email;
    }

    public void setEmployeeCode (String employeeCode)
    {
        this.employeeCode = employeeCode;
    }
	
	public void setEmployeeType (String employeeType)
    {
        this.employeeType = employeeType;
    }
	
	public void setHomeAddress(HomeAddress homeAddress) {
        this.homeAddress = homeAddress;
    }
	
	public void setInvitedBy (String invitedBy)
    {
        this.invitedBy = invitedBy;
    }
	
	public void setIsAllowToCreateGroup (String isAllowToCreateGroup)
    {
        this.isAllowToCreateGroup = isAllowToCreateGroup;
    }
	
	public void setIsAllowToInviteUsers (String isAllowToInviteUsers)
    {
        this.isAllowToInviteUsers = isAllowToInviteUsers;
    }
	
	public void setIsAllowToUploadLead (String isAllowToUploadLead)
    {
        this.isAllowToUploadLead = isAllowToUploadLead;
    }
	
	public void setLastApprovedBaseImageUrl (String lastApprovedBaseImageUrl)
    {
        this.lastApprovedBaseImageUrl = lastApprovedBaseImageUrl;
    }
	
	public void setName (String name)
    {
        this.name = name;
    }
	
	/**
	 * Stores the given list itself in officeAddress, with no copy and no null check.
	 */
	public void setOfficeAddressList(List<OfficeAddress> officeAddressList) {
        this.officeAddress = officeAddressList;
    }
	
	public void setRegion(String region) {
        this.region = region;
    }

    public void setReportingManagerList(List<ReportingManager> reportingManagerList) {
        this.reportingManager = reportingManagerList;
    }
	
	public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
	
	public void setStatus (String status)
    {
        this.status = status;
    }
	
	public void setUserActivatedOn (String userActivatedOn)
    {
        this.userActivatedOn = userActivatedOn;
    }

    public void setUserFlagged (boolean userFlagged)
    {
        isUserFlagged = userFlagged;
    }

    public void setUserLocation (UserLocation userLocation)
    {
        this.userLocation = userLocation;
    }
	
	public void setUserProfileUrlThumbnail (String userProfileUrlThumbnail)
    {
        this.userProfileUrlThumbnail = userProfileUrlThumbnail;
    }

    /**
     * Builds the summary by string concatenation, which turns null fields into the text null, so
     * the result is never null, as the annotation states.
     */
    @NotNull
    @Override
    public String toString()
    {
        // Prints 19 of the 26 fields and leaves out dashboardPreferenceTeam,
        // dashboardPreferenceUser, department, homeAddress, lastApprovedBaseImageUrl, region and
        // userProfileUrlThumbnail. baseImage is an array, so it prints as its type and hash code
        // rather than its elements, while the two lists print each element through List.toString.
        return "ClassPojo [employeeType = "+employeeType+", invitedBy = "+invitedBy+", status = "+status+", designation = "+designation+", isAllowToInviteUsers = "+isAllowToInviteUsers+", employeeCode = "+employeeCode+", email = "+email+", name = "+name+", userLocation = "+userLocation+", userActivatedOn = "+userActivatedOn+", approvedStatus = "+approvedStatus+", companyId = "+companyId+", isAllowToCreateGroup = "+isAllowToCreateGroup+",  baseImage = "+baseImage+", roleId = "+roleId+",reportingManager ="+reportingManager+",officeAddress ="+officeAddress+",isUserFlagged ="+isUserFlagged+",isAllowToUploadLead ="+isAllowToUploadLead+"]";
    }
}
