/*
 * Prepares bitmaps: it decodes a file downsampled by a power of two, compresses a bitmap to JPEG
 * bytes, and rotates a bitmap by the EXIF orientation read from a URI path.
 */
package com.beltara.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.ByteArrayOutputStream

object BitmapUtil {

    /**
     * Decoding a image from file with a sample size, to reduce memory.
     */
    fun decodeImageFromFiles(
        path: String,
        width: Int, height: Int
    ): Bitmap? {
        val fileOptions = BitmapFactory.Options()
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        fileOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, fileOptions)
        var scale = 1
        // Doubles the scale while a further halving still covers both targets; a 4000x3000 file
        // with targets 1000x700 passes at scales 1 and 2 and stops at 4, which decodes to
        // 1000x750.
        while (fileOptions.outWidth / scale / 2 >= width && fileOptions.outHeight / scale / 2 >= height) {
            scale *= 2
        }
        val newOptions = BitmapFactory.Options()
        newOptions.inSampleSize = scale
        return BitmapFactory.decodeFile(path, newOptions)
    }

    /**
     * convert Bitmap to byte[]
     */
    fun getBytesFromBitmap(bitmap: Bitmap?, quality: Int): ByteArray? {
        val stream = ByteArrayOutputStream()
        // A null bitmap writes nothing, so the result is an empty array rather than null.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }

    /**
     * Method to get Rotated bitmap
     * according to its exif orientation.
     */
    fun getRotatedBitmap(uri: Uri, sourceBitmap: Bitmap): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // With no path there is no EXIF to read and null is returned; an exception while
            // reading is caught below and also gives null.
            if (uri.path == null) {
                return bitmap
            }
            uri.path?.let { it1 ->
                val exif = ExifInterface(
                    it1
                )
                val rotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                val rotationInDegrees = exifToDegrees(rotation)
                val matrix = Matrix()
                // Only an undefined orientation returns the source as it is; other values that map
                // to 0, such as normal or mirrored, still go through createBitmap with a zero
                // rotation.
                if (rotation != ExifInterface.ORIENTATION_UNDEFINED) {
                    matrix.postRotate(rotationInDegrees.toFloat())
                    bitmap = Bitmap.createBitmap(
                        sourceBitmap,
                        0,
                        0,
                        sourceBitmap.width,
                        sourceBitmap.height,
                        matrix,
                        true
                    )
                } else {
                    bitmap = sourceBitmap
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Only the three plain rotations give nonzero degrees; mirrored orientations give 0.
     */
    private fun exifToDegrees(rotation: Int): Int {
        return when (rotation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

}
