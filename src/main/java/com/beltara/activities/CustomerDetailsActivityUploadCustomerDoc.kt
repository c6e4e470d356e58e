package com.beltara.activities

import com.beltara.enum_.UploadDocStates

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.uploadCustomerDoc(activity: CustomerDetailsActivity, file: File) {
    // Awaited immediately, so this runs sequentially; a non-UploadDocStates result throws
    // ClassCastException.
    val uploadDoc = async {
        activity.requestS3Url(file)
    }.await() as UploadDocStates
    activity.handleUploadDocState(uploadDoc)
}
