/*
 * Lets the signed-in user view, replace or delete their profile photo, and opens the
 * face-recognition screen for the optional base photo. onCreate decrypts the access token and
 * company id, shows any local images, and wires taps to a chooser dialog. Camera and gallery picks
 * return through onActivityResult; camera shots are rotated and recompressed on a background task,
 * and both paths end in a multipart upload. Delete and upload share one Retrofit callback, this
 * activity, which tells them apart by the requestType field set just before each call. A
 * successful upload returns a location that is downloaded and written over the local
 * profile-picture file, and that file's presence decides whether Delete is offered.
 */
package com.beltara.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.Compressor.FileUtil;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.fragments.TransferTeamAdminRoleUserDialog;
import com.beltara.fragments.ViewPagerFragmentFaceRecognition;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.CameraOptions;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Retrofit callback for the delete and upload calls; logoutFromCompany uses its own
 * anonymous callback instead.
 */
public class ActivityEditProfilePhoto extends AppCompatActivity implements Callback<ResponseBody> {
    /**
     * Shown together with FLAG_NOT_TOUCHABLE on the window while a request or download runs; the
     * matching callbacks hide it and clear the flag again.
     */
    private ProgressBar progressBar;
    private SessionManager sessionManager;
    // 100 = delete profile picture, 200 = upload profile picture
    private int requestType;
    /**
     * Absolute path of the camera output file. It is saved in onSaveInstanceState and restored in
     * onCreate, so a result that arrives after the activity was recreated still finds the file. It
     * stays null until the camera is first launched or a saved value is restored.
     */
    private String tempImagePath;
    /**
     * Assigned from tempImagePath only when a camera result arrives. BackgroundImageResize reads
     * it to build the upload, so it must be set before that task runs. launchCamera uses a local
     * variable of the same name and leaves this field alone.
     */
    private File photoFile;
    /**
     * imgViewPhoto shows the profile picture and opens the photo chooser; imageViewOptional shows
     * the base image file and opens ActivityFaceRecognition.
     */
    private ImageView imgViewPhoto, imageViewOptional;

    /**
     * Permission helper plus the list it requests before the camera opens, filled in onCreate with
     * camera, read storage and write storage.
     */
    private AppPermissionsRunTime runTime;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;

    /**
     * Cleared the first time a lead broadcast arrives and never set again in this class, so the
     * new-lead dialog appears at most once per activity instance.
     */
    private boolean leadDialogPending = true;
       /**
        * Base64-decoded ciphertext and IVs read from SessionManager; they are used only inside
        * onCreate to decrypt accessToken and companyId.
        */
       private byte[] mEncryptedKeyOfAccessToken;
       private byte[] mEncryptedInitVectorOfAccessToken;
       private byte[] mEncryptedKeyOfCompanyId;
       private byte[] mEncryptedInitVectorOfCompanyId;
    /**
     * Sent as the Bearer header on every call. It keeps its initial value if decryption in
     * onCreate throws before it is assigned.
     */
    private String accessToken = "";
    /**
     * Path parameter for the API calls and, with the user id from preferences, the first argument
     * to the FileUtil image-file lookups.
     */
    private String companyId = "";
    private APIInterface apiService;
    /**
     * Created only on API 23 and above, where the stored values are encrypted.
     */
    private DeCryptor decryptor;
    /**
     * Set once the transfer-role dialog has been shown and never reset here, so that dialog
     * appears at most once per activity instance.
     */
    private boolean transferDialogShown = false;

    /**
     * Pager adapter with three pages, each a ViewPagerFragmentFaceRecognition built with its page
     * index and the same label. getItem builds a new fragment each time it is called.
     */
    public static class Adapter extends FragmentPagerAdapter {
        protected Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        @NotNull
        public Fragment getItem(int position) {
            // Positions 0 and 1 pass their own index; any other position, including 2, gets index
            // 2.
            if (position == 0) {
                return ViewPagerFragmentFaceRecognition.newInstance(0, "FaceRecognition");

            } else if (position == 1) {
                return ViewPagerFragmentFaceRecognition.newInstance(1, "FaceRecognition");

            } else {
                return ViewPagerFragmentFaceRecognition.newInstance(2, "FaceRecognition");
            }
        }

