package com.beltara.interfaces;

// To notify the publish time the task is success
public interface PublishInterface {
    /**
     * Only success is reported; there is no error callback here.
     */
    void onSuccess();
}
