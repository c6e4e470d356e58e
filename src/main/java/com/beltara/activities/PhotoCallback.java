/*
 * Writes a still picture's JPEG bytes, as delivered by the legacy Camera API, to a new temp file
 * under the activity's files directory in ralleria/images plus the company id, then releases the
 * activity's camera. Failures are logged or printed and never rethrown.
 */
package com.beltara.activities;

import android.hardware.Camera;

import com.beltara.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

class PhotoCallback implements Camera.PictureCallback{
    /**
     * Supplies the files directory, company id and camera used when a picture arrives.
     */
    CameraActivity activity;
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        try {
            File mediaStorageDir = new File(activity.getFilesDir(), "ralleria/images/"+activity.companyId);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // Create a media file name
            File pictureFile = File.createTempFile(new Date().getTime() + "", ".jpeg", mediaStorageDir);

            if (pictureFile == null)
            {
                Util.printLog("CAMERA","Error creating media file, check storage permissions: ");
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    // The finally block closes the stream even when the write throws.
                    fos.close();
                }
                // The camera is released only after the bytes are written and the stream closed.
                activity.camera.release();
            } catch (FileNotFoundException e) {
                Util.printLog("CAMERA","File not found: " + e.getMessage());
            } catch (IOException e) {
                Util.printLog("CAMERA","Error accessing file: " + e.getMessage());
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
