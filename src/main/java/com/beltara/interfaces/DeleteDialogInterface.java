/*
 * Callback pair for a confirm-or-cancel choice; neither method carries any data.
 */
package com.beltara.interfaces;

public interface DeleteDialogInterface {

    void onConfirm();
    void onCancel();
}
