/*
 * Shows the details screen for one post passed in as JSON. It has a header card that renders the
 * post by its type, a download-permission checkbox, and a list of who received, read or scored the
 * post. onCreate decodes the post and the stored credentials and builds the header. It then either
 * fills the list from local status rows (showMessageStatus) or starts a Retrofit request, whose
 * reply reaches onResponse and is parsed by showReportDetails, which merges server rows with local
 * delivered rows in showPercentageDetails. The shared requestType field tells the single callback
 * which reply format to expect, and each request is bracketed by a progress bar and a touch block.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.InfoMsgStatusAdapter;
import com.beltara.adapter.PercentageDetailAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.NotificationColumns;
import com.beltara.models.PercentageDetails;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class Info extends AppCompatActivity implements Callback<ResponseBody>, View.OnClickListener {
    private static final String LOG_TAG = Info.class.getSimpleName();
    public RelativeLayout paddingLayout;
    public TextView postDateBottom;
    public TextView postLocation;
    public TextView deliveryView;
    /**
     * Post being shown, decoded from the "data" extra in onCreate. Every header view, label choice
     * and request reads its type, uuid, fileId or groupId.
     */
    private PostDataColumns postData;
    private CheckBox downloadCheckBox;
    private TextView requestReportView;
    private TextView readByLabel;
    private ListView percentageListView;
    private ProgressBar progressBar;
    private SessionManager sessionManager;

    /**
     * Tells onResponse how to parse the reply: 0 for document seen percentages, 1 for assessment
     * scores, 2 for a report request. It is set just before each enqueue, and its value when the
     * reply arrives decides the parser.
     */
    private int requestType;
    private APIInterface apiInterface;

    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV pairs read from SessionManager. They are filled only on API
     * levels above Lollipop MR1, where the token and company id are stored encrypted.
     */
    private byte[] accessTokenIv;
    private byte[] accessTokenBytes;
    private byte[] companyIdIv;
    private byte[] encryptedCompanyId;

    public TextView dateView;
    public CardView surveyCard;
    public TextView surveyTitleView;
    public TextView surveySenderView;
    public CardView assessmentCard;
    public TextView assessmentTitleView;
    public TextView assessmentSenderView;
    public CardView documentCard;
    public TextView documentTitleView;
    public TextView senderNameView;
    public CardView mediaCard;
    public TextView mediaNameView;
    public ImageView mediaView;
    public CardView textCard;
    public TextView textNameView;
    public TextView textView;
    public TextView doubtTextView;
    public TextView surveyButtonView;
    /**
     * Lets the new-lead dialog appear at most once per activity instance, however many lead
     * broadcasts arrive.
     */
    private boolean shouldShowLeadDialog = true;
    /**
     * Chooses the exit animation in onBackPressed: true slides the screen out to the right, false
     * slides it down.
     */
    private boolean transitLeft = false;
    /**
     * Decrypted bearer token used by every request here. It stays null if reading it in onCreate
     * throws.
     */
    private String accessToken = null;
    /**
     * Handles in-app broadcasts with action "DASHBOARD_ACTIVITY" while the screen is started. The
     * "type" extra, compared ignoring case, picks one of three reactions, and any other type is
     * ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The flag is cleared before the dialog is built, so later lead broadcasts raise
                // no second dialog even if this one is still open.
                if (shouldShowLeadDialog) {
                    shouldShowLeadDialog = false;
                    new AlertDialog.Builder(Info.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned).setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(Info.this, LeadInvitationActivity.class))).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();

                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call details unchanged into IncomingCallActivity, with notificationId
                // fixed at 0, and starts it on top of this screen.
                String token = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(Info.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", token);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled, so the only way out is the button that leaves
                // the archived company named in the broadcast.
                new AlertDialog.Builder(Info.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg).setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutCompany(intent.getStringExtra("companyId"))).setCancelable(false).show();
            }
        }
    };
    /**
     * Decrypted company id. It is sent in the path of every request and in the download-status
     * payload.
     */
    private String companyId = null;

    /**
     * Tells the server the user is leaving the given archived company, with an empty JSON body and
     * the bearer token. With no network it shows a message and sends nothing. Any exception thrown
     * while sending is only printed.
     */
    private void logoutCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(Info.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), Info.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Block touches while the request is running
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.leaveArchivedCompany(companyId, body, "Bearer " + this.accessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Both callbacks undo the progress bar and the touch block, so the screen
                        // never stays frozen once the call completes.
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Only a successful response with a body ends the session. A successful
                        // response with no body just leaves the screen usable again.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(Info.this);
                                final Intent intent = new Intent(Info.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK drops every activity in the
                                // task, so Back cannot return to screens of the old session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), Info.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure is only logged. The user sees the screen become
                        // touchable again with no message.
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(LOG_TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends locally known delivered users to the server rows in percentageData and shows them
     * with PercentageDetailAdapter. Local status rows for the post's uuid are kept only if their
     * action is not "SENT". notificationData and data grow in step, so index i in one matches
     * index i in the other. When no such row exists the list is cleared, even if percentageData
     * holds entries.
     */
    private void showPercentageDetails(ArrayList<PercentageDetails> percentageData) {
        // activecount is only used in the log line below.
        ArrayList<?> activecount = sessionManager.getActiveCount();
        ArrayList<NotificationColumns> tmpData = NotificationDataBase.getMsgStatusByUuid(Info.this, postData.getUuid());
        ArrayList<NotificationColumns> notificationData = new ArrayList<>();
        Util.printLog("value of ", " activecount: " + activecount.size() + " ,tmpData: " + tmpData.size());
        ArrayList<PercentageDetails> data = new ArrayList<>();
        for (int i = 0; i < tmpData.size(); i++) {
            if (!tmpData.get(i).getAction().equals("SENT")) {
                notificationData.add(tmpData.get(i));
                // Fields of the display model are reused here: the percentage column carries the
                // status timestamp, and createdOn carries the user's designation.
                PercentageDetails percent = new PercentageDetails();
                percent.setUserName(tmpData.get(i).getApprovedUserName());
                percent.setPercentage(tmpData.get(i).getTimeStamp());
                percent.setCreatedOn(tmpData.get(i).getApprovedUserDesignation());
                data.add(percent);
            }

        }
        if (data.size() == 0) {
            percentageListView.setAdapter(null);
        } else {

            readByLabel.setVisibility(View.GONE);
            ArrayList<PercentageDetails> percentageDetails = new ArrayList<>();
            int j = 0;
            PercentageDetails percent;

            // Example: percentageData is [Read by, A 50]. Local rows are SENT, U1 delivered and U2
            // not delivered, so data is [U1, U2]. This loop yields [Delivered to, U1], and the
            // merged list is [Read by, A 50, Delivered to, U1].
            for (int i = 0; i < data.size(); i++) {
                if (notificationData.get(i).getMsgStatusDelivered() == 1) {
                    // The "Delivered to" heading is inserted once, just before the first delivered
                    // user, and only if at least one user was delivered.
                    if (j == 0) {
                        percent = new PercentageDetails();
                        percent.setCreatedOn("");
                        percent.setPercentage("-");
                        percent.setUserName(getResources().getString(R.string.delivered_to));
                        percentageDetails.add(j, percent);
                        j += 1;
                    }
                    percentageDetails.add(j, data.get(i));
                    j += 1;
                }
            }

            ArrayList<PercentageDetails> mergedPercentageDetails = new ArrayList<>();
            // Server rows go first, so read percentages or scores appear above the delivered
            // section.
            mergedPercentageDetails.addAll(percentageData);
            mergedPercentageDetails.addAll(percentageDetails);
            PercentageDetailAdapter percentageDetailAdapter = new PercentageDetailAdapter(Info.this, mergedPercentageDetails);
            percentageListView.setAdapter(percentageDetailAdapter);
        }


    }

    /**
     * Builds the status list for plain messages from local data only. Each non-SENT row can give
     * two entries, one for delivered and one for read, each with its own time text and epoch time.
     * The entries are then regrouped under a "Read by" heading followed by a "Delivered to"
     * heading and shown with InfoMsgStatusAdapter.
     */
    private void showMessageStatus() {
        ArrayList<?> activecount = sessionManager.getActiveCount();
        ArrayList<NotificationColumns> tmpData = NotificationDataBase.getMsgStatusByUuid(Info.this, postData.getUuid());
        ArrayList<NotificationColumns> notificationData = new ArrayList<>();
        Util.printLog("value of ", " activecount: " + activecount.size() + " ,tmpData: " + tmpData.size());
        ArrayList<PercentageDetails> data = new ArrayList<>();
        for (int i = 0; i < tmpData.size(); i++) {
            if (!tmpData.get(i).getAction().equals("SENT")) {
                notificationData.add(tmpData.get(i));
                PercentageDetails percent = new PercentageDetails();
                percent.setUserName(tmpData.get(i).getApprovedUserName());
                percent.setCreatedOn(tmpData.get(i).getApprovedUserDesignation());
                // A delivered row with no stored delivery time shows the current date and time
                // instead.
                if (tmpData.get(i).getMsgStatusDelivered() == 1) {
                    if (tmpData.get(i).getMsgStatusTimeDelivered() == null) {
                        percent.setPercentage(DateUtil.getDateTime());
                    } else {
                        percent.setPercentage(tmpData.get(i).getMsgStatusTimeDelivered());
                    }
                    // The epoch time comes from the "epochTime" key of the row's otherDetails
                    // JSON, or is the current epoch when otherDetails is null. If that JSON cannot
                    // be parsed or lacks the key, the entry keeps a null epoch time.
                    Long timeStemp = null;
                    try {
                        if (tmpData.get(i).getOtherDetails() != null) {
                            JSONObject jsonObject = new JSONObject(tmpData.get(i).getOtherDetails());
                            timeStemp = jsonObject.getLong("epochTime");

                        } else {
                            timeStemp = Util.epochTime();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    percent.setEpochTime(timeStemp);
                    percent.setMsgStatusDelivered(1);

                    data.add(percent);
                }
                // Read is checked separately from delivered. A row flagged both ways appears in
                // both sections as two distinct objects, each marked with only its own flag.
                if (tmpData.get(i).getMsgStatusRead() == 1) {
                    PercentageDetails percent1 = new PercentageDetails();
                    percent1.setUserName(tmpData.get(i).getApprovedUserName());
                    percent1.setCreatedOn(tmpData.get(i).getApprovedUserDesignation());

                    // A read row with no stored read time shows the current date and time instead,
                    // as for delivery.
                    if (tmpData.get(i).getMsgStatusTimeRead() == null) {
                        percent1.setPercentage(DateUtil.getDateTime());
                    } else {
                        percent1.setPercentage(tmpData.get(i).getMsgStatusTimeRead());
                    }
                    Long timeStemp = null;
                    try {
                        if (tmpData.get(i).getOtherDetails() != null) {
                            JSONObject jsonObject = new JSONObject(tmpData.get(i).getOtherDetails());
                            timeStemp = jsonObject.getLong("epochTime");
                        } else {
                            timeStemp = Util.epochTime();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    percent1.setEpochTime(timeStemp);
                    percent1.setMsgStatusRead(1);
                    data.add(percent1);
                }

            }
        }
        // With no delivered or read entries the list is cleared, and readByLabel keeps whatever
        // visibility onCreate gave it.
        if (data.size() == 0) {
            percentageListView.setAdapter(null);
        } else {

            readByLabel.setVisibility(View.GONE);
            ArrayList<PercentageDetails> readstatusArray = new ArrayList<>();
            ArrayList<PercentageDetails> deliveredStatusArray = new ArrayList<>();
            int j = 0;
            int k = 0;
            PercentageDetails percent;
            PercentageDetails percent1;
            // Example: rows A (delivered and read) and B (delivered only) give data [A-delivered,
            // A-read, B-delivered]. This loop builds [Read by, A] and [Delivered to, A, B], which
            // merge into five list rows.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getMsgStatusRead() == 1) {
                    // Each section heading is added once, before its first entry. A section with
                    // no entries gets no heading at all.
                    if (j == 0) {
                        percent1 = new PercentageDetails();
                        percent1.setCreatedOn("");
                        percent1.setPercentage("");
                        percent1.setUserName(getResources().getString(R.string.read_by));
                        readstatusArray.add(j, percent1);
                        j += 1;
                    }
                    readstatusArray.add(j, data.get(i));
                    j += 1;
                }
                if (data.get(i).getMsgStatusDelivered() == 1) {
                    if (k == 0) {
                        percent = new PercentageDetails();
                        percent.setCreatedOn("");
                        percent.setPercentage("");
                        percent.setUserName(getResources().getString(R.string.delivered_to));
                        deliveredStatusArray.add(k, percent);
                        k += 1;
                    }
                    deliveredStatusArray.add(k, data.get(i));
                    k += 1;
                }

            }

            ArrayList<PercentageDetails> mergedPercentageDetails = new ArrayList<>();
            mergedPercentageDetails.addAll(readstatusArray);
            mergedPercentageDetails.addAll(deliveredStatusArray);
            InfoMsgStatusAdapter percentageDetailAdapter = new InfoMsgStatusAdapter(Info.this, mergedPercentageDetails);
            percentageListView.setAdapter(percentageDetailAdapter);
        }


    }


    /**
     * Inflates the post preview and labels as a header of percentageListView, so the preview
     * scrolls with the status rows. It reads postData and percentageListView, which is why
     * onCreate calls it only after both are set.
     */
    private void inflateHeader() {
        View headerView = this.getLayoutInflater().inflate(R.layout.info_header, null, false);
        downloadCheckBox = headerView.findViewById(R.id.canDownload);
        requestReportView = headerView.findViewById(R.id.requestReport);
        readByLabel = headerView.findViewById(R.id.readByLabel);
        requestReportView.setOnClickListener(this);
        LinearLayout linearLayout = headerView.findViewById(R.id.parent_layout);
        dateView = headerView.findViewById(R.id.date);
        surveyCard = headerView.findViewById(R.id.surveyCardView);
        surveyButtonView = headerView.findViewById(R.id.tv_surveyBtn);
        surveyTitleView = headerView.findViewById(R.id.surveyTitle);
        surveySenderView = headerView.findViewById(R.id.survey_sender);
        assessmentCard = headerView.findViewById(R.id.assessmentCardView);
        assessmentTitleView = headerView.findViewById(R.id.assessmentTitle);
        assessmentSenderView = headerView.findViewById(R.id.assessment_sender);
        TextView AssessmentButtonView = headerView.findViewById(R.id.assessmentTakeTest);
        documentCard = headerView.findViewById(R.id.documentCardView);

        ImageView documentImg = headerView.findViewById(R.id.documentImageView);
        documentTitleView = headerView.findViewById(R.id.documentTitle);
        senderNameView = headerView.findViewById(R.id.senderName);
        mediaCard = headerView.findViewById(R.id.media_cardview);
        mediaNameView = headerView.findViewById(R.id.media_name);
        mediaView = headerView.findViewById(R.id.media_view);
        doubtTextView = headerView.findViewById(R.id.doubtText);
        textCard = headerView.findViewById(R.id.text_cardview);
        textNameView = headerView.findViewById(R.id.text_name);
        textView = headerView.findViewById(R.id.text_view);
        paddingLayout = headerView.findViewById(R.id.padding_layout);
        postDateBottom = headerView.findViewById(R.id.post_date_bottom);
        postLocation = headerView.findViewById(R.id.post_location);
        deliveryView = headerView.findViewById(R.id.delivery);
        // setMargins takes pixels. wrap sizes media and text previews to their content, while
        // match stretches document, form and assessment cards across the width.
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams match = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrap.gravity = Gravity.START;
        wrap.setMargins(10, 0, 30, 0);

        match.gravity = Gravity.START;
        match.setMargins(10, 0, 40, 0);
        String sendDate = DateUtil.getDate(postData.getDateTime());
        dateView.setVisibility(View.VISIBLE);
        // Both sides are strings from DateUtil, so "today" appears only when the formatted send
        // date equals the formatted current date.
        if (DateUtil.getTodayDate().equalsIgnoreCase(sendDate)) {
            dateView.setText(getString(R.string.material_calendar_today_button));
        } else {
            dateView.setText(sendDate);
        }

        paddingLayout.setLayoutParams(wrap);
        postDateBottom.setText(DateUtil.getTime(postData.getDateTime()).toUpperCase());
        if (postData.getAddress() != null) {
            // The ", " prefix makes the location read as a continuation of the time shown in
            // postDateBottom.
            postLocation.setText(String.format(Locale.getDefault(), "%s%s", ", ", postData.getAddress()));
        }
        deliveryView.setVisibility(View.GONE);
        mediaCard.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background));
        textCard.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background));
        documentCard.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background));
        surveyCard.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background));
        assessmentCard.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background));

        // Each recognised type leaves exactly one of the five cards visible. A type that matches
        // no branch leaves the cards as the layout defines them.
        if ("VIDEO".equals(postData.getType()) || "DOC_VIDEO".equals(postData.getType())) {
            mediaCard.setVisibility(View.VISIBLE);
            textCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            // A thumbnail of "nil" counts as missing. For video, the decoded thumbnail becomes the
            // background and the play icon is drawn over it.
            if (postData.getThumbnail() != null && !"nil".equals(postData.getThumbnail())) {
                mediaView.setBackground(new BitmapDrawable(getResources(), Util.decodeToImage(postData.getThumbnail())));
                mediaView.setImageResource(R.mipmap.ic_play);
            } else {
                mediaView.setBackgroundResource(R.mipmap.ic_no_video);
                mediaView.setImageBitmap(null);
            }
            mediaNameView.setText(postData.getSenderName());
            mediaCard.setLayoutParams(wrap);
        } else if ("IMAGE".equals(postData.getType()) || "DOC_IMAGE".equals(postData.getType()) || "GALLERY_IMAGE".equals(postData.getType()) || "MY_CONTENT_GALLERY_IMAGE".equals(postData.getType()) || "DOUBT".equals(postData.getType())) {
            mediaCard.setVisibility(View.VISIBLE);
            textCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            // Images show the decoded thumbnail as the background and clear the foreground image,
            // so no icon covers it.
            if (postData.getThumbnail() != null && !"nil".equals(postData.getThumbnail())) {

                mediaView.setBackground(new BitmapDrawable(getResources(), Util.decodeToImage(postData.getThumbnail())));
                mediaView.setImageBitmap(null);
            } else {
                mediaView.setBackgroundResource(R.mipmap.ic_no_image);
                mediaView.setImageBitmap(null);
            }
            mediaNameView.setText(postData.getSenderName());
            mediaCard.setLayoutParams(wrap);
            // DOUBT posts reuse the image card and add a label marking them as doubts.
            if ("DOUBT".equals(postData.getType())) {
                doubtTextView.setVisibility(View.VISIBLE);
                doubtTextView.setText(getString(R.string.doubt));
            } else {
                doubtTextView.setVisibility(View.GONE);

            }
        } else if ("AUDIO".equals(postData.getType()) || "DOC_AUDIO".equals(postData.getType())) {
            mediaCard.setVisibility(View.VISIBLE);
            textCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            // Audio has no thumbnail, so a fixed colour and an audio icon stand in for the
            // preview.
            mediaCard.setBackgroundResource(android.R.color.white);
            mediaView.setBackgroundResource(R.color.audio_back_color);
            mediaView.setImageResource(R.mipmap.ic_audio);
            mediaNameView.setText(postData.getSenderName());
            mediaCard.setLayoutParams(wrap);
        } else if ("TEXT".equals(postData.getType())) {
            mediaCard.setVisibility(View.GONE);
            textCard.setVisibility(View.VISIBLE);
            documentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            textView.setText(postData.getData());
            textNameView.setText(postData.getSenderName());
            textCard.setLayoutParams(wrap);

        } else if ("DOC".equalsIgnoreCase(postData.getType())) {
            mediaCard.setVisibility(View.GONE);
            textCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.VISIBLE);
            documentCard.setLayoutParams(match);
            documentTitleView.setText(postData.getData());
            senderNameView.setText(postData.getSenderName());

        } else if ("form".equalsIgnoreCase(postData.getType())) {
            mediaCard.setVisibility(View.GONE);
            textCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.VISIBLE);
            surveyButtonView.setVisibility(View.GONE);
            surveyCard.setLayoutParams(match);
            surveySenderView.setText(postData.getSenderName());
            surveyTitleView.setText(postData.getData());

        } else if ("ASSESSMENT".equalsIgnoreCase(postData.getType())) {
            mediaCard.setVisibility(View.GONE);
            textCard.setVisibility(View.GONE);
            documentCard.setVisibility(View.GONE);
            surveyCard.setVisibility(View.GONE);
            assessmentCard.setVisibility(View.VISIBLE);
            assessmentCard.setLayoutParams(match);
            assessmentSenderView.setText(postData.getSenderName());
            // The assessment title is taken from the thumbnail field, not from the data field that
            // the other types use.
            assessmentTitleView.setText(postData.getThumbnail());
        }

        // The header is added before any setAdapter call in this class, which older platform
        // versions require, since their ListView rejects header views added after an adapter is
        // set.
        percentageListView.addHeaderView(headerView);
    }

    /**
     * Parses a reply according to requestType. For 0 and 1 it builds a list led by a "Read by"
     * heading and hands it to showPercentageDetails. For 2 it only confirms that the report was
     * requested. Any parse error, such as a non-JSON error body passed on from onResponse, is
     * caught and clears the list.
     */
    public void showReportDetails(String response, int responseCode, int requestType) {

        try {
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray seenArray = jsonObject.getJSONArray("seenPercent");
                int length = seenArray.length();
                ArrayList<PercentageDetails> data = new ArrayList<>();
                int j = 0;
                PercentageDetails percent;
                // Example: seenPercent
                // [{"userName":"A","percent":"50"},{"userName":"B","percent":"10"}] gives [Read by
                // "-", A "50", B "10"]. An empty array adds no heading, leaves data empty and
                // clears the list.
                for (int i = 0; i < length; i++) {
                    if (j == 0) {
                        percent = new PercentageDetails();
                        percent.setCreatedOn("");
                        percent.setPercentage("-");
                        percent.setUserName(getResources().getString(R.string.read_by));
                        data.add(j, percent);
                        j += 1;
                    }
                    JSONObject dialogueObject = seenArray.getJSONObject(i);
                    PercentageDetails percentageDetails = new PercentageDetails();
                    percentageDetails.setUserName(dialogueObject.getString("userName"));
                    percentageDetails.setPercentage(dialogueObject.getString("percent"));
                    data.add(j, percentageDetails);
                    j += 1;

                }
                if (data.size() == 0) {
                    percentageListView.setAdapter(null);
                } else {
                    showPercentageDetails(data);
                }

            } else if (requestType == 1) {

                JSONObject jsonObject = new JSONObject(response);
                // Score replies use the "scoreDetails" array with testUserName, score and
                // createdOn keys. Their heading also uses the read_by string.
                JSONArray seenArray = jsonObject.getJSONArray("scoreDetails");
                int length = seenArray.length();
                ArrayList<PercentageDetails> data = new ArrayList<>();
                int j = 0;
                PercentageDetails percent;
                for (int i = 0; i < length; i++) {
                    if (j == 0) {
                        percent = new PercentageDetails();
                        percent.setCreatedOn("");
                        percent.setPercentage("-");
                        percent.setUserName(getResources().getString(R.string.read_by));
                        data.add(j, percent);
                        j += 1;
                    }
                    JSONObject dialogueObject = seenArray.getJSONObject(i);
                    PercentageDetails percentageDetails = new PercentageDetails();
                    percentageDetails.setUserName(dialogueObject.getString("testUserName"));
                    percentageDetails.setPercentage(dialogueObject.getString("score"));
                    percentageDetails.setCreatedOn(dialogueObject.getString("createdOn"));
                    data.add(percentageDetails);
                    j += 1;

                }
                if (data.size() == 0) {
                    percentageListView.setAdapter(null);
                } else {
                    showPercentageDetails(data);
                }
            } else if (requestType == 2) {
                // The dialog joins two strings into one message and only tells the user a
                // notification will follow; no list is changed.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle(getString(R.string.assessment_report))
                        .setMessage(getString(R.string.txt_thank_you_request_report) + getString(R.string.you_will_get_notification))
                        .setPositiveButton(getString(R.string.Ok), (dialog, which) -> dialog.dismiss()).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            percentageListView.setAdapter(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed, so it applies to the finish that this
        // call starts.
        if (transitLeft) {
            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);

        } else {
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
        }
    }

    @Override
    public void onClick(View view) {
        // Asks the server to prepare the assessment report for this test and group. The reply
        // reaches onResponse with requestType 2, and touches stay blocked until then.
        if (view.getId() == R.id.requestReport) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("testId", postData.getFileId());
                jsonObject.put("groupId", postData.getGroupId());
                requestType = 2;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());
                apiInterface.requestAssessmentReport(companyId, body, "Bearer " + accessToken).enqueue(Info.this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);

        // FLAG_SECURE blocks screenshots and hides the content in the recent-apps preview when the
        // session disallows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.setContentView(R.layout.info);
        if (getIntent() != null) {
            Gson gson = new Gson();
            // postData drives every later step, so the "data" extra must hold a PostDataColumns
            // object serialised as JSON.
            postData = gson.fromJson(getIntent().getStringExtra("data"), PostDataColumns.class);
            if (getIntent().hasExtra("transitLeft")) {
                transitLeft = getIntent().getBooleanExtra("transitLeft", false);
            }
        }
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);

        new EnCryptor();
        try {

            // From API 23 on, the token and company id are stored as Base64 ciphertext with a
            // separate Base64 IV, and each is decrypted under its own alias. Older levels keep
            // them as stored. If anything throws, the remaining values stay null and the screen
            // still opens.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        percentageListView = findViewById(R.id.percentageListView);
        progressBar = findViewById(R.id.progressBar);

        inflateHeader();

        // The current download flag is read from the local post table. The checkbox is set before
        // its listener is attached below, so this first state publishes nothing.
        postData.setDownload(PostDataBase.getPostDownloadStatus(this, postData.getUuid()));
        if (postData.getDownload() == 1) {
            downloadCheckBox.setChecked(true);
        } else {
            downloadCheckBox.setChecked(false);
        }
        Util.printLog("value of type: ", "Value of typE: " + postData.getType());
        // The download option is hidden for posts without a downloadable file here: documents,
        // forms, assessments and text.
        if ("DOC".equalsIgnoreCase(postData.getType()) || ("FORM".equalsIgnoreCase(postData.getType())) || "ASSESSMENT".equalsIgnoreCase(postData.getType()) || "TEXT".equalsIgnoreCase(postData.getType())) {
            downloadCheckBox.setVisibility(View.GONE);
        } else {
            downloadCheckBox.setVisibility(View.VISIBLE);
        }
        // Labels and title by type. DOC shows the read-by label. ASSESSMENT shows "submitted by"
        // and the report link. Other types outside the plain list, such as DOC_ variants or DOUBT,
        // show at most a label. The plain types (text, images, video, audio, form) get the Info
        // title and a status list built locally.
        if ("DOC".equalsIgnoreCase(postData.getType())) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.document_details));
            }
            readByLabel.setText(getResources().getString(R.string.read_by));
            readByLabel.setVisibility(View.VISIBLE);
            requestReportView.setVisibility(View.GONE);
        } else if (!"TEXT".equalsIgnoreCase(postData.getType()) && !"IMAGE".equalsIgnoreCase(postData.getType()) && !"GALLERY_IMAGE".equals(postData.getType()) && !"MY_CONTENT_GALLERY_IMAGE".equals(postData.getType()) && !"video".equalsIgnoreCase(postData.getType()) && !"AUDIO".equalsIgnoreCase(postData.getType()) && !"FORM".equalsIgnoreCase(postData.getType())) {
            if ("ASSESSMENT".equalsIgnoreCase(postData.getType())) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.assessment_report));
                }
                readByLabel.setText(getResources().getString(R.string.submitted_by));
                readByLabel.setVisibility(View.VISIBLE);
                requestReportView.setVisibility(View.VISIBLE);
            } else {
                // startsWith is case-sensitive here, so only types beginning with upper-case
                // "DOC", such as DOC_IMAGE, keep the read-by label.
                if (postData.getType().startsWith("DOC")) {
                    readByLabel.setVisibility(View.VISIBLE);
                    requestReportView.setVisibility(View.GONE);
                } else {
                    readByLabel.setVisibility(View.GONE);
                    requestReportView.setVisibility(View.GONE);
                }
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.info));
            }
            requestReportView.setVisibility(View.GONE);
            showMessageStatus();
        }

        downloadCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The change is applied only when the message service exists, reports a server
            // connection and the network is up. Otherwise the tick is reverted and an error
            // message is shown.
            if (MessageService.getInstance() != null && MessageService.isConnectedToServer && ConnectionUtil.isNetworkAvailable(Info.this)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    ContentValues contentValues = new ContentValues();
                    if (isChecked) {
                        jsonObject.put("canDownload", 1);

                        contentValues.put("download", 1);
                    } else {
                        jsonObject.put("canDownload", 0);

                        contentValues.put("download", 0);
                    }
                    jsonObject.put("action", "DOWNLOAD_STATUS");
                    jsonObject.put("groupId", postData.getGroupId());
                    jsonObject.put("uuid", postData.getUuid());
                    jsonObject.put("companyId", companyId);
                    jsonObject.put("clientId", PrefsUtil.fetchPrefString(Info.this, "user_info", "client_id"));
                    jsonObject.put("msgenv", sessionManager.getMsgEnv());

                    // The same UTF-8 JSON payload is published at QoS 1 to both topics, in
                    // sequence.
                    byte[] payload = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                    MqttMessage message = new MqttMessage(payload);
                    message.setRetained(false);
                    message.setQos(1);
                    // Publish to the group topic first, then to the user's own topic
                    MessageService.getInstance().publish(payload, postData.getTopic(), 1, () -> MessageService.getInstance().publish(payload, MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(Info.this, "user_info", "user_id")), 1, () -> Util.printLog("Info", " Publish is done")));
                    // The local flag is written as soon as publishing starts, without waiting for
                    // either completion callback.
                    PostDataBase.updatePostByUuid(this, contentValues, postData.getUuid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // If the box had just been ticked, unticking it here fires this listener once more
                // with false. That pass reaches this branch again, the repeated setChecked(false)
                // changes nothing, and so the chain stops.
                downloadCheckBox.setChecked(false);
                Util.displayMessage(getString(R.string.txt_can_not_update), Info.this);
            }


        });
        try {
            // Types beginning with "DOC" (DOC, DOC_IMAGE, DOC_VIDEO, DOC_AUDIO) fetch seen
            // percentages with requestType 0. Plain types need no request, since their list came
            // from local data. ASSESSMENT fetches scores with requestType 1. Anything else, such
            // as DOUBT, clears the list.
            if (postData.getType().startsWith("DOC")) {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileId", postData.getFileId());
                jsonObject.put("groupId", postData.getGroupId());
                requestType = 0;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                apiInterface.getDocumentSeenPercent(companyId, body, "Bearer " + accessToken).enqueue(Info.this);

            } else if (postData.getType().startsWith("TEXT") || postData.getType().startsWith("IMAGE") || "GALLERY_IMAGE".equals(postData.getType()) || "MY_CONTENT_GALLERY_IMAGE".equals(postData.getType()) || postData.getType().startsWith("VIDEO") || postData.getType().startsWith("AUDIO") || postData.getType().startsWith("FORM")) {
                Util.printLog("value of type: ", "Value of typE: " + postData.getType());
            } else if (postData.getType().startsWith("ASSESSMENT")) {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("testId", postData.getFileId());
                jsonObject.put("groupId", postData.getGroupId());
                requestType = 1;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());
                apiInterface.getAssessmentScoreDetails(companyId, body, "Bearer " + accessToken).enqueue(Info.this);
            } else {
                percentageListView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Only undoes the progress bar and the touch block. A failed report fetch leaves the list
        // as it was, with no message.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled here, not only
        // Home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // Every reply first removes the progress bar and the touch block, whatever its status
        // code.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try {
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        // The body is read as a string once here; an OkHttp body can be consumed
                        // only once, so it is passed on as text, not read again.
                        showReportDetails(response.body().string(), response.code(), requestType);
                    }

                    break;
                case 401:
                    // Status 401 and 406 error bodies go to Util.logout and
                    // Util.updatePrivacyPolicy respectively, and the list is left as it was.
                    if (response.errorBody() != null) {
                        Util.logout(this, response.errorBody().string());
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                    break;
                case 412:
                case 500:
                    // A 412 or 500 shows the error body's "message" field. An error body that is
                    // not JSON, or has no such field, is caught here and shows nothing.
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jsonObject.getString("message"), this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        // Other codes pass the error body to the same parser. For requestType 0 or
                        // 1 an unexpected body fails to parse there and clears the list.
                        showReportDetails(response.errorBody().string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the receiver active only while the
        // screen is visible. RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching
        // it.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            // Each onStop follows an onStart that registered this receiver, so every registration
            // is undone here.
            unregisterReceiver(notificationReceiver);
        }
    }
}
