/*
 * Wraps one NotificationSubPojo. toString nests that object's own toString inside "ClassPojo
 * [notifications = ...]" and prints "null" there when nothing is set.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class NotificationPojo {
    private NotificationSubPojo notifications;

    public NotificationSubPojo getNotifications() {
        return this.notifications;
    }

    public void setNotifications(NotificationSubPojo notifications) {
        this.notifications = notifications;
    }

    @Override
    @NotNull
    public String toString() {
        return "ClassPojo [notifications = " + this.notifications + "]";
    }
}
