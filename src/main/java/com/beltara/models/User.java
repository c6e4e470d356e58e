/*
 * Represents a person by id, name and two profile-image URLs, which Gson maps through the listed
 * JSON keys, plus two fields used only on screen. equals and hashCode both rely only on userId, so
 * two objects with the same id count as the same user in sets and maps whatever their name or
 * selection state. The class implements Serializable.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class User implements Serializable
{
    @Expose
    @SerializedName("userProfileUrl")
    private String userProfileUrl;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("userProfileUrlThumbnail")
    private String userProfileUrlThumbnail;

    private int parentPosition;
    private boolean isSelected;  //  do not serialize / deserialize this

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getUserProfileUrl ()
    {
        return userProfileUrl;
    }

    public void setUserProfileUrl (String userProfileUrl)
    {
        this.userProfileUrl = userProfileUrl;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getUserId ()
    {
        return userId;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    public String getUserProfileUrlThumbnail ()
    {
        return userProfileUrlThumbnail;
    }

    public void setUserProfileUrlThumbnail (String userProfileUrlThumbnail)
    {
        this.userProfileUrlThumbnail = userProfileUrlThumbnail;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof User)) return false;
        User user = (User) obj;

        // This object's userId must be non-null, because a null one here throws
        // NullPointerException. A null id on the other object simply compares unequal.
        return this.getUserId().equals(user.getUserId());
    }

    @Override
    public int hashCode() {
        // This uses the same field as equals, so equal users get equal hashes; a null id hashes to
        // 0.
        return userId != null ? userId.hashCode() : 0;
    }

    @NotNull
    @Override
    public String toString() {
        // Only the name is returned, so text built from a User, for example by an ArrayAdapter,
        // shows the name alone.
        return getName();
    }
}
