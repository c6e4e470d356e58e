/*
 * Shows the header of a group or task and its members, fetched from the server each time the
 * screen resumes. onCreate parses the GroupData passed as JSON, builds the header and the adapter,
 * and reads the session. onResume then posts a member query, and the Retrofit callbacks
 * implemented here fill the adapter and the participant count. Admins and secondary admins get a
 * menu item that opens CreateGroup to add participants to this group or task.
 */
package com.beltara.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.adapter.GroupInfoAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.GroupDetailData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Group or task info (extra "data": the GroupData JSON): header with name and owner, then the
 * members from /group/detail/ext. Admins can add participants through CreateGroup.
 */
public class GroupInfoActivity extends AppCompatActivity implements Callback<ResponseBody> {

    private GroupData groupData;
    private GroupInfoAdapter adapter;
    private ProgressBar progressBar;
    private TextView memberCountText;
    /**
     * These stay empty strings if reading the session fails, and the member request is then sent
     * with them.
     */
    private String accessToken = "", companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The JSON must parse to a GroupData; the title, header, adapter and menu all read from
        // it.
        groupData = new Gson().fromJson(getIntent().getStringExtra("data"), GroupData.class);
        setTitle(groupData.getName());
        progressBar = findViewById(R.id.progress_bar);
        ListView listView = findViewById(R.id.grpInfoList);
        View header = getLayoutInflater().inflate(R.layout.grp_info_header, listView, false);
        ((TextView) header.findViewById(R.id.groupName)).setText(groupData.getName());
        ((TextView) header.findViewById(R.id.groupOwner)).setText(groupData.getGroupOwnerName());
        memberCountText = header.findViewById(R.id.groupMemberNo);
        // Added with isSelectable false, so taps on the header do nothing.
        listView.addHeaderView(header, null, false);
        // Secondary admins get the same admin rights in the adapter and the menu.
        boolean isAdmin = groupData.isAdmin() || groupData.isSecondaryAdmin();
        adapter = new GroupInfoAdapter(this, isAdmin, groupData.getId(), groupData.isGroupLocationTracking(), groupData.isGroupAttendanceMandatory());
        listView.setAdapter(adapter);
        // Must run before fetchMembers, which onResume calls right after onCreate, because the
        // request needs the token and team id.
        readSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume shows participants added in CreateGroup once the user comes
        // back.
        fetchMembers();
    }

    private void readSession() {
        SessionManager sessionManager = new SessionManager(this);
        try {
            // From API 23 both values are Base64 ciphertext with a Base64 IV and are decrypted
            // under their aliases; older devices store plain text.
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
            // Errors are only printed, and the screen stays open with empty credentials.
            e.printStackTrace();
        }
    }

    private void fetchMembers() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // skip 0, an empty name and filterBy ALL ask for members from the start without
            // narrowing them by name.
            body.put("groupId", groupData.getId());
            body.put("skip", 0);
            body.put("name", "");
            body.put("filterBy", "ALL");
            // The spinner appears only after the body is built; both callbacks hide it again.
            progressBar.setVisibility(View.VISIBLE);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            APIClient.createServerRetrofit(this).create(APIInterface.class)
                    .getGroupDetailExt(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            // Only status 200 with a body is parsed; any other status shows a generic error.
            if (response.code() == 200 && response.body() != null) {
                JSONArray users = new JSONObject(response.body().string()).getJSONObject("groupDetails").getJSONArray("users");
                // The list is cleared before refilling, so repeated resumes do not duplicate
                // members.
                adapter.groupDetails.clear();
                for (int i = 0; i < users.length(); i++) {
                    GroupDetailData member = new Gson().fromJson(users.getJSONObject(i).toString(), GroupDetailData.class);
                    member.setType("user");
                    // An absent or empty userTaskStatus becomes -1, kept apart from the codes that
                    // the status mapping returns.
                    String taskStatus = users.getJSONObject(i).optString("userTaskStatus");
                    member.setUserIntTaskStatus(taskStatus.isEmpty() ? -1 : PostDataBase.getTaskStatusCode(taskStatus));
                    adapter.groupDetails.add(member);
                }
                adapter.notifyDataSetChanged();
                // The count is the number of users in this reply; for example, three users show
                // the participants text, a space and 3.
                memberCountText.setText(getString(R.string.txt_participants) + " " + users.length());
            } else {
                Util.displayMessage(getString(R.string.something_went_wrong), this);
            }
        } catch (Exception e) {
            // Parse errors are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only admins and secondary admins get the add item; returning true shows the menu even
        // when it is empty.
        if (groupData.isAdmin() || groupData.isSecondaryAdmin()) {
            menu.add(Menu.NONE, R.id.add_participant, Menu.NONE, R.string.add_participant);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.add_participant) {
            Intent intent = new Intent(this, CreateGroup.class);
            intent.putExtra("groupId", groupData.getId());
            // The extra key tells CreateGroup whether it adds to a task or to a group; either key
            // is set to true.
            intent.putExtra(groupData.isTask() ? "add_participant_task" : "add_participant", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
