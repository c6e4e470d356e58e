/*
 * Downloads an image from imageUrl on a background thread and decodes it to a Bitmap. Back on the
 * main thread, it saves the Bitmap as dp_image.jpg under the activity's files directory and shows
 * it in the activity's dpImage view. Both fields must be set before execute. If the download or
 * the decode fails, the result is null and onPostExecute does nothing.
 */
package com.beltara.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.beltara.utils.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DpImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    String imageUrl;
    ProfileActivity activity;

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bm = null;

        try {
            // The URL is trimmed first. A null imageUrl, a malformed URL or a stream error is
            // caught below, so the task returns null instead of throwing.
            URL aURL = new URL(this.imageUrl.trim());
            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(aURL.openConnection());
            try (InputStream is = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            // The folder name joins companyId and user_id with no separator, e.g. companyId c1 and
            // user u7 give teamapp/images/c1u7.
            File dir = new File(this.activity.getFilesDir(), "teamapp/images/" + this.activity.companyId + PrefsUtil.fetchPrefString(this.activity, "user_info", "user_id"));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = this.activity.getFilesDir().toString();
            new File(path + "/teamapp/images/").mkdirs();
            File file = new File(dir, "dp_image.jpg");
            // Any older picture at the same path is removed before the new one is written.
            if (file.exists()) {
                file.delete();
            }

            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                // onPostExecute already runs on the main thread, so runOnUiThread runs this lambda
                // at once. The JPEG, at quality 90, is therefore written before the flush and
                // close below.
                this.activity.runOnUiThread(() -> {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                });
                fileOutputStream.flush();
                fileOutputStream.close();
                File file1 = new File(file.toString());
                if (file1.exists()) {
                    this.activity.dpImage.setVisibility(View.VISIBLE);
                    this.activity.dpImage.setImageURI(Uri.fromFile(file1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
