/*
 * Pages through the company's participants from the server, appending each page to the host
 * SurveyAssociateTabActivity's contacts list, which the list adapter shows directly. Typing a
 * search query replaces the adapter's rows with server search results, and emptying it puts the
 * shared list back. onCreate decodes the stored access token and company id and asks for the first
 * page. The scroll listener asks for later pages, using pageOffset as the skip value and the
 * loading flag to allow one pending page at a time. Every request is enqueued through replyAs,
 * which restores requestType before onResponse routes by HTTP status and handleResponse routes by
 * request kind.
 */
package com.beltara.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.SurveyAssociateTabActivity;
import com.beltara.adapter.IndividualFragmentAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public class IndividualFragment extends Fragment implements Callback<ResponseBody>
{
    private IndividualFragmentAdapter adapter;
    private String tag = "IndividualFragment";
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * requestType holds the kind of the request being sent; replyAs sets it back to each
     * request's own kind when that reply arrives, and onResponse routes the reply by it.
     */
    private int requestType, pageOffset = 0;
    /**
     * Starts as a space, which never equals the first character of a trimmed non-blank name, so
     * the first contact parsed is always marked as starting a new initial.
     */
    private String lastInitial = " ";
    /**
     * The scroll listener sets this before calling loadContacts, and handleResponse or onFailure
     * clears it (loadContacts too when it sends nothing), so only one page request is pending at a
     * time.
     */
    private boolean loading = false;
    /**
     * Base64-decoded cipher texts and IVs of the stored access token and company id, used only on
     * the decryption path in onCreate.
     */
    private byte[] companyIdIv, accessTokenCipher, companyIdCipher, accessTokenIv;
    /**
     * Both stay null until onCreate sets them, and every request sends them as the path company id
     * and the Bearer token.
     */
    private String accessToken = null, companyId = null;
    private APIInterface apiInterface;
    private SearchView searchView;
    private String searchQuery = "";
    /**
     * Reset on each view creation, so an empty-text callback before any real change leaves the
     * adapter's list as it is.
     */
    private boolean queryChanged = false;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    /**
     * Shared with the adapter, which receives this same map in onCreateView.
     */
    public Map<String, ContactDetailsParcelable> selectedContacts = new HashMap<>();

    /**
     * Builds one contact from element i of a page and appends it to the host activity's contacts
     * list, the same list the adapter shows. A missing key makes getString or getInt throw
     * JSONException, which ends the loop in handleResponse. The position stored is i, the index
     * within this page, so it restarts at 0 for each page.
     */
    private void parseContact(JSONArray participants, int i) throws JSONException
    {
        ContactDetailsParcelable contact = new ContactDetailsParcelable();
        contact.setCompanyId(participants.getJSONObject(i).getString("companyId"));
        contact.setCreatedBy(participants.getJSONObject(i).getString("createdBy"));
        contact.setId(participants.getJSONObject(i).getString("id"));
        contact.setName(participants.getJSONObject(i).getString("name"));
        contact.setType(participants.getJSONObject(i).getString("type"));
        contact.setBaseImageUrl(participants.getJSONObject(i).getString("baseImageUrl"));
        contact.setBaseImageUrlThumbnail(participants.getJSONObject(i).getString("baseImageUrlThumbnail"));
        contact.setUserProfileUrlThumbnail(participants.getJSONObject(i).getString("userProfileUrlThumbnail"));
        contact.setPosition(i);
        contact.setMemberCount(participants.getJSONObject(i).getInt("memberCount"));
        contact.setRole(participants.getJSONObject(i).getString("role"));
        contact.setStatus(participants.getJSONObject(i).getString("status"));
        contact.setDesignation(participants.getJSONObject(i).getString("designation"));
        contact.setMobile(participants.getJSONObject(i).getString("mobile"));
        contact.setMobileCountryCode(participants.getJSONObject(i).getString("mobileCountryCode"));
        contact.setReportingManager(false);

        // The initial is compared case-insensitively with the previous contact's, and lastInitial
        // carries across pages. Example: "anna", "Alex", "Ben" get flags 1, 0, 1.
        if (!lastInitial.equalsIgnoreCase(String.valueOf(participants.getJSONObject(i).getString("name").trim().charAt(0)))) {
            lastInitial = String.valueOf(participants.getJSONObject(i).getString("name").trim().charAt(0));
            contact.setFirstChar(1);
        } else
        {
            contact.setFirstChar(0);
        }
        ((SurveyAssociateTabActivity) requireContext()).contacts.add(contact);
     }

    /**
     * Cannot be cancelled; OK is the only way out, and it closes the host activity.
     */
    private void showFinishDialog(String message)
    {
        new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok), (dialogInterface, i) ->
                {
                    dialogInterface.dismiss();
                    requireActivity().finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Offers to notify the helpdesk about the error message shown. Cancel only dismisses the
     * dialog. Contact sends an empty JSON body to sendEmailToSuperAdmin as request kind 2, whose
     * reply handleResponse turns into the finish dialog.
     */
    private void showHelpdeskDialog(String message)
    {
        new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage(message)
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) ->
                        dialogInterface.dismiss())
                .setPositiveButton(getString(R.string.contact_helpdesk), (dialogInterface, i) ->
                {
                    if(!ConnectionUtil.isNetworkAvailable(getContext()))
                        Util.displayMessage(getString(R.string.no_internet_connection), ((SurveyAssociateTabActivity) requireContext()));
                    else
                    {
                        JSONObject requestObject = new JSONObject();
                        requestType = 2;
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestObject.toString());
                        apiInterface.sendEmailToSuperAdmin(companyId, requestBody, "Bearer " + accessToken)
                                .enqueue(replyAs(requestType));
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Hands a reply to onResponse / onFailure with requestType set to the kind of its own request,
     * not of whichever request was sent last.
     */
    private Callback<ResponseBody> replyAs(int type)
    {
        return new Callback<ResponseBody>()
        {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // handleResponse receives requestType from onResponse, so the captured kind must
                // be in place before delegating.
                requestType = type;
                IndividualFragment.this.onResponse(call, response);
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Failures need no kind, because onFailure only restores the window and clears
                // loading.
                IndividualFragment.this.onFailure(call, t);
            }
        };
    }

    public static IndividualFragment newInstance()
    {
        IndividualFragment individualFragment = new IndividualFragment();
        Bundle args = new Bundle();
        individualFragment.setArguments(args);
        return individualFragment;
    }

    /**
     * Requests the next page only while no search query is active, sending skip = pageOffset with
     * empty filters and requestFor "group" as kind 1. With a query active, or when offline,
     * nothing is sent and loading is cleared so the scroll listener can try again later.
     */
    public void loadContacts()
    {
        if(searchQuery.equals(""))
        {
            try {
                if (!ConnectionUtil.isNetworkAvailable(getContext())) {
                    loading = false;
                    Util.displayMessage(getString(R.string.no_internet_connection), ((SurveyAssociateTabActivity) requireContext()));
                } else {
                    JSONObject json = new JSONObject();

                    json.put("groupId", "");
                    json.put("designation", new JSONArray());
                    json.put("city", new JSONArray());
                    json.put("name", "");
                    json.put("skip", pageOffset);
                    json.put("requestFor", "group");


                    RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

                    requestType = 1;
                    apiInterface.listGroupParticipants(companyId, reqBody, "Bearer " + accessToken)
                            .enqueue(replyAs(requestType));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
            loading = false;
     }

    /**
     * from is the kind of the request this reply answers. 1 appends a page, 2 shows the server
     * message and then finishes, 3 replaces the adapter rows with search results.
     */
    public void handleResponse(String responseData, int statusCode, int from)
    {
        try
        {
            if(from == 1)
            {
                // Taken before pageOffset advances, so only the reply to skip 0 counts as the
                // first page.
                boolean firstPage = pageOffset == 0;
                // Advances by 15 however many rows the page held. Example: after the first reply
                // it is 15, so the scroll listener asks for more when row 14 is the last one
                // visible.
                pageOffset += 15;
                Util.printLog(tag, " LIST_PARTICIPANT response: " + responseData);
                JSONObject responseObject = new JSONObject(responseData);
                Object participant = responseObject.get("participants");
                // A string in place of an array means no records. Only on the first page does that
                // hide the list and search box and show the no-data layout; on later pages the
                // rows already loaded stay.
                if(participant instanceof String)
                {
                    if(firstPage)
                    {
                        listView.setVisibility(View.GONE);
                        searchView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    listView.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    JSONArray participants = responseObject.getJSONArray("participants");
                    for (int i = 0; i < participants.length(); i++) {
                        parseContact(participants, i);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            else if(from == 2)
            {
               JSONObject jsonObject = new JSONObject(responseData);
               showFinishDialog(jsonObject.getString("message"));
            }
            else if( from ==3 && !searchQuery.equals(""))
            {
                ArrayList<ContactDetailsParcelable> filteredContactList = new ArrayList();
                // Search results go into a fresh adapter list, leaving the activity's contacts
                // intact so that emptying the query can restore them; a reply that arrives after
                // the query was emptied is dropped. Image URLs other than the profile thumbnail,
                // and the first-char flag, are not set here.
                adapter.contacts = new ArrayList<>();
                JSONObject obj = new JSONObject(responseData);
                if(!"No Record found".equalsIgnoreCase(obj.getString("participants"))) {
                    JSONArray participants = obj.getJSONArray("participants");
                    for (int i = 0; i < participants.length(); i++) {
                        ContactDetailsParcelable contact = new ContactDetailsParcelable();
                        contact.setCompanyId(participants.getJSONObject(i).getString("companyId"));
                        contact.setId(participants.getJSONObject(i).getString("id"));
                        contact.setName(participants.getJSONObject(i).getString("name"));
                        contact.setType(participants.getJSONObject(i).getString("type"));
                        contact.setPosition(i);
                        contact.setMemberCount(participants.getJSONObject(i).getInt("memberCount"));
                        contact.setRole(participants.getJSONObject(i).getString("role"));
                        contact.setStatus(participants.getJSONObject(i).getString("status"));
                        contact.setDesignation(participants.getJSONObject(i).getString("designation"));
                        contact.setMobile(participants.getJSONObject(i).getString("mobile"));
                        contact.setMobileCountryCode(participants.getJSONObject(i).getString("mobileCountryCode"));
                        contact.setUserProfileUrlThumbnail(participants.getJSONObject(i).getString("userProfileUrlThumbnail"));
                        contact.setReportingManager(false);
                        filteredContactList.add(contact);
                        adapter.contacts.add(contact);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Reached after every kind of reply that parses, which frees the scroll listener to
            // request again.
            loading = false;
        }
        catch (JSONException  e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the query as the name filter with no skip value, as request kind 3. It also shows the
     * progress bar and makes the window ignore touches until onResponse or onFailure clears the
     * flag. When offline, only a message is shown.
     */
    public void searchParticipants(String query)
    {
        try {
            if (!ConnectionUtil.isNetworkAvailable(getContext()))
                Util.displayMessage(getString(R.string.no_internet_connection), this.requireActivity());
            else {
                progressBar.setVisibility(View.VISIBLE);
                requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject json = new JSONObject();
                json.put("groupId", "");
                json.put("designation", new JSONArray());
                json.put("city", new JSONArray());
                json.put("name", query);

                RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

                requestType = 3;
                apiInterface.listGroupParticipants(companyId, reqBody, "Bearer " + accessToken)
                        .enqueue(replyAs(requestType));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The API client must exist before loadContacts below sends the first request.
        apiInterface = APIClient.createServerRetrofit(requireContext()).create(APIInterface.class);
        sessionManager = new SessionManager(requireActivity());

        try {
             if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
             {
                 deCryptor = new DeCryptor();
                 accessTokenCipher = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                 accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                 accessToken = deCryptor.decryptData("accessToken", accessTokenCipher, accessTokenIv);

                 companyIdCipher = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                 companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                 companyId = deCryptor.decryptData("companyId", companyIdCipher, companyIdIv);

             }
             else
             {
                 accessToken = sessionManager.getAccessToken();
                 companyId = sessionManager.getCompanyId();
             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " +e.getMessage());
        }

        loadContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_individual, container, false);
         listView = view.findViewById(R.id.lv_survey);
         noDataLayout = view.findViewById(R.id.noData);
         progressBar = view.findViewById(R.id.progress_bar);
         searchView = view.findViewById(R.id.search);
         queryChanged = false ;

        searchView.setQueryHint(getString(R.string.search_company));
        // Shows the search field expanded but without focus, so the keyboard does not open on
        // arrival.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newText)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every non-empty change sends its own search request. searchQuery also stops
                // loadContacts from paging while it is non-empty.
                searchQuery = newText;
                if(newText.length()>=1)
                {
                    searchParticipants(newText);
                }
                else
                {
                    // Emptying the query after a real change puts the activity's full contact list
                    // (the same list, so later pages show) back in place of the search results.
                    if(queryChanged)
                    {
                        adapter.contacts = ((SurveyAssociateTabActivity) requireContext()).contacts;
                        adapter.notifyDataSetChanged();
                    }
                }

                queryChanged = true;
                return true;
            }
        });

        // The adapter gets the activity's contacts list itself, so parseContact's appends appear
        // after notifyDataSetChanged without handing over a new list.
        adapter = new IndividualFragmentAdapter(getContext(), selectedContacts,
                                                ((SurveyAssociateTabActivity) requireContext()).contacts,
                                                new ArrayList<>());

        listView.setAdapter(adapter);

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(viewInternal ->
        {
            EditText et = viewInternal.findViewById(R.id.search_src_text);
            searchView.setQueryHint(getString(R.string.search_company));

            //Clear query
            searchView.setQuery("", false);
            searchView.onActionViewExpanded();
            // Clearing searchQuery lets loadContacts page again.
            searchQuery = "";
        });

        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                 // A last visible position of -1 means no row is laid out yet, so nothing is
                 // requested.
                 if(listView.getLastVisiblePosition() != -1)
                 {
                     // Requests the next page when the last loaded row comes into view. Example:
                     // with pageOffset 30, the request fires when row 29 is the last visible one.
                     if (listView.getLastVisiblePosition() == pageOffset - 1 && !loading)
                     {
                         loading = true;
                         loadContacts();
                     } else if (listView.getLastVisiblePosition() == 7 && !loading)
                     {
                         loading = true;
                         loadContacts();
                     }
                 }
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        // Only a visible progress bar, set by searchParticipants, means the window was made
        // untouchable. getActivity is checked because the reply can arrive after the fragment is
        // detached.
        if(progressBar.getVisibility() == View.VISIBLE)
        {
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        try
        {
             // 200 bodies and error bodies of unlisted codes go to handleResponse with the
             // restored request kind. 412 and 500 show the server message, or the helpdesk dialog
             // for either of the two limit messages. 401 and 406 pass the error body to Util's
             // logout and privacy-policy handlers.
             switch(response.code())
             {
                 case 200:
                     if(response.body()!= null)
                         handleResponse(response.body().string(), response.code(), requestType);
                     break;

                 case 412:
                 case 500:
                     try
                     {
                         if(response.errorBody() != null)
                         {
                             JSONObject jsonObject = new JSONObject(response.errorBody().string());
                             String message =  jsonObject.getString("message");
                             // The list is hidden for any 412 or 500 reply that has an error body,
                             // whatever the message says.
                             listView.setVisibility(View.GONE);
                             if(message.equalsIgnoreCase(getString(R.string.user_have_exceeded_the_number)))
                                 showHelpdeskDialog(message);
                             else if(message.equalsIgnoreCase(getString(R.string.you_have_exceeded_the_number)))
                             {
                                 showHelpdeskDialog(message);
                             }else
                                 Util.displayMessage(jsonObject.getString("message"), (SurveyAssociateTabActivity) requireContext());
                         }
                     }
                     catch (Exception e)
                     {
                         Util.printLog(tag, "Exception : " + e.getMessage());
                     }
                     break;

                 case 401:
                     if(response.errorBody() != null)
                         Util.logout(requireContext(), response.errorBody().string());
                     break;

                 case 406:
                    if(response.errorBody() != null)
                        Util.updatePrivacyPolicy(requireContext(), response.errorBody().string());
                    break;

                 default:
                     if(response.errorBody() != null)
                         handleResponse(response.errorBody().string(), response.code(), requestType);
                     break;
             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t)
    {
        if(progressBar.getVisibility() == View.VISIBLE)
        {
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // Clearing loading lets the next scroll to the trigger row retry the page that failed.
        loading = false;

        Util.printLog(tag, "Exception : " + t.getMessage());
    }
}
