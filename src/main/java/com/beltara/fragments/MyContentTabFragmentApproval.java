/*
 * Fetches the documents shared with the signed-in user and shows them in a list. The same screen
 * runs the copy, rename and delete requests that come from the dialogs and the adapter. onCreate
 * builds the Retrofit service and decrypts the company id and access token, and every request
 * reuses them, so it must run before onCreateView starts the first load. Each action posts a JSON
 * body through enqueue. onResponse sorts the reply by HTTP status and hands bodies to
 * handleResponse, which switches on the request type. The list branch rebuilds the shared
 * documents list and the adapter. The copy, rename and delete branches reload the list and then
 * show the server's message.
 */
package com.beltara.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.beltara.R;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.adapter.MyContentDocumentApprovalAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.models.MyContentModel;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.List;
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
 * Lists documents shared with the user for approval. Each request is enqueued with its own
 * Callback, which sets requestType to that request's type before delegating to onResponse.
 */
public class MyContentTabFragmentApproval extends Fragment implements CopyDialog.CopyCallBack, RenameDialog.RenameCall, Callback<ResponseBody>, MyContentDocumentApprovalAdapter.MyContentDocApprovalCallback {
    private static final String TAG = MyContentTabFragmentApproval.class.getSimpleName();
    /**
     * These widgets are static and are reassigned on every onCreateView, so they always refer to
     * the most recently inflated view. They are cleared in onDestroyView.
     */
    public static RecyclerView documentRecyclerView;
    /**
     * Null until the first non-empty list response, which is why the empty-list branch checks it
     * before notifying. A new adapter replaces it on every later non-empty load.
     */
    private MyContentDocumentApprovalAdapter adapter;
    /**
     * Cleared and refilled in place on every list response, so an adapter built over this list
     * sees the new contents once notified.
     */
    public List<MyContentModel> documents = new ArrayList<>();
    private APIInterface apiInterface;
    /**
     * Holds the type of the call being handled: 1001 list, 2 copy, 3 rename, 2001 delete. Each
     * call's type is captured at enqueue and set here again when its response arrives.
     */
    private int requestType;
    public static TextView noDataText;
    public static ProgressBar progressBar;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertexts and IVs, filled only on the API 23+ path of onCreate.
     */
    private byte[] accessTokenIv, encryptedAccessToken, encryptedCompanyIdIv, encryptedCompanyId;
    /**
     * Filled in onCreate and left null if anything there throws. Every request uses companyId as
     * its first argument and accessToken after the "Bearer " prefix.
     */
    private String accessToken = null, companyId = null;
    private SessionManager sessionManager;

    public MyContentTabFragmentApproval() {

    }

