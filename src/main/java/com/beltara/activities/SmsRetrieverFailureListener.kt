/*
 * Task failure listener that only logs the exception's message under the ValidateOtp tag, with
 * nothing retried.
 */
package com.beltara.activities

import com.google.android.gms.tasks.OnFailureListener
import com.beltara.utils.Util

object SmsRetrieverFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        Util.printLog("ValidateOtp", " Error : " + it.message)
    }
}
