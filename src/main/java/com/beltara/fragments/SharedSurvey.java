/*
 * Lists the surveys shared within one group and downloads a survey report on request.
 * onViewCreated reads the group from the arguments into static fields, builds the Retrofit API and
 * restores the access token and company id; initViews then fills the adapter from the local
 * database. A download tap in the adapter reaches onDownloadSurvey, which posts the request with
 * this fragment as the Retrofit callback. onResponse routes the result by status code, and
 * handleResponse either shows the server's message or starts a file download from the returned
 * URL. The requestType field tells the response handler which request is in flight.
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
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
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

public class SharedSurvey extends Fragment implements ConnectionUtil.DownloadFile.DownloadFileCallBack, Callback<ResponseBody>, ServeyListUserAdapter.SurveyListUserCallback {
    public static final String TAG = SharedSurvey.class.getSimpleName();

    private SessionManager sessionManager;
    private ListView surveyListView;
    private ProgressDialog progressDialog;
    private ServeyListUserAdapter adapter;
    private LinearLayout noDataLayout;
    private APIInterface apiInterface;
    private DeCryptor decryptor;
    /**
     * Both stay null until onViewCreated restores them, and any value not yet assigned stays null
     * if decoding or decryption throws; every request reads companyId as its first argument and
     * accessToken for the Bearer header.
     */
    private String accessToken = null, companyId = null;
    private byte[] accessTokenBytes, accessTokenIV, companyIdBytes, companyIdIV;
    /**
     * Set before each call and read in onResponse, so a response is handled by the last request
     * type started; 1 is the only value used.
     */
    private int requestType;

    private ArrayList<ReportUserData> surveyUsers;
    /**
     * These four are static, so every instance shares them and they keep the last group opened
     * until another instance overwrites them in onViewCreated.
     */
    public static Boolean isAdmin = false;
    public static String groupId;
    public static Boolean isSecondaryAdmin = false;
    public static String groupName;

    public SharedSurvey() {
        // Required empty public constructor
    }

    private void showStoredPathDialog(String path) {
        new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme).setTitle(getString(R.string.str_file_stored_path))
                .setMessage(path).setPositiveButton(getString(R.string.Ok).toUpperCase(), (dialog, which) -> dialog
                        .dismiss()).setCancelable(false).show();
    }

    @Override
    public void downloadFileCallBack(String filePath, int mSize, int mStatus) {
        // Only status 200 counts as success, and other statuses pass silently; the catch matters
        // because getString and requireActivity throw IllegalStateException when the callback
        // arrives after the fragment has been detached.
        if (mStatus == 200) {
            try{
                Util.displayMessage(getString(R.string.str_file_downloaded_successfully), getActivity());
                showStoredPathDialog(filePath);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadSurvey(int position, String createdId, boolean isSurveyOwner) {
        try {
            JSONObject object = new JSONObject();
            // position indexes adapter.surveyList as initViews filled it, so the survey id comes
            // from the stored record's email field.
            object.put("surveyId", adapter.surveyList.get(position).getSurveyId());
            object.put("groupId", groupId);
            object.put("isSurveyOwner", isSurveyOwner);

            // Set before enqueue because onResponse runs later and passes this value to
            // handleResponse, which acts only on 1.
            requestType = 1;
            // The body is a JSON object such as
            // {"surveyId":"s1","groupId":"g1","isSurveyOwner":true}.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            Call<ResponseBody> call = apiInterface.getSurveyReport(companyId, body, "Bearer " + accessToken);
            // enqueue runs the call in the background and delivers onResponse or onFailure on the
            // main thread, where the dialogs can be shown.
            call.enqueue(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shared_survey, container, false);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network failures are only logged, and the user sees no message.
        Util.printLog(TAG, "Exception : " + t.getMessage());
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A 200 reads the body, 401 and 406 hand the error body to Util for logout or the
            // privacy-policy update, and 412 and 500 show the error body's "message" field. Any
            // other code passes the error body to handleResponse, so a 404 carrying
            // {"message":"Not found"} still shows that text in a dialog.
            if (response.code() == 200) {
                // A missing body becomes "", which handleResponse fails to parse as JSON and only
                // logs.
                String responseString = response.body() != null ? response.body().string() : "";
                handleResponse(responseString, response.code(), requestType);
            } else if (response.code() == 401) {
                String responseString = response.errorBody() != null ? response.errorBody().string() : "";
                Util.logout(requireContext(), responseString);
            } else if (response.code() == 406) {
                String responseString = response.errorBody() != null ? response.errorBody().string() : "";
                Util.updatePrivacyPolicy(requireContext(), responseString);
            } else if (response.code() == 412 || response.code() == 500) {
                // The inner catch absorbs an error body that is not JSON or has no "message"
                // field, and nothing is shown in that case.
                try {
                    if (response.errorBody() != null) {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Util.displayMessage(object.getString("message"), requireActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String responseString = response.errorBody() != null ? response.errorBody().string() : "";
                handleResponse(responseString, response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are read first because initViews queries by groupId; without arguments,
        // the static fields keep the values from the previous instance.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            isAdmin = getArguments().getBoolean("isAdmin", false);
            isSecondaryAdmin = getArguments().getBoolean("isSecondaryAdmin", false);
            groupName = getArguments().getString("groupName");
            getArguments().getString("companyId");

        }
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);
        new EnCryptor();
        try {
            decryptor = new DeCryptor();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
        }
        sessionManager = new SessionManager(requireActivity());
        try {
            // On API 23 and later, above LOLLIPOP_MR1 (API 22), the session holds Base64 encrypted
            // bytes and a Base64 IV for each value. These are decrypted under the aliases
            // "accessToken" and "companyId", while older versions store the plain values.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.sync_survey));
        // initViews runs last, after groupId and apiInterface are set, because it queries by
        // groupId and wires the taps that send requests.
        initViews(view);
    }

    public void initViews(View view) {
        noDataLayout = view.findViewById(R.id.noDataFound);
        noDataLayout.setVisibility(View.GONE);
        adapter = new ServeyListUserAdapter(getActivity(), getActivity(),this, this);
        surveyListView = view.findViewById(R.id.surveySharedListView);
        surveyListView.setAdapter(adapter);

        // The fields of each ReportUserData record are reused. location holds the creator id,
        // email the survey id, mobile the name, remark the survey JSON, id the offline access,
        // designation createdBy and department createdOn.
        surveyUsers = PostDataBase.getUserFormListByGroupId(getActivity(), groupId);

        for (int i = 0; i < surveyUsers.size(); i++) {
            SurveyUserData data = new SurveyUserData();
            // Records whose location equals the stored user_id are skipped, ignoring case, so a
            // record with location "U7" is left out for user "u7" and only other creators' surveys
            // are listed.
            if (!surveyUsers.get(i).getLocation().equalsIgnoreCase(PrefsUtil.fetchPrefString(getActivity(),
                    "user_info", "user_id"))) {
                data.setCreatedId(surveyUsers.get(i).getLocation());
                data.setSurveyId(surveyUsers.get(i).getEmail());
                data.setSurveyName(surveyUsers.get(i).getMobile());
                data.setSurveyJson(surveyUsers.get(i).getRemark());
                data.setOfflineAccess(surveyUsers.get(i).getId());
                data.setCreatedBy(surveyUsers.get(i).getDesignation());
                data.setCreatedOn(surveyUsers.get(i).getDepartment());
                data.setCreatedId(surveyUsers.get(i).getLocation());
                adapter.surveyList.add(data);
            }
        }
        adapter.notifyDataSetChanged();
        // The no-data layout, hidden at the start, becomes visible only when no record was found
        // or every record was filtered out.
        if (adapter.surveyList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    public void handleResponse(String responseString, int responseCode, int requestType) {
        if (requestType == 1) {
            try {
                JSONObject object = new JSONObject(responseString);
                // "message" is checked before "s3Url", so a response that carries both shows the
                // dialog and downloads nothing.
                if (object.has("message")) {
                    String res = object.getString("message");
                    new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme).setMessage(res)
                            .setNegativeButton(getString(R.string.Ok).toUpperCase(), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                } else if (object.has("s3Url")) {
                        // The download runs as an asynchronous task and is given the company id
                        // along with the URL.
                        new ConnectionUtil.DownloadFile(getActivity(),
                            object.getString("s3Url"), companyId, 5).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
