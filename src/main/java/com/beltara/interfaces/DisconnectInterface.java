/*
 * Callback pair reporting success or error, with no result data passed.
 */
package com.beltara.interfaces;

public interface DisconnectInterface {
    void onSuccess();
    void onError();
}
