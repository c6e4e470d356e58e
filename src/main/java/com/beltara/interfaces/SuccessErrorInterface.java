/*
 * Success-or-error callback pair with no arguments, declaring the same two methods as
 * SuccessErrorCallback.
 */
package com.beltara.interfaces;

public interface SuccessErrorInterface {
    void onSuccess();
    void onError();
}
