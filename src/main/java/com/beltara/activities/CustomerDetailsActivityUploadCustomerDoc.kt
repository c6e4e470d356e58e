/*
 * Calls the activity's URL request for the given file, then passes that result to the activity's
 * upload-state handler.
 */
package com.beltara.activities

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.uploadCustomerDoc(activity: CustomerDetailsActivity, file: File) {
    // Awaited immediately, so this runs sequentially.
    val uploadDoc = async {
        activity.requestS3Url(file)
    }.await()
    activity.handleUploadDocState(uploadDoc)
}
