package com.beltara.interfaces;

/**
 * Result of MessageService.publishPending: one of the two is called once the broker answers.
 */
public interface PendingPublishInterface {
    void onSuccess();

    void onError();
}
