/*
 * Lets the user name a new group built from contacts passed in the "list" extra, review them in a
 * checkbox list where tapping a row removes it, and confirm to post the group to the server. The
 * presence of a "userGroup" extra chooses between the users-group request and the ordinary group
 * request. The activity itself is the Retrofit callback, so the requestType field records which
 * request is in flight and onResponse and handleResponse route on it. An over-limit error can lead
 * to a helpdesk request (type 7), whose reply is shown in a dialog that closes the screen. While
 * started, a broadcast receiver reacts to lead, video-call and team-archived notifications.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Credentials decrypted in onCreate are reused by every request: companyId goes in the path and
 * accessToken in the Bearer header. Each network action shows progressBar and blocks touches with
 * FLAG_NOT_TOUCHABLE, and the response or failure path clears both.
 */
public class CreateGroupName extends AppCompatActivity implements Callback<ResponseBody>, View.OnClickListener {
    // 0 = create group, 1 = create users group, 7 = contact helpdesk
    private int requestType;
    /**
     * Hidden when the list becomes empty or while a create request is in flight, and shown again
     * by onFailure and by the error branches of onResponse.
     */
    private Button confirm;
    private TextView selectedContacts;
    private TextView name_icon;
    private EditText grpName;
    private ProgressBar progressBar;
    private APIInterface mApiInterface;
    private SessionManager mSessionManager;
    /**
     * Both keep their empty defaults if decryption in onCreate throws before reaching them, so
     * requests then go out with empty values.
     */
    private String companyId = "";
    private String accessToken = "";
    /**
     * Base64-decoded ciphertext and IVs from SessionManager, held only to feed DeCryptor in
     * onCreate.
     */
    private DeCryptor decryptor;
    private byte[] encryptedAccessToken, encryptedCompanyId;
    private byte[] accessTokenIv, companyIdIv;


    /**
     * Cleared on the first SYSTEM_NOTIFICATION_TYPE broadcast, so later lead broadcasts to the
     * same activity instance show no further dialog.
     */
    private boolean leadDialogPending = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shared by the adapter, which removes entries when a row is tapped, and by onClick, which
     * reads the remaining ids into the request body. onCreate replaces it with the intent's list.
     */
    private ArrayList<ContactDetailsParcelable> contacts;

    /**
     * Rows are read straight from contacts by position, so getItem and getItemId return fixed
     * values and take no part in rendering.
     */
    class CreateGroupNameAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CreateGroupNameAdapter() {
            this.inflater = LayoutInflater.from(CreateGroupName.this);
        }

