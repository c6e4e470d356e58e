/*
 * Downloads the image at the given URL, decodes it into a bitmap and saves it as a quality-90
 * JPEG. The target is the file that FileUtil.getBaseImageFile returns for this screen's image
 * prefix and the stored user id. Any existing file there is replaced. If the write fails, the
 * partial file is deleted. Any other exception is only logged under the ValidateOtp tag, so the
 * caller gets no error back.
 */
package com.beltara.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.beltara.Compressor.FileUtil
import com.beltara.utils.PrefsUtil
import com.beltara.utils.Util
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.downloadBaseImage(otp: ValidateOtp, imageUrl: String) {
    try {
        val imagesUrl: String = imageUrl.trim()
        val urlConnection = FirebasePerfUrlConnection.instrument(URL(imagesUrl).openConnection()) as URLConnection
        // use closes the network stream after decoding. A null bitmap means the bytes were not a
        // decodable image, and then nothing is written.
        val bitmap = urlConnection.getInputStream().use { BitmapFactory.decodeStream(it) }
        if (bitmap != null) {
            val f = FileUtil.getBaseImageFile(
                ValidateOtp.imagePrefix(otp),
                PrefsUtil.fetchPrefString(otp, "user_info", "user_id")
            )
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
