package com.beltara.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.PreviewContactAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.SelectedContactPojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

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
 * Invite from the phone's contacts: lists the device contacts (READ_CONTACTS), lets the user edit
 * (EditPreviewContact, request 77) or remove each one, and sends them all to
 * user/invite/by/import/contact. Each contact then shows whether its invite went through.
 */
public class PreviewContact extends AppCompatActivity implements Callback<ResponseBody> {
    private static final int CONTACTS_PERMISSION = 55;
    private ArrayList<SelectedContactPojo> contacts = new ArrayList<>();
    private PreviewContactAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    private Button inviteButton;
    private APIInterface apiInterface;
    private String accessToken = "";
    private String companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_preview_contact);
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
            getSupportActionBar().setTitle(R.string.invite_from_contacts);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.tv_no_contacts);
        inviteButton = findViewById(R.id.btn_invite_contacts);
        RecyclerView recyclerView = findViewById(R.id.rv_contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PreviewContactAdapter(contacts, this);
        recyclerView.setAdapter(adapter);
        inviteButton.setOnClickListener(v -> sendInvites());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            showEmptyState();
        }
    }

    /**
     * One entry a phone number. A number longer than ten digits keeps its last ten as the number
     * and the leading digits as the country code; shorter ones get the India code.
     */
    private void loadContacts() {
        contacts.clear();
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String digits = String.valueOf(cursor.getString(1)).replaceAll("[^0-9]", "");
                if (digits.length() < 7) {
                    continue;
                }
                String code = getString(R.string.india_country_code);
                if (digits.length() > 10) {
                    code = "+" + digits.substring(0, digits.length() - 10);
                    digits = digits.substring(digits.length() - 10);
                }
                contacts.add(new SelectedContactPojo(name == null ? digits : name, code, digits, getResources().getStringArray(R.array.employee_type)[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setContacts(contacts);
        showEmptyState();
    }

    private void showEmptyState() {
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the contacts not invited yet (isInvited 0 or 1) in one request.
     */
    private void sendInvites() {
        if (!PrefsUtil.fetchPrefBoolean(this, "user_info", "allowed_invite_users")) {
            Util.displayMessage(getString(R.string.user_management_privilege_are_revoked), this);
            return;
        }
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (SelectedContactPojo contact : contacts) {
                if (contact.getIsInvited() < 2) {
                    array.put(new JSONObject().put("name", contact.getContactName())
                            .put("mobileCountryCode", contact.getContactCountryCode())
                            .put("mobile", contact.getContactNumber())
                            .put("employeeType", contact.getEmployeeType()));
                }
            }
            if (array.length() == 0) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            inviteButton.setEnabled(false);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject().put("contacts", array).toString());
            apiInterface.inviteUserByImportContact(companyId, body, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply lists each contact with "status" invited or failed; the rows turn blue or red.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        inviteButton.setEnabled(true);
        try {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject object = new JSONObject(response.body().string());
                JSONArray results = object.optJSONArray("contacts");
                int invited = 0;
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    for (SelectedContactPojo contact : contacts) {
                        if (contact.getContactNumber().equals(result.optString("mobile")) && contact.getContactCountryCode().equals(result.optString("mobileCountryCode"))) {
                            contact.setIsInvited("invited".equalsIgnoreCase(result.optString("status")) ? 2 : 1);
                            invited += contact.getIsInvited() == 2 ? 1 : 0;
                        }
                    }
                }
                PrefsUtil.insertUpdatePrefInt(this, "user_info", "invited_user_count", PrefsUtil.fetchPrefInt(this, "user_info", "invited_user_count") + invited);
                adapter.notifyDataSetChanged();
                if (object.has("message")) {
                    Util.displayMessage(object.getString("message"), this);
                }
            } else if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.errorBody() != null) {
                Util.displayMessage(new JSONObject(response.errorBody().string()).optString("message", getString(R.string.something_went_wrong)), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        inviteButton.setEnabled(true);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    /**
     * EditPreviewContact hands back the whole list with the edited contact.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 77 && resultCode == RESULT_OK && data != null && data.hasExtra("ContactList")) {
            contacts = (ArrayList<SelectedContactPojo>) data.getSerializableExtra("ContactList");
            adapter.setContacts(contacts);
            showEmptyState();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }
}
