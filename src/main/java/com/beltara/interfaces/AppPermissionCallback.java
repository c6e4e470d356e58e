/*
 * Callback pair with no arguments: onAccept signals a positive outcome and onReject a negative
 * one.
 */
package com.beltara.interfaces;

public interface AppPermissionCallback {

    void onAccept();
    void onReject();
}
