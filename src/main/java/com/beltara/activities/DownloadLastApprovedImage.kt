/*
 * Downloads the image at the given URL and writes it as last_approved_image.jpg, a quality-90
 * JPEG. It goes into the same per-user folder that holds dp_image.jpg, overwriting any previous
 * file. The steps match the profile image download; only the file name differs. Every exception is
 * caught and logged under the ValidateOtp tag, so a failure leaves at most no file and never
 * reaches the caller.
 */
package com.beltara.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.beltara.utils.PrefsUtil
import com.beltara.utils.Util
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.downloadLastApprovedImage(otp: ValidateOtp, imageUrl: String) {

    try {
        val imagesUrl: String = imageUrl.trim()
        val urlConnection = FirebasePerfUrlConnection.instrument(URL(imagesUrl).openConnection()) as URLConnection
        // Stream is closed by use after decoding. A null result, such as an error page or
        // non-image data, skips saving.
        val bitmap = urlConnection.getInputStream().use { BitmapFactory.decodeStream(it) }

        if (bitmap != null) {
            // Same per-user folder as dp_image.jpg: ralleria/images/<prefix><user_id> under filesDir.
            val folder = File(
                otp.filesDir,
                "ralleria/images/" + ValidateOtp.imagePrefix(otp) + PrefsUtil.fetchPrefString(
                    otp,
                    "user_info",
                    "user_id"
                )
            )
            // The folder name depends on the stored user id, so it is created on demand before the
            // file is opened.
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val mediaStorageDir = File("${otp.filesDir}/ralleria/images/")

            mediaStorageDir.mkdirs()

            val f: File = File(folder, "last_approved_image.jpg")
            if (f.exists()) {
                f.delete()
            }

            try {
                FileOutputStream(f).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                    fos.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A write or compress failure deletes the truncated file rather than leaving a
                // corrupt JPEG.
                f.delete()
            }
        }
    } catch (ex: Exception) {
        ex.stackTrace
        Util.printLog("ValidateOtp", "Exception : " + ex.message)
    }

}
