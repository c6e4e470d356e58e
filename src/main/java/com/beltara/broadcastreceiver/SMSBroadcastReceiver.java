/*
 * Receives SMS Retriever broadcasts, keeps the last retrieved message in retrievedSms and forwards
 * it to an optional OTP listener. When the retriever times out, it asks the listener to resend.
 */
package com.beltara.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.beltara.interfaces.OtpReceivedInterface;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Empty until a retrieval succeeds; it can become null if that broadcast carried no extras.
     */
    public String retrievedSms = "";

    /**
     * Optional; without a listener, a retrieved message is only stored.
     */
    OtpReceivedInterface otpListener = null;

    public void setOtpListener(OtpReceivedInterface otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Broadcasts with any other action are ignored.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
                // 101 stands for a missing status
                int statusCode = smsRetrieverStatus != null ? smsRetrieverStatus.getStatusCode() : 101;
                // Only SUCCESS and TIMEOUT lead to any action; every other code, including 101,
                // does nothing.
                switch (statusCode) {
                    case CommonStatusCodes.SUCCESS:
                        // The whole message body is passed on, and pulling the code out of it is
                        // left to the listener.
                        String smsBody = extras != null ? (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) : null;
                        retrievedSms = smsBody;
                        if (otpListener != null)
                            otpListener.onOtpReceived(smsBody);
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        if (otpListener != null)
                            otpListener.onResend();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
