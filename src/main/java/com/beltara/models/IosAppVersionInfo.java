/*
 * Holds a version string and a force-update value, both kept as Strings; nothing here parses or
 * compares them.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class IosAppVersionInfo {

    private String forceUpdate;
    private String version;

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @NotNull
    @Override
    public String toString() {
        // Null fields print as the text null, so the result is never null.
        return "ClassPojo [forceUpdate = " + forceUpdate + ", version = " + version + "]";
    }
}
