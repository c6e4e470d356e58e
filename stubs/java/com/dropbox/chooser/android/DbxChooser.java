// Stand-in for the Dropbox Chooser SDK's DbxChooser (not the real library; that one is not served
// here): its screen lets the user pick a file on the device with the system picker, puts the file in
// the stand-in backend's file store (at the app's serverURL setting) as Dropbox would hold it, and
// hands back the file's direct link and name, which the app then downloads.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.beltara.utils.SessionManager;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

import org.json.JSONObject;

public class DbxChooser {

    public enum ResultType { PREVIEW_LINK, DIRECT_LINK }

    /** The app key names a Dropbox app; the stand-in needs none. */
    public DbxChooser(String appKey) {
    }

    /** The stand-in's link serves the file itself, whatever the type asked for. */
    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    /** Opens the Chooser's screen; the choice comes back to onActivityResult with requestCode. */
    public void launch(Activity act, int requestCode) throws ActivityNotFoundException {
        act.startActivityForResult(new Intent(act, ChooserActivity.class), requestCode);
    }

    /** The file chosen, read from the Intent that the Chooser's screen returned. */
    public static class Result {

        private final Intent mIntent;

        public Result(Intent intent) {
            mIntent = intent;
        }

        public Uri getLink() {
            return mIntent.getData();
        }

        public String getName() {
            return mIntent.getStringExtra("name");
        }
    }

    /** The Chooser's screen: the device's picker, then the picked file put in the file store. */
    public static class ChooserActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null)
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 0);
        }

        /** Named by the picked file's display name, as the picker gives it; cancelled when the store fails. */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != RESULT_OK || data == null) {
                finish();
                return;
            }
            String server = new SessionManager(this).getServerURL();
            new Thread(() -> {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     Cursor picked = getContentResolver().query(data.getData(), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    picked.moveToFirst();
                    String name = picked.getString(0);
                    RequestBody file = RequestBody.create(MediaType.parse("application/octet-stream"), Okio.buffer(Okio.source(in)).readByteArray());
                    Request upload = new Request.Builder().url(server + "/business/services/dropbox/upload")
                            .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("fileUpload", name, file).build()).build();
                    try (Response response = new OkHttpClient().newCall(upload).execute()) {
                        String link = new JSONObject(response.body().string()).getString("link");
                        setResult(RESULT_OK, new Intent().setData(Uri.parse(link)).putExtra("name", name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(this::finish);
            }).start();
        }
    }
}
