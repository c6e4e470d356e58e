/*
 * Holds two strings, forceUpdate and version, with plain accessors and a ClassPojo-style toString.
 * Both stay text, so any boolean or numeric meaning has to be parsed by the caller.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class AndroidAppVersionInfo {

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
        return "ClassPojo [forceUpdate = " + forceUpdate + ", version = " + version + "]";
    }
}
