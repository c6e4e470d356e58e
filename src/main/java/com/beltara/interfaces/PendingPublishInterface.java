package com.beltara.interfaces;

/**
 * Declares no methods, so it serves only as a type marker.
 */
public interface PendingPublishInterface {
}
