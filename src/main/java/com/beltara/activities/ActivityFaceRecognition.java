package com.beltara.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.beltara.Compressor.FileUtil;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
 * Base photo screen: the user takes the photo that the face check compares against. ValidateOtp
 * sends a user here when face recognition is on and no base photo exists yet; the profile photo
 * screen and the declined-photo dialog send the user here to take a new one. The photo goes to
 * upload/base/image with isDP false; on success it is kept as the local base image file and
 * ActivityFaceRecognitionSuccess opens with the returned "location".
 */
public class ActivityFaceRecognition extends AppCompatActivity implements Callback<ResponseBody> {
    private ProgressBar progressBar;
    private Button takePhotoButton;
    private APIInterface apiService;
    private AppPermissionsRunTime runTime;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    private String accessToken = "";
    private String companyId = "";
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        SessionManager sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_face_recognition);
        apiService = APIClient.getClient(this).create(APIInterface.class);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor decryptor = new DeCryptor();
                accessToken = decryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = decryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.take_a_photo);
        }
        progressBar = findViewById(R.id.progress_bar_face_recognition);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ActivityEditProfilePhoto.Adapter(getSupportFragmentManager()));

        runTime = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.CAMERA);
        permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);

        takePhotoButton = findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(v -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else if (runTime.getPermission(permissions, this)) {
                launchCamera();
            }
        });
    }

    /**
     * The camera writes the full-size photo to base_tmp.jpg in the app's files; code 1000 comes back
     * in onActivityResult.
     */
    private void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File dir = new File(getFilesDir(), "ralleria/images/" + companyId + PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                photoFile = new File(dir, "base_tmp.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.beltara.provider", photoFile));
                startActivityForResult(intent, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        launchCamera();
    }

    /**
     * Rotates the photo upright and writes it back at JPEG quality 50 before the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000 || resultCode != RESULT_OK || photoFile == null) {
            return;
        }
        try {
            Uri uri = Uri.fromFile(photoFile);
            Bitmap bitmap = Util.getRotatedBitmap(uri, MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
            FileOutputStream fos = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

            progressBar.setVisibility(View.VISIBLE);
            takePhotoButton.setEnabled(false);
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), photoFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", photoFile.getName(), reqFile);
            RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile.getName());
            apiService.uploadBaseImage(companyId, false, false, body, name, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        takePhotoButton.setEnabled(true);
        try {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject object = new JSONObject(response.body().string());
                File baseImage = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                if (baseImage.exists()) {
                    baseImage.delete();
                }
                photoFile.renameTo(baseImage);
                Intent intent = new Intent(this, ActivityFaceRecognitionSuccess.class);
                intent.putExtra("LOCATION", object.optString("location", baseImage.getAbsolutePath()));
                startActivity(intent);
                finish();
            } else if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.errorBody() != null) {
                Util.displayMessage(new JSONObject(response.errorBody().string()).optString("message", getString(R.string.something_went_wrong)), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        takePhotoButton.setEnabled(true);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }
}
