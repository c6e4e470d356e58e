/*
 * Shows a group's surveys fetched from the server and lets the user link a survey to the group,
 * ask for a survey report, and refresh locally stored master data. onViewCreated decrypts the
 * access token and company id, binds the list, and then requests the survey list. Every request is
 * sent with a callback from replyAs, which restores requestType for that request before delegating
 * to onResponse. onResponse routes by HTTP status, and handleApiResponse then switches on
 * requestType to parse the body. associatedSurveys collects entries from the list reply and from
 * sendSurvey, and an association reply turns it into checkedSurveys for the host's result.
 */
package com.beltara.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.ReportListActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.adapter.ReportListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.IdNamePojo;
import com.beltara.models.ReportListData;
import com.beltara.models.VersionDetailsPojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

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
import retrofit2.internal.EverythingIsNonNull;

/**
 * Acts as the Retrofit callback through replyAs wrappers rather than being passed directly; as
 * ReportCallback it receives sendSurvey and assignSurveyToGroup from the adapter.
 */
public class AdminMySurvey extends Fragment implements Callback<ResponseBody>, ReportListAdapter.ReportCallback {

    public static final String TAG = AdminMySurvey.class.getSimpleName();
    private SessionManager sessionManager;
    /**
     * Static, so it holds the bar from whichever instance's view was created most recently;
     * onViewCreated assigns it before fetchGroupReports shows it.
     */
    public static ProgressBar progressBar;
    /**
     * Static; taken from the "groupId" argument and sent in both the survey list and association
     * requests.
     */
    public static String groupId;
    private Activity activity;
    /**
     * Created empty on each attach and refilled from associatedSurveys when an association
     * succeeds, then handed to the host in its result intent.
     */
    public ArrayList<IdNamePojo> checkedSurveys;

    /**
     * Holds {surveyId, surveyName} objects: one for each listed survey flagged
     * associatedWithGroup, plus one appended by sendSurvey before each association request is
     * sent.
     */
    private JSONArray associatedSurveys;
    private JSONObject surveyEntry;
    private LinearLayout noDataLayout;
    private ReportListAdapter reportListAdapter;
    private APIInterface apiInterface;
    /**
     * Filled by casting the host to ReportListActivity in onAttach, so any other host makes that
     * cast throw ClassCastException.
     */
    private CallBackIntent callBackIntent;
    private ListView listView = null;
    /**
     * Both stay null until onViewCreated fills them; if decryption throws partway, any still null
     * are sent as the text "null" in the header and path, because string concatenation converts
     * null that way.
     */
    private String accessToken = null, companyId = null;
    /**
     * One field serves every request: it is set just before each call, and replyAs sets it back to
     * that call's own kind when its reply arrives, for onResponse to pass on: 0 survey list,
     * 1 association, 3 survey form, 4 master data sync, 5 report download.
     */
    private int requestType;
    /**
     * Spinner shown during master data sync; onResponse and onFailure dismiss it for every reply.
     */
    private ProgressDialog progressDialog;

    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV pairs read from the session, each used for one decryptData
     * call.
     */
    private byte[] encryptedAccessToken;
    private byte[] accessTokenIv;
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;

    /**
     * Entity types whose version entry requests a sync; a non-empty list is the only trigger for
     * the network request.
     */
    private ArrayList<String> entityTypes;