        @Override
        public int getCount() {
            // The intent extra can yield a null list, and this guard then shows an empty list
            // instead of failing.
            return (contacts == null) ? 0 : contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches the row's view lookups and is stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            TextView firstLetterView;
            TextView contactNameView;
            TextView designationView, groupNameView, memberCountView;
            CheckBox selectionCheckBox;
            ImageView profilePicView;

            public ViewHolder(View parent) {
                this.firstLetterView = parent.findViewById(R.id.firstLetter);
                this.contactNameView = parent.findViewById(R.id.contact_name);
                this.designationView = parent.findViewById(R.id.designation);
                this.groupNameView = parent.findViewById(R.id.contact_name1);
                this.memberCountView = parent.findViewById(R.id.designation1);
                this.selectionCheckBox = parent.findViewById(R.id.selectionCheckBox);
                this.profilePicView = parent.findViewById(R.id.iv_create_group_profile_pic);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();

                // A recycled row still carries listeners bound to its old position. Clearing them
                // here keeps setChecked below from firing a stale listener before the new one is
                // set.
                vh.selectionCheckBox.setOnCheckedChangeListener(null);
                vh.selectionCheckBox.setOnClickListener(null);
            } else {
                convertView = this.inflater.inflate(R.layout.create_group_adapter, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            // Rows show the profile picture instead of a first-letter badge.
            vh.firstLetterView.setVisibility(View.GONE);

            // Only rows with a name get the bold name and a Glide load of the thumbnail URL.
            // thumbnail(0.5F) first shows a half-size preview, and the placeholder stays until the
            // image arrives.
            if (contacts.get(position).getName() != null) {
                vh.contactNameView.setText(contacts.get(position).getName());
                vh.contactNameView.setTypeface(((App) getApplicationContext()).fontProximaBold);
                RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(contacts.get(position).getUserProfileUrlThumbnail());
                requestBuilder.thumbnail(0.5F);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .placeholder(R.mipmap.empty_photo).into(vh.profilePicView);
            }

            // An empty or null designation falls back to country code, a space and the mobile
            // number. For example, code "91" and mobile "9876543210" give "91 9876543210".
            if (contacts.get(position).getDesignation() == null || contacts.get(position).getDesignation().equals(""))
                vh.designationView.setText(String.format(Locale.getDefault(), "%s%s%s", contacts.get(position).getMobileCountryCode(), " ", contacts.get(position).getMobile()));
            else
                vh.designationView.setText(contacts.get(position).getDesignation());

            // Group rows hide the contact name and designation views and use a second pair of
            // views. The member count is joined to txt_members with no separator, so 5 becomes "5"
            // followed directly by that string.
            if ("group".equals(contacts.get(position).getType())) {
                vh.contactNameView.setVisibility(View.GONE);
                vh.designationView.setVisibility(View.GONE);
                vh.groupNameView.setVisibility(View.VISIBLE);
                vh.memberCountView.setVisibility(View.VISIBLE);
                vh.groupNameView.setText(contacts.get(position).getName());
                vh.groupNameView.setTypeface(((App) getApplicationContext()).fontProximaBold);
                vh.memberCountView.setText(String.format(Locale.getDefault(), "%s%s", contacts.get(position).getMemberCount(), getString(R.string.txt_members)));
            } else {
                vh.contactNameView.setVisibility(View.VISIBLE);
                vh.designationView.setVisibility(View.VISIBLE);
                vh.groupNameView.setVisibility(View.GONE);
                vh.memberCountView.setVisibility(View.GONE);
            }

            // Every listed contact is already selected, so each box starts checked. A click
            // listener is used instead of a checked-change listener, so this programmatic
            // setChecked triggers nothing.
            vh.selectionCheckBox.setChecked(true);
            vh.selectionCheckBox.setEnabled(true);
            vh.selectionCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the object found at the position captured when the row was bound.
                    // notifyDataSetChanged then rebinds every row, so each row gets a listener
                    // with its new position.
                    contacts.remove(contacts.get(position));
                    notifyDataSetChanged();
                    // The counter is rebuilt as size plus txt_parts, e.g. "2" plus that string
                    // after one of three contacts is removed. Confirm is hidden once nothing is
                    // left to submit.
                    selectedContacts.setText(String.format(Locale.getDefault(), "%d%s", contacts.size(), getString(R.string.txt_parts)));
                    if (contacts.size() == 0)
                        confirm.setVisibility(View.GONE);
                    else
                        confirm.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording unless the session setting allows
        // them. It is set before setContentView, so the first frame is already covered.
        if (!mSessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.create_group_name);

        // Status bar colouring needs API 21 (LOLLIPOP) or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        // Starts with an empty list, so the adapter and the counter have a list even when no
        // "list" extra arrives.
        contacts = new ArrayList<>();
        ListView contactsList;
        mApiInterface = APIClient.getClient(CreateGroupName.this).create(APIInterface.class);

        new EnCryptor();

        try {
            // On API 23 and above (above LOLLIPOP_MR1), the session holds Base64 ciphertext plus a
            // Base64 IV for each value, decrypted under the aliases "accessToken" and "companyId".
            // Below that, the stored strings are used as they are. An exception leaves any value
            // not yet decrypted at its empty default and is only logged.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();

                encryptedAccessToken = Base64.decode(mSessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(mSessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(mSessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(mSessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = mSessionManager.getAccessToken();
                companyId = mSessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        selectedContacts = findViewById(R.id.selectedContacts);
        grpName = findViewById(R.id.grp_name);
        progressBar = findViewById(R.id.progress_bar);
        contactsList = findViewById(R.id.contactsList);
        name_icon = findViewById(R.id.grp_name_icon_label);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        name_icon.setTypeface(((App) getApplicationContext()).fontProximaBold);
        try {
            // getParcelableArrayListExtra may return null. getCount and the header check below
            // tolerate that.
            if (getIntent() != null && getIntent().hasExtra("list")) {
                contacts = getIntent().getParcelableArrayListExtra("list");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter reads the contacts field rather than a copy, so it shows the list just
        // loaded and later removals.
        contactsList.setAdapter(new CreateGroupNameAdapter());
        contactsList.setFastScrollEnabled(true);
        // The same "userGroup" extra also selects the users-group branch in onClick.
        if (getIntent().hasExtra("userGroup")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.txt_user_grp));
            }
        }

    // The header reads count, a space and txt_participants, all lowercased. For example, 3
    // contacts give "3 " followed by the lowercased string.
    if (contacts != null) {
        selectedContacts.setText(String.format(Locale.getDefault(), "%d %s", contacts.size(), getString(R.string.txt_participants)).toLowerCase());
    }

    }

    /**
     * Confirm is disabled, progress shown and touches blocked before validation. Each branch that
     * sends no request undoes all three, so the screen never stays locked without a request in
     * flight.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            confirm.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // A name made only of whitespace trims to length 0 and is rejected like an empty one.
            if (grpName.getText().toString().trim().length() == 0) {
                confirm.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Util.displayMessage(getString(R.string.enter_grp_name), CreateGroupName.this);
            } else {
                if (getIntent().hasExtra("userGroup")) {
                    // A group needs at least one contact. This can fail after the user has tapped
                    // away every row.
                    if (contacts.size() >= 1) {

                        JSONObject createUsersGroup;
                        try {
                            if (!ConnectionUtil.isNetworkAvailable(CreateGroupName.this)) {
                                confirm.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Util.displayMessage(getString(R.string.no_internet_connection), CreateGroupName.this);
                            } else {


                                // Builds {"title": name, "users": [ids]} from every remaining
                                // contact, whatever its type.
                                createUsersGroup = new JSONObject();
                                JSONArray users = new JSONArray();

                                for (int i = 0; i < contacts.size(); i++) {
                                    users.put(contacts.get(i).getId());
                                }
                                createUsersGroup.put("title", grpName.getText().toString().trim());
                                createUsersGroup.put("users", users);


                                // Confirm stays hidden until a response or failure shows it again,
                                // which prevents a second submit.
                                confirm.setVisibility(View.GONE);
                                RequestBody createUsersGroups = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), createUsersGroup.toString());
                                // requestType is set before enqueue because onResponse and
                                // handleResponse read it to decide how to treat the reply.
                                requestType = 1;
                                mApiInterface.createUsersGroup(companyId, createUsersGroups, "Bearer " + accessToken).enqueue(this);
                            }
                        } catch (Exception e) {
                            confirm.setEnabled(true);
                            e.printStackTrace();
                        }

                    } else {
                        confirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.txt_select_alteast_msg), this);

                    }
                } else {

                    if (contacts.size() >= 1) {

                        JSONObject createGroup;
                        try {
                            if (!ConnectionUtil.isNetworkAvailable(CreateGroupName.this)) {
                                confirm.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Util.displayMessage(getString(R.string.no_internet_connection), CreateGroupName.this);
                            } else {


                                createGroup = new JSONObject();
                                JSONArray users = new JSONArray();
                                JSONArray usersGroup = new JSONArray();

                                // Contacts of type "user" (any case) go to users, and all other
                                // types go to usersGroup. For example, user A and group G give
                                // users [A] and usersGroup [G].
                                for (int i = 0; i < contacts.size(); i++) {
                                    if ("user".equalsIgnoreCase(contacts.get(i).getType()))
                                        users.put(contacts.get(i).getId());
                                    else
                                        usersGroup.put(contacts.get(i).getId());
                                }
                                // The remaining fields are fixed: the icon is "default",
                                // peer-to-peer communication is off, and the time zone comes from
                                // the session.
                                createGroup.put("groupName", grpName.getText().toString().trim());
                                createGroup.put("groupIcon", "default");
                                createGroup.put("usersGroup", usersGroup);
                                createGroup.put("p2PCommunication", false);
                                createGroup.put("users", users);
                                createGroup.put("timeZone", mSessionManager.getLocalTimeZone());

                                confirm.setVisibility(View.GONE);
                                RequestBody createGroups = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), createGroup.toString());
                                requestType = 0;
                                mApiInterface.createGroup(companyId, createGroups, "Bearer " + accessToken).enqueue(this);
                            }
                        } catch (Exception e) {
                            confirm.setEnabled(true);
                            e.printStackTrace();
                        }

                    } else {
                        confirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.txt_select_alteast_msg), this);

                    }
                }
            }
        }
    }

    /**
     * Adds no items of its own, so only what the superclass supplies appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar's home arrow behaves like Back. True is returned for any item, so every
     * selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, so the views can be
     * touched directly. Progress and the touch block are cleared first, whatever the code.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                // A missing body is passed on as "", which then fails JSON parsing inside
                // handleResponse.
                case 200:
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 401:
                    // 401 hands the error body to Util.logout.
                    Util.logout(CreateGroupName.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                // 412 and 500 bring confirm back and show the server's "message". The two
                // over-limit messages, compared ignoring case, instead open the helpdesk dialog.
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject1 = new JSONObject(response.errorBody().string());
                            if (confirm.getVisibility() == View.GONE) {
                                confirm.setVisibility(View.VISIBLE);
                                confirm.setEnabled(true);
                            }
                            String message = jsonObject1.getString("message");
                            if (message.equalsIgnoreCase(getString(R.string.txt_exceed_groups)) || message.equalsIgnoreCase(getString(R.string.txt_exceed_groups_2))) {
                                showExceedGroupsDialog(message);
                            } else {
                                Util.displayMessage(jsonObject1.getString("message"), CreateGroupName.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 406 hands the error body to Util.updatePrivacyPolicy.
                case 406:
                    Util.updatePrivacyPolicy(CreateGroupName.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    // For the helpdesk request, any other status still goes to handleResponse with
                    // the error body, which shows its message and closes the screen. For the
                    // create requests, confirm returns with a generic error.
                    if (requestType == 7) {
                        handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    } else {
                        confirm.setVisibility(View.VISIBLE);
                        confirm.setEnabled(true);
                        Util.displayMessage(getString(R.string.something_went_wrong), CreateGroupName.this);
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A transport failure only restores the screen so the user can try again. No message is shown.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        confirm.setVisibility(View.VISIBLE);
        confirm.setEnabled(true);
    }

    /**
     * The requestType parameter shadows the field, and onResponse passes the field's current
     * value. Parse errors end in the catch below without any message.
     */
    public void handleResponse(String result, int responseCode, int requestType) {
        try {

            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // A created group is recognised only by a "groupId" in the reply. When the message
            // service exists and is connected, the device subscribes at QoS 1 to the group and
            // group-admin topics derived from companyId and that id. The success screen opens only
            // after GroupTaskListAPI reports success, and nothing happens on its error.
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("groupId")) {
                    if (MessageService.getInstance() != null) {
                        if (MessageService.isConnectedToServer) {
                            String gTopic = MqttUtil.getGroupTopic(companyId, jsonObject.getString("groupId"));
                            String gAdminTopic = MqttUtil.getGroupAdminTopic(companyId, jsonObject.getString("groupId"));
                            MessageService.getInstance().subscribe(gTopic, 1);
                            MessageService.getInstance().subscribe(gAdminTopic, 1);
                        }
                    }
                    new GroupTaskListAPI(CreateGroupName.this, new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            Intent groupSuccess = new Intent(CreateGroupName.this, CreateGroupSuccess.class);
                            startActivity(groupSuccess);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } else if (requestType == 1) {
                new GroupTaskListAPI(CreateGroupName.this, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        Intent groupSuccess = new Intent(CreateGroupName.this, CreateGroupSuccess.class);
                        groupSuccess.putExtra("userGroup", "userGroup");
                        startActivity(groupSuccess);
                    }

                    @Override
                    public void onError() {
                        // No active group yet: the user group was still created.
                        onSuccess();
                    }
                });

            } else if (requestType == 7) {
                JSONObject jsonObject = new JSONObject(result);
                showErrorDialog(jsonObject.getString("message"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Contact helpdesk" sends an empty JSON
     * object {} to sendEmailToSuperAdmin under requestType 7, and the reply comes back through
     * onResponse.
     */
    private void showExceedGroupsDialog(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(message).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).setPositiveButton(getString(R.string.contact_helpdesk), (dialog, which) -> {
            if (!ConnectionUtil.isNetworkAvailable(CreateGroupName.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), CreateGroupName.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = 7;
                mApiInterface.sendEmailToSuperAdmin(companyId, body, "Bearer " + accessToken).enqueue(CreateGroupName.this);
            }
        }).setCancelable(false).show();
    }
    /**
     * Progress and the touch block are cleared again because this can be reached from
     * handleResponse. Dismissing with OK closes the activity.
     */
    private void showErrorDialog(String message) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new AlertDialog.Builder(CreateGroupName.this, R.style.AlertDialogTheme).setMessage(message).setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setCancelable(false).show();
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Registering here and
     * unregistering in onStop limits the receiver to the time the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != this.notificationReceiver) {
            unregisterReceiver(this.notificationReceiver);
        }
    }

    /**
     * Routes on the "type" extra. Unknown types are ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Only the first lead notification for this instance opens a dialog. "View" opens
                // LeadInvitationActivity, and cancel just dismisses.
                if (leadDialogPending) {
                    leadDialogPending = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupName.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(CreateGroupName.this.getString(R.string.view), (dialog, which) -> {
                                Intent openAcceptReject = new Intent(CreateGroupName.this, LeadInvitationActivity.class);
                                startActivity(openAcceptReject);
                            })
                            .setNegativeButton(CreateGroupName.this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's token from the broadcast and shadows the
                // session token field. All call extras are copied to IncomingCallActivity with
                // notificationId 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdminCall = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent callIntent = new Intent(CreateGroupName.this, IncomingCallActivity.class);
                callIntent.putExtra("accessToken", accessToken);
                callIntent.putExtra("room", room);
                callIntent.putExtra("groupName", groupName);
                callIntent.putExtra("notificationId", 0);
                callIntent.putExtra("groupId", groupId);
                callIntent.putExtra("isAdmin", isAdminCall);
                callIntent.putExtra("senderUserName", senderUserName);
                callIntent.putExtra("callId", callId);
                startActivity(callIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled. OK leaves the team named by the broadcast's
                // companyId.
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupName.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(CreateGroupName.this.getString(R.string.ok), (dialog, which) -> {
                            String companyId = intent.getStringExtra("companyId");
                            leaveTeam(companyId);
                        })
                        .setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    };

    /**
     * Uses the companyId passed in from the broadcast for the path but the session accessToken
     * field for the header, and posts an empty body.
     */
    private void leaveTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(CreateGroupName.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), CreateGroupName.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody logoutRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                mApiInterface.logoutUser(companyId, logoutRequest, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (response.isSuccessful()) {
                            // A successful response with a null body leaves the user on this
                            // screen with no change.
                            if (response.body() != null) {
                                // Session data is cleared before the phone-number screen starts.
                                // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back
                                // cannot return to a logged-in screen.
                                Util.clearSessionData(CreateGroupName.this);
                                Intent intent1 = new Intent(CreateGroupName.this, PhoneNumberKT.class);
                                intent1.putExtra("mComing", "logout");
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            // A non-2xx reply keeps the session and shows a generic error.
                            Util.displayMessage(getString(R.string.something_went_wrong), CreateGroupName.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        // A transport failure only unblocks the screen, and the user stays logged
                        // in.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
