/*
 * Shows an invitation whose buttons either accept a company invitation or let an admin answer a
 * join request, using Retrofit for every server call. onCreateDialog must run first: it restores
 * saved fields, builds the API client and session manager, and recovers the access token and
 * current company id, decrypting them on API 23 and up. Joining has its own anonymous callback,
 * while the admin reply and the notification delete share this class's onResponse and onFailure,
 * told apart by connectionId. A successful join marks the notification read, publishes an MQTT
 * acceptance when connected, rewrites company_list.txt, updates preference counters and deletes
 * the notification, whose reply closes the dialog.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.beltara.R;
import com.beltara.activities.AcceptUserRegistration;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.interfaces.PublishInterface;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Shows one invitation in one of two modes chosen by comparing title with
 * R.string.invitation_to_join_company. In invite mode the user joins a company via
 * acceptInvitation(). Otherwise an admin answers a join request: accept opens
 * AcceptUserRegistration and reject posts "disapproved". The public fields, title above all, must
 * be set before the dialog is first shown; a recreated dialog restores them from its saved state.
 */
public class CompanyInvitationDialog extends DialogFragment implements Callback<ResponseBody> {

    /**
     * Caller-set inputs. onSaveInstanceState stores them as a seven-string array in this order and
     * onCreateDialog reads them back by index 0 to 6, so any change here must be made in both
     * places. title must be non-null, since every mode check calls title.equals.
     */
    public String title, userId, groupName, ownerName, designation, messageUuid, companyId;
    /**
     * Bound in onCreateDialog. removeNotification checks it for null, but handleResponse,
     * onFailure and the error branches use it directly.
     */
    public ProgressBar progressBar;
    /**
     * Created in onCreateDialog, so every request method needs the dialog to have been built
     * first.
     */
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * Base64-decoded ciphertext and IV pairs read from SessionManager; they are filled only on API
     * 23 and above.
     */
    private byte[] companyIdBytes, companyIdIv, accessTokenBytes, accessTokenIv;
    private DeCryptor decryptor;
    /**
     * Plain access token for the Bearer header, and the session's current company id for request
     * paths and preference keys. Both stay null if recovery throws, because that exception is only
     * logged.
     */
    private String accessToken = null, decryptedCompanyId = null;
    /**
     * Tells the shared onResponse which request is answering: 7 is
     * respondJoinCompanyRequestByAdmin and 12 is deleteUserNotifications. It must be set before
     * each enqueue(this). It starts at 0, which matches neither branch in handleResponse.
     */
    private int connectionId;

