/*
 * Wraps a single LeadResponse together with two string lists, as Gson decodes them from the keys
 * named in each annotation; nothing here transforms the values.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeadDetail {

    @SerializedName("leadStatusPurpose")
    @Expose
    private List<String> leadStatusPurpose = null;
    @SerializedName("modeType")
    @Expose
    private List<String> modeType = null;
    /**
     * An absent key or a JSON null leaves this reference null, as it does for both lists above.
     */
    @SerializedName("response")
    @Expose
    private LeadResponse response;

    public List<String> getLeadStatusPurpose() {
        return leadStatusPurpose;
    }

    public List<String> getModeType() {
        return modeType;
    }

    public LeadResponse getResponse() {
        return response;
    }

    public void setLeadStatusPurpose(List<String> leadStatusPurpose) {
        this.leadStatusPurpose = leadStatusPurpose;
    }

    public void setModeType(List<String> modeType) {
        this.modeType = modeType;
    }

    public void setResponse(LeadResponse response) {
        this.response = response;
    }

}
