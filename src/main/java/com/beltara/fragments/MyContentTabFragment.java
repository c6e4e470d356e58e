/*
 * Lists the user's documents in a RecyclerView and runs the copy, rename and delete requests that
 * the adapter and dialogs start through the callback interfaces this fragment implements. onCreate
 * recovers the access token and company id from SessionManager; onCreateView binds the views to
 * static fields and calls fetchDocuments. Each request is enqueued through callbackFor with its
 * own code, which is written to requestCode when the reply arrives, before onResponse routes it by
 * HTTP status to handleResponse. A copy, rename or delete reply triggers a fresh list fetch and
 * shows the server message, while a list reply is parsed into MyContentModel objects and bound to
 * a new adapter.
 */
package com.beltara.fragments;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.beltara.UI.BottomSheetFragment;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.adapter.MyContentDocumentAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.models.MyContentModel;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

public class MyContentTabFragment extends Fragment implements
        RecyclerView.OnItemTouchListener, CopyDialog.CopyCallBack,
        RenameDialog.RenameCall, BottomSheetFragment.DocumentItem, MyContentDocumentAdapter.MyContentDocCallback, Callback<ResponseBody> {


    private MyContentDocumentAdapter adapter;
    /**
     * Static, so they outlive this instance; onDestroyView clears them only while they still
     * belong to this fragment's own view.
     */
    public  static RecyclerView documentRecycler;
    public  static ProgressBar progressBar;
    public  static TextView noDataText;
    /**
     * Filled only by handleResponse, which replaces its contents after each successful list parse;
     * the adapter is given this same list object.
     */
    public List<MyContentModel> documents=new ArrayList<>();
    private APIInterface apiService;
    /**
     * listRequestCode 1 marks the list fetch, 1001 a copy, 1002 a rename and 1003 a delete.
     * requestCode is set to each request's own code when its response arrives, and onResponse
     * interprets the response by that value.
     */
    private int listRequestCode =1,requestCode;

    public static final String TAG = MyContentTabFragment.class.getSimpleName();

    private SessionManager sessionManager;

    private DeCryptor decryptor;
    private byte[] accessTokenIv,encryptedAccessToken,companyIdIv,encryptedCompanyId;
    private String accessToken = null,companyId = null;

    @Subscribe
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id");

        // The Retrofit service and credentials are prepared in onCreate, before onCreateView calls
        // fetchDocuments.
        apiService = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);

        sessionManager = new SessionManager(requireActivity());
        try {

            // Above API 22 the stored values are Base64-decoded with their IVs and passed to
            // DeCryptor.decryptData under the labels accessToken and companyId; older versions use
            // the stored strings as they are.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A failure is only logged, leaving accessToken or companyId null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_my_content_tab, container, false);

        progressBar=rootView.findViewById(R.id.progress_bar_frag_doc);
        noDataText=rootView.findViewById(R.id.no_data_found);

        documentRecycler=rootView.findViewById(R.id.rv_my_content_document);
        documentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Any change of scroll state hides the activity's static bottom navigation; onResume hides
        // it as well.
        documentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
            }
        });
        // Runs on every view creation, so coming back to this fragment from the back stack fetches
        // the list again.
        fetchDocuments();
        return rootView;
    }

    /**
     * Shows the progress bar and requests the first page (skip 0, empty name, not shared with me).
     * requestCode is set and the reply is parsed as a list.
     */
    private void fetchDocuments() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject drop = new JSONObject();
            drop.put("isSharedWithMe", false);
            drop.put("name", "");
            drop.put("skip", 0);
            requestCode=listRequestCode;
            RequestBody dropBoxRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), drop.toString());
            // Enqueued through callbackFor(listRequestCode) rather than this, so the reply is
            // tagged as a list reply.
            apiService.listDocuments(companyId, dropBoxRequestBody, "Bearer " + accessToken).enqueue(callbackFor(listRequestCode));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties a code to one request: with a list fetch and a rename both pending, the field holds
     * whichever code was set last, but each wrapper writes its own code just before delegating, so
     * each reply is handled under the right one. Failures are forwarded without touching
     * requestCode.
     */
    private Callback<ResponseBody> callbackFor(final int code) {
        return new Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                requestCode = code;
                MyContentTabFragment.this.onResponse(call, response);
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyContentTabFragment.this.onFailure(call, t);
            }
        };
    }


    @Override
    public void onRename(String documentId, String newDocumentName) {
        try {
            JSONObject rename = new JSONObject();
            rename.put("fileId", documentId);
            rename.put("fileName", newDocumentName);
            requestCode=1002;
            RequestBody drobBoxRenameRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rename.toString());
            apiService.renameDocument( companyId, drobBoxRenameRequestBody,"Bearer " + accessToken).enqueue(callbackFor(1002));

        } catch (Exception e) {
            Util.printLog(TAG, "Exception : " + e.getMessage());
        }
    }


    @Override
    public void copyDocument(String documentId, String copiedDocName) {
        try {
            JSONObject copyAccess = new JSONObject();
            copyAccess.put("fileId", documentId);
            copyAccess.put("newFileId", UUID.randomUUID().toString());
            copyAccess.put("fileName", copiedDocName);
            requestCode=1001;
            RequestBody dropBoxCopyRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), copyAccess.toString());
            apiService.copyDocument(companyId, dropBoxCopyRequestBody, "Bearer " + accessToken).enqueue(callbackFor(1001));

        } catch (Exception e) {
            Util.printLog(TAG, "Exception : " + e.getMessage());
        }
    }

    @Override
    public void deleteDocumentFromSheet(String documentId) {
        try {
            JSONObject drop = new JSONObject();
            drop.put("documentId", documentId);
            requestCode=1003;
            RequestBody dropBoxRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), drop.toString());
            apiService.deleteDocument(companyId, dropBoxRequestBody,"Bearer " + accessToken).enqueue(callbackFor(1003));

        } catch (Exception e) {
            Util.printLog(TAG, "Exception : " + e.getMessage());
        }
    }

    @Override
    public void deleteDocument(String documentId) {
        try {
            JSONObject deleteAccess = new JSONObject();
            deleteAccess.put("documentId", documentId);
            requestCode=1003;
            RequestBody deleteRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), deleteAccess.toString());
            apiService.deleteDocument(companyId, deleteRequestBody, "Bearer " + accessToken).enqueue(callbackFor(1003));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        View rootView = getView();
        // The static views are cleared only if the static recycler is the one inside this
        // fragment's view, so views bound later by another instance are left alone. onResponse
        // returns early once getView is null, so a late reply never reaches the cleared fields.
        if (rootView != null && documentRecycler == rootView.findViewById(R.id.rv_my_content_document)) {
            documentRecycler = null;
            progressBar = null;
            noDataText = null;
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull RecyclerView view, @NotNull MotionEvent ev) {
        // Returning false never intercepts, so the RecyclerView keeps handling its own touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NotNull RecyclerView view, @NotNull MotionEvent ev) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean view) {

    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A failed call is only logged.
        Util.printLog(TAG, "Exception : " + t.getMessage());
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Util.printLog(TAG, "ConnectionId callBack : " + requestCode);
        // Replies that arrive after the view is gone are dropped, since handleResponse works on
        // the view fields.
        if (getView() == null)
            return;
        try {
            switch (response.code()) {
                case 200:
                    // A missing body is passed on as an empty string, whose JSON parsing then
                    // fails and is caught inside handleResponse.
                    handleResponse(response.body()!=null?response.body().string():"", response.code(), requestCode);
                    break;
                case 401:
                    Util.logout(getActivity(),response.errorBody()!=null?response.errorBody().string():"");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(getActivity(),response.errorBody()!=null?response.errorBody().string():"");
                    break;
                // 412 and 500 only show the message field of the error body; JSON that cannot be
                // parsed falls to the outer catch.
                case 412:
                case 500:
                    if(response.errorBody()!=null)
                    {
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"),requireActivity());
                    }
                    break;
                default:
                    // Other statuses pass the error body to handleResponse, so an error on a copy,
                    // rename or delete still reloads the list and shows its message field.
                    handleResponse(response.errorBody()!=null?response.errorBody().string():"", response.code(), requestCode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @AddTrace(name = "responseCallBackMyContentFragment", enabled = true)
    public void handleResponse(String responseString, int statusCode, int requestCode) {
        // This trace is started by hand and stopped after the switch, which every path reaches,
        // including the early break.
        Trace myTrace = FirebasePerformance.startTrace("responseCallBackMyContentFragment");

        switch (requestCode) {
            // After a copy, rename or delete the list is fetched again before the reply's message
            // field is shown; a reply without that field is only printed.
            case 1003:
            case 1001:
            case 1002:
                fetchDocuments();
                try {
                    Util.displayMessage(new JSONObject(responseString).getString("message"), requireActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Codes that are neither an action nor the list fetch are ignored.
                if (requestCode != listRequestCode)
                    break;
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject listResponse = new JSONObject(responseString);
                    JSONArray dropBoxDocuments = listResponse.getJSONArray("document");
                    // The no-data text follows the raw count from the server, decided before any
                    // entry is parsed.
                    if(dropBoxDocuments.length()==0)
                        noDataText.setVisibility(View.VISIBLE);
                    else
                        noDataText.setVisibility(View.GONE);
                    // Entries are gathered here first, and documents is touched only after the
                    // loop finishes.
                    List<MyContentModel> parsedDocuments = new ArrayList<>();

                    for (int i = 0; i < dropBoxDocuments.length(); i++) {

                        MyContentModel myContentModel =new MyContentModel();

                        JSONObject docAccess = new JSONObject();
                        JSONObject dropBoxObj = dropBoxDocuments.getJSONObject(i);
                        // Every field is read with getString, getBoolean or getInt, so one entry
                        // missing any key throws. The catch then shows the no-data text while
                        // documents keeps its previous entries and the previous adapter stays
                        // set.
                        String name = dropBoxObj.getString("documentName");
                        String createdById1 = dropBoxObj.getString("createdBy");
                        String createdByName = dropBoxObj.getString("createdByName");
                        String createdOn = dropBoxObj.getString("createdOn");
                        // The byte size is read separately as the integer "size".
                        String noOfPages = dropBoxObj.getString("noOfPages");
                        String id = dropBoxObj.getString("documentId");
                        String type = dropBoxObj.getString("type");
                        boolean isProcessed=dropBoxObj.getBoolean("isProcessed");
                        String docApprovalStatus = dropBoxObj.getString("docApprovalStatus");
                        String documentCategory = dropBoxObj.getString("documentCategory");
                        String documentCategoryId = dropBoxObj.getString("documentCategoryId");
                        String docCategoryDueOn = dropBoxObj.getString("docCategoryDueOn");
                        String parsedUrl=dropBoxObj.getString("parsedURL");
                        String s3FileUrl=dropBoxObj.getString("s3FileURL");
                        myContentModel.setDocumentName(name);
                        myContentModel.setCreatedBy(createdById1);
                        myContentModel.setCreatedByName(createdByName);
                        myContentModel.setCreatedOn(createdOn);
                        myContentModel.setDocumentId(id);
                        myContentModel.setDocumentCategory(documentCategory);
                        myContentModel.setIsProcessed(isProcessed);
                        myContentModel.setDocCategoryDueOn(docCategoryDueOn);
                        myContentModel.setDocApprovalStatus(docApprovalStatus);
                        myContentModel.setDocumentCategoryId(documentCategoryId);
                        myContentModel.setType(type);
                        myContentModel.setNoOfPages(noOfPages);
                        myContentModel.setParsedURL(parsedUrl);
                        myContentModel.setS3FileURL(s3FileUrl);
                        myContentModel.setDocumentCategoryId(documentCategoryId);
                        parsedDocuments.add(myContentModel);
                        int sizeInt = dropBoxObj.getInt("size");
                        docAccess.put("name", name);
                        docAccess.put("id", id);
                        docAccess.put("type", type);
                        docAccess.put("createdBy", createdById1);
                        docAccess.put("groupOwnerName", createdByName);
                        docAccess.put("s3FileURL", s3FileUrl);
                        docAccess.put("parsedURL", parsedUrl);
                        docAccess.put("noOfPages", noOfPages);
                        docAccess.put("size", sizeInt);
                        docAccess.put("createdOn", createdOn);
                        docAccess.put("isProcessed", isProcessed);
                        docAccess.put("docApprovalStatus", docApprovalStatus);
                        docAccess.put("documentCategory", documentCategory);
                        docAccess.put("documentCategoryId", documentCategoryId);
                        docAccess.put("docCategoryDueOn", docCategoryDueOn);

                    }
                    if(documents !=null)
                    {
                        documents.clear();
                    }
                    // documents is cleared and refilled rather than reassigned, so it stays the
                    // same list object.
                    documents.addAll(parsedDocuments);
                    // A new adapter is built for every list reply, with this fragment passed as
                    // each listener argument and companyId passed along.
                    adapter = new MyContentDocumentAdapter(Boolean.TRUE,getActivity(),
                           documents,this, this, this, this, companyId);

                    documentRecycler.setAdapter(adapter);

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                break;

        }
        myTrace.stop();
    }

}
