/*
 * Builds image file paths under the external storage directory at
 * ralleria/images/<userObjectId><groupId>, creating that folder when it is missing. The three
 * getters return a File for a fixed name (dp_image.jpg, base_image.jpg, last_approved_image.jpg)
 * without creating the file itself, so repeated calls yield the same path. createTempImageFile
 * instead creates a new empty file on each call.
 */
package com.beltara.Compressor;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    private FileUtil() {
    }

    public static File createTempImageFile(String userObjectId, String folderName) throws IOException {
        // for saving
        folderName = userObjectId + folderName;
        // The folder name joins userObjectId and folderName with no separator, e.g. "u1" and "g2"
        // give ralleria/images/u1g2.
        File directory = new File(Environment.getExternalStorageDirectory(), "ralleria/images/" + folderName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // createTempFile inserts a generated string between the prefix and the suffix, so each
        // call yields a distinct dp_image…JPG file, created empty in that folder.
        return File.createTempFile("dp_image", ".JPG", directory);
    }

    /**
     * File.delete reports failure by returning false rather than throwing, and that result is
     * discarded here.
     */
    public static void deleteFile(File destFile) {
        try {
            destFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getDpImageFile(String userObjectId, String groupId) {
        File myDir = null;
        // for saving
        try {
            String folderName = userObjectId + groupId;
            String root = Environment.getExternalStorageDirectory().toString();
            // Unlike createTempImageFile, this path is built by string concatenation onto the
            // storage root, with the same folder naming.
            myDir = new File(root + "/ralleria/images/" + folderName);

            if (!myDir.exists())
                myDir.mkdirs();

            String fileName = "dp_image.jpg";
            myDir = new File(myDir, fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(myDir.toString());
    }

    public static File getBaseImageFile(String userObjectId, String groupId) {
        File myDir = null;
        // for saving
        try {
            String folderName = userObjectId + groupId;
            String root = Environment.getExternalStorageDirectory().toString();
            myDir = new File(root + "/ralleria/images/" + folderName);

            if (!myDir.exists())
                myDir.mkdirs();

            String fileName = "base_image.jpg";
            myDir = new File(myDir, fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(myDir.toString());
    }

    /**
     * Uses the same path scheme as the other getters but has no exception handling, so a failure
     * while setting up the path propagates to the caller.
     */
    public static File getLastApprovedImageFile(String userObjectId, String groupId) {
        File myDir;
        // for saving
        String folderName = userObjectId + groupId;
        String root = Environment.getExternalStorageDirectory().toString();
        myDir = new File(root + "/ralleria/images/" + folderName);

        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        String fileName = "last_approved_image.jpg";
        myDir = new File(myDir, fileName);
        return new File(myDir.toString());
    }
}
