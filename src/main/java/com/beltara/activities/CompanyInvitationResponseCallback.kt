/*
 * Publish callback that reacts to success by writing a single log line.
 */
package com.beltara.activities

import com.beltara.interfaces.PublishInterface
import com.beltara.utils.Util

internal object CompanyInvitationResponseCallback : PublishInterface {
    override fun onSuccess() {
        Util.printLog("DashBoard Activity", " Publish is done")
    }
}
