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
import androidx.fragment.app.DialogFragment;

import com.beltara.R;
import com.beltara.adapter.GroupMemberListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.UserGroupDelete;
import com.beltara.dialog.UserGroupRemoveParticipants;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.models.UsersInfo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import com.google.gson.Gson;

import org.json.JSONArray;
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
 * designation. For a team admin or the group's creator (extra "secondaryCompanyAdmin") the menu
 * adds participants (UserGroup), shows each row's remove button, and deletes the user group.
 */
public class GroupMemberList extends AppCompatActivity implements Callback<ResponseBody> {

    private static final int ADD_PARTICIPANTS = 1;
    /** While true the rows show their remove button. */
    public boolean removing;
    private GroupMemberListAdapter adapter;
    private ProgressBar progressBar;
    private TextView headerText;
    private String accessToken = "", companyId = "", userGroupId;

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
        userGroupId = getIntent().getStringExtra(Constants.USER_GRP_ID_KEY);
        fetchMembers(userGroupId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().hasExtra(Constants.SECONDARY_COMPANY_ADMIN_KEY)) getMenuInflater().inflate(R.menu.user_group_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PARTICIPANTS && resultCode == RESULT_OK) fetchMembers(userGroupId);
    }

    /** Asks (UserGroupRemoveParticipants) and then removes the member from the user group. */
    public void removeMember(UsersInfo member) {
        UserGroupRemoveParticipants dialog = new UserGroupRemoveParticipants();
        dialog.setDeleteCancelListener(onConfirm(dialog, false, member.getUserId()));
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The dialogs call onCancel when their delete is tapped: the dialog closes and the change goes
     * to the server; then the list reloads, or after a delete the screen closes (InviteUser, which
     * opened it, reloads its list).
     */
    private DeleteCancelInterface onConfirm(DialogFragment dialog, boolean deleteGroup, String... userIds) {
        return new DeleteCancelInterface() {
            @Override
            public void onDelete(JSONObject jsonObject) {
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if (!ConnectionUtil.isNetworkAvailable(GroupMemberList.this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), GroupMemberList.this);
                    return;
                }
                try {
                    JSONObject body = new JSONObject().put(Constants.USER_GRP_ID_KEY, userGroupId).put("users", new JSONArray(Arrays.asList(userIds)));
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
                    APIInterface api = APIClient.createServerRetrofit(GroupMemberList.this).create(APIInterface.class);
                    progressBar.setVisibility(View.VISIBLE);
                    (deleteGroup ? api.deleteUsersGroup(companyId, requestBody, "Bearer " + accessToken)
                            : api.removeUsersGroupParticipant(companyId, requestBody, "Bearer " + accessToken)).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            progressBar.setVisibility(View.GONE);
                            if (!response.isSuccessful()) {
                                Util.displayMessage(getString(R.string.something_went_wrong), GroupMemberList.this);
                            } else if (deleteGroup) {
                                finish();
                            } else {
                                fetchMembers(userGroupId);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            GroupMemberList.this.onFailure(call, t);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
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
        } else if (item.getItemId() == R.id.add_user_group_participants) {
            Intent add = new Intent(this, UserGroup.class);
            add.putExtra(Constants.ADD_PART_USER_GRP_KEY, true);
            add.putExtra(Constants.USER_GRP_ID_KEY, userGroupId);
            startActivityForResult(add, ADD_PARTICIPANTS);
            return true;
        } else if (item.getItemId() == R.id.remove_user_group_participants) {
            removing = !removing;
            adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.delete_user_group) {
            UserGroupDelete dialog = new UserGroupDelete();
            dialog.setDeleteCancelListener(onConfirm(dialog, true));
            dialog.show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
