package com.beltara.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.adapter.CreateInviteAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The team's users and user groups, invited ones included, with the ways to invite more: one user
 * (AddManually), from the phone's contacts (PreviewContact) or a user group (UserGroup). Rows open
 * the user editor; re-invite and delete come back through the adapter's callbacks. Opened with
 * action SEND_TO_DASHBOARD (an admin's first login) or receiving_screen DASHBOARD, back goes on to
 * the dashboard.
 */
public class InviteUser extends AppCompatActivity implements CreateInviteAdapter.ReInviteUserCallback, CreateInviteAdapter.InviteUserDeleteCallback {
    /**
     * Position of the row last opened; the adapter resets it before it leaves the list.
     */
    public int selectedPosition = 0;
    private CreateInviteAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    private APIInterface apiInterface;
    private String accessToken = "";
    private String companyId = "";
    private int skip = 0;
    private boolean loading = false, lastPage = false;
    private String lastInitial = "";
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_invite_user);
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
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
            getSupportActionBar().setTitle(R.string.invite_users);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.tv_no_users);
        ListView listView = findViewById(R.id.list_invited_users);
        adapter = new CreateInviteAdapter(this, this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !lastPage) {
                    loadUsers();
                }
            }
        });
    }

    /**
     * Reloads from the start, so edits, deletes and new invites made elsewhere show. An ended plan
     * leaves only PlanExpireActivity, as on the home screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (new SessionManager(this).getPlanExpired()) {
            startActivity(new Intent(this, PlanExpireActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        loadGeneration++;
        skip = 0;
        lastPage = false;
        lastInitial = "";
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        loadUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (!PrefsUtil.fetchPrefBoolean(this, "user_info", "allowed_invite_users")) {
            Util.displayMessage(getString(R.string.user_privilege_msg), this);
            return true;
        }
        if (id == R.id.action_add_manually) {
            startActivity(new Intent(this, AddManually.class));
        } else if (id == R.id.action_invite_contacts) {
            startActivity(new Intent(this, PreviewContact.class));
        } else if (id == R.id.action_user_group) {
            startActivity(new Intent(this, UserGroup.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
        return true;
    }

    /**
     * Next page (15 rows) of the participant list: users of every status and the user groups.
     */
    private void loadUsers() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("designation", new JSONArray());
            jsonObject.put("city", new JSONArray());
            jsonObject.put("name", "");
            jsonObject.put("skip", skip);
            jsonObject.put("requestFor", "group");
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            final int generation = loadGeneration;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            apiInterface.listGroupParticipants(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            showUsers(new JSONObject(response.body().string()));
                        } else {
                            handleError(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    /**
     * "participants" is an array, or the text "No Record found" when nothing (more) matches.
     */
    private void showUsers(JSONObject object) throws Exception {
        JSONArray participants = object.optJSONArray("participants");
        if (participants == null || participants.length() < 15) {
            lastPage = true;
        }
        for (int i = 0; participants != null && i < participants.length(); i++) {
            JSONObject user = participants.getJSONObject(i);
            ContactDetailsParcelable contact = new ContactDetailsParcelable();
            contact.setCompanyId(user.optString("companyId"));
            contact.setId(user.optString("id"));
            contact.setName(user.optString("name"));
            contact.setType(user.optString("type"));
            contact.setRole(user.optString("role"));
            contact.setStatus(user.optString("status"));
            contact.setDesignation(user.optString("designation"));
            contact.setMobile(user.optString("mobile"));
            contact.setMobileCountryCode(user.optString("mobileCountryCode"));
            contact.setCreatedBy(user.optString("createdBy"));
            contact.setMemberCount(user.optInt("memberCount"));
            contact.setBaseImageId(user.optInt("baseImageId"));
            contact.setBaseImageUrlThumbnail(user.optString("baseImageUrlThumbnail"));
            contact.setIsBaseImageApproved(user.optString("isBaseImageApproved"));
            String initial = contact.getName().isEmpty() ? "" : contact.getName().substring(0, 1);
            contact.setFirstChar(initial.equalsIgnoreCase(lastInitial) ? 0 : 1);
            lastInitial = initial;
            adapter.items.add(contact);
        }
        skip += 15;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleError(Response<ResponseBody> response) throws Exception {
        String error = response.errorBody() != null ? response.errorBody().string() : "";
        if (response.code() == 401) {
            Util.logout(this, error);
        } else if (response.code() == 406) {
            Util.updatePrivacyPolicy(this, error);
        } else {
            Util.displayMessage(error.isEmpty() ? getString(R.string.something_went_wrong) : new JSONObject(error).optString("message", getString(R.string.something_went_wrong)), this);
        }
    }

    /**
     * Sends the invite again with the user's name and number.
     */
    @Override
    public void onReInvite(ContactDetailsParcelable contactDetails) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", contactDetails.getName());
            jsonObject.put("mobileCountryCode", contactDetails.getMobileCountryCode());
            jsonObject.put("mobile", contactDetails.getMobile());
            jsonObject.put("country", "India");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            apiInterface.inviteUser(companyId, body, "Bearer " + accessToken).enqueue(messageCallback(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks first; on success the row leaves the list.
     */
    @Override
    public void onInviteDelete(String id, int position) {
        ContactDetailsParcelable contact = adapter.items.get(position);
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.are_you_sure_want_to_delete_user)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                        return;
                    }
                    try {
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject().put("userId", id).toString());
                        apiInterface.deleteUser(companyId, body, "Bearer " + accessToken).enqueue(messageCallback(() -> {
                            adapter.items.remove(contact);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                        }));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows the reply's message; runs onSuccess after a successful reply.
     */
    private Callback<ResponseBody> messageCallback(Runnable onSuccess) {
        progressBar.setVisibility(View.VISIBLE);
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        Util.displayMessage(new JSONObject(response.body().string()).optString("message"), InviteUser.this);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    } else {
                        handleError(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onBackPressed() {
        if ("SEND_TO_DASHBOARD".equals(getIntent().getAction()) || "DASHBOARD".equals(getIntent().getStringExtra("receiving_screen"))) {
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }
}
