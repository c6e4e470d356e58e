/*
 * Pairs a sender name with a time text. toString joins them as sender, colon, space, time, so
 * "Ops" and "09:30" give "Ops: 09:30", and an unset field prints as "null".
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class MessageStatus {
    private String dateTime;
    private String senderName;

    public String getDateTime() {
        return this.dateTime;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    @NotNull
    public String toString() {
        return this.senderName + ": " + this.dateTime;
    }
}
