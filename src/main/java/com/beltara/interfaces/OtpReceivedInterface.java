/*
 * Callback pair: onOtpReceived passes the message text as a String, and onResend takes no
 * arguments.
 */
package com.beltara.interfaces;

public interface OtpReceivedInterface {

    void onOtpReceived(String messageText);
    void onResend();
}
