/*
 * Shows the company's documents in a pull-to-refresh list and lets the user open, copy or delete
 * one. onStart registers a notification receiver and calls loadDocuments. The list, copy and
 * delete requests each reach the activity's own onResponse and onFailure through callbackFor,
 * which first stores that request's type in the shared requestType field. handleResponse then
 * branches on that type: it turns list replies into AdapterClass rows with Gson, and reloads the
 * list after a successful copy or delete. The decrypted access token and company id from onCreate
 * go with every request, and selectedPosition holds the one long-pressed row that Copy, Delete and
 * the menu's visibility depend on.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.CopyDialog;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class LoadDocument extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Callback<ResponseBody>, CopyDialog.CopyCallBack {

    public static final String TAG = LoadDocument.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    public ArrayList<AdapterClass> documents;
    public LoadAdapter adapter;
    private LinearLayout noDataLayout;
    private APIInterface apiInterface;
    /**
     * Set when a request is sent, and set again by callbackFor's wrapper when that request's reply
     * comes back, so onResponse and onFailure know which kind of reply they are holding.
     */
    private int requestType;
    /**
     * Created each time Copy is chosen in the menu; handleResponse uses its progress bar, copy
     * button and dismiss for type 0 replies.
     */
    private CopyDialog copyDialog;
    /**
     * Index in documents of the long-pressed row, or -1 when no row is selected; at most one row
     * is selected at a time.
     */
    public int selectedPosition = -1;
    /**
     * Cleared after the first new-lead dialog, so later lead notifications to this activity
     * instance show no further dialog.
     */
    public boolean showLeadAlert = true;
    /**
     * Filled in onCreate; they stay null if reading or decrypting the stored values throws.
     */
    private String companyId = null, accessToken = null;
    private SessionManager sessionManager;
    /**
     * Base64-decoded stored ciphertext and IVs, used only as inputs to DeCryptor in onCreate.
     */
    private byte[] accessTokenEncrypted, accessTokenIv, companyIdEncrypted, companyIdIv;
    private DeCryptor decryptor;

    // Handles notification broadcasts (new lead, incoming video call, archived team) while this screen is visible
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra picks the action; calling equalsIgnoreCase on the constant means a
            // missing type matches none of the branches and nothing happens.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (showLeadAlert) {
                    // Cleared before the dialog is built, so another lead notification arriving
                    // while the dialog is open doesn't stack a second one.
                    showLeadAlert = false;
                    new AlertDialog.Builder(LoadDocument.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog1, which) -> startActivity(new Intent(LoadDocument.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog1, which) -> dialog1.dismiss())
                            .setCancelable(false)
                            .show();

                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Forwards the call details unchanged to IncomingCallActivity, with the
                // notificationId extra fixed at 0.
                Intent intent1 = new Intent(LoadDocument.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);

            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                new AlertDialog.Builder(LoadDocument.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                            // The company id comes from the broadcast, not from the decrypted
                            // field, so the logout targets the company named in the notification.
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Sends an empty JSON body to the logout endpoint for the given company. Only a successful
     * reply that has a body clears the session and restarts at PhoneNumberKT; a successful reply
     * with no body only re-enables touches.
     */
    private void logoutFromCompany(String mCompanyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // Touches on the window are blocked while logout is in flight; both callbacks
                // clear the flag before doing anything else.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, "");
                apiInterface.logoutUser(mCompanyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(LoadDocument.this);
                                Intent intent = new Intent(LoadDocument.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so Back can't return to screens of the logged-out session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), LoadDocument.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by CopyDialog with the selected document's id and the chosen name. Its reply
     * ends in handleResponse as type 0, which restores the dialog's button, shows the server
     * message and reloads the list.
     */
    @Override
    public void copyDocument(String uuid, String docName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", uuid);
            // The id for the copy is generated on the device, a new random UUID on each call.
            jsonObject.put("newFileId", UUID.randomUUID().toString());
            jsonObject.put("fileName", docName);
            // handleResponse reads this field when the reply arrives, and the reply callback sets
            // it again for its own request. 0 is copy, 1 is list and 2 is delete.
            requestType = 0;
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
            apiInterface.copyDocument(companyId, body, "Bearer " + accessToken)
                    .enqueue(callbackFor(0));

        } catch (Exception e) {
            Util.printLog(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Gson fills this row model from the document list's JSON keys in the annotations. Keys
     * missing from the JSON leave null, 0 or false.
     */
    public static class AdapterClass {
        @SerializedName("documentName")
        private String title;
        @SerializedName("documentId")
        private String uuid;
        @SerializedName("s3FileURL")
        private String mediaData;
        @SerializedName("parsedURL")
        private String docData;
        /**
         * Kept as a string; a row tap parses it with Double.parseDouble and truncates it, so "5.0"
         * becomes 5 pages.
         */
        @SerializedName("noOfPages")
        private String pageCount;
        /**
         * Size in bytes; getView shows it in MB above 1048576 bytes and in KB otherwise.
         */
        @SerializedName("size")
        private long fileSize;
        @SerializedName("type")
        private String type;
        @SerializedName("createdOn")
        private String dateTime;
        /**
         * Unprocessed rows are drawn grey and show a message instead of opening when tapped.
         */
        @SerializedName("isProcessed")
        private boolean processed;

        public String getDateTime() {
            return dateTime;
        }

        public String getUuid() {
            return uuid;
        }

        public String getTitle() {
            return title;
        }

        public String getPageCount() {
            return pageCount;
        }

        public String getDocData() {
            return docData;
        }

        public String getMediaData() {
            return mediaData;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getType() {
            return type;
        }

        public boolean isProcessed() {
            return processed;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(LoadDocument.this);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings unless the
        // session allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.loadfile);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // Above Android 5.1 the stored token and company id are read as Base64 ciphertext with
            // separate IVs and decrypted; on older versions the stored strings are used directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenEncrypted = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenEncrypted, accessTokenIv);
                companyIdEncrypted = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdEncrypted, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A failure is only logged, so the activity continues with accessToken or companyId
            // possibly still null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noDataLayout = findViewById(R.id.noData);
        listView = findViewById(R.id.list);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        noDataLayout.setVisibility(View.GONE);

        documents = new ArrayList<>();

        adapter = new LoadAdapter();
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Pull-to-refresh is allowed only while the first row is shown with its top at or below
        // the list's top edge, so pulling down mid-list scrolls instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(final AbsListView view, final int scrollState) { }
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // With no child views the top counts as 0, so an empty list can still be
                // refreshed.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });
        new File(getFilesDir() + "/ralleria/documents/" + companyId).delete();  // Remove previously stored document data for this company
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load_file, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Draws each row from the activity's documents list and wires its taps: with no selection a
     * tap opens the document, and a long press selects the row.
     */
    private class LoadAdapter extends BaseAdapter {

        /**
         * Holds a row's views in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView titleView, detailView;
            private ImageView iconView;
            private View rowView;

            public ViewHolder(View row) {

                titleView = row.findViewById(R.id.view);
                detailView = row.findViewById(R.id.mod);
                iconView = row.findViewById(R.id.iconimg);
                rowView = row;
            }
        }

        private LayoutInflater inflater = LayoutInflater.from(LoadDocument.this);

        @Override
        public int getCount() {
            // Reports 0 rows when documents is null.
            return documents == null ? 0 : documents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.loadfile_adapter, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }			// returns the instance of viewHolder for this row view
            String title = documents.get(position).getTitle();
            holder.titleView.setText(title);
            // type starts as DOC and is replaced by DOC_AUDIO, DOC_VIDEO or DOC_IMAGE from the
            // title's extension; actualType is filled from the server's type field only in the DOC
            // case.
            String type = "DOC";
            String actualType = "";
            if(documents.get(position).isProcessed()) {
                holder.titleView.setTextColor(ContextCompat.getColor(LoadDocument.this, android.R.color.black));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(LoadDocument.this, R.color.light_gray));
            }
            // 1048576 bytes is 1024 × 1024. For example, 3145728 bytes shows "3.00MB" and 2048
            // bytes shows "2.00KB", each followed by the creation date. Locale.ENGLISH keeps a dot
            // as the decimal separator.
            if(documents.get(position).getFileSize() > 1048576) {
                holder.detailView.setText(String.format(Locale.ENGLISH, "%.2f", (documents.get(position).getFileSize()/1048576.0)).concat("MB, " + DateUtil.getDate(documents.get(position).getDateTime())));
            } else {
                holder.detailView.setText(String.format(Locale.ENGLISH, "%.2f", (documents.get(position).getFileSize()/1024.0)).concat("KB, " + DateUtil.getDate(documents.get(position).getDateTime())));
            }
            // The extension is matched on the lowercased title, so ".MP3" and ".mp3" both count;
            // the first matching branch wins.
            if (title.toLowerCase().endsWith(".mp3") || title.toLowerCase().endsWith(".3gp")) {
                type = "DOC_AUDIO";
                holder.iconView.setImageResource(R.mipmap.audio);
            } else if (title.toLowerCase().endsWith(".mp4")) {
                type = "DOC_VIDEO";
                holder.iconView.setImageResource(R.mipmap.video);
            } else if (title.toLowerCase().endsWith(".jpg") || title.toLowerCase().endsWith(".png")) {
                type = "DOC_IMAGE";
                holder.iconView.setImageResource(R.mipmap.camera);
            } else {
                actualType = documents.get(position).getType();
                holder.iconView.setImageResource(Util.documentType(title, documents.get(position).isProcessed()));
            }
            // CSV titles are drawn black even when not processed, replacing the grey set above.
            if(title.toLowerCase().endsWith(".csv")) {
                holder.titleView.setTextColor(ContextCompat.getColor(LoadDocument.this, android.R.color.black));
            }

            // The background is set on every bind because convertView may be a recycled row that
            // was highlighted for another position.
            if (selectedPosition == position) {
                holder.rowView.setBackgroundResource(R.color.long_press);
            } else {
                holder.rowView.setBackgroundResource(android.R.color.transparent);
            }
            ViewHolder finalHolder = holder;
            String finalType = type;
            String finalActualType = actualType;
            // A tap has three outcomes. On the selected row it clears the selection. On any other
            // row while one is selected it does nothing. With no selection it opens a processed
            // document in AddRemarks.
            holder.rowView.setOnClickListener(v -> {
                if (position == selectedPosition) {
                    finalHolder.rowView.setBackgroundResource(android.R.color.transparent);
                    selectedPosition = -1;
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(null);
                    }
                    invalidateOptionsMenu();
                } else if (selectedPosition > -1) {
                    // another row is selected: ignore the tap
                } else {
                    Intent intent = new Intent(LoadDocument.this, AddRemarks.class);
                    intent.putExtra("type", finalType);
                    intent.putExtra("actualType", finalActualType);
                    intent.putExtra("uuid", documents.get(position).getUuid());
                    intent.putExtra("dateTime", documents.get(position).getDateTime());
                    intent.putExtra("title", documents.get(position).getTitle());
                    if(documents.get(position).isProcessed()) {
                        // Plain documents pass the parsed URL as data, while audio, video and
                        // image rows pass the stored file URL.
                        if ("DOC".equalsIgnoreCase(finalType)) {
                            intent.putExtra("data", documents.get(position).getDocData());
                        } else {
                            intent.putExtra("data", documents.get(position).getMediaData());
                        }
                        // A null or non-numeric page count makes Double.parseDouble throw here,
                        // before startActivity.
                        intent.putExtra("noOfPages", (int) Double.parseDouble(documents.get(position).getPageCount()));
                        startActivity(intent);
                    } else{
                        Util.displayMessage(getString(R.string.txt_document_not_yet_processed), LoadDocument.this);
                    }
                }
            });
            // A long press selects the row only when nothing is selected. It always returns true,
            // which consumes the event, so no click follows the long press.
            holder.rowView.setOnLongClickListener(v -> {
                if (selectedPosition == -1) {
                    finalHolder.rowView.setBackgroundResource(R.color.long_press);
                    selectedPosition = position;
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(getString(R.string.txt_one_selected));
                    }
                    // Makes onPrepareOptionsMenu run again, so Copy and Delete appear.
                    invalidateOptionsMenu();
                }
                return true;
            });
            return convertView;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Copy and Delete are visible only while a row is selected.
        if (selectedPosition > -1) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.copy).setVisible(true);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.copy).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.copy:
                // The dialog is given this activity as its CopyCallBack, so confirming it ends in
                // copyDocument.
                copyDialog = new CopyDialog(this);
                // The extension is taken from the selected title; for example, "report.pdf" gives
                // "pdf".
                copyDialog.extension= FilenameUtils.getExtension(documents.get(selectedPosition).getTitle());
                copyDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.delete:
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.are_you_sure))
                        .setPositiveButton(getString(R.string.only_delete), (dialog1, which) -> {
                            // The document id is read before the selection is cleared below. The
                            // selection is cleared even when there is no network and nothing is
                            // sent.
                            try {
                                if (!ConnectionUtil.isNetworkAvailable(LoadDocument.this)) {
                                    Util.displayMessageToast(getString(R.string.no_internet_connection), LoadDocument.this);
                                } else {
                                    // The spinner stays on until handleResponse turns it off for
                                    // type 2.
                                    swipeRefreshLayout.setRefreshing(true);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("documentId", documents.get(selectedPosition).getUuid());
                                    requestType = 2;
                                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                                    RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
                                    // The reply is passed on to the activity's onResponse
                                    // with its own request type, like the list and copy
                                    // requests are.
                                    apiInterface.deleteDocument(companyId, body, "Bearer " + accessToken).enqueue(callbackFor(2));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog1.dismiss();
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setSubtitle(null);
                            }
                            selectedPosition = -1;
                            invalidateOptionsMenu();
                        })
                        .setNegativeButton(getString(R.string.Cancel), (dialog1, which) -> dialog1.dismiss())
                        .show();
                break;
            case R.id.filesetting:
                startActivity(new Intent(LoadDocument.this, ImportingContent.class));
                break;
        }
        // Returns true for every item, so ids not handled above are also reported as consumed.
        return true;
    }

    @Override
    public void onRefresh() {
        loadDocuments();
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Routes a reply by HTTP status. A 200 body goes to handleResponse. A 406 error body
            // goes to Util's privacy-policy handler and a 401 error body to its logout handler.
            // For 500 and 412, the message field of the JSON error body is shown.
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        handleResponse(response.body().string(), response.code(), requestType);
                    } break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    } break;
                case 401: if (response.errorBody() != null) {
                    Util.logout(this, response.errorBody().string());
                } break;
                case 500:
                case 412: try {
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                } catch (Exception e) {
                    Util.printLog(TAG, "Exception : " + e.getMessage());
                } break;
                default:
                    if (response.errorBody() != null) {
                        // For any other code the error body goes to handleResponse, which resets
                        // the busy state for the request type but acts on the content only for
                        // 200.
                        handleResponse(response.errorBody().string(), response.code(), requestType);
                    } break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // handleResponse gets an empty body and code 0, so it only resets the spinner or the copy
        // dialog for the failed request type; then a generic error is shown.
        Util.printLog(TAG, "Exception : " + t.getMessage());
        handleResponse("", 0, requestType);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    /**
     * Wraps the handlers so requestType is set back to the type of the request that produced the
     * reply before the shared handlers run. For example, a copy sets requestType to 0; if an
     * earlier list reply then arrives, the wrapper sets it back to 1, so the reply is handled as a
     * list.
     */
    private Callback<ResponseBody> callbackFor(int type) {
        return new Callback<ResponseBody>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                requestType = type;
                LoadDocument.this.onResponse(call, response);
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                requestType = type;
                LoadDocument.this.onFailure(call, t);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts are handled only while
        // the screen is visible; RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Reloads each time the screen becomes visible again, such as after returning from
        // AddRemarks.
        loadDocuments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Requests the first page of documents: skip 0, not shared with the user, and with an empty
     * name filter. Without a network it only shows a toast and leaves the current list as it is.
     */
    public void loadDocuments() {
        if (!ConnectionUtil.isNetworkAvailable(LoadDocument.this)) {
            Util.displayMessageToast(getString(R.string.no_internet_connection), LoadDocument.this);
        } else {
            // The list is emptied before the request because handleResponse appends the reply's
            // rows to it.
            documents.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(true);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSharedWithMe", false);
                jsonObject.put("name", "");
                jsonObject.put("skip", 0);
                requestType = 1;
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
                apiInterface.listDocuments(companyId, body, "Bearer " + accessToken)
                        .enqueue(callbackFor(1));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the body text, HTTP code and request type. It first resets the busy UI for that
     * type, either the copy dialog's progress bar and button or the refresh spinner. It acts on
     * the content only for code 200.
     */
    public void handleResponse(String response, int responseCode, int requestType) {
        try {
            if (requestType == 0) { // Copy document
                // copyDialog is created when Copy is chosen, which comes before any type 0
                // request.
                copyDialog.progressBar.setVisibility(View.GONE);
                copyDialog.copyButton.setVisibility(View.VISIBLE);
            } else if (requestType == 1 || requestType == 2) {  // List or delete documents
                swipeRefreshLayout.setRefreshing(false);
            }
            if (responseCode == 200) {
                if (requestType == 0) { // Copy Document
                    JSONObject jsonObject = new JSONObject(response);
                    Util.displayMessage(jsonObject.getString("message"), LoadDocument.this);
                    copyDialog.dismiss();
                    selectedPosition = -1;
                    invalidateOptionsMenu();
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setSubtitle(null);
                    }
                    adapter.notifyDataSetChanged();
                    // Reloads so the new copy shows; loadDocuments sends its own request as type
                    // 1.
                    loadDocuments();
                } else if (requestType == 1) {  // List Documents
                    JSONObject jsonObject = new JSONObject(response);
                    // Each element of the "document" array is read as a JSON string and parsed
                    // into an AdapterClass, then appended to the list cleared in loadDocuments.
                    JSONArray jsonArray = jsonObject.getJSONArray("document");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdapterClass adapterClass = new Gson().fromJson(jsonArray.getString(i),
                                AdapterClass.class);
                        documents.add(adapterClass);
                    }
                    // An empty array hides the list and shows the no-data view.
                    if (documents.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else if (requestType == 2) {  // Delete Documents
                    Util.displayMessage(getString(R.string.txt_document_deleted), LoadDocument.this);
                    adapter.notifyDataSetChanged();
                    loadDocuments();
                }
            }
        } catch (Exception e) {
            // If a list reply fails to parse, the screen still shows either the list or the
            // no-data view, based on the rows added before the error; a malformed reply with
            // nothing parsed shows no-data.
            e.printStackTrace();
            if (requestType == 1) {
                if (documents.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
