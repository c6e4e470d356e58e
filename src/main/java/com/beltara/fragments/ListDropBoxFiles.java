/*
 * Shows the company's processed documents in a pull-to-refresh list and opens a preview fragment
 * when a row is tapped. onCreateView recovers the access token and company id from SessionManager,
 * builds the adapter and calls loadDocuments, which clears the list and posts a JSON list request
 * with the fragment itself as the Retrofit callback. onResponse routes the reply by HTTP status,
 * and bodies go to handleDocumentList, which keeps only processed entries that are approved or
 * general, fills the shared documents list and switches between the list and the no-data layout.
 * LoadAdapter reads the same documents list to draw each row.
 */
package com.beltara.fragments;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.AdapterClass;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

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

public class ListDropBoxFiles extends Fragment  implements SwipeRefreshLayout.OnRefreshListener, Callback<ResponseBody> {

    /**
     * Shared by loadDocuments, handleDocumentList and LoadAdapter; it is created in onCreateView,
     * so loadDocuments cannot run before the view exists.
     */
    public ArrayList<AdapterClass> documents;
    private ListView listView;
    public LoadAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private APIInterface apiService;
    /**
     * Set to 1 by loadDocuments before each request and passed on by onResponse;
     * handleDocumentList acts only when it is 1.
     */
    private int requestMode;
    private SessionManager sessionManager;
    private LinearLayout noDataLayout;

