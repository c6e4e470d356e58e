/*
 * Shows a company's active users in a paged, searchable list and lets the viewer hand the admin
 * role to one of them. onCreate wires up the RecyclerView, search box and scroll listener,
 * decrypts the stored token and company id, and starts the first load. loadUsers posts a JSON
 * filter with an offset, turns the returned participants into ContactDetailsParcelable rows in the
 * shared users list and submits that list to the adapter. The scroll listener and both search
 * callbacks drive loadUsers through the shared skip, searchQuery, loading and firstChar fields.
 * Tapping a row opens a confirmation dialog whose Yes button sends the transfer request, and a
 * successful reply closes the screen.
 */
package com.beltara.activities

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.WindowManager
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
import com.beltara.adapter.ActiveUserAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityActiveUserListBinding
import com.beltara.models.ContactDetailsParcelable
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.handleVisibility
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as both the adapter's click target and the search box's text listener, so row taps and
 * query edits both arrive in this class.
 */
class ActiveUserListActivity() : AppCompatActivity(),
    ActiveUserAdapter.Interaction,
    SearchView.OnQueryTextListener {
    private lateinit var activeUserListBinding: ActivityActiveUserListBinding
    private lateinit var activeUserAdapter: ActiveUserAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var apiService: ApiService
    private lateinit var sessionManager: SessionManager


    /**
     * Offset sent as "skip" in the list request. It grows by 15 after every page that returns at
     * least one row, and it is reset to 0 whenever the list is rebuilt for a new query.
     */
    private var skip = 0
    /**
     * lastVisibleItem and itemCount are written only by the scroll listener, which compares them
     * to find when the end of the list is on screen.
     */
    private var lastVisibleItem = 0
    private var itemCount = 0
    /**
     * Total that the server reports as activeUserCount. Paging stops once skip reaches it, so it
     * stays 0, and blocks scroll loading, until a page has been parsed.
     */
    private var activeUserCount = 0
    /**
     * Set when the scroll listener starts a page and cleared on every completion path of
     * loadUsers, so one burst of scrolling cannot request the same page twice.
     */
    private var loading = false
    private var companyId = ""
    private var accessToken = ""
    private var searchQuery: String = ""
    /**
     * Handle to the running list request. Each loadUsers call cancels it before starting a new
     * one, so only the latest query writes into users.
     */
    private var loadJob: Job? = null


    /**
     * Rows backing the adapter. Loads append to this list and resets clear it, and the same
     * instance is passed to submitList.
     */
    private var users = arrayListOf<ContactDetailsParcelable>()
    /**
     * Initial of the last row added. It is kept across pages so the first-of-letter marker stays
     * correct when a page starts partway through a letter.
     */
    private var firstChar = ""





    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        activeUserListBinding = ActivityActiveUserListBinding.inflate(layoutInflater)
        setContentView(activeUserListBinding.root)
        activeUserAdapter = ActiveUserAdapter(this)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        sessionManager = SessionManager(this)
        // Unless the session allows screenshots, FLAG_SECURE keeps the window content out of
        // screenshots and screen recordings.
        if (!sessionManager.screenshotEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams
                    .FLAG_SECURE
            )
        }
        activeUserListBinding.rvActiveUsers.apply {
            layoutManager = this@ActiveUserListActivity.layoutManager
            adapter = activeUserAdapter
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                DividerItemDecoration(
                    this@ActiveUserListActivity,
                    DividerItemDecoration.VERTICAL
                )
            )

        }
        // The close button is looked up by the SearchView's internal id, so a tap on it can also
        // reset paging and empty the list.
        val closeSearch =
            activeUserListBinding.searchView.findViewById<AppCompatImageView>(R.id.search_close_btn)


        // setQuery also triggers onQueryTextChange when the text actually changes, and that call
        // reloads the first page; the resets that follow clear skip and users again before that
        // load's coroutine runs.
        closeSearch.setOnClickListener {
            activeUserListBinding.searchView.apply {
                queryHint = getString(R.string.search_user)
                setQuery("", false)
                onActionViewExpanded()
                searchQuery = ""
                skip = 0
                users.clear()
                activeUserAdapter.notifyDataSetChanged()
            }
        }

        activeUserListBinding.searchView.apply {
            queryHint = getString(R.string.search_company)

            // Setting isIconified to false shows the field expanded; clearFocus afterwards keeps
            // the keyboard from opening as the screen appears.
            isIconified = false
            setOnQueryTextListener(this@ActiveUserListActivity)
            clearFocus()

        }
        setupScrollListener()
        // users is always empty in a fresh onCreate, so the first page is always requested here.
        if (users.isEmpty()) {
            // apiService and the credentials are assigned below, but the load body runs only after
            // onCreate returns, because launching on Dispatchers.Main posts the coroutine instead
            // of running it at once.
            loadUsers(skip)
        }
        apiService =
            APIClient.getClient(this).create(ApiService::class.java)

        // If decoding or decryption throws, the stack trace is printed, and accessToken and
        // companyId keep their initial values, which later requests then send.
        try {

            // Stored credentials are encrypted on API levels above 22
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val deCryptor = DeCryptor()
                // Each value is stored Base64-encoded together with its own Base64-encoded IV, and
                // both are decoded before decryptData receives them.
                accessToken = deCryptor.decryptData(
                    "accessToken",
                    Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                    Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                )
                companyId =
                    deCryptor.decryptData(
                        "companyId",
                        Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                        Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                    )
            } else {
                accessToken = sessionManager.accessToken
                companyId = sessionManager.companyId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every keystroke rebuilds the list from offset 0. An empty query reloads the unfiltered first
     * page, and any other text requests the first page filtered by name. The !! makes a null
     * argument throw, and returning false leaves SearchView's default handling in place.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQuery = newText!!

        if (newText.isEmpty()) {
            skip = 0
            users.clear()
            activeUserAdapter.notifyDataSetChanged()
            loadUsers(skip)
        } else {
            users.clear()
            firstChar = ""
            activeUserAdapter.notifyDataSetChanged()
            skip = 0
            loadUsers(0, searchQuery)

        }
        return false
    }

    /**
     * Repeats the text-change handling for the submitted query, again returning false so that
     * SearchView's default submit handling still runs.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchQuery = query!!

        if (query.isEmpty()) {
            users.clear()
            activeUserAdapter.notifyDataSetChanged()
            loadUsers(skip)
        } else {
            users.clear()
            activeUserAdapter.notifyDataSetChanged()
            skip = 0
            firstChar = ""
            loadUsers(0, searchQuery)
        }
        return false
    }

    /**
     * Sends the selected user's id and name as {"selectedUser": {...}} to initiateTransferRole for
     * the current company, with the bearer token, and reports the outcome through
     * Util.displayMessage. The Retrofit call is enqueued, so the response callbacks run later on
     * the main thread, not inside this method.
     */
    private fun sendAdminTransferRequest(id: String, userName: String) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                val hashMap = JSONObject()
                val userNameId = JSONObject()
                userNameId.put("userId", id)
                userNameId.put("userName", userName)
                hashMap.put("selectedUser", userNameId)
                val body = hashMap.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())
                val call = apiService.initiateTransferRole(
                    companyId,
                    body, "Bearer " + accessToken
                )
                // These holders are captured by the callback and filled with the raw success or
                // error body text once it has been read.
                var responseCallbackSuccess = ""
                var responseCallbackFailure = ""


                call.enqueue(object : Callback<ResponseBody> {

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        resultInitiateCall: Response<ResponseBody>
                    ) {

                        if (resultInitiateCall.isSuccessful) {


                            if (resultInitiateCall.body() != null) {
                                // body().string() consumes the stream, so the text is read once
                                // here and then parsed from the saved string.
                                responseCallbackSuccess =
                                    resultInitiateCall.body()!!.string()
                                val jsonObjectSuccess = JSONObject(responseCallbackSuccess)

                                // A successful body without "message" shows nothing and leaves the
                                // screen open.
                                if (jsonObjectSuccess.has("message")) {
                                    Util.displayMessage(
                                        jsonObjectSuccess.getString("message"),
                                        this@ActiveUserListActivity
                                    )

                                    // The 1.5-second delay leaves the message on screen before
                                    // finish closes the activity.
                                    Handler().postDelayed({

                                        finish()
                                    }, 1500)
                                }
                            } else {
                                // A successful status with no body is treated as a failure and
                                // closes the screen at once.
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ActiveUserListActivity
                                )
                                finish()
                            }

                        } else {
                            // Only 401, 406, 412 and 500 are handled here; any other error status
                            // ends without a message.
                            when (resultInitiateCall.code()) {

                                401 -> {

                                    if (resultInitiateCall.errorBody() != null) {
                                        responseCallbackFailure =
                                            resultInitiateCall.errorBody()!!.string()
                                    }
                                    // The raw error body text goes to Util.logout; it keeps its
                                    // initial value when the response has no error body.
                                    Util.logout(this@ActiveUserListActivity, responseCallbackFailure)
                                }


                                // These statuses carry a JSON error body whose "message" is shown
                                // before the screen closes. A body without "message" shows a
                                // generic message instead.
                                412, 500 -> {
                                    // With no error body, these statuses show nothing and the
                                    // screen stays open.
                                    if (resultInitiateCall.errorBody() != null) {
                                        try {
                                            val jsonObjectFailure =
                                                JSONObject(resultInitiateCall.errorBody()!!.string())
                                            Util.displayMessage(
                                                jsonObjectFailure.getString("message"),
                                                this@ActiveUserListActivity
                                            )
                                        } catch (e: Exception) {
                                            Util.displayMessage(
                                                getString(R.string.something_went_wrong),
                                                this@ActiveUserListActivity
                                            )
                                        }
                                        // Runs whether or not the message parsed, so both outcomes
                                        // close the screen after 1.5 seconds.
                                        Handler().postDelayed({

                                            finish()
                                        }, 1500)
                                    }
                                }
                                406 -> {
                                    if (resultInitiateCall.errorBody() != null) {
                                        responseCallbackFailure =
                                            resultInitiateCall.errorBody()!!.string()
                                    }
                                    // The raw error body text, or the initial value when there is
                                    // none, goes to Util.updatePrivacyPolicy.
                                    Util.updatePrivacyPolicy(
                                        this@ActiveUserListActivity,
                                        responseCallbackFailure
                                    )
                                }

                            }
                        }
                    }

                    // Transport failures show a generic message and keep the screen open, so the
                    // user stays on the list.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Util.displayMessage(
                            getString(R.string.something_went_wrong),
                            this@ActiveUserListActivity
                        )
                    }
                })
            } catch (e: Exception) {
                // Only exceptions raised while building or enqueuing the request land here, and
                // the generic message is posted after one second.
                e.printStackTrace()
                Handler().postDelayed({
                    Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@ActiveUserListActivity
                    )
                }, 1000)
            }

        } else {
            Util.displayMessage(getString(R.string.no_internet), this@ActiveUserListActivity)
        }
    }

    /**
     * cancel is passed to setCancelable, so with false the dialog closes only through its buttons,
     * not through back or an outside tap. The user name is formatted into the
     * transfer_admin_message string.
     */
    private fun showTransferAdminDialog(
        userName: String = "",
        id: String = "",
        cancel: Boolean = false
    ) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.switch_team_admin))

            .setMessage(getString(R.string.transfer_admin_message, userName))
            .setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, which ->

                    sendAdminTransferRequest(id, userName)
                    dialog.dismiss()
                })
            .setNegativeButton(getString(R.string.Cancel),
                DialogInterface.OnClickListener { dialog, which ->

                    dialog.dismiss()
                })
            .setCancelable(cancel)
            .create()
            .show()
    }

    /**
     * skipValue is the offset to request and searchQuery the name filter; this parameter shadows
     * the field of the same name, so the filter used is the one passed in. With skipValue 0 and a
     * non-empty query the result replaces users; otherwise rows are appended.
     */
    private fun loadUsers(skipValue: Int = 0, searchQuery: String = "") {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // The progress view is shown before the request and hidden on each success and error
            // path below.
            visibleView(activeUserListBinding.proActiveUL)
            loadJob?.cancel()
            loadJob = lifecycleScope.launch(Dispatchers.Main) {

                try {
                    // The body sends empty designation and city arrays, the name filter, the
                    // offset, and fixed requestFor and filterBy values.
                    val hashMap = JSONObject()
                    val designationArray = JSONArray()
                    val cityArray = JSONArray()
                    hashMap.put("designation", designationArray)
                    hashMap.put("city", cityArray)
                    hashMap.put("name", searchQuery)
                    hashMap.put("skip", skipValue)
                    hashMap.put("requestFor", "task")
                    hashMap.put("filterBy", "ACTIVE")
                    val hashMapContacts = hashMap.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())
                    // listGroupParticipants is called directly inside the coroutine, so it
                    // suspends until the response arrives and then continues on the main thread.
                    val resultForOrganisationContacts = apiService.listGroupParticipants(
                        companyId,
                        hashMapContacts,
                        "Bearer $accessToken"
                    )
                    if (resultForOrganisationContacts.isSuccessful) {
                        if (resultForOrganisationContacts.body() != null) {
                            hideView(activeUserListBinding.proActiveUL)
                            val responseCallbackSuccess =
                                resultForOrganisationContacts.body()!!.string()
                            val jsonObjectSuccess = JSONObject(responseCallbackSuccess)
                            // participants is either the array of rows or a string. Android's
                            // getString turns an array into its JSON text, so this comparison
                            // matches only the literal no-record reply.
                            if ("No Record found" != jsonObjectSuccess.getString("participants")) {
                                if (users.size == 1) {
                                    users.clear()
                                }
                                val activeUsersList = jsonObjectSuccess.getJSONArray(
                                    "participants"
                                )
                                val activeUserCount1 = jsonObjectSuccess.getString("activeUserCount")
                                val inActiveUserCount1 =
                                    jsonObjectSuccess.getString("inActiveUserCount")
                                // toInt throws on non-numeric counts, and the outer catch turns
                                // that into the generic error.
                                activeUserCount = activeUserCount1.toInt()
                                val inActiveUserCount = inActiveUserCount1.toInt()

                                if (searchQuery.isNotEmpty() && skipValue == 0) {
                                    users.clear()
                                }
                                if (activeUsersList.length() > 0) {
                                    // skip advances by a fixed 15, not by the row count. For
                                    // example, with activeUserCount 40, pages are fetched at 0, 15
                                    // and 30; after the third, skip is 45, so the scroll listener
                                    // stops.
                                    skip += 15
                                }

                                for (index in 0 until activeUsersList.length()) {

                                    val activeUserDetail = ContactDetailsParcelable()
                                    activeUserDetail.companyId =
                                        activeUsersList.getJSONObject(index).getString("companyId")
                                    activeUserDetail.id =
                                        activeUsersList.getJSONObject(index).getString("id")
                                    activeUserDetail.name =
                                        activeUsersList.getJSONObject(index).getString("name")
                                    activeUserDetail.type =
                                        activeUsersList.getJSONObject(index).getString("type")
                                    // index counts within this page only, so the first row of the
                                    // second page also gets position 0.
                                    activeUserDetail.position = index
                                    activeUserDetail.baseImageId =
                                        activeUsersList.getJSONObject(index).getInt("baseImageId")
                                    activeUserDetail.baseImageUrl =
                                        activeUsersList.getJSONObject(index)
                                            .getString("baseImageUrl")
                                    activeUserDetail.setIsBaseImageApproved(
                                        activeUsersList.getJSONObject(index)
                                            .getString("isBaseImageApproved")
                                    )
                                    activeUserDetail.userProfileUrlThumbnail =
                                        activeUsersList.getJSONObject(index)
                                            .getString("userProfileUrlThumbnail")
                                    activeUserDetail.baseImageUrlThumbnail =
                                        activeUsersList.getJSONObject(index)
                                            .getString("baseImageUrlThumbnail")
                                    activeUserDetail.memberCount =
                                        activeUsersList.getJSONObject(index).getInt("memberCount")
                                    activeUserDetail.role =
                                        activeUsersList.getJSONObject(index).getString("role")
                                    activeUserDetail.status =
                                        activeUsersList.getJSONObject(index).getString("status")
                                    activeUserDetail.designation =
                                        activeUsersList.getJSONObject(
                                            index
                                        ).getString("designation")
                                    activeUserDetail.createdBy =
                                        activeUsersList.getJSONObject(index).getString("createdBy")
                                    activeUserDetail.mobile =
                                        activeUsersList.getJSONObject(index).getString("mobile")
                                    activeUserDetail.mobileCountryCode =
                                        activeUsersList.getJSONObject(index)
                                            .getString("mobileCountryCode")

                                    // first() throws on an empty name, which aborts the page
                                    // through the outer catch.
                                    val firstChar1 =
                                        activeUsersList.getJSONObject(index).getString("name")
                                            .first()
                                            .toString()

                                    // Mark the first entry of each initial letter
                                    if (!firstChar.equals(firstChar1, ignoreCase = true)) {
                                        // The match ignores case, so names Anna, arun and Bala get
                                        // firstChar 1, 0 and 1.
                                        firstChar = firstChar1
                                        activeUserDetail.firstChar = 1
                                    } else {
                                        activeUserDetail.firstChar = 0

                                    }
                                    users.add(activeUserDetail)
                                }

                            } else {

                                // A no-record reply empties the list whatever the query or offset,
                                // so the empty-state image shows below.
                                if (searchQuery.isEmpty() && skip == 0) {

                                    users.clear()
                                    activeUserAdapter.notifyDataSetChanged()
                                } else {
                                    users.clear()
                                    activeUserAdapter.notifyDataSetChanged()
                                }
                            }

                            // Non-empty results show the list and hide the empty-state image; an
                            // empty list does the reverse.
                            if (users.size > 0) {
                                activeUserAdapter.submitList(users)
                                visibleView(activeUserListBinding.rvActiveUsers)
                                hideView(activeUserListBinding.imgNoData)
                                activeUserAdapter.notifyDataSetChanged()
                            } else if (users.isEmpty()) {

                                hideView(activeUserListBinding.rvActiveUsers)
                                visibleView(activeUserListBinding.imgNoData)
                            }
                            // Cleared here so the scroll listener may fetch the next page.
                            loading = false
                        } else {
                            // A successful status with no body counts as an error.
                            hideView(activeUserListBinding.proActiveUL)
                            loading = false
                            Util.displayMessage(
                                getString(R.string.something_went_wrong),
                                this@ActiveUserListActivity
                            )

                        }

                    } else {
                        hideView(activeUserListBinding.proActiveUL)
                        loading = false
                        val responseCallbackFailure: String
                        // 401 hands the error body to Util.logout, 406 to
                        // Util.updatePrivacyPolicy, 412 and 500 show the body's message, and any
                        // other status, or a missing body, shows a generic message.
                        when (resultForOrganisationContacts.code()) {
                            406 -> {
                                if (resultForOrganisationContacts.errorBody() != null) {
                                    responseCallbackFailure =
                                        resultForOrganisationContacts.errorBody()!!.string()
                                    Util.updatePrivacyPolicy(
                                        this@ActiveUserListActivity,
                                        responseCallbackFailure
                                    )

                                } else {
                                    Util.displayMessage(
                                        getString(R.string.something_went_wrong),
                                        this@ActiveUserListActivity
                                    )
                                }
                            }

                            412, 500 -> if (resultForOrganisationContacts.errorBody() != null) {
                                responseCallbackFailure =
                                    resultForOrganisationContacts.errorBody()!!.string()
                                // A 412 or 500 body that is not JSON or lacks "message" throws
                                // here and ends in the outer catch's generic message.
                                val jsonObjectFailure = JSONObject(responseCallbackFailure)
                                Util.displayMessage(
                                    jsonObjectFailure.getString("message"),
                                    this@ActiveUserListActivity
                                )
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ActiveUserListActivity
                                )
                            }

                            401 -> if (resultForOrganisationContacts.errorBody() != null) {
                                responseCallbackFailure =
                                    resultForOrganisationContacts.errorBody()!!.string()
                                Util.logout(this@ActiveUserListActivity, responseCallbackFailure)
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ActiveUserListActivity
                                )
                            }

                            else -> Util.displayMessage(
                                getString(R.string.something_went_wrong),
                                this@ActiveUserListActivity
                            )
                        }
                    }

                } catch (e: Exception) {
                    // Rethrowing lets a job cancelled by a newer loadUsers call end quietly
                    // instead of showing an error.
                    if (e is CancellationException) throw e
                    loading = false
                    hideView(activeUserListBinding.proActiveUL)
                    Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@ActiveUserListActivity
                    )
                }
            }

        } else {
            // When offline, no request starts. loading is cleared so that a later scroll can
            // retry, and the noInternet view is passed to handleVisibility.
            Util.displayMessage(getString(R.string.no_internet_connection), this)
            loading = false
            handleVisibility(activeUserListBinding.noInternet)
        }
    }

    /**
     * The check runs on scroll-state changes, not on every scrolled pixel, so a page is requested
     * when scrolling starts, settles or flings while the last row is visible.
     */
    private fun setupScrollListener() {
        activeUserListBinding.rvActiveUsers.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // itemCount equals lastVisibleItem + 1 only when the last row is on screen; with
                // 15 rows, that is when position 14 is visible.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                itemCount = layoutManager.itemCount

                // Load the next page once the last item is visible
                if (itemCount == lastVisibleItem + 1 && skip < activeUserCount && !loading) {

                    // Set before loadUsers so further state changes are ignored until the request
                    // finishes.
                    loading = true
                    if (searchQuery.isEmpty()) {

                        loadUsers(skip)
                    } else {

                        loadUsers(skip, searchQuery)

                    }
                }
            }
        })
    }

    /**
     * Ignored while the activity is finishing, so no dialog opens on a closing screen. Otherwise
     * the row's name and id go to the confirmation dialog, which back and outside taps cannot
     * dismiss.
     */
    override fun onItemClick(position: Int, item: ContactDetailsParcelable) {
        if (!isFinishing) {
            val transferredUserName = item.name
            val transferredUserId = item.id


            showTransferAdminDialog(transferredUserName, transferredUserId, false)

        }
    }

    companion object
}