    /**
     * Joins the invited company. The JSON body carries the invitation's companyId and messageUuid,
     * while the request path uses the session's decryptedCompanyId. With no network it only shows
     * a message and sends nothing.
     */
    private void acceptInvitation() throws JSONException {
        if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
            Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", companyId);
            jsonObject.put("messageUuid", messageUuid);

            // Stored before the call because the success branch reads it back from the session and
            // passes it to removeNotification.
            sessionManager.setMessageUuid(messageUuid);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            progressBar.setVisibility(View.VISIBLE);

            Call<ResponseBody> call = apiInterface.acceptCompanyInvitation(decryptedCompanyId, body, "Bearer " + accessToken);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                @EverythingIsNonNull
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // 401 logs the user out and 406 opens the privacy-policy flow, each given
                        // the error body text. 500 and 412 close the dialog and show the server's
                        // message field.
                        switch (response.code()) {
                            case 200:
                                if (response.body() != null) {
                                    // OkHttp lets a body be read only once, so it is parsed into
                                    // one object here. A missing accepted_companyId or
                                    // active_accounts key throws, is caught below and skips every
                                    // later step, including the notification delete.
                                    JSONObject jsonResponse = new JSONObject(response.body().string());

                                    ContentValues values = new ContentValues();
                                    values.put("read", 1);

                                    // Marks as read the local notification keyed by the accepted
                                    // company id.
                                    NotificationDataBase.updateNotification(getActivity(), values, jsonResponse.getString("accepted_companyId"));

                                    // Every MQTT step, and the success message, is skipped when
                                    // the service instance is missing or not connected. The file
                                    // and counter updates below still run.
                                    if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {

                                        // Subscribes to this user's topic in the newly joined
                                        // company so that company's messages arrive from now on.
                                        MessageService.getInstance().subscribeAcceptance(MqttUtil.getUserTopic(jsonResponse.getString("accepted_companyId"), PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id")));

                                        JSONObject mqttJSON = new JSONObject();

                                        mqttJSON.put("action", "COMPANY_INVITATION_ACCEPTED");
                                        mqttJSON.put("senderUserId", PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"));
                                        // Each published message gets a fresh random id.
                                        mqttJSON.put("uuid", UUID.randomUUID().toString());
                                        mqttJSON.put("invitedForCompanyId", jsonResponse.getString("accepted_companyId"));
                                        mqttJSON.put("companyId", decryptedCompanyId);
                                        mqttJSON.put("clientId", PrefsUtil.fetchPrefString(getActivity(), "user_info", "client_id"));
                                        mqttJSON.put("msgenv", sessionManager.getMsgEnv());

                                        byte[] payload = mqttJSON.toString().getBytes(StandardCharsets.UTF_8);

                                        // Announces the acceptance on this user's own topic under
                                        // the current company; the callback only logs.
                                        MessageService.getInstance().publish(payload, MqttUtil.getOwnTopic(decryptedCompanyId, PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id")), 1, new PublishInterface() {

                                            @Override
                                            public void onSuccess() {
                                                Util.printLog("DashBoard Activity", " Publish is done");
                                            }
                                        });

                                        Util.displayMessage(getString(R.string.txt_team_invitation_accepted), getActivity());
                                    }

                                    // Update the local copy of active accounts
                                    File file = new File(getActivity().getFilesDir(), "company_list.txt");
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }

                                    // FileWriter without append truncates, so the file ends up
                                    // holding exactly the active_accounts string from the reply.
                                    FileWriter fileWriter = new FileWriter(file);
                                    try {
                                        fileWriter.write(jsonResponse.getString("active_accounts"));
                                        fileWriter.flush();
                                    } finally {
                                        fileWriter.close();
                                    }

                                    // Example: a stored count of 3 becomes 2, and 0 stays 0.
                                    int notificationCount = PrefsUtil.fetchPrefInt(getActivity(), "notification_count", decryptedCompanyId);
                                    // The stored count never drops below 0.
                                    PrefsUtil.insertUpdatePrefInt(getActivity(), "notification_count", decryptedCompanyId, Math.max(notificationCount - 1, 0));

                                    // The incremented value is overwritten by the next line. The
                                    // stored company_count therefore ends as the number of entries
                                    // in the active_accounts array, for example 4 for a
                                    // four-element array, whatever it was before.
                                    int companyCount = PrefsUtil.fetchPrefInt(getActivity(), "user_info", "company_count");
                                    PrefsUtil.insertUpdatePrefInt(getActivity(), "user_info", "company_count", companyCount += 1);
                                    PrefsUtil.insertUpdatePrefInt(getActivity(), "user_info", "company_count", new JSONArray(jsonResponse.getString("active_accounts")).length());

                                    // Deletes the server-side notification. Its reply, routed with
                                    // connectionId 12, closes the dialog; until then the dialog
                                    // stays open.
                                    removeNotification(sessionManager.getMessageUuid());
                                }
                                break;
                            case 401:
                                dismiss();
                                Util.logout(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                                break;
                            case 406:
                                dismiss();
                                Util.updatePrivacyPolicy(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                                break;
                            case 500:
                            case 412:
                                dismiss();
                                if (response.errorBody() != null) {
                                    JSONObject errorObj = new JSONObject(response.errorBody().string());
                                    Util.displayMessage(errorObj.getString("message"), requireActivity());
                                }
                                break;
                            // Other codes go to handleResponse with whatever connectionId the last
                            // request through this class's callbacks left, or 0 if there was none.
                            // The branch taken therefore does not depend on this call.
                            default:
                                handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), connectionId);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                @EverythingIsNonNull
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures share the class-level handling.
                    CompanyInvitationDialog.this.onFailure(call, t);
                }
            });
        }
    }

    /**
     * Asks the server to delete the notification with the given messageUuid. Offline it only shows
     * a toast and leaves the dialog open. Otherwise connectionId is set to 12 before enqueue, so
     * the shared onResponse routes the reply to the dismiss branch.
     */
    public void removeNotification(String messageUuid) {
        try {
            JSONObject dParams = new JSONObject();
            dParams.put("messageUuid", messageUuid);

            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                connectionId = 12;
                RequestBody dBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dParams.toString());
                Call<ResponseBody> call = apiInterface.deleteUserNotifications(decryptedCompanyId, dBody, "Bearer " + accessToken);
                call.enqueue(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a request answered through the shared callback, both for 200 and for codes not
     * handled earlier. For 7 it closes the dialog and takes one off the company's
     * notification_count with no lower bound, so 1 becomes 0 and 0 becomes -1. For 12 it only
     * closes the dialog; any other id just hides the progress bar.
     */
    public void handleResponse(String data, int responseCode, int connectionId) {
        Util.printLog("CompanyInvitationDialog", "responseCode: " + responseCode + ", connectionId: " + connectionId + ", response: " + data);

        progressBar.setVisibility(View.GONE);

        try {

            if (connectionId == 7) {
                dismiss();
                int count = PrefsUtil.fetchPrefInt(getActivity(), "notification_count", decryptedCompanyId);
                Util.printLog("CompanyInvitationDialog", "responseCallBack: before : @Line 1938 " + count);
                count -= 1;
                Util.printLog("CompanyInvitationDialog", "responseCallBack: after : @Line 1940 " + count);
                PrefsUtil.insertUpdatePrefInt(getActivity(), "notification_count", decryptedCompanyId, count);

            } else if (connectionId == 12) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
        // A recreated dialog (rotation, process restore) gets its public fields back from the state
        // saved in onSaveInstanceState.
        String[] saved = savedInstanceState != null ? savedInstanceState.getStringArray("invitation") : null;
        if (saved != null) {
            title = saved[0];
            userId = saved[1];
            groupName = saved[2];
            ownerName = saved[3];
            designation = saved[4];
            messageUuid = saved[5];
            companyId = saved[6];
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.group_invitation, null);

        // Every request method uses this client, so none of them can run before this line.
        apiInterface = APIClient.getClient(getActivity()).create(APIInterface.class);
        sessionManager = new SessionManager(getActivity());
        EnCryptor encryptor = new EnCryptor();

        try {
            // LOLLIPOP_MR1 is API 22. From API 23 the session holds the token and company id as
            // Base64 ciphertext with separate IVs, decrypted under the aliases passed; older
            // versions read them as stored strings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                //encrypted Access Token, used for Bearer in API's
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                //encrypted company id, used in params for API's
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptedCompanyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                decryptedCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A failure is only logged, which leaves accessToken and decryptedCompanyId null for
            // later requests and preference keys.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        TextView headTitle = view.findViewById(R.id.title);
        TextView grpName = view.findViewById(R.id.grp_name);
        TextView grpOwnerName = view.findViewById(R.id.grp_owner_name);
        progressBar = view.findViewById(R.id.progress_bar);
        TextView accept = view.findViewById(R.id.accept);
        TextView dismiss = view.findViewById(R.id.dismiss);

        headTitle.setText(title);
        grpName.setText(groupName);
        grpOwnerName.setText(ownerName);

        int count;
        // Invite mode needs an exact match with the localized string. Any other title gives the
        // admin's accept and reject buttons.
        if (title.equals(getString(R.string.invitation_to_join_company))) {
            accept.setText(requireActivity().getString(R.string.join));
            dismiss.setText(getContext().getString(R.string.ignore));
        } else {
            // Each request-mode dialog adds one to the company's pending count, once and not again
            // when it is recreated; a response to connectionId 7 takes it back off.
            if (savedInstanceState == null) {
                count = PrefsUtil.fetchPrefInt(getContext(), "notification_count", decryptedCompanyId);
                count += 1;

                PrefsUtil.insertUpdatePrefInt(getContext(), "notification_count", decryptedCompanyId, count);
            }
            accept.setText(getContext().getString(R.string.accept));
            dismiss.setText(getContext().getString(R.string.reject));
        }

        // Both buttons first turn off the session's show-notification flag.
        dismiss.setOnClickListener(v -> {
            sessionManager.setIsShowNotification(false);

            // Ignoring an invitation only closes the dialog; nothing is sent to the server.
            if (title.equals(getString(R.string.invitation_to_join_company))) {
                this.dismiss();
            } else {
                // The dialog stays attached until the reply, which dismisses it and restores the
                // pending count (connectionId 7).
                updateInvitationStatus("disapproved");
            }
        });

        accept.setOnClickListener(v -> {
            try {
                sessionManager.setIsShowNotification(false);

                if (title.equals(getString(R.string.invitation_to_join_company))) {
                    acceptInvitation();
                } else {
                    // An admin's accept hands the applicant to AcceptUserRegistration with flag
                    // "0". This dialog stays open, and the count added in request mode is not
                    // taken back here.
                    Intent intent = new Intent(getContext(), AcceptUserRegistration.class);
                    intent.putExtra("id", userId);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("flag", "0");
                    intent.putExtra("messageUuid", messageUuid);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The order must match the indices read in onCreateDialog; null fields are stored as null
        // entries.
        outState.putStringArray("invitation", new String[]{title, userId, groupName, ownerName, designation, messageUuid, companyId});
    }

    /**
     * A request that got no reply (network failure, timeout) hides the progress bar and says so;
     * the dialog stays open for another try.
     */
    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null)
            Util.displayMessageToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        // Callback for requests enqueued with this. A 200 also goes through handleResponse,
        // which closes the dialog according to connectionId.
        try {

            // Unlike 200 and the default case, 401, 406, 500 and 412 close the dialog without
            // going through handleResponse. A request-mode reject answered with one of these codes
            // therefore leaves notification_count raised.
            switch (response.code()) {
                case 200:
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), connectionId);
                    break;
                case 401:
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                    Util.logout(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                    Util.updatePrivacyPolicy(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 500:
                case 412:
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                    try {
                        if (response.errorBody() != null) {
                            JSONObject errorObj = new JSONObject(response.errorBody().string());
                            Util.displayMessage(errorObj.getString("message"), requireActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), connectionId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the admin's answer to a join request. Only userId, status, designation and messageUuid
     * come from this dialog; the permission flags, employee code and type, city and country are
     * fixed values. connectionId becomes 7 before enqueue, so the reply dismisses the dialog and
     * lowers the pending count. Offline it only shows a message, and only JSONException is caught.
     */
    public void updateInvitationStatus(String status) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("status", status);
            params.put("isAllowToCreateGroup", true);
            params.put("isAllowToInviteUsers", true);
            params.put("isAllowToUploadLead", true);
            params.put("employeeCode", "101");
            params.put("employeeType", "permanent");
            params.put("designation", designation);
            params.put("city", "Bangalore");
            params.put("country", "India");
            params.put("messageUuid", messageUuid);

            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
            } else {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
                connectionId = 7;
                progressBar.setVisibility(View.VISIBLE);

                Call<ResponseBody> call = apiInterface.respondJoinCompanyRequestByAdmin(decryptedCompanyId, body, "Bearer " + accessToken);
                call.enqueue(CompanyInvitationDialog.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
