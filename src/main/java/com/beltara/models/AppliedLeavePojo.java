/*
 * Wraps one AppliedLeave array; toString concatenates the array directly, so it prints the array's
 * type and hash code rather than the leave entries.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class AppliedLeavePojo {

    private AppliedLeave[] appliedLeave;

    public AppliedLeave[] getAppliedLeave() {
        return appliedLeave;
    }

    public void setAppliedLeave(AppliedLeave[] appliedLeave) {
        this.appliedLeave = appliedLeave;
    }

    @NotNull
    @Override
    public String toString() {
        return "ClassPojo [appliedLeave = " + appliedLeave + "]";
    }

}
