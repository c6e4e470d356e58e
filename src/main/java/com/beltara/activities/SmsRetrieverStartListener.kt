/*
 * Task success listener that only logs that the SMS Retriever started. The Void result is ignored.
 */
package com.beltara.activities

import com.google.android.gms.tasks.OnSuccessListener
import com.beltara.utils.Util

object SmsRetrieverStartListener : OnSuccessListener<Void> {
    override fun onSuccess(it: Void?) {
        Util.printLog("ValidateOtp", "SMS Retriever start")
    }
}
