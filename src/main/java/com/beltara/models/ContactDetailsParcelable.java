/*
 * Holds a directory entry's identity, profile, member-count and image fields so it can pass
 * between Android components as a Parcel and be sorted by name. writeToParcel writes every field
 * in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads them back
 * in that same order. Two nullable Boolean fields are packed into single bytes with a three-state
 * code. compareTo orders entries by name, ignoring case, and toString returns the name.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class ContactDetailsParcelable implements Parcelable, Comparable<ContactDetailsParcelable> {
    private String companyId;

    private String designation;

    private String id;

    private String name;

    private String role;

    private String status;

    private String type;

    /**
     * activeMemberCount is a String while memberCount is an int; the two are written with
     * different parcel calls, and nothing keeps them in step.
     */
    private String activeMemberCount;

    public String getActiveMemberCount() {
        return activeMemberCount;
    }

    public void setActiveMemberCount(String activeMemberCount) {
        this.activeMemberCount = activeMemberCount;
    }

    private String icon;

    /**
     * position and firstChar are ints that default to 0, and they travel through the parcel like
     * the profile fields.
     */
    private int position;

    private int firstChar;

    private String city;

    private String country;

    private String email;

    /**
     * isAllowToCreateGroup is an int flag, not a boolean, and the class gives no meaning to
     * particular values.
     */
    private int isAllowToCreateGroup;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    private String mobile;

    private String mobileCountryCode;

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    private int memberCount;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    private String createdBy;

    private String individualChatId;

    /**
     * baseImageUrl and baseImageUrlThumbnail are separate strings, so setting one does not update
     * the other.
     */
    private String baseImageUrl;

    private String baseImageUrlThumbnail;
    private int baseImageId;
    private String isBaseImageApproved;

    public String getBaseImageUrlThumbnail() {
        return baseImageUrlThumbnail;
    }

    public void setBaseImageUrlThumbnail(String baseImageUrlThumbnail) {
        this.baseImageUrlThumbnail = baseImageUrlThumbnail;
    }

    public int getBaseImageId() {
        return baseImageId;
    }

    public void setBaseImageId(int baseImageId) {
        this.baseImageId = baseImageId;
    }

    public String getIsBaseImageApproved() {
        return isBaseImageApproved;
    }

    public void setIsBaseImageApproved(String isBaseImageApproved) {
        this.isBaseImageApproved = isBaseImageApproved;
    }

    public String getUserProfileUrlThumbnail() {

        return userProfileUrlThumbnail;
    }

    public void setUserProfileUrlThumbnail(String userProfileUrlThumbnail) {
        this.userProfileUrlThumbnail = userProfileUrlThumbnail;
    }

    private String userProfileUrlThumbnail;

    public Boolean getReportingManager() {
        return isReportingManager;
    }

    public void setReportingManager(Boolean reportingManager) {
        isReportingManager = reportingManager;
    }

    /**
     * These are boxed Booleans so each can be null, true or false, and the parcel code keeps all
     * three states distinct.
     */
    private Boolean isReportingManager;
    private Boolean isChecked;

    public ContactDetailsParcelable() {
    }

    public String getIndividualChatId() {
        return individualChatId;
    }

    public void setIndividualChatId(String individualChatId) {
        this.individualChatId = individualChatId;
    }

    /**
     * Boolean.TRUE.equals maps both null and false to false, so a checked state that was never set
     * reads as unchecked without unboxing null.
     */
    public boolean isChecked() {
        return Boolean.TRUE.equals(isChecked);
    }

    /**
     * The boolean is autoboxed, so after this call isChecked is non-null until a parcel supplies a
     * 0 byte.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }




    public String getCompanyId ()
    {
        return companyId;
    }

    public void setCompanyId (String companyId)
    {
        this.companyId = companyId;
    }

    public String getDesignation ()
    {
        return designation;
    }

    public void setDesignation (String designation)
    {
        this.designation = designation;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getRole ()
    {
        return role;
    }

    public void setRole (String role)
    {
        this.role = role;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(int firstChar) {
        this.firstChar = firstChar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country= country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsAllowToCreateGroup() {
        return isAllowToCreateGroup;
    }

    public void setIsAllowToCreateGroup(int isAllowToCreateGroup) {
        this.isAllowToCreateGroup = isAllowToCreateGroup;
    }

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    public void setBaseImageUrl(String baseImageUrl) {
        this.baseImageUrl = baseImageUrl;
    }

    /**
     * Returns the name field as the display text, so list widgets that call toString show the
     * entry's name.
     */
    @NotNull
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. Adding, removing or
     * reordering a field in one place but not the other shifts every later value and mixes fields
     * up.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyId);
        dest.writeString(this.designation);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.role);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.activeMemberCount);
        dest.writeString(this.icon);
        dest.writeInt(this.position);
        dest.writeInt(this.firstChar);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.email);
        dest.writeInt(this.isAllowToCreateGroup);
        dest.writeString(this.mobile);
        dest.writeString(this.mobileCountryCode);
        dest.writeInt(this.memberCount);
        dest.writeString(this.createdBy);
        dest.writeString(this.individualChatId);
        dest.writeString(this.baseImageUrl);
        dest.writeString(this.baseImageUrlThumbnail);
        dest.writeInt(this.baseImageId);
        dest.writeString(this.isBaseImageApproved);
        dest.writeString(this.userProfileUrlThumbnail);
        // Encodes the nullable Boolean as a byte: null becomes 0, true becomes 1 and false becomes
        // 2. For example, false is written as 2; the reader sees that 2 is not 0, tests 2 == 1 and
        // restores false.
        dest.writeByte((byte) (this.isReportingManager == null ? 0 : this.isReportingManager ? 1 : 2));
        dest.writeByte((byte) (this.isChecked == null ? 0 : this.isChecked ? 1 : 2));
    }

    /**
     * Reached through CREATOR, this constructor must read values in the same order that
     * writeToParcel wrote them.
     */
    protected ContactDetailsParcelable(Parcel in) {
        this.companyId = in.readString();
        this.designation = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.role = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        this.activeMemberCount = in.readString();
        this.icon = in.readString();
        this.position = in.readInt();
        this.firstChar = in.readInt();
        this.city = in.readString();
        this.country = in.readString();
        this.email = in.readString();
        this.isAllowToCreateGroup = in.readInt();
        this.mobile = in.readString();
        this.mobileCountryCode = in.readString();
        this.memberCount = in.readInt();
        this.createdBy = in.readString();
        this.individualChatId = in.readString();
        this.baseImageUrl = in.readString();
        this.baseImageUrlThumbnail = in.readString();
        this.baseImageId = in.readInt();
        this.isBaseImageApproved = in.readString();
        this.userProfileUrlThumbnail = in.readString();
        // Both bytes are read before either field is assigned, in the order they were written at
        // the end of writeToParcel.
        byte tmpIsReportingManager = in.readByte();
        byte tmpIsChecked = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value gives
        // false.
        this.isReportingManager = tmpIsReportingManager == 0 ? null : tmpIsReportingManager == 1;
        this.isChecked = tmpIsChecked == 0 ? null : tmpIsChecked == 1;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel;
     * without it, unparcelling this type fails.
     */
    public static final Parcelable.Creator<ContactDetailsParcelable> CREATOR = new Parcelable.Creator<ContactDetailsParcelable>() {
        @Override
        public ContactDetailsParcelable createFromParcel(Parcel source) {
            return new ContactDetailsParcelable(source);
        }

        @Override
        public ContactDetailsParcelable[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ContactDetailsParcelable[size];
        }
    };

    /**
     * Orders entries by name using a case-insensitive comparison, so "Anna" and "anna" compare as
     * 0. Both names must be non-null, or compareToIgnoreCase throws NullPointerException.
     */
    @Override
    public int compareTo(ContactDetailsParcelable other) {
        return this.name.compareToIgnoreCase(other.name);
    }
}
