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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.MyContentConfigurationModel;
import com.beltara.utils.ConnectionUtil;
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
 * Lists the company's document categories (content configurations) and puts the My Content
 * document chosen last ("my_content"/"doc_id" prefs) into the one tapped. A category other than
 * "general" sends the document for approval.
 */
public class MyContentConfiguration extends AppCompatActivity implements Callback<ResponseBody> {

    private final List<MyContentConfigurationModel> categories = new ArrayList<>();
    private APIInterface apiInterface;
    private ProgressBar progressBar;
    private BaseAdapter adapter;
    private String accessToken, companyId, documentId;
    // 1 = category list, 2 = category set
    private int requestType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_mycontent_configuration);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.txt_configure));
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
        documentId = PrefsUtil.fetchPrefString(this, "my_content", "doc_id");
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        progressBar = findViewById(R.id.progress_bar);
        ListView listView = findViewById(R.id.configurationList);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> send(2, categories.get(position).getDocCategoryId()));
        send(1, null);
    }

    private void send(int type, String categoryId) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("fileId", documentId);
            if (categoryId != null) request.put("documentCategoryId", categoryId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
            requestType = type;
            progressBar.setVisibility(View.VISIBLE);
            (type == 1 ? apiInterface.listContentConfiguration(companyId, body, "Bearer " + accessToken)
                    : apiInterface.setDocumentCategory(companyId, body, "Bearer " + accessToken)).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            if (response.code() == 200 && response.body() != null) {
                JSONObject result = new JSONObject(response.body().string());
                if (requestType == 1) {
                    JSONArray array = result.getJSONArray("configurations");
                    categories.clear();
                    for (int i = 0; i < array.length(); i++) {
                        MyContentConfigurationModel model = new MyContentConfigurationModel();
                        model.setDocCategoryId(array.getJSONObject(i).getString("docCategoryId"));
                        model.setDocCategoryName(array.getJSONObject(i).getString("docCategoryName"));
                        model.setApproveType(array.getJSONObject(i).optString("approveType"));
                        model.setDocumentId(documentId);
                        categories.add(model);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Util.displayMessageToast(result.optString("message"), this);
                    finish();
                }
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

    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_content_configure_adapter, parent, false);
            ((TextView) row.findViewById(R.id.categoryName)).setText(categories.get(position).getDocCategoryName());
            ((TextView) row.findViewById(R.id.approveType)).setText(categories.get(position).getApproveType());
            return row;
        }
    }
}
