/*
 * Shows the survey images stored on the device grouped by survey, and drives batch upload and
 * delete together with SurveyGalleryAdapter. loadMedia groups the media rows by survey id into
 * models and reloads the queued answers into the static surveyColumns. The adapter and this
 * activity share the static counters syncIndex and SurveyGalleryAdapter.uploadIndex. Each request
 * goes through a GalleryCallback, which calls onSuccess only for a 2xx response with a body; any
 * other outcome hides the progress dialog and reports the error. An image upload chains three
 * steps: the file upload, the answer submission and the local synced mark. It then asks the
 * adapter for the next selected item, and once the counter reaches the selection size, finishBatch
 * resets the state and reloads.
 */
package com.beltara.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.SurveyGalleryAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.FormDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.models.GalleryMasterModel;
import com.beltara.surveymodels.FormColumns;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import com.ralleria.calendar.pro.files.StringKt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The images answered in surveys on this device, grouped by survey. Long press selects; the menu
 * selects all, uploads the unsynced selection or deletes the synced one. Answers still queued
 * (surveyColumns) are submitted first, one per confirmation, since their media refer to them.
 */
public class SurveyGalleryActivity extends AppCompatActivity implements SurveyGalleryAdapter.ParentGalleryListener,
        SurveyGalleryAdapter.GalleryItemCallback {

    /**
     * Static and shared across instances; the owner set in onCreate lets onDestroy clear only the
     * dialog this instance made.
     */
    public static ProgressDialog progressDialog;
    /**
     * Counts the queued answer sets submitted in this pass; onSurveyOpen raises it after each
     * success and loadMedia resets it to 0.
     */
    public static int syncIndex = 0;
    /**
     * The answers still in form_table with type 0, reloaded by loadMedia; onSurveyOpen sends the
     * entry at the index it is given.
     */
    public static List<FormColumns> surveyColumns = new ArrayList<>();
    /**
     * The sync menu action does nothing while this is true; every failure path in GalleryCallback,
     * and finishBatch, set it back to false.
     */
    public boolean uploadInProgress = false;

    /**
     * Holds one entry per survey id. The adapter holds this same list object, so loadMedia refills
     * it in place rather than replacing it.
     */
    private final List<GalleryMasterModel> models = new ArrayList<>();
    private SurveyGalleryAdapter galleryAdapter;
    private APIInterface apiInterface;
    /**
     * Both stay null if reading them throws, since the exception below is only logged.
     */
    private String accessToken = null, companyId = null;
    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_gallery);
        SessionManager session = new SessionManager(this);
        // FLAG_SECURE blocks screenshots of this window unless the session allows them.
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        try {
            // Above API 22 the session keeps each value encrypted, as a Base64 ciphertext with its
            // own Base64 IV; on older versions the stored strings are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor decryptor = new DeCryptor();
                accessToken = decryptor.decryptData("accessToken", Base64.decode(session.getAccessToken(), Base64.DEFAULT), Base64.decode(session.getAccessTokenIV(), Base64.DEFAULT));
                companyId = decryptor.decryptData("companyId", Base64.decode(session.getCompanyId(), Base64.DEFAULT), Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = session.getAccessToken();
                companyId = session.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        // Not cancelable, so the user cannot dismiss it mid-batch; only hideProgress and onDestroy
        // close it.
        progressDialog.setCancelable(false);
        noDataText = findViewById(R.id.tv_gallery_no_data);
        RecyclerView recyclerView = findViewById(R.id.rv_survey_gallery);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity both as ParentGalleryListener and as
        // GalleryItemCallback, and renders the shared models list.
        galleryAdapter = new SurveyGalleryAdapter(this, models, this, this);
        recyclerView.setAdapter(galleryAdapter);
        loadMedia();
    }

    /**
     * Rebuilds the survey groups from media_upload_table and the queued answers from form_table.
     */
    private void loadMedia() {
        // LinkedHashMap keeps the groups in first-seen order. For example, rows for surveys A, B,
        // A give group A with two images, then group B with one; a group's name comes from its
        // first row.
        Map<String, GalleryMasterModel> bySurvey = new LinkedHashMap<>();
        for (FormMediaUploadColumn column : FormDataBase.getMediaUploadsByCompany(this, companyId)) {
            GalleryMasterModel model = bySurvey.get(column.getSurveyId());
            if (model == null) {
                model = new GalleryMasterModel();
                model.setSurveyId(column.getSurveyId());
                model.setSurveyName(column.getSurveyName());
                model.setMediaUploadColumnList(new ArrayList<>());
                bySurvey.put(column.getSurveyId(), model);
            }
            model.getMediaUploadColumnList().add(column);
        }
        models.clear();
        models.addAll(bySurvey.values());
        // Reloaded together with the gallery, so submissions start again from index 0 of a fresh
        // list.
        surveyColumns = PostDataBase.getFormsByType(this, 0);
        syncIndex = 0;
        noDataText.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        galleryAdapter.notifyDataSetChanged();
        // Rebuilds the menu so that its actions hide when no groups remain.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Only the instance that created the static dialog dismisses it and nulls it, so a dialog
        // made by another instance is left alone.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void hideProgress() {
        // Dismissing a dialog whose window is gone can throw, so this is skipped once the activity
        // is finishing or destroyed.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed()) progressDialog.dismiss();
    }

    private RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    /**
     * onSuccess receives the parsed body of a successful response. Any other response, a network
     * failure or an exception thrown inside onSuccess hides the dialog, clears uploadInProgress
     * and shows a message.
     */
    private abstract class GalleryCallback implements Callback<ResponseBody> {
        abstract void onSuccess(JSONObject body) throws Exception;

        @EverythingIsNonNull
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.isSuccessful() && response.body() != null) {
                    onSuccess(new JSONObject(response.body().string()));
                    return;
                }
                hideProgress();
                uploadInProgress = false;
                // A missing error body becomes an empty string, which JSONObject cannot parse, so
                // for codes other than 401 and 406 the catch below shows the generic message.
                String error = response.errorBody() != null ? response.errorBody().string() : "";
                // 401 and 406 are handed to Util with the raw error text; other codes show the
                // server's "message" field, or the generic text when that field is absent.
                if (response.code() == 401) {
                    Util.logout(SurveyGalleryActivity.this, error);
                } else if (response.code() == 406) {
                    Util.updatePrivacyPolicy(SurveyGalleryActivity.this, error);
                } else {
                    Util.displayMessage(new JSONObject(error).optString("message", getString(R.string.something_went_wrong)), SurveyGalleryActivity.this);
                }
            } catch (Exception e) {
                hideProgress();
                uploadInProgress = false;
                e.printStackTrace();
                Util.displayMessage(getString(R.string.something_went_wrong), SurveyGalleryActivity.this);
            }
        }

        @EverythingIsNonNull
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            hideProgress();
            uploadInProgress = false;
            Util.displayMessage(getString(R.string.something_went_wrong), SurveyGalleryActivity.this);
        }
    }

    /**
     * Submits the queued answers at index; the server lists the stored sessions, whose rows are
     * then dropped. The next confirmation submits the next one, or uploads once all are sent.
     */
    @Override
    public void onSurveyOpen(int index) {
        progressDialog.setMessage(getString(R.string.uploading_survey));
        progressDialog.show();
        // The stored payload is sent unchanged as the JSON request body.
        apiInterface.submitSurvey(companyId, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                surveyColumns.get(index).getPayload()), "Bearer " + accessToken).enqueue(new GalleryCallback() {
            @Override
            void onSuccess(JSONObject body) throws Exception {
                // The server returns the session ids it stored, and each matching form_table row
                // is removed. A response without "sessionIds" throws, and GalleryCallback handles
                // that as a failure.
                JSONArray sessionIds = body.getJSONArray("sessionIds");
                for (int i = 0; i < sessionIds.length(); i++) {
                    PostDataBase.deleteFormBySession(SurveyGalleryActivity.this, "form_table", sessionIds.getString(i));
                }
                // Raised before the dialog is shown again so that the next confirmation moves on
                // to the next queued answer set.
                syncIndex++;
                hideProgress();
                galleryAdapter.showSyncDialog();
            }
        });
    }

    /**
     * Sends one image as "fileUpload", then gives its URL as the answer of its question and marks
     * the row synced. The next selected image follows until all are sent.
     */
    @Override
    public void onUploadColumn(FormMediaUploadColumn column) {
        try {
            // The media URL is treated as a local file path.
            File file = new File(column.getMediaUrl());
            // The MIME type is taken from the file path; OkHttp reads the file itself when the
            // request is written.
            RequestBody requestBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestBody);
            RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
            apiInterface.uploadFileAttachment(companyId, part, name, "Bearer " + accessToken).enqueue(new GalleryCallback() {
                @Override
                void onSuccess(JSONObject body) throws Exception {
                    // The "location" returned by the upload becomes the answer to the image's
                    // question in the same session.
                    JSONObject media = new JSONObject();
                    media.put("sessionId", column.getSessionId());
                    media.put("questionId", column.getMediaQuestionId());
                    media.put("answers", body.optString("location"));
                    apiInterface.submitSurveyMedia(companyId, jsonBody(media), "Bearer " + accessToken).enqueue(new GalleryCallback() {
                        @Override
                        void onSuccess(JSONObject body) {
                            // The row is marked synced only after both requests succeed, so a
                            // failure between them leaves it unsynced for a later attempt.
                            FormDataBase.markMediaUploadSynced(SurveyGalleryActivity.this, column.getMediaQuestionId(), column.getSessionId());
                            // uploadIndex is a position in the adapter's unsyncedSelected list.
                            // With 3 images selected, indices 0, 1 and 2 are sent and the dialog
                            // reads 2/3 and then 3/3; when the index reaches 3, the batch
                            // finishes.
                            SurveyGalleryAdapter.uploadIndex++;
                            if (SurveyGalleryAdapter.uploadIndex < SurveyGalleryAdapter.unsyncedSelected.size()) {
                                progressDialog.setMessage(getString(R.string.upload_media_progress_image) + " " + (SurveyGalleryAdapter.uploadIndex + 1) + "/" + SurveyGalleryAdapter.unsyncedSelected.size());
                                galleryAdapter.uploadUnsyncedAt(SurveyGalleryAdapter.uploadIndex);
                            } else {
                                finishBatch(getString(R.string.txt_suc_sync));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while building the request ends the whole batch with the generic
            // message.
            e.printStackTrace();
            finishBatch(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Resets the shared counter and the selection, then reloads, so the groups and the menu
     * reflect the rows just synced or deleted.
     */
    private void finishBatch(String message) {
        SurveyGalleryAdapter.uploadIndex = 0;
        uploadInProgress = false;
        hideProgress();
        Util.displayMessage(message, this);
        galleryAdapter.resetSelection();
        loadMedia();
    }

    @Override
    public void onItemsDeleted() {
        // Deletion reuses uploadIndex as a position in syncedSelected. Each reported deletion
        // advances it and asks the adapter for the next item; past the last one, the batch ends.
        SurveyGalleryAdapter.uploadIndex++;
        if (SurveyGalleryAdapter.uploadIndex < SurveyGalleryAdapter.syncedSelected.size()) {
            galleryAdapter.deleteSyncedAt(SurveyGalleryAdapter.uploadIndex);
        } else {
            finishBatch(getString(R.string.txt_suc_dlt));
        }
    }

    @Override
    public void onSelectionChanged() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey_gallery_menu, menu);
        // All three actions are visible only while at least one survey group exists.
        menu.findItem(R.id.menu_gallery_select_all).setVisible(!models.isEmpty());
        menu.findItem(R.id.menu_gallery_sync).setVisible(!models.isEmpty());
        menu.findItem(R.id.menu_gallery_delete).setVisible(!models.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_gallery_select_all) {
            galleryAdapter.selectAllAndAct("View");
        } else if (id == R.id.menu_gallery_sync) {
            // Restarts the shared counter at the first selected item before the adapter's
            // confirmation dialog opens.
            if (!uploadInProgress) {
                SurveyGalleryAdapter.uploadIndex = 0;
                galleryAdapter.showSyncDialog();
            }
        } else if (id == R.id.menu_gallery_delete) {
            // Resets the shared counter so that onItemsDeleted walks syncedSelected from the
            // start.
            SurveyGalleryAdapter.uploadIndex = 0;
            galleryAdapter.showDeleteDialog();
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
