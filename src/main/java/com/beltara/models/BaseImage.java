/*
 * Holds one image record as plain mutable state: an integer id, a status, upload and approval
 * values and a URL, each stored exactly as given, with no parsing or validation in the setters.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class BaseImage
{
    private String approvedOn;

    private int imageId;

    private String imageStatus;

    private String uploadedOn;

    private String url;

    public String getApprovedOn ()
    {
        return approvedOn;
    }

    public int getImageId ()
    {
        return imageId;
    }

    public String getImageStatus ()
    {
        return imageStatus;
    }

    public String getUploadedOn ()
    {
        return uploadedOn;
    }

    public String getUrl ()
    {
        return url;
    }

    public void setApprovedOn (String approvedOn)
    {
        this.approvedOn = approvedOn;
    }

    public void setImageId (int imageId)
    {
        this.imageId = imageId;
    }

    public void setImageStatus (String imageStatus)
    {
        this.imageStatus = imageStatus;
    }

    public void setUploadedOn (String uploadedOn)
    {
        this.uploadedOn = uploadedOn;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    @Override
    @NotNull
    public String toString()
    {
        // Only url and imageId appear in the text, so two records that differ only in status,
        // upload or approval values print the same.
        return "ClassPojo [url = "+url+",imageId = "+imageId+"]";
    }
}