    private DeCryptor decryptor;
    /**
     * Base64-decoded values read from SessionManager on newer API levels; accessToken and
     * companyId stay null if reading them throws.
     */
    private byte[] accessTokenIv,encryptedAccessToken,companyIdIv,encryptedCompanyId;
    private String accessToken = null,companyId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_dropbox_files, container, false);
        listView =  rootView.findViewById(R.id.list_view);
        swipeRefreshLayout =  rootView.findViewById(R.id.swipeRefreshLayout);
        noDataLayout=rootView.findViewById(R.id.noData);

        TextView noDatatextView=rootView.findViewById(R.id.msg2);
        noDatatextView.setVisibility(View.GONE);

        noDataLayout.setVisibility(View.GONE);
        documents = new ArrayList<>();

        apiService = APIClient.createServerRetrofit(getActivity()).create(APIInterface.class);

        sessionManager = new SessionManager(requireActivity());
        try {
            // Above API 22 the session holds the token and company id Base64-encoded with separate
            // IVs, which are decoded and passed to DeCryptor.decryptData under the labels
            // accessToken and companyId; on older versions the stored strings are used as they
            // are.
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
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // The adapter must be set before loadDocuments, which calls notifyDataSetChanged on it.
        adapter = new LoadAdapter();
        listView.setAdapter(adapter);

        loadDocuments();
        swipeRefreshLayout.setOnRefreshListener(this);

        /* Implement OnScrollListener to listView for
         * enable or disable refreshing when listview scrolled.
         * Method onScroll is very important for swipe refresh layout.
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // With no rows drawn the top counts as 0, so refresh stays enabled on an empty
                // list; otherwise it is enabled only when row 0 is visible and not pushed above
                // the top, e.g. a first row at top -12 px disables it so a downward drag scrolls
                // the list instead of refreshing.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A pull reloads the whole list from the first page.
        loadDocuments();
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            // Only 412 and 500 stop the spinner here; for the 200 and default paths
            // handleDocumentList stops it, using requestMode as set by loadDocuments.
            switch (response.code()) {
                case 200:
                    if (response.body() != null)
                        handleDocumentList(response.body().string(), response.code(), requestMode);
                    break;
                case 401:
                    if (response.errorBody() != null) {
                        // A 401 hands the error body text to Util.logout; a 406 hands it to
                        // Util.updatePrivacyPolicy.
                        Util.logout(requireActivity(), response.errorBody().string());
                    }
                    break;
                case 406:
                    if (response.errorBody() != null)
                        Util.updatePrivacyPolicy(requireActivity(), response.errorBody().string());
                    break;
                case 412:
                case 500:
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jsonObject.getString("message"), requireActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Other codes send the error body through handleDocumentList as if it were a list;
                // a body without a document array ends in its JSONException branch and shows the
                // no-data layout.
                default:
                    if (response.errorBody() != null)
                        handleDocumentList(response.errorBody().string(), response.code(), requestMode);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the fragment's documents list; the row code indexes documents by position
     * directly rather than through getItem or getItemId.
     */
    private class LoadAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LoadAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows.
            return documents == null ? 0 : documents.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is recycled, and its ViewHolder is stored as
            // the tag so recycled rows skip the findViewById lookups.
            if (view == null) {
                final View nView = inflater.inflate(R.layout.loadfile_adapter, parent, false);
                holder = new ViewHolder(nView);
                nView.setTag(holder);
                view = nView;
            } else
                holder = (ViewHolder) view.getTag();

            final String fileName = documents.get(position).getDocumentName();
            holder.nameView.setText(fileName);

            if (documents.get(position).isProcessed())
                holder.nameView.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
            else
                holder.nameView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_gray));

            // Data set for size and date
            String fileType;
            // Sizes over 1 MiB show in MB, others in KB, with two decimals and an English locale
            // so the separator is a dot; e.g. 2,621,440 bytes gives 2.50MB and 1,536 bytes 1.50KB,
            // while exactly 1,048,576 is not greater and shows 1024.00KB. The creation date from
            // DateUtil follows the comma.
            if (documents.get(position).getSize() > 1024 * 1024)
                holder.sizeView.setText(String.format(Locale.ENGLISH,"%.2f", (double) documents.get(position).getSize()
                        / (1024 * 1024)).concat("MB, " + DateUtil.getDateMMddYYYY(documents.get(position).getCreatedOn())));
            else
                holder.sizeView.setText(String.format(Locale.ENGLISH,"%.2f", (double) documents.get(position).getSize() / 1024)
                        .concat("KB, " + DateUtil.getDateMMddYYYY(documents.get(position).getCreatedOn())));
            // The lower-cased extension picks both the icon and the type string handed to the
            // preview: mp3 and 3gp are audio, mp4 video, jpg and png image, and anything else is
            // DOC with an icon chosen by Util.documentType.
            if (fileName.toLowerCase().endsWith(".mp3") ||
                    fileName.toLowerCase().endsWith(".3gp")) {
                fileType = "DOC_AUDIO";
                holder.iconView.setImageResource(R.mipmap.audio);
            }
            else if (fileName.toLowerCase().endsWith(".mp4")){
                fileType = "DOC_VIDEO";
                holder.iconView.setImageResource(R.mipmap.video);
            }
            else if (fileName.toLowerCase().endsWith(".jpg") ||
                    fileName.toLowerCase().endsWith(".png")){
                fileType = "DOC_IMAGE";
                holder.iconView.setImageResource(R.mipmap.camera);
            }
            else{
                fileType = "DOC";
                // Assign the document icon according to document types
                holder.iconView.setImageResource(Util.documentType(fileName, documents.get(position).isProcessed()));
            }
            // Copied into a final local so the click lambda can capture it.
            final String finalFileType = fileType;
            holder.rootView.setOnClickListener(view1 -> {
                String imageUrl=documents.get(position).getS3FileURL();
                String parsedURL=documents.get(position).getParsedURL();
                String url;
               // An empty parsedURL falls back to the S3 URL, so the preview then receives the
               // same URL in both arguments.
               if (parsedURL.equals(""))
                    url=imageUrl;
               else
                   url=parsedURL;
                // The preview replaces the content of the dropbox_fragment container and goes on
                // the back stack, so Back returns to this list. noOfPages arrives as a string and
                // is parsed as a double and then truncated, e.g. "3.0" becomes 3.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.dropbox_fragment, PreviewRemarkFragment.newInstance(finalFileType,
                                imageUrl, url, documents.get(position).getCreatedOn(), documents.get(position).getDocumentId(), (int)Double.parseDouble(documents.get(position).getNoOfPages()), documents.get(position).getDocumentName()), "REMARK_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            });
            return view;
        }
        private class ViewHolder {
            private TextView nameView, sizeView;
            private ImageView iconView;
            private View rootView;

            public ViewHolder(View view) {
                nameView =  view.findViewById(R.id.view);
                sizeView =  view.findViewById(R.id.mod);
                iconView =  view.findViewById(R.id.iconimg);
                rootView = view;
            }
        }
    }

    /**
     * Without a network only a message is shown and the current rows stay. Otherwise the rows are
     * cleared and the adapter notified before the request, because handleDocumentList appends; the
     * body asks for the first page (skip 0) with an empty name and isSharedWithMe false.
     */
    public void loadDocuments() {
        if (!ConnectionUtil.isNetworkAvailable(getActivity()))
            Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
        else {
            documents.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(true);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSharedWithMe", false);
                jsonObject.put("name", "");
                jsonObject.put("skip", 0);
                requestMode = 1;
                RequestBody jsonObjectRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // The fragment itself is the callback, so the reply comes back through onResponse
                // or onFailure.
                apiService.listDocuments(companyId, jsonObjectRequestBody, "Bearer " + accessToken).enqueue(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * statusCode is not read, so success and error bodies are parsed the same way.
     */
    public void handleDocumentList(String responseString, int statusCode, int requestMode) {
        try {
            if (requestMode == 1)
                swipeRefreshLayout.setRefreshing(false);
            if (requestMode == 1) {
                    JSONObject listResponse = new JSONObject(responseString);
                    try {
                            // A missing document array, or an entry lacking docApprovalStatus or
                            // documentCategory, throws JSONException into the inner catch; entries
                            // added before that remain in documents without a notifyDataSetChanged
                            // call.
                            JSONArray dropBoxDocuments = listResponse.getJSONArray("document");
                            for (int i = 0; i < dropBoxDocuments.length(); i++) {
                                // An entry is kept only when isProcessed is true (a missing flag
                                // reads as false) and either docApprovalStatus is approved or
                                // documentCategory is general, ignoring case; e.g. processed,
                                // pending and general is kept, while unprocessed and approved is
                                // dropped.
                                if(dropBoxDocuments.getJSONObject(i).optBoolean("isProcessed")){
                                    if(dropBoxDocuments.getJSONObject(i).getString("docApprovalStatus").equalsIgnoreCase("approved")
                                            || dropBoxDocuments.getJSONObject(i).getString("documentCategory").equalsIgnoreCase("general")) {
                                        Gson gson = new Gson();
                                        // The entry is taken back as a JSON string with
                                        // getString(i) and mapped by Gson onto AdapterClass by
                                        // field name.
                                        AdapterClass document = gson.fromJson(dropBoxDocuments.getString(i), AdapterClass.class);
                                        documents.add(document);
                                    }
                                }
                            }
                            // When nothing passes the filter the whole refresh layout is hidden
                            // along with the list, and only the no-data layout shows.
                            if(documents.size() == 0)
                            {
                                swipeRefreshLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }else{
                                noDataLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                    } catch (JSONException e) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call,@NotNull Throwable t) {
        // The spinner stops in every case; the message needs an attached activity because
        // getString reads resources.
        swipeRefreshLayout.setRefreshing(false);
        if (getActivity() != null)
            Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
    }
}
