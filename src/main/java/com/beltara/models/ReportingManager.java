package com.beltara.models;

import org.jetbrains.annotations.NotNull;

/**
 * One reporting manager of a user as the profile detail lists it ({"name", "userId"}). toString
 * gives the name, so a list joins to "A, B".
 */
public class ReportingManager {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public String toString() {
        return name;
    }
}
