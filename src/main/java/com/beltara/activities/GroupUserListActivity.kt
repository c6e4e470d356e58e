/*
 * Shows the members of one group as a paged, searchable list and lets the user pick one of them to
 * take over the group admin role. onCreate reads the group id from the intent, gets the access
 * token and company id from SessionManager (decrypting them on newer platforms), wires the list
 * and SearchView, and loads the first page. fetchGroupUsers posts the group id, offset and search
 * text to the group-detail endpoint, turns each returned user into a GroupDetailData and hands the
 * groupUsers list to the adapter, while the scroll listener asks for further pages and the search
 * callbacks reset the offset and the list. Paging state lives in skip, totalUserCount and loading,
 * and fetchJob lets only the most recent load run. Tapping a row stores the chosen user, asks for
 * confirmation in a dialog and then sends the transfer request, after which the app switches
 * messaging topics and returns to DashBoardActivity.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.adapter.GroupUserListAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityGroupUserListBinding
import com.beltara.models.GroupDetailData
import com.beltara.services.MessageService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.MqttUtil
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.handleVisibility
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.android.synthetic.main.activity_group_user_list.groupListRecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the adapter's SendRequest listener, so row taps arrive in onUserClick, and as the
 * SearchView's query listener, so all user input reaches this one class.
 */