    /**
     * Refresh handler. Example: versions A(sync 1, delete 0), B(sync 0, delete 1), C(0, 0) give
     * entityTypes [A]; MasterFormDataBase rows for A and B are removed, PostDataBase master data
     * for B is removed, and the request body is {"entityType":["A","B","C"]}. If no entry has sync
     * set, the deletions still run but nothing is requested.
     */
    private void syncEntities() {
        entityTypes = new ArrayList<>();

        // The version list is keyed by the stored user id and the decrypted company id; a null
        // list ends the method with no message.
        ArrayList<VersionDetailsPojo> versionList = PostDataBase.getMasterDataVersionList(getActivity(), PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"), companyId);

        if (versionList != null) {
            for (int i = 0; i < versionList.size(); i++) {

                if (versionList.get(i).isSyncRequired() == 1) {
                    entityTypes.add(versionList.get(i).getEntityType());
                }
            }

            // Local rows are cleared before the connectivity check, so while offline they remain
            // gone until a later sync saves replacements.
            for (int i = 0; i < versionList.size(); i++) {

                if (versionList.get(i).isDeleteRequired() == 1 ||
                        versionList.get(i).isSyncRequired() == 1) {

                    MasterFormDataBase.deleteByParentRegion(getActivity(), versionList.get(i).getEntityType());

                    if (versionList.get(i).isDeleteRequired() == 1) {
                        PostDataBase.deleteMasterDataByEntityType(getActivity(), versionList.get(i).getEntityType());
                    }

                }
            }

            JSONArray entityJSONArray = new JSONArray();

            // Every entity type in the version list is sent, not only those flagged for sync.
            for (int i = 0; i < versionList.size(); i++) {

                entityJSONArray.put(versionList.get(i).getEntityType());

            }

            if (entityTypes.size() > 0) {
                if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                    // Dismisses only a dialog that is showing on a fragment still attached before
                    // reporting that there is no connection.
                    if (progressDialog.isShowing() && !isDetached())
                        progressDialog.dismiss();

                    Util.displayMessage(getString(R.string.no_internet_connection), getActivity());

                } else {
                    // Hides the list during sync; handleApiResponse and onFailure make it visible
                    // again.
                    listView.setVisibility(View.GONE);
                    try {
                        if (!progressDialog.isShowing() && !isDetached())
                            progressDialog.show();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("entityType", entityJSONArray);

                        // master data sync request
                        requestType = 4;

                        // Uses okhttp3's RequestBody.create(MediaType, String) to send the JSON
                        // text as a UTF-8 body.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                        // send data to server
                        apiInterface.getSurveyMasterDataNew(companyId,
                                body,
                                "Bearer " + accessToken).enqueue(replyAs(requestType));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment on its own.
     */
    public AdminMySurvey() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_my_survey, container, false);
    }

    /**
     * The order matters: credentials, API client, progress dialog and views must all be ready
     * before fetchGroupReports, which uses each of them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            getArguments().getString("groupName");
        }

        sessionManager = new SessionManager(requireActivity());

        // One Retrofit service instance handles all of this fragment's requests.
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);

        new EnCryptor();
        try {
            // Above API 22 the session stores Base64 text of encrypted bytes plus a separate IV,
            // and each value is decrypted with its label, ciphertext and IV; on older versions the
            // stored strings are used unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                deCryptor = new DeCryptor();

                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);

                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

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


        // Not cancelable, so the user cannot close it while a master data sync is running.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.sync_survey));

        // The adapter receives this fragment, which as ReportCallback handles the adapter's send
        // and report actions.
        reportListAdapter = new ReportListAdapter(getActivity(), this, this);
        listView = view.findViewById(R.id.lv_report_list_items);
        listView.setAdapter(reportListAdapter);
        progressBar = view.findViewById(R.id.progressBars);
        noDataLayout = view.findViewById(R.id.noDataAvailable);
        // A fresh array for each view, filled by the list reply that fetchGroupReports triggers.
        associatedSurveys = new JSONArray();
        new JSONArray();
        fetchGroupReports();
    }

    /**
     * When offline, only a message is shown and no request is sent. Otherwise it posts {"groupId":
     * groupId} and blocks touches on the window until a reply or failure clears the flag.
     */
    public void fetchGroupReports() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(getActivity()))
                Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
            else {
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE makes the window ignore touches; onResponse, onFailure and
                // handleApiResponse each clear it.
                requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", groupId);

                // survey list request
                requestType = 0;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                apiInterface.listAssociatedSurveys(companyId, body, "Bearer " + accessToken).enqueue(replyAs(requestType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the dialog, the bar and the touch block before looking at the status, so the screen
     * is usable again whatever the outcome. Status 200 passes the body on; 406 and 401 pass the
     * error body to the privacy policy and logout helpers; 412 and 500 are matched by message; any
     * other status sends its error body to handleApiResponse.
     */
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        progressDialog.dismiss();
        progressBar.setVisibility(View.GONE);
        // The activity can be null if the reply arrives after the fragment has detached.
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    // ResponseBody.string() consumes the stream, so the body is read once here and
                    // passed on as text.
                    if (response.body() != null)
                        handleApiResponse(response.body().string(), response.code(), requestType);
                    break;

                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:

                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(requireContext(), response.errorBody().string());
                    }
                    break;

                case HttpURLConnection.HTTP_PRECON_FAILED:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:

                    try {
                        if (response.errorBody() != null) {
                            // A body with no "message" key makes getString throw, and the catch
                            // below only logs it.
                            JSONObject jsonobject = new JSONObject(response.errorBody().string());
                            // Messages are compared ignoring case; "survey not found" shows the
                            // empty view, the other two known texts are shown as given, and any
                            // other text is ignored.
                            if (jsonobject.getString("message").equalsIgnoreCase("survey not found")) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                // Makes the host rebuild its options menu through
                                // onCreateOptionsMenu.
                                requireActivity().invalidateOptionsMenu();
                            } else if (jsonobject.getString("message").equalsIgnoreCase("Sorry, Something went wrong.")) {
                                Util.displayMessage(jsonobject.getString("message"), requireActivity());
                            } else if (jsonobject.getString("message").equalsIgnoreCase("No record(s) found")) {
                                Util.displayMessage(jsonobject.getString("message"), requireActivity());
                            }
                        }
                    } catch (Exception ex) {
                        Util.printLog(TAG, "Exception : " + ex.getMessage());
                    }

                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    if (response.errorBody() != null) {
                        Util.logout(requireContext(), response.errorBody().string());
                    }
                    break;

                // In handleApiResponse these non-200 codes skip the status-200 block, so only a
                // report reply (type 5) acts on them.
                default:
                    if (response.errorBody() != null) {
                        handleApiResponse(response.errorBody().string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a reply to onResponse / onFailure with requestType set to the kind of its own request,
     * not of whichever request was sent last.
     */
    private Callback<ResponseBody> replyAs(int type) {
        return new Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit on Android calls back on the main thread, so the value set here holds
                // while onResponse runs. Example: the list request (0) is in flight when
                // sendSurvey sets 1; the list reply then restores 0 and is parsed as a list.
                requestType = type;
                AdminMySurvey.this.onResponse(call, response);
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // requestType is not restored because onFailure never reads it.
                AdminMySurvey.this.onFailure(call, t);
            }
        };
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // As in onResponse: a request that got no reply leaves the screen usable too.
        progressDialog.dismiss();
        progressBar.setVisibility(View.GONE);
        // Brings back the list that syncEntities hides during a sync.
        listView.setVisibility(View.VISIBLE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Util.printLog(TAG, "Exception : " + t.getMessage());
    }

    /**
     * The requestType parameter shadows the field; callers pass the field. The view is first reset
     * to a visible list with no empty view. Example: a report reply with status 404 and body
     * {"message": "..."} arrives through the default case, skips the 200 switch and still shows
     * the message dialog.
     */
    public void handleApiResponse(String reportResponse, int statusCode, int requestType) {
        String message;
        Util.printLog(TAG, " reportResponse: " + reportResponse);
        progressBar.setVisibility(View.GONE);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        try {
            //if Response Success
            if (statusCode == HttpURLConnection.HTTP_OK) {
                switch (requestType) {

                    case 0: // ( Fetching Group Report Title Name List )
                        // Parses the survey list; each element is appended to the adapter's list
                        // without clearing it first.
                        JSONObject jsonObject = new JSONObject(reportResponse);
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReportListData reportListData = new ReportListData();
                                reportListData.setSurveyId(jsonArray.getJSONObject(i).getString("surveyId"));
                                reportListData.setSurveyName(jsonArray.getJSONObject(i).getString("surveyName"));
                                reportListData.setModifiedOn(jsonArray.getJSONObject(i).getString("modifiedOn"));
                                reportListData.setAssociatedWithGroup(jsonArray.getJSONObject(i).getBoolean("associatedWithGroup"));
                                reportListData.setSurveySubmitCount(jsonArray.getJSONObject(i).getInt("surveySubmitCount"));
                                reportListAdapter.surveys.add(reportListData);
                                // Surveys already linked to the group are recorded so that a later
                                // association reply includes them in checkedSurveys.
                                if (jsonArray.getJSONObject(i).getBoolean("associatedWithGroup")) {
                                    surveyEntry = new JSONObject();
                                    surveyEntry.put("surveyId", jsonArray.getJSONObject(i).getString("surveyId"));
                                    surveyEntry.put("surveyName", jsonArray.getJSONObject(i).getString("surveyName"));
                                    associatedSurveys.put(surveyEntry);
                                }
                            }
                            // Collections.reverseOrder relies on ReportListData's natural
                            // ordering, so the list is shown in the reverse of that ordering.
                            Collections.sort(reportListAdapter.surveys, Collections.reverseOrder());
                            reportListAdapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.GONE);
                            // An empty array shows the empty view and refreshes the menu.
                            if (jsonArray.length() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                requireActivity().invalidateOptionsMenu();
                            }
                        } catch (JSONException jex) {
                            // Reached when "response" is not an array; when it is JSON null,
                            // org.json's getString returns the text "null", and that case shows
                            // the empty view.
                            if (jsonObject.getString("response").equals("null")) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                requireActivity().invalidateOptionsMenu();
                            }
                        }
                        break;
                    case 1: // survey association with the group
                        // The message depends on whether any association has been recorded.
                        if (associatedSurveys.length() == 0) {
                            message = getString(R.string.update_successfully);
                        } else {
                            message = getString(R.string.associated_successfullu);
                        }

                        // Rebuilt from every recorded association. Example: the list showed A as
                        // linked and sendSurvey added B, so checkedSurveys becomes [A, B].
                        checkedSurveys.clear();

                        for (int i = 0; i < associatedSurveys.length(); i++) {
                            IdNamePojo idNamePojo = new IdNamePojo();
                            idNamePojo.setId(associatedSurveys.getJSONObject(i).getString("surveyId"));
                            idNamePojo.setName(associatedSurveys.getJSONObject(i).getString("surveyName"));
                            checkedSurveys.add(idNamePojo);
                        }

                        Util.displayMessage(message, requireActivity());
                        // After the survey list is refreshed, the host returns result code 3331
                        // carrying the checked surveys and finishes; on error the host stays open.
                        new SurveyListAPI(activity, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("URL", "");
                                returnIntent.putExtra("title", getString(R.string.survey_list_has_been_updated_for_you));
                                returnIntent.putExtra("checkedSurveyData", checkedSurveys);
                                activity.setResult(3331, returnIntent);
                                activity.finish();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        break;
                    case 3: // open the survey form
                        // Passes the reply's whole "result" object as surveyJson and its "_id" as
                        // surveyId, with an empty groupId.
                        JSONObject jsonObj = new JSONObject(reportResponse);
                        Intent intent = new Intent(getActivity(), SurveyFormActivity.class);
                        intent.putExtra("surveyJson", String.valueOf(jsonObj.getJSONObject("result")));
                        intent.putExtra("surveyId", jsonObj.getJSONObject("result").getString("_id"));
                        intent.putExtra("groupId", "");
                        // Add an identification parameter
                        intent.putExtra("callingFrom", "ReportListActivity");
                        startActivity(intent);
                        break;
                    case 4: // sync

                        try {
                            JSONObject obj = new JSONObject(reportResponse);

                            Iterator<String> iterator = obj.keys();

                            while (iterator.hasNext()) {
                                String key = iterator.next();

                                JSONArray arr = obj.getJSONArray(key);

                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject jsonObjectt = arr.getJSONObject(i);

                                    ContentValues values = new ContentValues();
                                    values.put("column_id", jsonObjectt.getString("_id"));
                                    values.put("name", jsonObjectt.getString("name"));
                                    values.put("company_id", jsonObjectt.getString("companyId"));
                                    values.put("parent_region", jsonObjectt.getString("entityType"));
                                    values.put("parent_state", jsonObjectt.getString("parentId"));

                                    MasterFormDataBase.saveMasterFormData(getActivity(), values);
                                }
                            }
                            if (progressDialog.isShowing() && !isDetached())
                                progressDialog.dismiss();
                        } catch (JSONException e) {
                            // A missing key or a non-array value stops the loop; rows already
                            // saved stay, and a sync error alert is shown.
                            if (progressDialog.isShowing() && !isDetached())
                                progressDialog.dismiss();
                            Util.showAlert(getActivity(), getString(R.string.sync_error_msg));
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
            // survey report download
            if (requestType == 5) {

                JSONObject jsonObject = new JSONObject(reportResponse);

                // A "message" key takes priority and is shown in a modal dialog; otherwise an
                // "s3Url" starts a download that is passed the company id and the code 5.
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");

                    new androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                            .setMessage(message)
                            .setNegativeButton("OK", (dialog, button) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                } else if (jsonObject.has("s3Url")) {
                    new ConnectionUtil.DownloadFile(getActivity(), jsonObject.getString("s3Url"), companyId, 5).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"groupAssociatedSurveys":[{surveyId, surveyName}], "groupId": groupId}. The same
     * entry object is added to associatedSurveys before sending, so the success message and
     * checkedSurveys include it. Unlike the other requests there is no connectivity check and the
     * touch block is not set.
     */
    @Override
    public void sendSurvey(int position, String surveyId, String surveyName) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONArray groupSurveyArray = new JSONArray();
            JSONObject groupSurvey = new JSONObject();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("surveyId", surveyId);
            jsonBody.put("surveyName", surveyName);
            groupSurveyArray.put(jsonBody);
            groupSurvey.put("groupAssociatedSurveys", groupSurveyArray);
            groupSurvey.put("groupId", groupId);
            associatedSurveys.put(jsonBody);

            requestType = 1;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), groupSurvey.toString());
            apiInterface.associateSurveyGroup(companyId, body, "Bearer " + accessToken).enqueue(replyAs(requestType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the Activity overload of onAttach; activity and a fresh checkedSurveys are set on each
     * attach, and onDetach clears activity.
     */
    @Override
    public void onAttach(@NotNull Activity hostActivity) {
        super.onAttach(hostActivity);
        callBackIntent = (ReportListActivity)getActivity();
        activity = hostActivity;
        checkedSurveys = new ArrayList<>();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Despite its name, it requests a survey report: it posts surveyId, groupId and isSurveyOwner
     * to getSurveyReport, and the reply is handled as type 5. The groupId parameter shadows the
     * static field, and when offline nothing is sent or shown.
     */
    @Override
    public void assignSurveyToGroup(String surveyId, String groupId, boolean isSurveyOwner) {
        try {
            if (ConnectionUtil.isNetworkAvailable(requireContext())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("surveyId", surveyId);
                jsonObject.put("groupId", groupId);
                jsonObject.put("isSurveyOwner", isSurveyOwner);

                requestType = 5;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                apiInterface.getSurveyReport(companyId, body, "Bearer " + accessToken).enqueue(replyAs(requestType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host; its single method is called when the create menu item is chosen.
     */
    public interface CallBackIntent {
        void onCreateClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's options menu callbacks below are never invoked.
        setHasOptionsMenu(true);

    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        // Refresh is forced visible and save hidden; the create item keeps the visibility set in
        // the menu resource.
        inflater.inflate(R.menu.report_list_menu, menu);
        menu.findItem(R.id.refresh).setVisible(true);
        menu.findItem(R.id.save).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        switch (item.getItemId()) {
            case R.id.create:
                callBackIntent.onCreateClicked();
                break;
            case R.id.refresh:
                syncEntities();
                break;
            case android.R.id.home:
                requireActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
