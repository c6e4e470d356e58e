/*
 * A singleton factory that returns whatever the permissions helper's getInstance accessor
 * provides, unchanged.
 */
package com.beltara.activities

import com.beltara.utils.AppPermissionsRunTime

object PermissionsRunTimeFactory {
    fun createPermissionsRunTime(): AppPermissionsRunTime {
        return AppPermissionsRunTime.getInstance()
    }
}
