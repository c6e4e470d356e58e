/*
 * Success-or-error callback pair; implementers learn only which outcome occurred.
 */
package com.beltara.interfaces;

public interface SuccessErrorCallback {

    void onSuccess();
    void onError();
}
