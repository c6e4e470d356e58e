/*
 * Immutable pair of display text and an int icon, where toString returns only the text.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class CameraOptions {
    /**
     * A null icon throws NullPointerException when it is unboxed into the int field.
     */
    public CameraOptions(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }

    public final int icon;
    public final String text;

    @NotNull
    @Override
    public String toString() {
        return text;
    }
}
