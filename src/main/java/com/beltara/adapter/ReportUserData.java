/*
 * Holds one user entry for a report as eight plain string fields, each with a getter and a setter
 * that store and return the value without checks or conversion.
 */
package com.beltara.adapter;

public class ReportUserData {

    /**
     * Every field starts as null and stays null until its setter is called, so readers must allow
     * for null.
     */
    private String name;
    private String email;
    private String mobile;
    /**
     * The id is kept as text, not as a number.
     */
    private String id;
    private String designation;
    private String department;
    private String location;
    private String remark;

    public String getDesignation() {
        return designation;
    }
    public String getLocation() {
        return location;
    }
    public String getDepartment() {
        return department;
    }
    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
    public String getEmail() {
        return email;
    }
    public String getRemark(){ return remark;}
    public String getMobile(){ return mobile;}

    public void setDesignation(String designation) {
        this.designation = designation;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setDepartment(String department) {
        this.department = department;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