class GroupUserListActivity : AppCompatActivity(), GroupUserListAdapter.SendRequest,
    SearchView.OnQueryTextListener {
    /**
     * itemCount and lastVisibleItemPosition are refreshed by the scroll listener on each scroll
     * state change and compared to detect that the last row is showing.
     */
    private var itemCount = 0
    /**
     * Total members reported by the server; scrolling stops requesting pages once skip reaches it.
     * It is only updated when a response carries totalUserCount.
     */
    private var totalUserCount = 0
    /**
     * True while a page requested by scrolling is in flight, so repeated scroll events do not
     * start duplicate loads; the result, error and no-network paths of fetchGroupUsers set it back
     * to false.
     */
    private var loading = false

    private lateinit var sessionManager: SessionManager
    private lateinit var binding: ActivityGroupUserListBinding
    private lateinit var groupUserListAdapter: GroupUserListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var apiService: ApiService
    /**
     * Base64-decoded cipher text and IV of the stored access token, passed to DeCryptor on API 23
     * and above.
     */
    private lateinit var accessTokenBytes: ByteArray
    private lateinit var accessTokenIv: ByteArray

    /**
     * Same pair of decoded cipher text and IV for the stored company id.
     */
    private lateinit var companyIdIv: ByteArray
    private lateinit var companyIdBytes: ByteArray
    private lateinit var decryptor: DeCryptor
    /**
     * Offset sent as "skip"; it grows by 15 for each non-empty page and is reset to 0 whenever the
     * search text changes or the search is cleared.
     */
    private var skip = 0
    private var lastVisibleItemPosition = 0
    private var groupId = ""
    private var selectedUserName = ""
    private var selectedUserId = ""
    /**
     * Backing list shared with the adapter through setUserList; pages are appended to it, and it
     * is cleared before searches.
     */
    private var groupUsers: MutableList<GroupDetailData> = ArrayList()
    private var accessToken = ""
    private var companyId = ""
    /**
     * Current SearchView text; empty means the unfiltered list, and it decides whether pages
     * requested by scrolling carry a name filter.
     */
    private var searchQuery = ""
    /**
     * Latest load coroutine, cancelled at the start of each new fetch so a slow older response
     * cannot overwrite newer results.
     */
    private var fetchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupUserListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionManager = SessionManager(this)

        // Retrofit service built from the app's client; it serves both the coroutine list load and
        // the callback-based transfer call.
        apiService = APIClient.getClient(this).create(ApiService::class.java)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        groupUserListAdapter = GroupUserListAdapter(this)

        // If decoding or decryption throws, the exception is only printed and accessToken and
        // companyId keep their earlier values, which later requests then send.
        try {

            // The condition holds from API 23 on: there the session holds Base64 cipher text plus
            // an IV for each value, decrypted under the "accessToken" and "companyId" names; on
            // older devices the stored strings are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = DeCryptor()
                accessTokenBytes = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)

                accessTokenIv = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)

                accessToken = decryptor.decryptData(
                    "accessToken",
                    accessTokenBytes, accessTokenIv
                )

                companyIdBytes = Base64.decode(sessionManager.companyId, Base64.DEFAULT)

                companyIdIv = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)

                companyId =
                    decryptor.decryptData("companyId", companyIdBytes, companyIdIv)
            } else {
                accessToken =
                    sessionManager.accessToken
                companyId =
                    sessionManager.companyId
            }


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The group id comes from the "id" extra; without it groupId keeps its initial value and
        // is still sent in every request.
        if (intent != null) {
            if (intent.hasExtra("id")) {
                groupId = intent.getStringExtra("id")!!
            }

        }

        // Configures the bound list with the adapter, a fixed size, default item animations and
        // vertical dividers.
        binding.groupUserList.apply {
            layoutManager = this.layoutManager
            adapter = groupUserListAdapter
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                DividerItemDecoration(
                    this@GroupUserListActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // Replaces the SearchView's own close button action: instead of collapsing, it clears the
        // text, keeps the view expanded, resets searchQuery and skip and empties the list. When
        // the text was not already empty, setQuery also fires onQueryTextChange, which then loads
        // the first unfiltered page.
        binding.groupUserSearch.findViewById<AppCompatImageView>(R.id.search_close_btn)
            .setOnClickListener {
                binding.groupUserSearch.apply {
                    queryHint = getString(R.string.search_user)
                    setQuery("", false)
                    onActionViewExpanded()
                    searchQuery = ""
                    skip = 0
                    groupUsers.clear()
                    groupUserListAdapter.notifyDataSetChanged()
                }
            }

        // isIconified = false shows the field expanded from the start, and clearFocus keeps it
        // from holding focus on entry; the listener set here routes typing to onQueryTextChange
        // and onQueryTextSubmit.
        binding.groupUserSearch.apply {
            queryHint = getString(R.string.search_company)
            isIconified = false
            setOnQueryTextListener(this@GroupUserListActivity)
            clearFocus()
        }

        // The first page (skip 0, no filter) is requested before the scroll listener is attached.
        setupRecyclerView()
        fetchGroupUsers()
        setupScrollListener()
    }

    /**
     * Applies the same list setup to the view reached through the groupListRecyclerView synthetic
     * reference; every call uses ?., so nothing happens when that reference is null.
     */
    private fun setupRecyclerView() {
        groupListRecyclerView?.layoutManager = layoutManager
        groupListRecyclerView?.adapter = groupUserListAdapter
        groupListRecyclerView?.setHasFixedSize(true)
        groupListRecyclerView?.itemAnimator = DefaultItemAnimator()
        groupListRecyclerView?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Requests the next page when scrolling leaves the last row visible; the check runs on scroll
     * state changes (dragging, settling, idle), not on every scrolled pixel.
     */
    private fun setupScrollListener() {
        binding.groupUserList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example: with 15 rows loaded, skip 15 and totalUserCount 40, the last visible
                // position 14 plus 1 equals itemCount 15, so the page at skip 15 is requested;
                // after the third page skip is 45, which is not below 40, so no further page is
                // requested.
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                itemCount = layoutManager.itemCount
                if (itemCount == lastVisibleItemPosition + 1) {
                    if (skip < totalUserCount) {
                        if (!loading) {
                            loading = true
                            // Pages keep the current filter so a search result can be scrolled;
                            // with an empty query the unfiltered list continues.
                            if (searchQuery.isEmpty()) {
                                fetchGroupUsers(skip)
                            } else {
                                fetchGroupUsers(skip, searchQuery)
                            }
                        }
                    }
                }
            }
        })
    }
    /**
     * Loads one page of group members for offset skipValue and optional name filter searchText,
     * then updates the list, empty-state image and progress bar from the response.
     */
    private fun fetchGroupUsers(skipValue: Int = 0, searchText: String = "") {
        // Cancelling first means the newest call wins: an older request's results are never
        // applied after a newer one has started.
        fetchJob?.cancel()
        // Without a network the load is abandoned, and resetting loading lets a later scroll try
        // again.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            loading = false
            Util.displayMessage(getString(R.string.no_internet_connection), this)
            return
        }

        visibleView(binding.progressBar)
        // Runs on lifecycleScope, so the load is cancelled when the activity is destroyed, and on
        // the main dispatcher, so views can be changed directly once the request returns.
        fetchJob = lifecycleScope.launch(Dispatchers.Main) {
            try {


                // In the request body "name" is the search text, left empty for the full list, and
                // "filterBy" always asks for active members.
                val jsonObject = JSONObject().apply {
                    put("groupId", groupId)
                    put("skip", skipValue)
                    put("name", searchText)
                    put("filterBy", "ACTIVE")
                }
                val paramObject =
                    jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                // The company id goes as its own argument and the access token as a Bearer
                // authorization value; the call is awaited inside the coroutine.
                val apiResponse = apiService.getGroupDetailExt(
                    companyId,
                    paramObject,
                    "Bearer " + accessToken
                )

                if (apiResponse.isSuccessful) {
                    hideView(binding.progressBar)
                    apiResponse.body()?.let { response ->
                        val responseData = response.string()
                        // The body is read once as a string; an empty string leaves the list and
                        // views as they were.
                        if (responseData.isNotEmpty()) {
                            hideView(binding.noDataImage)
                            visibleView(binding.groupUserList)

                            // Expects an object holding a "groupDetails" object; a missing key
                            // throws JSONException, which lands in the generic catch below and
                            // shows the something-went-wrong message.
                            JSONObject(responseData).apply {
                                val groupDetails = getJSONObject("groupDetails")
                                // totalUserCount sits at the top level next to groupDetails and
                                // keeps its previous value when absent.
                                if (has("totalUserCount")) {
                                    totalUserCount = getInt("totalUserCount")
                                }
                                groupDetails.apply {
                                    // Users are read only when "users" is really a JSONArray;
                                    // otherwise the empty-state image replaces the list.
                                    if (has("users") && get("users") is JSONArray) {
                                        val usersArray = getJSONArray("users")
                                        // With a search active the list is cleared before each
                                        // page is added, so every filtered page replaces what is
                                        // shown instead of being appended.
                                        if (searchQuery.isNotEmpty()) {
                                            groupUsers.clear()
                                        }

                                        if (usersArray.length() > 0) {
                                            // The offset moves by 15 for every non-empty page,
                                            // however many rows arrived or were kept after leaving
                                            // out the signed-in user, so 15 is taken as the server
                                            // page size. Example: after the pages at skip 0 and
                                            // 15, skip is 30.
                                            skip += 15
                                            // Each entry's userId is compared, ignoring case, with
                                            // the "user_id" stored in the "user_info" preferences.
                                            for (i in 0 until usersArray.length()) {
                                                // the signed-in user is left out of the list
                                                if (!PrefsUtil.fetchPrefString(
                                                        this@GroupUserListActivity,
                                                        "user_info",
                                                        "user_id"
                                                    )
                                                        .equals(
                                                            usersArray.getJSONObject(i)
                                                                .getString("userId"),
                                                            true
                                                        )
                                                ) {
                                                    // Fields read with getString or getBoolean must be
                                                    // present, or a JSONException ends the whole page in
                                                    // the generic catch; mobileCountryCode is read with
                                                    // optString and so may be missing.
                                                    groupUsers.add(GroupDetailData().apply {
                                                        designation =
                                                            usersArray.getJSONObject(i)
                                                                .getString("designation")
                                                        userId =
                                                            usersArray.getJSONObject(i)
                                                                .getString("userId")
                                                        userName =
                                                            usersArray.getJSONObject(i)
                                                                .getString("userName")
                                                        status =
                                                            usersArray.getJSONObject(i)
                                                                .getString("status")
                                                        mobile =
                                                            usersArray.getJSONObject(i)
                                                                .getString("mobile")
                                                        mobileCountryCode = usersArray.getJSONObject(i)
                                                            .optString("mobileCountryCode")
                                                        isSecondaryAdmin =
                                                            usersArray.getJSONObject(i)
                                                                .getBoolean("isSecondaryAdmin")
                                                        isCheckedIn =
                                                            usersArray.getJSONObject(i)
                                                                .getBoolean("isCheckedIn")
                                                        userProfileUrl =
                                                            usersArray.getJSONObject(i)
                                                                .getString("userProfileUrl")
                                                        userProfileUrlThumbnail =
                                                            usersArray.getJSONObject(i)
                                                                .getString(
                                                                    "userProfileUrlThumbnail"
                                                                )
                                                        if (usersArray.getJSONObject(i)
                                                                .has("userTaskStatus")
                                                        ) {
                                                            userIntTaskStatus =
                                                                DashBoardActivity.taskStatusIndex(
                                                                    usersArray.getJSONObject(i)
                                                                        .getString(
                                                                            "userTaskStatus"
                                                                        )
                                                                )
                                                        } else {
                                                            // A value of -1 marks a user without a
                                                            // userTaskStatus. Otherwise the text is mapped by
                                                            // DashBoardActivity.taskStatusIndex.
                                                            userIntTaskStatus = -1
                                                        }
                                                        // Every row built here is tagged with type "user".
                                                        type = "user"
                                                    })
                                                }
                                            }
                                        } else if (searchQuery.isEmpty() && skip == 0) {
                                            // An empty first page of the unfiltered list clears
                                            // any rows still shown.
                                            groupUsers.clear()
                                            groupUserListAdapter.notifyDataSetChanged()
                                        } else if (groupUsers.size == 1) {
                                            // An empty page while exactly one row is held also
                                            // clears that row.
                                            groupUsers.clear()
                                            groupUserListAdapter.notifyDataSetChanged()
                                        }

                                        // The adapter receives the same groupUsers list through
                                        // setUserList and is redrawn in full; an empty list swaps
                                        // the RecyclerView for the no-data image.
                                        if (groupUsers.isNotEmpty()) {
                                            groupUserListAdapter.apply {
                                                setUserList(groupUsers)
                                            }
                                            visibleView(binding.groupUserList)
                                            hideView(binding.noDataImage)
                                            groupUserListAdapter.notifyDataSetChanged()
                                        } else if (groupUsers.isEmpty()) {
                                            hideView(binding.groupUserList)
                                            visibleView(binding.noDataImage)
                                        }

                                    } else {
                                        // A response without a users array shows the empty-state
                                        // image.
                                        visibleView(binding.noDataImage)
                                        hideView(binding.groupUserList)
                                    }
                                }
                            }
                            // loading is cleared only after the rows are in place, so the scroll
                            // listener can then ask for the next page.
                            loading = false
                        }
                    } ?: run {
                        // A successful response with no body ends the load with the empty-state
                        // image.
                        loading = false
                        hideView(binding.progressBar)
                        visibleView(binding.noDataImage)
                    }

                } else {
                    loading = false
                    hideView(binding.progressBar)
                    // 401 hands the error body to Util.logout, 406 to Util.updatePrivacyPolicy,
                    // and 412 or 500 show the "message" field of the JSON error body; any other
                    // code only hides the progress bar.
                    when (apiResponse.code()) {
                        401 -> Util.logout(
                            this@GroupUserListActivity,
                            apiResponse.errorBody()?.string() ?: ""
                        )
                        406 -> Util.updatePrivacyPolicy(
                            this@GroupUserListActivity,
                            apiResponse.errorBody()?.string() ?: ""
                        )
                        412,500 -> {
                            // An error body that is not JSON, or lacks "message", throws and falls
                            // through to the generic catch.
                            val errorObject: JSONObject? = apiResponse.errorBody()?.string()?.let {
                                JSONObject(
                                    it
                                )
                            }
                            if (errorObject != null) {
                                Util.displayMessage(
                                    errorObject.getString("message"),
                                    this@GroupUserListActivity
                                )
                            }}
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a fetch replaced by a newer one, or stopped with the
                // activity, ends quietly, without the message and state reset of the generic catch
                // below.
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a network or parsing error, hides the progress bar,
                // shows a generic message and clears loading so scrolling can retry.
                loading = false
                hideView(binding.progressBar)
                Util.displayMessage(getString(R.string.something_went_wrong), this@GroupUserListActivity)
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks whether the selected user should become group admin; the positive button starts the
     * transfer. By default the dialog cannot be dismissed by back or an outside tap, only with its
     * buttons.
     */
    private fun showTransferAdminDialog(cancelable: Boolean = false) {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.switch_group_admin))
            // selectedUserName, set by onUserClick, fills the placeholder in the message text.
            setMessage(getString(R.string.transfer_group_admin_message, selectedUserName))
            setPositiveButton(getString(R.string.yes)) { dialogInterface, _ ->
                transferGroupAdmin()
                dialogInterface.dismiss()
            }
            setNegativeButton(getString(R.string.Cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            setCancelable(cancelable)
            create().show()
        }
    }

    /**
     * Sends the groupId and selectedUserId pair to the transfer endpoint through an asynchronous
     * Retrofit call, whose callbacks run on the main thread on Android. Each outcome passes the
     * progress bar to handleVisibility, as transferGroupAdmin did before sending.
     */
    private fun sendTransferGroupAdminRequest() {
        try {
            val jsonObject = JSONObject().apply {
                put("groupId", groupId)
                put("userId", selectedUserId)
            }
            val paramObject =
                jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            // enqueue returns at once; the result arrives in onResponse or onFailure below.
            apiService.transferGroupAdminRole(
                companyId,
                paramObject,
                "Bearer " + accessToken
            )
                .enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        try {
                        if (response.isSuccessful) {
                            handleVisibility(binding.progressBar)
                            // Handler() binds to the current thread's looper, here the main one,
                            // so the delayed navigation runs on the UI thread.
                            val handler = Handler()

                            response.body()?.let {
                                val responseData = it.string()
                                JSONObject(responseData).apply {
                                    // Success is recognized by a "message" field, which is shown
                                    // to the user; a body without it shows nothing and stays on
                                    // this screen.
                                    if (has("message")) {
                                        Util.displayMessage(
                                            getString("message"),
                                            this@GroupUserListActivity
                                        )
                                        // Only when the message service exists and is connected
                                        // does the app stop listening on the group's admin topic
                                        // and listen on the plain group topic instead.
                                        if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                                            MessageService.getInstance().unSubscribe(
                                                MqttUtil.getGroupAdminTopic(
                                                    companyId, groupId
                                                )
                                            )
                                            MessageService.getInstance().subscribe(
                                                MqttUtil.getGroupTopic(
                                                    companyId, groupId
                                                ), 1
                                            )
                                        }
                                        // After 1.5 seconds, which leaves the message on screen,
                                        // the dashboard is opened with a slide-in animation and
                                        // this screen is closed.
                                        handler.postDelayed({
                                            startActivity(
                                                Intent(
                                                    this@GroupUserListActivity,
                                                    DashBoardActivity::class.java
                                                )
                                            )
                                            overridePendingTransition(
                                                R.anim.slide_in_left,
                                                R.anim.slide_out_left
                                            )
                                            finish() // close this current activity
                                        }, 1500L
                                        )
                                    }
                                }
                            } ?: run {
                                // A successful response without a body still shows an error and
                                // returns to the dashboard after the same delay.
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@GroupUserListActivity
                                )
                                handler.postDelayed({
                                    startActivity(
                                        Intent(
                                            this@GroupUserListActivity,
                                            DashBoardActivity::class.java
                                        )
                                    )
                                    overridePendingTransition(
                                        R.anim.slide_in_left,
                                        R.anim.slide_out_left
                                    )
                                    finish() // close this current activity
                                }, 1500L
                                )
                            }
                        } else {
                            handleVisibility(binding.progressBar)

                            // Same status handling as in fetchGroupUsers: 401 logs out, 406 goes
                            // to the privacy policy update, and 412 or 500 show the server's
                            // message.
                            when (response.code()) {
                                401 -> Util.logout(
                                    this@GroupUserListActivity,
                                    response.errorBody()?.string() ?: ""
                                )
                                406 -> Util.updatePrivacyPolicy(
                                    this@GroupUserListActivity,
                                    response.errorBody()?.string() ?: ""
                                )

                                412,500 -> {
                                    val errorObject: JSONObject? =
                                        response.errorBody()?.string()?.let { JSONObject(it) }
                                    if (errorObject != null) {
                                        Util.displayMessage(
                                            errorObject.getString("message"),
                                            this@GroupUserListActivity
                                        )
                                    }}
                            }
                        }
                        } catch (e: Exception) {
                            // Catches parsing errors from either the success body or the error
                            // body.
                            e.printStackTrace()
                            Util.displayMessage(
                                getString(R.string.something_went_wrong),
                                this@GroupUserListActivity
                            )
                        }
                    }

                    // Called when the request could not be completed, for example without a
                    // connection; the progress bar is handled and a generic message shown.
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        handleVisibility(binding.progressBar)
                        Util.displayMessage(
                            getString(R.string.something_went_wrong),
                            this@GroupUserListActivity
                        )
                    }

                })

        } catch (e: java.lang.Exception) {
            // Catches errors thrown while building or enqueuing the request.
            handleVisibility(binding.progressBar)
            e.printStackTrace()
        }
    }

    /**
     * Entry point from the dialog's positive button: checks the network and passes the progress
     * bar to handleVisibility before sending; without a network only a message is shown.
     */
    private fun transferGroupAdmin() {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            handleVisibility(binding.progressBar)
            sendTransferGroupAdminRequest()
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this)
        }
    }

    /**
     * Called by the adapter when a row is tapped; the chosen user's id and name are stored for the
     * dialog and the request before the dialog is shown.
     */
    override fun onUserClick(position: Int, item: GroupDetailData) {
        selectedUserId = item.userId
        selectedUserName = item.userName
        // The dialog is skipped while the activity is finishing, so none is attached to a closing
        // screen.
        if (!isFinishing) {
            showTransferAdminDialog()
        }
    }

    /**
     * Submitting non-empty text restarts paging at 0 with the filter; empty text clears the list
     * and loads from the current skip without a filter. Returning false lets the SearchView also
     * run its default submit handling.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchQuery = query!!
        if (query.isEmpty()) {
            groupUsers.clear()
            groupUserListAdapter.notifyDataSetChanged()
            fetchGroupUsers(skip)
        } else {
            groupUsers.clear()
            groupUserListAdapter.notifyDataSetChanged()
            skip = 0
            fetchGroupUsers(0, searchQuery)
        }
        return false
    }

    /**
     * Called on every text edit, so each keystroke cancels the previous load through fetchJob and
     * starts a new first-page request; clearing the text reloads the unfiltered list from offset
     * 0.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQuery = newText!!
        if (newText.isEmpty()) {
            skip = 0
            groupUsers.clear()
            groupUserListAdapter.notifyDataSetChanged()
            fetchGroupUsers(skip)
        } else {
            groupUsers.clear()
            groupUserListAdapter.notifyDataSetChanged()
            skip = 0
            fetchGroupUsers(0, searchQuery)
        }
        return false
    }

    /**
     * Closes the screen with stay_still and slide_out_right as the enter and exit transitions.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right)
    }

    /**
     * The toolbar's home arrow goes through onBackPressed so it plays the same exit animation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
