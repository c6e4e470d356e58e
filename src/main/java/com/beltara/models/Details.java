/*
 * Mutable bean for a user's profile: ids, role, status, organisation fields, home and office
 * addresses, reporting managers, location and two permission flags. Every value starts as null or
 * false from the explicit no-arg constructor and is filled only through setters, with nothing
 * validated or derived.
 */
package com.beltara.models;

import java.util.List;

public class Details {

    /**
     * The permission flags are primitives, so an unset flag reads as false rather than null.
     */
    private boolean isAllowToInviteUsers;
    private HomeAddress homeAddress;
    private String roleId;
    private String status;
    private String department;
    private String employeeCode;
    private UserLocation userLocation;
    private String companyId;
    /**
     * Both list fields are kept by reference: the setters store the caller's list and the getters
     * hand the same list back, so edits made through either side are shared.
     */
    private List<ReportingManager> reportingManagerList;
    private String region;
    private String designation;
    private String email;
    private boolean isAllowToCreateGroup;
    private List<OfficeAddress> officeAddressList;

    /**
     * Empty constructor declared explicitly so an instance can be made before any field is known
     * and then populated by setters.
     */
    public Details(){}

    public String getCompanyId() {
        return companyId;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public HomeAddress getHomeAddress() {
        return homeAddress;
    }

    public List<OfficeAddress> getOfficeAddressList() {
        return officeAddressList;
    }

    public String getRegion() {
        return region;
    }

    public List<ReportingManager> getReportingManagerList() {
        return reportingManagerList;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getStatus() {
        return status;
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }


   public boolean isAllowToCreateGroup() {
        return isAllowToCreateGroup;
    }

    public boolean isAllowToInviteUsers() {
        return isAllowToInviteUsers;
    }

    /**
     * Setter names drop the is prefix of the field, pairing setAllowToCreateGroup with
     * isAllowToCreateGroup in the JavaBeans boolean style.
     */
    public void setAllowToCreateGroup(boolean allowToCreateGroup) {
        isAllowToCreateGroup = allowToCreateGroup;
    }

    public void setAllowToInviteUsers(boolean allowToInviteUsers) {
        isAllowToInviteUsers = allowToInviteUsers;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setHomeAddress(HomeAddress homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setOfficeAddressList(List<OfficeAddress> officeAddressList) {
        this.officeAddressList = officeAddressList;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setReportingManagerList(List<ReportingManager> reportingManagerList) {
        this.reportingManagerList = reportingManagerList;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }
}
