package com.beltara.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My Content document viewer with page remarks. With "showChatBox" (documents outside the
 * "general" category) a text remark can be added to the current page; an approver coming from
 * the approval list ("comingFrom" DocumentApproval) can approve or disapprove a document that is
 * still pending or in progress.
 */
public class AddRemarks extends PreviewRemarkActivity {

    private String accessToken, companyId, categoryId, approvalStatus;
    private boolean approver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists pass only "data" (the parsed or S3 URL) and "title"; the viewer also needs the
        // online copy and the extension, so they are derived before it reads the extras.
        Intent intent = getIntent();
        if (!intent.hasExtra("dataOnline")) intent.putExtra("dataOnline", intent.getStringExtra("data"));
        if (!intent.hasExtra("extension")) intent.putExtra("extension", FilenameUtils.getExtension(intent.getStringExtra("title")));
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor deCryptor = new DeCryptor();
                accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryId = getIntent().getStringExtra("cat_id");
        approvalStatus = getIntent().getStringExtra("docApprovalStatus");
        approver = "DocumentApproval".equals(getIntent().getStringExtra("comingFrom"));
        Button addRemarkButton = findViewById(R.id.addRemark);
        addRemarkButton.setVisibility(getIntent().getBooleanExtra("showChatBox", false) ? View.VISIBLE : View.GONE);
        addRemarkButton.setOnClickListener(v -> {
            EditText remarkInput = new EditText(this);
            remarkInput.setHint(R.string.txt_add_remark);
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.txt_add_remark)
                    .setView(remarkInput)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (remarkInput.getText().toString().trim().length() > 0) {
                            send(1, "remark", remarkInput.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (approver && ("pending".equals(approvalStatus) || "inprogress".equals(approvalStatus))) {
            getMenuInflater().inflate(R.menu.add_remarks, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.approve) {
            send(2, "action", "approved");
            return true;
        } else if (item.getItemId() == R.id.disapprove) {
            send(2, "action", "disapproved");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * type 1 adds a text remark to the current page, type 2 records the approver's action.
     */
    private void send(int type, String key, String value) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("fileId", uuid);
            request.put(key, value);
            if (type == 1) {
                request.put("pageNo", pageIndex);
                request.put("remarkType", "TEXT");
            } else {
                request.put("documentCategoryId", categoryId);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
            APIInterface apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
            (type == 1 ? apiInterface.addDocumentRemark(companyId, body, "Bearer " + accessToken)
                    : apiInterface.approveDocumentCategory(companyId, body, "Bearer " + accessToken)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            if (type == 1) {
                                loadPreview();
                            } else {
                                approvalStatus = value;
                                invalidateOptionsMenu();
                                Util.displayMessageToast(getString("approved".equals(value) ? R.string.txt_document_approved : R.string.txt_document_disapproved), AddRemarks.this);
                            }
                        } else if (response.code() == 401) {
                            Util.logout(AddRemarks.this, response.errorBody() != null ? response.errorBody().string() : "");
                        } else if (response.errorBody() != null) {
                            Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), AddRemarks.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.displayMessage(getString(R.string.something_went_wrong), AddRemarks.this);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Util.displayMessage(getString(R.string.something_went_wrong), AddRemarks.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
