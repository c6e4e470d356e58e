package com.beltara.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.adapter.GroupMemberListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.UsersInfo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Members of one user group (extra "userGroupId"), from /users/group/detail, shown with name and
 * designation.
 */
public class GroupMemberList extends AppCompatActivity implements Callback<ResponseBody> {

    private GroupMemberListAdapter adapter;
    private ProgressBar progressBar;
    private TextView headerText;
    private String accessToken = "", companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_list);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        ListView listView = findViewById(R.id.memberList);
        View header = getLayoutInflater().inflate(R.layout.group_member_list_header, listView, false);
        headerText = header.findViewById(R.id.groupMemberNo);
        listView.addHeaderView(header, null, false);
        adapter = new GroupMemberListAdapter(this);
        listView.setAdapter(adapter);
        readSession();
        fetchMembers(getIntent().getStringExtra("userGroupId"));
    }

    private void readSession() {
        SessionManager sessionManager = new SessionManager(this);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor deCryptor = new DeCryptor();
                accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT),
                        Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT),
                        Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchMembers(String userGroupId) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("userGroupId", userGroupId);
            progressBar.setVisibility(View.VISIBLE);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            APIClient.createServerRetrofit(this).create(APIInterface.class)
                    .getUsersGroupDetail(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            if (response.code() == 200 && response.body() != null) {
                JSONObject json = new JSONObject(response.body().string());
                UsersInfo[] members = new Gson().fromJson(json.getJSONArray("usersInfo").toString(), UsersInfo[].class);
                adapter.members.clear();
                adapter.members.addAll(Arrays.asList(members));
                adapter.notifyDataSetChanged();
                headerText.setText(getString(R.string.txt_participants) + " " + members.length);
            } else {
                Util.displayMessage(getString(R.string.something_went_wrong), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
