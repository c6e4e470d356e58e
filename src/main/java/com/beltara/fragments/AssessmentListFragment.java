/*
 * Loads a company's assessments from the server into a searchable list, and when one is chosen it
 * fetches that assessment's detail summary and opens a preview fragment with it. onCreateView
 * reads the access token and company id from SessionManager and, on API levels above 22, decrypts
 * them with DeCryptor. This fragment is the Retrofit callback for both requests, and the
 * requestType field, set just before each enqueue, tells handleResponse whether a body is the list
 * (0) or a detail summary (2). While the list request runs, a progress bar shows and the window
 * ignores touches; the response and failure paths clear these again.
 */
package com.beltara.fragments;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.adapter.AssessmentListPost;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.AssessmentList;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssessmentListFragment extends Fragment implements Callback<ResponseBody>, AssessmentListPost.AssessmentPostCallback {

    public static final String TAG = AssessmentListFragment.class.getSimpleName();
    public SearchView searchView;
    public ListView assessmentListView;
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;
    public AssessmentListPost adapter;
    public Button noAssessmentButton;
    private APIInterface apiInterface;
    /**
     * Shared between the request methods and the response handler: 0 for the list, 2 for a detail
     * summary, always written right before the matching enqueue.
     */
    private int requestType;
    private LinearLayout noDataLayout;
    /**
     * Both stay null if reading or decrypting the stored values throws.
     */
    private String accessToken = null, companyId = null;
    private DeCryptor decryptor;
    private SessionManager sessionManager;
    private byte[] accessTokenIvBytes, accessTokenBytes, companyIdIvBytes, companyIdBytes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assessment_type_list, container, false);
        setHasOptionsMenu(true);
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);
        sessionManager = new SessionManager(requireActivity());
        try {
            // Above API 22 the stored values are Base64 ciphertext with a separate Base64 IV,
            // decrypted under the aliases "accessToken" and "companyId"; on older devices the
            // stored strings are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIvBytes = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIvBytes);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        progressDialog = new ProgressDialog(getActivity());
        assessmentListView = view.findViewById(R.id.assessment_list);
        progressBar = view.findViewById(R.id.progress_bar);
        noAssessmentButton = view.findViewById(R.id.no_assessment_button);
        noDataLayout = view.findViewById(R.id.noData);
        noAssessmentButton.setVisibility(View.GONE);
        adapter = new AssessmentListPost(getActivity(), this, this);
        assessmentListView.setAdapter(adapter);
        // This is the dialog the detail branch of handleResponse dismisses if it is showing; it
        // cannot be cancelled by the user.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_dots));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list also reloads when returning from the preview pushed on
        // the back stack.
        refreshAssessments();
    }

    public void refreshAssessments() {

        try {
            // Without a network only a message is shown and the current list is left unchanged.
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
            } else {
                progressBar.setVisibility(View.VISIBLE);
                Util.printLog("CompanyId", "AssessmentLF " + companyId);
                // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until a response or
                // failure path clears it.
                requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                requestType = 0;
                apiInterface.listAssessments(companyId, "Bearer " + accessToken).enqueue(this);
                // Retrofit delivers the response later on the main thread, so emptying both lists
                // now keeps a reload from appending to the old entries.
                adapter.filteredItems.clear();
                adapter.allItems.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.select_assessment, menu);
        // The add action from the shared menu resource is hidden on this screen.
        menu.findItem(R.id.add_assessment).setVisible(false);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.mipmap.cancel);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Any non-empty query goes to the adapter's filter; an empty query empties
                // filteredItems and refills it from allItems, restoring the full list.
                if (newText.length() >= 1) {
                    filterAssessments(newText);
                } else {
                    adapter.filteredItems.removeAll(adapter.filteredItems);
                    adapter.filteredItems.addAll(adapter.allItems);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            switch (response.code()) {
                // The body is read once as a string and interpreted by handleResponse according to
                // the pending requestType.
                case 200:
                    if (response.body() != null) {
                        String testList = response.body().string();
                        handleResponse(testList, response.code(), requestType);
                    }
                    break;
                // On 401 the error body is passed to Util.logout, and on 406 to
                // Util.updatePrivacyPolicy; neither branch touches the progress bar or the touch
                // block here.
                case 401:
                    if (response.errorBody() != null) {
                        String responseBody = response.errorBody().string();
                        Util.logout(requireContext(), responseBody);
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        String response_body = response.errorBody().string();
                        Util.updatePrivacyPolicy(requireContext(), response_body);
                    }
                    break;
                // These codes are expected to carry a JSON "message" that is shown to the user; a
                // parse failure is only logged, and the spinner and touch block are cleared either
                // way.
                case 500:
                case 412:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject customJOBJ = new JSONObject(response.errorBody().string());
                            Util.displayMessage(customJOBJ.getString("message"), requireActivity());
                        }
                    } catch (Exception e) {
                        Util.printLog(TAG, "Exception : " + e.getMessage());
                    }
                    progressBar.setVisibility(View.GONE);
                    if (getActivity() != null)
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    break;
                default:
                    // Any other status sends the error body through handleResponse, which for a
                    // list request parses it as if it were the list; a parse failure ends in that
                    // method's catch.
                    if (response.errorBody() != null) {
                        handleResponse(response.errorBody().string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A network failure shows no message; it only unblocks the screen.
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * requestType is passed in rather than read from the field; statusCode is not used by either
     * branch.
     */
    private void handleResponse(String response, int statusCode, int requestType) {
        try {
            switch (requestType) {
                case 0:
                    JSONObject assessmentList = new JSONObject(response);
                    // An empty result arrives as the string "No Assessment Found" in place of the
                    // array; for a real array, getString returns its JSON text, so this test is
                    // false.
                    if (("No Assessment Found").equals(assessmentList.getString("assessment_list"))) {
                        assessmentListView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        noAssessmentButton.setVisibility(View.GONE);
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        noDataLayout.setVisibility(View.GONE);
                        noAssessmentButton.setVisibility(View.GONE);
                        assessmentListView.setVisibility(View.VISIBLE);
                        JSONArray assessment = assessmentList.getJSONArray("assessment_list");
                        // Every entry needs all seven keys; a missing key throws, which stops the
                        // loop and lands in the catch below with only the entries added so far in
                        // allItems.
                        for (int i = 0; i < assessment.length(); i++) {
                            AssessmentList assessmentObj = new AssessmentList();
                            assessmentObj.setTestName(assessment.getJSONObject(i).getString("testName"));
                            assessmentObj.setTestId(assessment.getJSONObject(i).getString("testId"));
                            assessmentObj.setCreatedBy(assessment.getJSONObject(i).getString("createdBy"));
                            assessmentObj.setCreatedOn(assessment.getJSONObject(i).getString("createdOn"));
                            assessmentObj.setCompanyId(assessment.getJSONObject(i).getString("companyId"));
                            assessmentObj.setFormattedCreatedOn(assessment.getJSONObject(i).getString("formattedCreatedOn"));
                            assessmentObj.setDeleted(assessment.getJSONObject(i).getBoolean("isDeleted"));
                            adapter.allItems.add(assessmentObj);
                        }
                        // filteredItems holds what the list shows, so it starts as a copy of every
                        // loaded item.
                        adapter.filteredItems.addAll(adapter.allItems);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The raw detail JSON goes to the preview, which replaces the content of
                    // dropbox_fragment; the back stack entry lets back return to this list.
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AssessmentPreviewFragment.newInstance(response), "PREVIEW_FRAGMENT").addToBackStack(null).commit();
                    progressBar.setVisibility(View.GONE);
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            e.printStackTrace();
        }
    }

    public void filterAssessments(String query) {
        // Filtering is delegated to the adapter's Filter, which does its filtering off the main
        // thread and publishes results back on it.
        adapter.getFilter().filter(query);
    }

    @Override
    public void onItemSelected(String testId) {
        try {
            JSONObject postAssessment = new JSONObject();
            postAssessment.put("testId", testId);

            // Set before the enqueue so the response is handled as a detail summary and opens the
            // preview.
            requestType = 2;
            Util.printLog("CompanyId", "AssessmentLF " + companyId);

            RequestBody collabRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postAssessment.toString());
            apiInterface.getAssessmentDetailSummary(companyId, collabRequest, "Bearer " + accessToken).enqueue(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