        @Override
        public int getCount() {
            // Matches the branches in getItem: three pages with indices 0 to 2.
            return 3;
        }
    }

    /**
     * Builds files/ralleria/images/<companyId><userId>/dp_tmp.jpg in internal storage and creates the
     * folder if it is missing. The two ids are joined with no separator: companyId "12" and user
     * id "3" give the folder "123". The file name is fixed, so each capture overwrites the last
     * one. The path is kept in tempImagePath for onActivityResult.
     */
    private File createTempImageFile() {
        File dir = new File(getFilesDir(), "ralleria/images" + "/" + companyId + PrefsUtil.fetchPrefString(ActivityEditProfilePhoto.this, "user_info", "user_id"));

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "dp_tmp" + ".jpg");
        tempImagePath = file.getAbsolutePath();
        return file;
    }

    //delete profile picture
    private void deleteProfilePicture() {
        // The check runs before any state changes, so offline the delete is refused with a toast
        // and requestType keeps its old value.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessageToast(getString(R.string.no_internet_connection), this);
        } else {
            JSONObject object = new JSONObject();
            // The body is an empty JSON object, "{}"; only the company id in the path and the
            // Bearer token vary between calls.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            // Set before enqueue because onResponse reads the field when the reply arrives, and
            // handleApiResult routes 100 to deleting the local file and showing the placeholder.
            requestType = 100;
            apiService.deleteProfileImage(companyId, body, "Bearer " + accessToken).enqueue(this);
        }
    }

    private void launchCamera() {
        try {
            // On Android 7.0 and later this calls a no-argument static StrictMode method whose
            // name is read from a string resource. The receiver is null because the method is
            // static. Any lookup or invoke error jumps to the catch below, so the camera is not
            // opened in that case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method m = StrictMode.class.getMethod(getString(R.string.file_uri_exposure));
                m.invoke(null);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no camera app can handle the intent; then nothing
            // happens and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createTempImageFile();

                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws and the catch swallows it. The content URI lets the camera app write into
                // the app's private file.
                Uri photoURI = FileProvider.getUriForFile(this, "com.beltara.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1000 is the one onActivityResult checks to start the resize and
                // upload of this file.
                startActivityForResult(intent, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Logout from work place api call
    private void logoutFromCompany(String compId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // Progress shows and the window ignores touches until one of the two callbacks
                // below clears both.
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The body is empty. The company to leave comes from compId, which the
                // TEAM_ARCHIVED broadcast supplies, not from the companyId field.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiService.logoutFromCompany(compId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull final Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A success with no body only hides the progress; the session is kept
                            // and the screen stays.
                            if (response.body() != null) {
                                // Session data is wiped before the phone-number screen starts.
                                // NEW_TASK plus CLEAR_TASK removes every activity in the task, so
                                // Back cannot return to a logged-in screen.
                                Util.clearSessionData(ActivityEditProfilePhoto.this);
                                Intent intent = new Intent(ActivityEditProfilePhoto.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            // Any non-2xx code, including 401, only shows a generic message here;
                            // it does not go through the routing in onResponse.
                            Util.displayMessage(getString(R.string.something_went_wrong), ActivityEditProfilePhoto.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), ActivityEditProfilePhoto.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks from the external media store; the result comes back under request code 100.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 100);
    }

    /**
     * Skips both Glide caches because the profile file keeps the same path each time it is
     * rewritten, so a cached entry for that URI could show the previous photo. The placeholder
     * shows while loading.
     */
    private void showProfileImage(Uri mUri) {
        Glide.with(ActivityEditProfilePhoto.this).load(mUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(R.mipmap.empty_photo).into(imgViewPhoto);
    }

    @SuppressLint({})
    public void downloadImage(final String url) {
        // Touch is blocked during the download; onPostExecute clears it first, whatever the
        // outcome.
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The network read runs on a background thread. The file write and view update run on the
        // main thread in onPostExecute.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Surrounding whitespace is trimmed before the URL is parsed. Any error
                    // returns null, and a message is then shown.
                    try (InputStream in = ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(url.trim()).openConnection())).getInputStream()) {
                        // decodeStream returns null when the bytes are not a decodable image,
                        // which takes the same error path as a failed download.
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (result != null) {
                    try {
                        // Its return value is discarded and an exception from it is only printed,
                        // so the write below still runs.
                        FileUtil.createTempImageFile(companyId, PrefsUtil.fetchPrefString(ActivityEditProfilePhoto.this, "user_info", "user_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The target is the same profile-picture file whose existence the click
                    // handlers check before offering Delete.
                    File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(ActivityEditProfilePhoto.this, "user_info", "user_id"));
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        FileOutputStream stream = new FileOutputStream(file);
                        // Stored as JPEG at quality 90 out of 100, higher than the 50 used for the
                        // camera upload.
                        result.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.flush();
                        stream.close();
                        try {
                            progressBar.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Redisplays through Glide with caching off, so the newly written file
                            // is read again from disk.
                            imgViewPhoto.invalidate();
                            Uri imageUri = Uri.fromFile(file);
                            showProfileImage(imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Util.displayMessage(getString(R.string.something_went_wrong), ActivityEditProfilePhoto.this);
                }
            }
        }.execute();
    }

    /**
     * Re-encodes the whole bitmap as JPEG in memory and returns the bytes. compressQuality runs
     * from 0 to 100; BackgroundImageResize passes 50. Width, height and orientation are left as
     * they are.
     */
    public byte[] compressBitmap(Bitmap originalImage, int compressQuality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        originalImage.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
        return baos.toByteArray();
    }

    /**
     * Loads the camera photo, corrects its rotation with Util.getRotatedBitmap and recompresses it
     * at quality 50 off the main thread. It then writes the bytes back over the photo file and
     * starts the upload. The URI comes from the constructor; the arguments given to execute are
     * ignored.
     */
    public class BackgroundImageResize extends AsyncTask<Uri, Integer, byte[]> {
        Uri imageUri;
        Bitmap mBitmap, rotatedBitmap;

        public BackgroundImageResize(Uri uri) {
            this.imageUri = uri;
        }

        @Override
        protected byte[] doInBackground(Uri... params) {
            if (mBitmap == null) {
                try {
                    // Any load or rotate error leaves rotatedBitmap null. The message is read but
                    // not logged, and doInBackground then returns null.
                    mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    rotatedBitmap = Util.getRotatedBitmap(imageUri, mBitmap);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return rotatedBitmap != null ? compressBitmap(rotatedBitmap, 50) : null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // A null result means loading failed: a generic message is shown and nothing is
            // uploaded.
            if (bytes == null) {
                Util.displayMessage(getString(R.string.something_went_wrong), ActivityEditProfilePhoto.this);
                return;
            }
            FileOutputStream fos = null;
            try {
                // tempImagePath and photoFile name the same file, both set in onActivityResult, so
                // the upload below sends these recompressed bytes rather than the original
                // capture.
                fos = new FileOutputStream(tempImagePath);
                fos.write(bytes);
                fos.close();
                fos.flush();

                // Progress and touch blocking start only after the write succeeds; onResponse or
                // onFailure clears them.
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // The MIME type comes from the file path through StringKt.getMimeType. The file
                // goes in the form field fileUpload under its own name, and the name is also sent
                // as a separate part.
                RequestBody reqFile1 = RequestBody.create(MediaType.parse(StringKt.getMimeType(photoFile.getAbsolutePath())), photoFile);
                MultipartBody.Part body1 = MultipartBody.Part.createFormData("fileUpload", photoFile.getName(), reqFile1);
                RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile.getName());
                // Set before enqueue so handleApiResult treats the 200 reply as an upload and
                // downloads the returned location.
                requestType = 200;

                apiService.uploadProfileImage(companyId, false, true, body1, name, "Bearer " + accessToken).enqueue(ActivityEditProfilePhoto.this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On Android 6.0 and later the camera opens only when runTime.getPermission returns true.
     * Otherwise the user's answer arrives in onRequestPermissionsResult, which may call this
     * method again. Earlier versions grant permissions at install time, so the camera opens
     * directly.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = runTime.getPermission(permissions, ActivityEditProfilePhoto.this);
            if (result) {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Only code 200 does anything beyond hiding progress, so non-200 codes passed from the default
     * branch of onResponse end here with no message. The requestType parameter shadows the field;
     * onResponse passes the field's current value.
     */
    public void handleApiResult(String result, int code, final int requestType) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (code == 200) {
            JSONObject object;
            switch (requestType) {
                case 100:
                    try {
                        // The delete succeeded on the server. Removing the local file also makes
                        // the next tap show the chooser without Delete.
                        File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                        file.delete();
                         imgViewPhoto.setImageResource(R.mipmap.empty_photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    try {
                        object = new JSONObject(result);
                        // The upload reply carries the stored image URL under location. Without
                        // that key nothing is downloaded and the local file is not replaced.
                        if (object.has("location")) {
                            String url = object.getString("location");
                            downloadImage(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offers camera or gallery when no local profile file exists. Index 0 runs the permission
     * check and then the camera; index 1 opens the gallery.
     */
    public void showPhotoOptionsDialog() {
        CameraOptions[] cameraItems = new CameraOptions[]{
                new CameraOptions(getString(R.string.txt_camera_option), R.mipmap.ic_camera),
                new CameraOptions(getString(R.string.txt_gallery_option), R.mipmap.ic_gallery)
        };

        ArrayAdapter<CameraOptions> dataAdapter = new ArrayAdapter<CameraOptions>(this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                cameraItems) {
            // Each row reuses the platform dialog item layout and places the option's icon left of
            // its text, looked up by the same position in cameraItems.
            @Override
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextSize(18);
                textView.setCompoundDrawablesWithIntrinsicBounds(cameraItems[position].icon, 0, 0, 0);
                textView.setCompoundDrawablePadding(0);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.txt_select));
        builder.setAdapter(dataAdapter, (dialog, which) -> {
            if (which == 0) {
                requestCameraPermission();
            } else if (which == 1) {
                openGallery();
            }
        });
        // The empty listener is enough, since an AlertDialog closes itself when one of its buttons
        // is pressed.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * The same chooser with a third Delete row. Any index past 1 calls deleteProfilePicture, which
     * checks the network and then sends the delete request.
     */
    public void showPhotoOptionsWithDeleteDialog() {
        CameraOptions[] cameraItems = new CameraOptions[]{
                new CameraOptions(getString(R.string.txt_camera_option), R.mipmap.ic_camera),
                new CameraOptions(getString(R.string.txt_gallery_option), R.mipmap.ic_gallery),
                new CameraOptions(getString(R.string.txt_delete_option), R.mipmap.delete)
        };

        ArrayAdapter<CameraOptions> dataAdapter = new ArrayAdapter<CameraOptions>(this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                cameraItems) {
            @Override
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextSize(18);
                textView.setCompoundDrawablesWithIntrinsicBounds(cameraItems[position].icon, 0, 0, 0);
                textView.setCompoundDrawablePadding(0);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.txt_select));
        builder.setAdapter(dataAdapter, (dialog, which) -> {
            if (which == 0) {
                requestCameraPermission();
            } else if (which == 1) {
                openGallery();
            } else {
                deleteProfilePicture();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Code 1000 is the camera and code 100 is the
        // gallery.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // tempImagePath is null when no camera file path was set or restored; the
                    // result is then dropped without a message.
                    if (tempImagePath != null) {
                        // The network check comes before the resize task because that task ends in
                        // an upload.
                        if (!ConnectionUtil.isNetworkAvailable(this)) {
                            Util.displayMessageToast(getString(R.string.no_internet_connection), this);
                        } else {
                            photoFile = new File(tempImagePath);
                            new BackgroundImageResize(Uri.fromFile(photoFile)).execute();
                        }
                    }
                    break;
                case 100:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Reads the file path from the media store's DATA column for the picked
                        // URI. The gallery path uploads that file directly, with no rotation or
                        // recompression.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(Objects.requireNonNull(selectedImage), filePathColumn, null, null, null);

                        if (cursor != null) {
                            String picturePath = null;
                            // An empty cursor or a null column value leaves picturePath null,
                            // which shows an error and stops.
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                picturePath = cursor.getString(columnIndex);
                            }
                            cursor.close();
                            if (picturePath == null) {
                                Util.displayMessageToast(getString(R.string.something_went_wrong), this);
                                break;
                            }

                            // The full-size file is decoded on the main thread for the preview,
                            // which appears before the upload result comes back.
                            Bitmap bm = BitmapFactory.decodeFile(picturePath);
                            ImageView iv_edit_pic_dp = findViewById(R.id.iv_edit_pic_dp);
                            iv_edit_pic_dp.setImageBitmap(bm);
                            // Progress is shown before the network check, so the offline branch
                            // has to clear it again.
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            File f = new File(picturePath);
                            if (!ConnectionUtil.isNetworkAvailable(this)) {
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
                            } else {
                                RequestBody reqFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(f.getAbsolutePath())), f);
                                MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", f.getName(), reqFile);
                                RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), f.getName());
                                // Set before enqueue so the reply is handled as an upload, just as
                                // in the camera path.
                                requestType = 200;

                                apiService.uploadProfileImage(companyId, false, true, body, name, "Bearer " + accessToken).enqueue(ActivityEditProfilePhoto.this);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit animation is applied after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation, since the activity may be destroyed
        // while the camera app is in front.
        outState.putString("tempImagePath", tempImagePath);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first so a camera result delivered to the recreated activity can still find its
        // file.
        if (savedInstanceState != null) {
            tempImagePath = savedInstanceState.getString("tempImagePath");
        }
        sessionManager = new SessionManager(this);
        // Unless screenshots are enabled in the session, FLAG_SECURE blocks screenshots and hides
        // the window content in the recent-apps view.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_edit_profile_photo);
        progressBar = findViewById(R.id.progress_bar_face_recognition);
        // Built before any listener is set, since every request goes through it.
        apiService = APIClient.getClient(this).create(APIInterface.class);

        new EnCryptor();
        try {
            // Above API 22 the token and company id are stored encrypted. Each value and its IV
            // are Base64 strings, decoded and passed to DeCryptor under the aliases accessToken
            // and companyId. On API 22 and below they are read as plain strings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                //init decryptor
                decryptor = new DeCryptor();
                String encryptedKeyOfAccessToken = sessionManager.getAccessToken();
                mEncryptedKeyOfAccessToken = android.util.Base64.decode(encryptedKeyOfAccessToken, android.util.Base64.DEFAULT);
                String encryptedInitVectorOfAccessToken = sessionManager.getAccessTokenIV();
                mEncryptedInitVectorOfAccessToken = android.util.Base64.decode(encryptedInitVectorOfAccessToken, android.util.Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", mEncryptedKeyOfAccessToken, mEncryptedInitVectorOfAccessToken);

                String encryptedKeyOfCompanyId = sessionManager.getCompanyId();
                mEncryptedKeyOfCompanyId = android.util.Base64.decode(encryptedKeyOfCompanyId, android.util.Base64.DEFAULT);
                String encryptedInitVectorOfCompanyIdOfToken = sessionManager.getCompanyIdIV();
                mEncryptedInitVectorOfCompanyId = android.util.Base64.decode(encryptedInitVectorOfCompanyIdOfToken, android.util.Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", mEncryptedKeyOfCompanyId, mEncryptedInitVectorOfCompanyId);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A failure is only logged; accessToken and companyId keep whatever values they had,
            // and later calls go out with those.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        imgViewPhoto = findViewById(R.id.iv_edit_pic_dp);
        imageViewOptional = findViewById(R.id.iv_edit_pic_op);
        ImageView btnEditPhotoDp = findViewById(R.id.iv_edit_dp);
        ImageView btnEditPhotoOp = findViewById(R.id.iv_edit_op);
        RelativeLayout rlOPPhoto = findViewById(R.id.rl_op_photo);
        TextView tv_pending_message = findViewById(R.id.tv_pending_message);

        // Requested together before the camera opens: camera, read external storage and write
        // external storage.
        runTime = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.CAMERA);
        permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set toolbar title
            actionBar.setTitle(R.string.my_profile);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



        // With no local profile file the chooser leaves out Delete, so the file's existence serves
        // as the sign that a photo is set.
        imgViewPhoto.setOnClickListener(view -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                if (file.exists()) {
                    showPhotoOptionsWithDeleteDialog();
                } else {
                    showPhotoOptionsDialog();
                }
            }
        });


        // Tapping the base image replaces this task with the face-recognition screen and finishes
        // this activity; the edit button below does the same.
        imageViewOptional.setOnClickListener(view -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                Intent intent = new Intent(this, ActivityFaceRecognition.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }
        });

        // Hides the optional photo block when face_recognition is "false", ignoring case.
        // INVISIBLE keeps its space in the layout.
        if (PrefsUtil.fetchPrefString(this, "login_details", "face_recognition").equalsIgnoreCase("false")) {
            rlOPPhoto.setVisibility(View.INVISIBLE);
        }


        btnEditPhotoOp.setOnClickListener(v -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                Intent intent = new Intent(this, ActivityFaceRecognition.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }
        });

        btnEditPhotoDp.setOnClickListener(v -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                if (file.exists()) {
                    showPhotoOptionsWithDeleteDialog();
                } else {
                    showPhotoOptionsDialog();
                }
            }
        });


        // Local copies decide what shows at start: each image loads only if its file exists,
        // otherwise the layout's own drawable stays.
        File teamDpFile = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        File teamBaseFile = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        if (teamDpFile.exists()) {
            Uri fileUri = Uri.fromFile(teamDpFile);
            imgViewPhoto.setImageURI(fileUri);
        }

        if (teamBaseFile.exists()) {
            Uri fileUri = Uri.fromFile(teamBaseFile);
            imageViewOptional.setImageURI(fileUri);
        }


        //checking base image approval status
        String isBaseImageApproved = PrefsUtil.fetchPrefString(this, "user_info", "isBaseImageApproved");
        // "pending" shows gray text and "declined" red text, ignoring case; any other value hides
        // the message but keeps its space.
        if (isBaseImageApproved.equalsIgnoreCase("pending")) {
            tv_pending_message.setText(R.string.pending_for_approval);
            tv_pending_message.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            tv_pending_message.setVisibility(View.VISIBLE);
        } else if (isBaseImageApproved.equalsIgnoreCase("declined")) {
            tv_pending_message.setText(R.string.disapproved);
            tv_pending_message.setVisibility(View.VISIBLE);
            tv_pending_message.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tv_pending_message.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Network or conversion failure for a delete or upload: progress and touch blocking are
     * cleared, but no message is shown.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Walks the results in order. A grant sets success; a denial with rationale clears it, except
     * that READ_PHONE_STATE and RECEIVE_SMS stop the loop early. A denial without rationale shows
     * the settings alert, except for RECEIVE_SMS, and stops. Example: camera granted, read storage
     * denied with rationale and write storage granted leave success true after all three, so
     * requestCameraPermission runs again.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE) {
            boolean requestPermissionNeeded = false;
            boolean success = false;
            int i;
            for (i = 0; i < permissions.length; i++) {
                String per = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    success = true;
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(per)) {
                        if (per.equals(Manifest.permission.READ_PHONE_STATE)) {
                            // READ_PHONE_STATE denied with rationale shows a deny message whose
                            // accept action requests the activity's permission list again.
                            runTime.showDenyMessageAlert(per, ActivityEditProfilePhoto.this, true, new AppPermissionCallback() {
                                @Override
                                public void onAccept() {
                                    runTime.getPermission(ActivityEditProfilePhoto.this.permissions, ActivityEditProfilePhoto.this);
                                }

                                @Override
                                public void onReject() {

                                }
                            });
                            break;
                        } else if (per.equals(Manifest.permission.RECEIVE_SMS)) {
                            // RECEIVE_SMS denied with rationale stops the loop and asks again at
                            // once through requestCameraPermission.
                            requestPermissionNeeded = true;
                            break;
                        } else {
                            success = false;
                        }
                    } else {
                        // Denied without rationale: every permission except RECEIVE_SMS shows the
                        // settings alert, and the loop stops so nothing is requested again.
                        if (!per.equals(Manifest.permission.RECEIVE_SMS)) {
                            runTime.showSettingAlert(ActivityEditProfilePhoto.this);
                        }
                        break;
                    }
                }
            }
            // every result was checked without stopping early: go on if the last state was a grant
            if (i == permissions.length) {
                requestPermissionNeeded = success;
            }
            if (requestPermissionNeeded) {
                requestCameraPermission();
            }

        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles the reply for whichever request set requestType last. Progress is cleared first for
     * every code. 200 passes the body to handleApiResult; 412 and 500 show the message field of
     * the error JSON; 401 hands the error body to Util.logout; 406 hands it to
     * Util.updatePrivacyPolicy. Any other code reaches handleApiResult, which ignores it. IO and
     * JSON errors are printed.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    // string() reads and closes the body, so each body is read only once in this
                    // method.
                    handleApiResult(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 412:
                case 500:
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    break;
                case 401:
                    Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    handleApiResult(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the app's DASHBOARD_ACTIVITY broadcasts while the activity is started and branches
     * on the type extra.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getStringExtra("type")) {
                    case "SYSTEM_NOTIFICATION_TYPE":
                        if (leadDialogPending) {
                            leadDialogPending = false;
                            // Non-cancelable; View opens LeadInvitationActivity over this screen
                            // and Cancel only dismisses it.
                            new AlertDialog.Builder(ActivityEditProfilePhoto.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                        Intent intent1 = new Intent(ActivityEditProfilePhoto.this, LeadInvitationActivity.class);
                                        startActivity(intent1);
                                    }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                                    .setCancelable(false)
                                    .show();
                        }
                        break;
                    case "VIDEO_CALL":
                        // Copies the call extras unchanged into IncomingCallActivity, with
                        // notificationId fixed at 0.
                        String token = intent.getStringExtra("accessToken");
                        String roomName = intent.getStringExtra("room");
                        String broadCastGroupName = intent.getStringExtra("groupName");
                        String broadCastGroupId = intent.getStringExtra("groupId");
                        boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                        String senderUserName = intent.getStringExtra("senderUserName");
                        String callId = intent.getStringExtra("callId");
                        Intent intent1 = new Intent(ActivityEditProfilePhoto.this, IncomingCallActivity.class);
                        intent1.putExtra("accessToken", token);
                        intent1.putExtra("room", roomName);
                        intent1.putExtra("groupName", broadCastGroupName);
                        intent1.putExtra("notificationId", 0);
                        intent1.putExtra("groupId", broadCastGroupId);
                        intent1.putExtra("isAdmin", isAdmin);
                        intent1.putExtra("senderUserName", senderUserName);
                        intent1.putExtra("callId", callId);
                        startActivity(intent1);
                        break;
                    case "TEAM_ARCHIVED":
                        // Can only be closed with OK, which logs out of the company named in the
                        // broadcast rather than the stored companyId.
                        new AlertDialog.Builder(ActivityEditProfilePhoto.this, R.style.AlertDialogTheme)
                                .setTitle(R.string.your_team_confirm_msg)
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    logoutFromCompany(intent.getStringExtra("companyId"));
                                }).setCancelable(false)
                                .show();

                        break;
                    case "TRANSFER_TA_ROLE":
                        // The dialog fragment is non-cancelable and gets the broadcast's STATUS in
                        // its arguments.
                        if (!transferDialogShown) {
                            transferDialogShown = true;

                            Bundle bundle = new Bundle();
                            bundle.putString("STATUS", intent.getStringExtra("STATUS"));

                            TransferTeamAdminRoleUserDialog fragment = new TransferTeamAdminRoleUserDialog();
                            fragment.setCancelable(false);
                            fragment.setArguments(bundle);

                            fragment.show(getSupportFragmentManager(), "");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop so the calls stay paired across restarts.
        // Not exported, so other apps cannot deliver to it.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }
}
