/*
 * Handles a notification action: it cancels the notification named by the "id" extra and, for a
 * GROUP_CREATED action, sends a decline of the group invitation to the server. The receiver is
 * also the Retrofit callback, so onResponse later uses the context saved in onReceive to update
 * the local notification table, show server messages, log out or prompt for the privacy policy.
 * All request data (group id, company id and access token) comes from intent extras.
 */
package com.beltara.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationBroadcast extends BroadcastReceiver implements Callback<ResponseBody> {

    /**
     * Kept for the asynchronous callbacks, which receive no context of their own.
     */
    private Context context;
    private APIInterface apiInterface;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);

        // Intents without an "id" extra are ignored entirely.
        if (intent != null && intent.hasExtra("id")) {
            try {
                // When offline, only a toast is shown and the notification stays visible.
                if (!ConnectionUtil.isNetworkAvailable(context)) {
                    Util.displayMessageToast("No Internet connection", context);
                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getIntExtra("id", 0));
                    // Calling equalsIgnoreCase on the literal means a missing action simply fails
                    // the check.
                    if ("GROUP_CREATED".equalsIgnoreCase(intent.getStringExtra("action"))) {
                        JSONObject jsonObject = new JSONObject();
                        // org.json's put removes the key when the value is null, so a missing
                        // groupId extra sends an empty object.
                        jsonObject.put("groupId", intent.getStringExtra("groupId"));

                        if (!ConnectionUtil.isNetworkAvailable(context)) {
                            Util.displayMessageToast(context.getString(R.string.no_internet_connection), context);
                        } else {
                            String strCompanyId = intent.getStringExtra("strCompanyId");
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                            Call<ResponseBody> call = apiInterface.declineGroupInvitation(strCompanyId, requestBody, "Bearer " + intent.getStringExtra("strAccessToken"));
                            // The call runs asynchronously, and the reply arrives in onResponse or
                            // onFailure on this same receiver.
                            call.enqueue(this);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Dispatches on the HTTP status. The outer catch keeps any malformed body or failed read from
     * escaping the callback.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {

        try {
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Only a reply that carries declinedOn changes local state: notification
                        // rows whose timestamp equals that value get read set to 2.
                        if (jsonObject.has("declinedOn")) {
                            ContentValues cv = new ContentValues();
                            cv.put("read", 2);
                            NotificationDataBase.updateByTimeStamp(context, cv, jsonObject.getString("declinedOn"));
                        }
                    }
                    break;
                // Both codes show the "message" field of the error body as a toast.
                case 412:
                case 500:
                    //Handling the error
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessageToast(jsonObject.getString("message"), context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The raw error body goes to Util.logout; with no error body, nothing happens.
                case 401:
                    //Here, we are going to logout
                    if (response.errorBody() != null) {
                        Util.logout(context, response.errorBody().string());
                    }
                    break;
                // Status codes not listed here fall to the default branch and are ignored.
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(context, response.errorBody().string());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
    }

}