    @Override
    public void deleteFromApprovals(String docId) {
        try{

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("documentId", docId);
            // The field only feeds the value enqueue captures. The callback writes it back when
            // this call's reply arrives, so a later request overwriting it does not change how
            // this reply is handled.
            requestType = 2001;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, jsonObject.toString());

            Call<ResponseBody> call = apiInterface.deleteDocument(companyId, rBody, "Bearer " + accessToken);
            enqueue(call, requestType);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRename(String documentId, String fileName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", documentId);
            jsonObject.put("fileName", fileName);
            requestType = 3;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, jsonObject.toString());

            Call<ResponseBody> call = apiInterface.renameDocument(companyId, rBody, "Bearer " + accessToken);
            enqueue(call, requestType);

        }catch (Exception e){
            Util.printLog(TAG, "Exception : "+e.getMessage());
        }
    }

    @Override
    public void copyDocument(String source, String FileName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", source);
            jsonObject.put("newFileId", UUID.randomUUID().toString());
            jsonObject.put("fileName", FileName);
            requestType = 2;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, jsonObject.toString());

            Call<ResponseBody> call = apiInterface.copyFile(companyId, rBody, "Bearer " + accessToken);
            enqueue(call, requestType);

        }catch (Exception e){
            Util.printLog(TAG, "Exception : "+e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id");
        // One Retrofit service per fragment instance, used by all four request kinds.
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);

        sessionManager = new SessionManager(requireActivity());

        try {
            // On API 23 and above, the stored token and company id are Base64 ciphertexts, each
            // with its own stored IV, decrypted under the aliases "accessToken" and "companyId".
            // On older versions, the stored strings are used directly.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my_content_tab, container, false);

        noDataText = rootView.findViewById(R.id.no_data_found);
        documentRecyclerView = rootView.findViewById(R.id.rv_my_content_document);
        progressBar = rootView.findViewById(R.id.progress_bar_frag_doc);

        documentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Any scroll state change, including returning to idle, hides the activity's bottom
        // navigation. This fragment never shows it again.
        documentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
            }
        });
        // Runs on every view creation, so returning to this fragment with a new view fetches the
        // list again.
        loadDocuments();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        documentRecyclerView = null;
        noDataText = null;
        progressBar = null;
    }

    /**
     * Shows the spinner and requests the shared documents with an empty name filter and skip 0, so
     * the server returns results from the start. No later page is ever requested. The spinner is
     * hidden by the 1001 branch of handleResponse, or by onFailure.
     */
    private void loadDocuments() {

        progressBar.setVisibility(View.VISIBLE);
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSharedWithMe", true);
            jsonObject.put("name", "");
            jsonObject.put("skip", 0);
            requestType = 1001;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, jsonObject.toString());
            Call<ResponseBody> call = apiInterface.listDocuments(companyId, rBody, "Bearer " + accessToken);
            enqueue(call, requestType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each call in its own callback that remembers the type. Example: loadDocuments enqueues
     * type 1001, then onRename sets the field to 3 before the list reply arrives. The list
     * callback writes 1001 back before delegating, so that reply still rebuilds the list.
     */
    private void enqueue(Call<ResponseBody> call, final int type) {
        call.enqueue(new Callback<ResponseBody>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                // Restored just before delegating because onResponse and onFailure read the field,
                // not a parameter.
                requestType = type;
                MyContentTabFragmentApproval.this.onResponse(c, response);
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                requestType = type;
                MyContentTabFragmentApproval.this.onFailure(c, t);
            }
        });
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog(TAG, "Exception : "+t.getMessage());
        // Only a failed list load changes the UI. The null check covers a reply that arrives after
        // onDestroyView has cleared the static views. Failed copy, rename and delete calls are
        // only logged.
        if (requestType == 1001 && progressBar != null) {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // 401 logs the user out and 406 opens the privacy-policy update, each with the error
            // body or "" when it is absent. 412 and 500 show the error body's "message". Any other
            // code, such as 404, passes its error body or "" to handleResponse under the same
            // request type.
            switch (response.code()) {
                case 200:
                    // A 200 with no body is dropped without reaching handleResponse.
                    if (response.body() != null) {
                        handleResponse(response.body().string(), response.code(), requestType);
                    }
                    break;
                case 401:
                    Util.logout(getActivity(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(getActivity(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject response01 = new JSONObject(response.errorBody().string());
                            Util.displayMessage(response01.getString("message"), requireActivity());
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    handleResponse((response.errorBody() != null ? response.errorBody().string() : ""), response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @AddTrace(name = "onResponseCallBackMyContentFragmentApproval", enabled = true)
    public void handleResponse(String response, int statusCode, int callType) {
        Trace trace = FirebasePerformance.startTrace("onResponseCallBackMyContentFragmentApproval");

        switch (callType) {
            case 1001:
                //doc list
                try {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        // get throws when "document" is missing. That case, like any parse error,
                        // lands in the JSONException handler, which hides the spinner and shows
                        // the no-data text. A string value is treated as no data.
                        if (object.get("document") instanceof String) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else if (object.get("document") instanceof JSONArray) {
                            JSONArray docData = object.getJSONArray("document");
                            // An empty array clears the previous items and shows the no-data text.
                            if(docData.length() == 0){
                                noDataText.setVisibility(View.VISIBLE);
                                documents.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                noDataText.setVisibility(View.GONE);
                                documents.clear();

                                // getString and getBoolean throw on a missing key, so an entry
                                // lacking any required field ends the loop in the JSONException
                                // handler. documents then keeps only the earlier entries.
                                // documentCategoryId is the one optional field.
                                for(int i=0; i<docData.length(); i++) {
                                    MyContentModel myContentModel = new MyContentModel();
                                    JSONObject docObjec = new JSONObject();
                                    docObjec = docData.getJSONObject(i);
                                    myContentModel.setDocumentName(docObjec.getString("documentName"));
                                    myContentModel.setCreatedBy(docObjec.getString("createdBy"));
                                    myContentModel.setCreatedByName(docObjec.getString("createdByName"));
                                    myContentModel.setCreatedOn(docObjec.getString("createdOn"));
                                    myContentModel.setDocumentId(docObjec.getString("documentId"));
                                    myContentModel.setDocumentCategory(docObjec.getString("documentCategory"));
                                    myContentModel.setIsProcessed(docObjec.getBoolean("isProcessed"));
                                    myContentModel.setDocCategoryDueOn(docObjec.getString("docCategoryDueOn"));
                                    if(docObjec.has("documentCategoryId")) {
                                        myContentModel.setDocumentCategoryId(docObjec.getString("documentCategoryId"));
                                    }
                                    myContentModel.setDocApprovalStatus(docObjec.getString("docApprovalStatus"));
                                    myContentModel.setType(docObjec.getString("type"));
                                    myContentModel.setNoOfPages(docObjec.getString("noOfPages"));
                                    myContentModel.setParsedURL(docObjec.getString("parsedURL"));
                                    myContentModel.setS3FileURL(docObjec.getString("s3FileURL"));

                                    documents.add(myContentModel);
                                }

                                // Built over the same documents list on each load. This fragment
                                // is passed for each of the three callback parameters.
                                adapter = new MyContentDocumentApprovalAdapter(false, getActivity(), documents, this, this, this, companyId);
                                documentRecyclerView.setAdapter(adapter);

                            }
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
            // Copy and rename share this branch. The list reloads first, which shows the spinner
            // again, and then the server's "message" is shown. If the body has no "message", the
            // exception is caught and only the reload happens.
            case 2:
                //list documents
                loadDocuments();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    Util.displayMessage(jsonObject.getString("message"), requireActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2001:

                // Deletion follows the same reload-then-message order as copy and rename.
                loadDocuments();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    Util.displayMessage(jsonObject.getString("message"), requireActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }


                break;
        }
        trace.stop();
    }
}
