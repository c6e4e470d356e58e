package com.beltara.services;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.annotation.Nullable;
import com.beltara.R;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Started service that is also its own Paho MQTT callback and action listener. onBind returns
 * null, so clients cannot bind to it.
 */
public class MessageService extends Service
        implements MqttCallback, MqttCallbackExtended, IMqttActionListener {

    private SessionManager sessionManager;

    private String strAccessToken;
    private String strCompanyId;
    private APIInterface apiInterfaceWithDomain;
    private boolean isUserInfoCalled;
    private boolean isGroupListCalled;
    private boolean isSurveyCalled;

    private void documentProcessed(JSONObject object) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    class WorkerThread implements Runnable {
        private JSONObject jsonObject;
        private String message;
        private PostDataColumns postDataColumns;
        private boolean isNotification;
        private boolean loginStatus;

        WorkerThread(JSONObject obj, boolean isNotification, String action,
                     PostDataColumns postDataColumns, boolean loginStatus) {
            this.jsonObject = obj;
            this.message = action;
            this.postDataColumns = postDataColumns;
            this.isNotification = isNotification;
            this.loginStatus = loginStatus;

        }


        @Override
        public void run() {
        }
    }

    /**
     * Posts this device's details to the user info endpoint and acts on the reply by HTTP status.
     * doInBackground only enqueues the call, so it returns before any response arrives.
     */
    class FetchUserAyncTask extends AsyncTask<Void, Void, Void> {
        private String action;
        private String companyId;

        public FetchUserAyncTask(String action, String companyId) {
            this.action = action;
            this.companyId = companyId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With no network this returns without resetting isUserInfoCalled or the other flags.
            if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                return null;
            }
            Util.printLog("MessageService", "Line 4670 ->User Info Call Thread Name : " + Thread.currentThread().getName());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", sessionManager.getDeviceId());
                jsonObject.put("deviceType", "MOBILE");
                jsonObject.put("deviceOs", "android");
                jsonObject.put("deviceToken", sessionManager.getFCMToken());


                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());
                Util.printLog("User Info Call", " Payload : " + jsonObject.toString());
                // The request uses the service's strCompanyId. The task's own companyId is only
                // passed on to setUserInfoPref alongside it.
                apiInterfaceWithDomain.getUserInfo(strCompanyId,
                        body,
                        "Bearer " + strAccessToken)
                        .enqueue(new Callback<ResponseBody>() {
                            @EverythingIsNonNull
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Catches IOException from reading a body and JSONException from
                                // parsing one. The flags are reset in that catch too, so a bad
                                // reply does not leave them set.
                                try {
                                    Util.printLog("MessageService", "Line 4687 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                    // Cleared before the status is examined, so the flag is reset
                                    // whatever code comes back.
                                    isUserInfoCalled = false;
                                    // Only the profile update event, matched ignoring case, also
                                    // clears the group list and survey flags. The same resets are
                                    // repeated in each failure path below.
                                    if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                        isGroupListCalled = false;
                                        isSurveyCalled = false;
                                    }

                                    switch (response.code()) {
                                        case 200:
                                            if (response.body() != null) {
                                                JSONObject resObj =
                                                        new JSONObject(response.body().string());
                                                Util.setUserInfoPref(MessageService.this, resObj.toString(),
                                                        strCompanyId, action, companyId);
                                            }
                                            break;
                                        case 412:
                                        case 500:
                                            // A reply with no "message" field throws inside this
                                            // nested try. That exception is only logged and never
                                            // reaches the outer catch.
                                            try {
                                                if (response.errorBody() != null) {
                                                    JSONObject resObj =
                                                            new JSONObject(response.errorBody().string());
                                                    Util.printLog("User Info Call", " Payload : message " + resObj.getString("message"));
                                                    Util.displayMessageToast(resObj.getString("message"), MessageService.this);
                                                }
                                            } catch (Exception e) {
                                                Util.printLog("MessageService", "Exception : " + e.getMessage());
                                                Util.printLog("MessageService", "Line 4721 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                            }
                                            break;
                                        // 406 passes the raw error body to updatePrivacyPolicy,
                                        // and 401 passes it to logout.
                                        case 406:
                                            if (response.errorBody() != null) {
                                                Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                            }
                                            break;
                                        case 401:
                                            if (response.errorBody() != null) {
                                                Util.logout(MessageService.this, response.errorBody().string());
                                            }
                                            break;
                                        default:
                                            if (response.errorBody() != null) {
                                                Util.printLog("MessageService", response.errorBody().string());
                                            }
                                            break;
                                    }

                                } catch (Exception e) {
                                    isUserInfoCalled = false;
                                    if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                        isGroupListCalled = false;
                                        isSurveyCalled = false;
                                    }
                                    Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                                    Util.printLog("MessageService", "Line 4687 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                    e.printStackTrace();
                                }
                            }

                            @EverythingIsNonNull
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                isUserInfoCalled = false;
                                if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                    isGroupListCalled = false;
                                    isSurveyCalled = false;
                                }
                                Util.printLog("User Info Call", " Payload : Exception " + t.getMessage());
                                Util.printLog("MessageService", "Exception : " + t.getMessage());
                            }
                        });
            } catch (Exception e) {
                isUserInfoCalled = false;
                if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                    isGroupListCalled = false;
                    isSurveyCalled = false;
                }
                Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                e.printStackTrace();

            }
            return null;
        }
    }
}
