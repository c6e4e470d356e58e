/*
 * Lists the current group's surveys created by the signed-in user, read from the local database,
 * and lets the user ask the server for a survey's report. onViewCreated reads the group id from
 * the arguments, builds the Retrofit service and decrypts the company id and access token, then
 * calls setupList. Tapping a survey in the adapter calls onDownloadSurvey, which posts the report
 * request. onResponse sorts the reply by HTTP status and passes bodies to handleResponse, which
 * either shows the server's message or starts a download. A single requestType field tags the only
 * request kind, type 1.
 */
package com.beltara.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.adapter.ReportUserData;
import com.beltara.adapter.ServeyListUserAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.models.SurveyUserData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class MySurvey extends Fragment implements ServeyListUserAdapter.SurveyListUserCallback, Callback<ResponseBody> {

    private static final String TAG = MySurvey.class.getSimpleName() ;
    /**
     * onDownloadSurvey reads surveyList by position, so positions follow the order setupList added
     * rows.
     */
    public ServeyListUserAdapter surveyAdapter;
    private APIInterface apiInterface;
    /**
     * Set to 1 before each report request and read when the reply arrives. No other value is used.
     */
    private int requestType;
    private DeCryptor decryptor;
    private byte[] accessTokenIv, encryptedAccessToken, encryptedCompanyIdIv, encryptedCompanyId;
    /**
     * groupId stays null when the fragment has no arguments or no "groupId" entry, and is then
     * passed to the database lookup as is.
     */
    private String accessToken = null, companyId = null, groupId = null;
    private SessionManager sessionManager;

    public MySurvey() {
        // Required empty public constructor
    }

    @Override
    public void onDownloadSurvey(int position, String groupId, boolean isSurveyOwner) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("surveyId", surveyAdapter.surveyList.get(position).getSurveyId());
            jsonObject.put("groupId", SharedSurvey.groupId);
            jsonObject.put("isSurveyOwner", isSurveyOwner);
            requestType = 1;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, jsonObject.toString());

            Call<ResponseBody> call = apiInterface.getSurveyReport(companyId, rBody, accessToken);
            call.enqueue(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All setup happens in onViewCreated, where the root view is
        // available to setupList.
        return inflater.inflate(R.layout.fragment_my_survey, container, false);
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Failures are only logged, and the user gets no message.
        Util.printLog(TAG, "Exception : "+t.getMessage());
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            switch (response.code()) {
                case 200:
                    // A 200 with no body becomes "", which fails JSON parsing in handleResponse
                    // and is caught there.
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 401:
                    Util.logout(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject response01 = new JSONObject(response.errorBody().string());
                            Util.displayMessage(response01.getString("message"), requireActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Other codes send their error body to handleResponse as type 1. A JSON error
                    // body with "message" therefore appears in the dialog, and one with neither
                    // "message" nor "s3Url" does nothing.
                    handleResponse((response.errorBody() != null ? response.errorBody().string() : ""), response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }

        // Built here rather than in onCreate, so a new service is made each time the view is
        // recreated.
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);

        sessionManager = new SessionManager(requireActivity());

        try {
            // Same scheme as elsewhere: on API 23 and above, the Base64 ciphertexts and IVs are
            // decrypted under the aliases "accessToken" and "companyId". Older versions use the
            // stored strings directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();

                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                encryptedCompanyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, encryptedCompanyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : "+e.getMessage());
        }

        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.sync_survey));

        // Runs after the credentials are set, though setupList reads only the local database.
        setupList(view);
    }

    /**
     * Binds the survey adapter to the ListView and shows the empty view when there is no data.
     * @param view the fragment's root view
     */
    public void setupList(View view) {
        LinearLayout noData = view.findViewById(R.id.noData);
        // Hidden first and shown again only if no matching survey is added.
        noData.setVisibility(View.GONE);
        surveyAdapter = new ServeyListUserAdapter(getActivity(), getActivity(), this, this);
        ListView mListView = view.findViewById(R.id.surveyListView);
        mListView.setAdapter(surveyAdapter);
        ArrayList<ReportUserData> listUsers = PostDataBase.getUserFormListByGroupId(getActivity(), groupId);
        // The group's surveys made by the signed-in user (SharedSurvey lists the others), read
        // from the same ReportUserData fields as there.
        for (ReportUserData user : listUsers) {
            // The creator is compared case-insensitively with the stored user_id, which is read
            // again for every row.
            if (user.getLocation().equalsIgnoreCase(PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"))) {
                SurveyUserData data = new SurveyUserData();
                // Mapping: email holds the survey id, mobile the name, remark the survey JSON, id
                // the offline-access value and department the creation time.
                data.setSurveyId(user.getEmail());
                data.setSurveyName(user.getMobile());
                data.setSurveyJson(user.getRemark());
                data.setOfflineAccess(user.getId());
                data.setCreatedOn(user.getDepartment());
                surveyAdapter.surveyList.add(data);
            }
        }
        // A single notify after all rows are added.
        surveyAdapter.notifyDataSetChanged();
        if (surveyAdapter.surveyList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        }
    }

    public void handleResponse(String response, int statusCode, int callType) {
        // A body with "message" takes precedence: the text is shown in a dialog that must be
        // dismissed with its button. Otherwise an "s3Url" starts a background DownloadFile task
        // with the company id. A body with neither key does nothing, and a parse error is only
        // printed.
        switch (callType) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("message")) {
                        String msg = jsonObject.getString("message");
                        new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                                .setMessage(msg)
                                .setNegativeButton(getString(R.string.Ok).toUpperCase(), (dialog, whichButton) -> {
                                    dialog.dismiss();
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        if (jsonObject.has("s3Url")) {
                            ConnectionUtil.DownloadFile downloadFileTask = new ConnectionUtil.DownloadFile(getActivity(), jsonObject.getString("s3Url"), companyId, 5);
                            downloadFileTask.execute();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
