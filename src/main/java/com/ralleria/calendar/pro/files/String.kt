@file:JvmName("StringKt")

package com.ralleria.calendar.pro.files

import android.webkit.MimeTypeMap

/**
 * The MIME type of a file path, by its extension; application/octet-stream when unknown.
 */
fun String.getMimeType(): String {
    val extension = substringAfterLast('.', "").lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
}
