/*
 * Fetches the image at the given URL and decodes it. It stores the result as dp_image.jpg, a
 * quality-90 JPEG, in the per-user images folder and replaces any earlier copy. Bad URLs, network
 * and decode errors are caught and only logged under the ValidateOtp tag, not thrown. A failed
 * write deletes the partly written file.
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

suspend fun CoroutineScope.downloadDpImage(otp: ValidateOtp, imageUrl: String) {

    try {
        val imagesUrl: String = imageUrl.trim()
        val urlConnection = FirebasePerfUrlConnection.instrument(URL(imagesUrl).openConnection()) as URLConnection
        // use closes the connection's stream once decoding returns. decodeStream yields null for
        // data it cannot decode, which skips the whole save.
        val bitmap = urlConnection.getInputStream().use { BitmapFactory.decodeStream(it) }

        if (bitmap != null) {
            // Per-user folder, filesDir/ralleria/images/<prefix><user_id>, also used for the last
            // approved image.
            val folder = File(
                otp.filesDir,
                "ralleria/images/" + ValidateOtp.imagePrefix(otp) + PrefsUtil.fetchPrefString(
                    otp,
                    "user_info",
                    "user_id"
                )
            )
            // mkdirs also creates the missing ralleria/images parents, so FileOutputStream below
            // has a directory to write into.
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val mediaStorageDir = File("${otp.filesDir}/ralleria/images/")

            mediaStorageDir.mkdirs()

            val f: File = File(folder, "dp_image.jpg")
            // Removing the old file first means that, with the delete in the catch, a failed save
            // leaves no image at this path.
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
                f.delete()
            }
        }
    } catch (ex: Exception) {
        ex.stackTrace
        Util.printLog("ValidateOtp", "Exception : " + ex.message)
    }

}
