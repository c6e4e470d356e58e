package com.beltara.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.MyContentDetailsModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of the My Content document chosen last (its id is kept in the "my_content" prefs under
 * "doc_id"): name, category, state, upload and the approval actions taken on it.
 */
public class MyContentDetails extends AppCompatActivity implements Callback<ResponseBody> {

    private final List<MyContentDetailsModel> actions = new ArrayList<>();
    private TextView nameText, categoryText, statusText, createdText, dueText;
    private ProgressBar progressBar;
    private BaseAdapter adapter;
    private String accessToken, companyId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_mycontent_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.details));
        }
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
        nameText = findViewById(R.id.documentName);
        categoryText = findViewById(R.id.documentCategory);
        statusText = findViewById(R.id.approvalStatus);
        createdText = findViewById(R.id.createdOn);
        dueText = findViewById(R.id.dueOn);
        progressBar = findViewById(R.id.progress_bar);
        ListView listView = findViewById(R.id.actionList);
        adapter = new ActionAdapter();
        listView.setAdapter(adapter);

        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("fileId", PrefsUtil.fetchPrefString(this, "my_content", "doc_id"));
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
            progressBar.setVisibility(View.VISIBLE);
            APIClient.createServerRetrofit(this).create(APIInterface.class).getDocumentDetail(companyId, body, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            if (response.code() == 200 && response.body() != null) {
                JSONObject detail = new JSONObject(response.body().string());
                nameText.setText(detail.optString("documentName"));
                categoryText.setText(detail.optString("documentCategory"));
                statusText.setText(detail.optString("docApprovalStatus"));
                createdText.setText(getString(R.string.updated) + " " + DateUtil.getDateDoc(detail.optString("createdOn")) + ", " + detail.optString("createdByName"));
                dueText.setText(detail.optString("docCategoryDueOn"));
                JSONArray array = detail.optJSONArray("approvalDetails");
                for (int i = 0; array != null && i < array.length(); i++) {
                    MyContentDetailsModel model = new MyContentDetailsModel();
                    model.setAction(array.getJSONObject(i).optString("action"));
                    model.setActionTime(array.getJSONObject(i).optString("actionTime"));
                    model.setApproverId(array.getJSONObject(i).optString("approverId"));
                    model.setApproverName(array.getJSONObject(i).optString("approverName"));
                    model.setDpUrl(array.getJSONObject(i).optString("dpUrl"));
                    actions.add(model);
                }
                adapter.notifyDataSetChanged();
            } else if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.errorBody() != null) {
                Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ActionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_content_details_adapter, parent, false);
            MyContentDetailsModel model = actions.get(position);
            ((TextView) row.findViewById(R.id.approverName)).setText(model.getApproverName());
            ((TextView) row.findViewById(R.id.action)).setText(model.getAction());
            ((TextView) row.findViewById(R.id.actionTime)).setText(DateUtil.getDateDocTime(model.getActionTime()));
            Glide.with(MyContentDetails.this).load(model.getDpUrl()).placeholder(R.mipmap.empty_photo).into((ImageView) row.findViewById(R.id.approverDp));
            return row;
        }
    }
}
