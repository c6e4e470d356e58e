/*
 * Mutable record of one group and its task settings, holding twenty-two values behind matching
 * getter and setter pairs. Every value except associatedSurveys is kept as a String, so counts,
 * dates, coordinates and yes/no flags go in and come out as text, and any numeric or boolean use
 * needs parsing first. Setters store their arguments without checks and getters return the stored
 * reference, so an unset field reads as null.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class AciveGroups {
    private String taskReminder;

    private String taskLocation;

    private String groupLocationTracking;

    private String icon;

    /**
     * The count fields adminCount, activeMemberCount and totalMemberCount are strings, so
     * comparing them as text puts "10" before "9"; parse them to numbers before ordering or
     * adding.
     */
    private String adminCount;

    private String groupOwnerName;

    private String activeMemberCount;

    private String p2PCommunication;

    private String taskRemark;

    private String version;

    /**
     * taskStartDate and taskFinishDate are unparsed strings, so ordering or range checks on them
     * need a conversion to a date or number first.
     */
    private String taskFinishDate;

    /**
     * Array of AssociatedSurveys objects; the getter and setter pass the same array reference, so
     * elements changed through it also change in this object.
     */
    private AssociatedSurveys[] associatedSurveys;

    private String id;

    private String userTaskStatus;

    private String totalMemberCount;

    private String taskStatus;

    private String createdBy;

    /**
     * Held as a String here, unlike the Boolean of the same name in ActiveCountPojo, so it has to
     * be compared as text rather than used as a condition.
     */
    private String isSecondaryAdmin;

    private String name;

    private String taskStartDate;

    private String companyId;

    /**
     * One string holds both coordinates; any split into latitude and longitude has to be done by
     * whoever reads it.
     */
    private String latLong;


    public String getTaskReminder ()
    {
    return taskReminder;
    }

    public void setTaskReminder (String taskReminder)
    {
    this.taskReminder = taskReminder;
    }

    public String getTaskLocation ()
    {
    return taskLocation;
    }

    public void setTaskLocation (String taskLocation)
    {
    this.taskLocation = taskLocation;
    }

    public String getGroupLocationTracking ()
    {
    return groupLocationTracking;
    }

    public void setGroupLocationTracking (String groupLocationTracking)
    {
    this.groupLocationTracking = groupLocationTracking;
    }

    public String getIcon ()
    {
    return icon;
    }

    public void setIcon (String icon)
    {
    this.icon = icon;
    }

    public String getAdminCount ()
    {
    return adminCount;
    }

    public void setAdminCount (String adminCount)
    {
    this.adminCount = adminCount;
    }

    public String getGroupOwnerName ()
    {
    return groupOwnerName;
    }

    public void setGroupOwnerName (String groupOwnerName)
    {
    this.groupOwnerName = groupOwnerName;
    }

    public String getActiveMemberCount ()
    {
    return activeMemberCount;
    }

    public void setActiveMemberCount (String activeMemberCount)
    {
    this.activeMemberCount = activeMemberCount;
    }

    public String getP2PCommunication ()
    {
    return p2PCommunication;
    }

    public void setP2PCommunication (String p2PCommunication)
    {
    this.p2PCommunication = p2PCommunication;
    }

    public String getTaskRemark ()
    {
    return taskRemark;
    }

    public void setTaskRemark (String taskRemark)
    {
    this.taskRemark = taskRemark;
    }

    public String getVersion ()
    {
    return version;
    }

    public void setVersion (String version)
    {
    this.version = version;
    }

    public String getTaskFinishDate ()
    {
    return taskFinishDate;
    }

    public void setTaskFinishDate (String taskFinishDate)
    {
    this.taskFinishDate = taskFinishDate;
    }

    public AssociatedSurveys[] getAssociatedSurveys ()
    {
    return associatedSurveys;
    }

    public void setAssociatedSurveys (AssociatedSurveys[] associatedSurveys)
    {
    this.associatedSurveys = associatedSurveys;
    }

    public String getId ()
    {
    return id;
    }

    public void setId (String id)
    {
    this.id = id;
    }

    public String getUserTaskStatus ()
    {
    return userTaskStatus;
    }

    public void setUserTaskStatus (String userTaskStatus)
    {
    this.userTaskStatus = userTaskStatus;
    }

    public String getTotalMemberCount ()
    {
    return totalMemberCount;
    }

    public void setTotalMemberCount (String totalMemberCount)
    {
    this.totalMemberCount = totalMemberCount;
    }

    public String getTaskStatus ()
    {
    return taskStatus;
    }

    public void setTaskStatus (String taskStatus)
    {
    this.taskStatus = taskStatus;
    }

    public String getCreatedBy ()
    {
    return createdBy;
    }

    public void setCreatedBy (String createdBy)
    {
    this.createdBy = createdBy;
    }

    public String getIsSecondaryAdmin ()
    {
    return isSecondaryAdmin;
    }

    public void setIsSecondaryAdmin (String isSecondaryAdmin)
    {
    this.isSecondaryAdmin = isSecondaryAdmin;
    }

    public String getName ()
    {
    return name;
    }

    public void setName (String name)
    {
    this.name = name;
    }

    public String getTaskStartDate ()
    {
    return taskStartDate;
    }

    public void setTaskStartDate (String taskStartDate)
    {
    this.taskStartDate = taskStartDate;
    }

    public String getCompanyId ()
    {
    return companyId;
    }

    public void setCompanyId (String companyId)
    {
    this.companyId = companyId;
    }

    public String getLatLong ()
    {
    return latLong;
    }

    public void setLatLong (String latLong)
    {
    this.latLong = latLong;
    }

    @NotNull
    @Override
    public String toString()
    {
    return "ClassPojo [taskReminder = "+taskReminder+", taskLocation = "+taskLocation+", groupLocationTracking = "+groupLocationTracking+", icon = "+icon+", adminCount = "+adminCount+", groupOwnerName = "+groupOwnerName+", activeMemberCount = "+activeMemberCount+", p2PCommunication = "+p2PCommunication+", taskRemark = "+taskRemark+", version = "+version+", taskFinishDate = "+taskFinishDate+", id = "+id+", userTaskStatus = "+userTaskStatus+", totalMemberCount = "+totalMemberCount+", taskStatus = "+taskStatus+", createdBy = "+createdBy+", isSecondaryAdmin = "+isSecondaryAdmin+", name = "+name+", taskStartDate = "+taskStartDate+", companyId = "+companyId+", latLong = "+latLong+"]";
    }
}
