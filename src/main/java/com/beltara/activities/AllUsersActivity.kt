/*
 * Shows a paged, searchable list of a company's active participants and opens a one-to-one chat
 * with the one the user taps. onCreate decrypts the stored access token and company id into fields
 * and then loads the first page through fetchUsers. The scroll listener and the search view
 * callbacks call fetchUsers again with an offset and a name filter. Each page is parsed into the
 * shared contacts list, which is handed to the adapter, while loadedCount, totalCount and
 * isLoading decide when the next page may be requested. A tapped contact opens IndividualChat at
 * once if it has a chat id; otherwise openIndividualChat is called first to get one.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.AllUsersAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityAllUsersBinding
import com.beltara.interfaces.SuccessErrorCallback
import com.beltara.models.ContactDetailsParcelable
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.GroupTaskListAPI
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.handleVisibility
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllUsersActivity : AppCompatActivity(), AllUsersAdapter.Interaction, SearchView.OnQueryTextListener {
    private lateinit var binding: ActivityAllUsersBinding
    private lateinit var sessionManager: SessionManager
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: AllUsersAdapter
    private lateinit var apiService: ApiService
    /**
     * Offset sent as skip for the next page request; it grows by 15 per non-empty page and is
     * reset to 0 whenever a new search starts.
     */
    private var loadedCount = 0
    private var lastVisiblePosition = 0
    private var itemCount = 0
    /**
     * Taken from activeUserCount in the latest response; paging stops once loadedCount reaches it.
     */
    private var totalCount = 0
    /**
     * Set by the scroll listener before a page request and cleared on every completion path, so
     * repeated scroll-end events don't request the same page twice.
     */
    private var isLoading = false
    /**
     * fetchUsers cancels this job before launching a new one, so at most one list request is
     * active at a time.
     */
    private var fetchJob: Job? = null
    private var companyId: String = ""
    private var accessToken: String = ""
    private var searchText: String = ""
    /**
     * First character of the last name added to contacts; it carries over between pages so letter
     * groups continue across page boundaries.
     */
    private var lastInitial: String = ""
    /**
     * Single backing list shared by all pages and passed to the adapter; it is changed in place
     * and followed by notifyDataSetChanged.
     */
    private val contacts: MutableList<ContactDetailsParcelable> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        sessionManager = SessionManager(this)

        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!sessionManager.screenshotEnabled) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        adapter = AllUsersAdapter(this@AllUsersActivity)
        apiService =
            APIClient.getClient(this@AllUsersActivity).create(ApiService::class.java)

        binding.rvAllUsers.let {
            it.layoutManager = layoutManager
            it.setHasFixedSize(true)
            it.adapter = adapter
            it.itemAnimator = DefaultItemAnimator()
            it.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        }
        // The search view's close button resets the query, the offset and the list in one step.
        binding.searchActiveUser.findViewById<AppCompatImageView>(R.id.search_close_btn).setOnClickListener {
            val searchView = binding.searchActiveUser
            searchView.queryHint = getString(R.string.search_user)
            searchView.setQuery("", false)
            searchView.onActionViewExpanded()
            searchText = ""
            loadedCount = 0
            contacts.clear()
            adapter.notifyDataSetChanged()
        }
        binding.searchActiveUser.let {
            it.queryHint = getString(R.string.search_company)
            // isIconified = false keeps the search field expanded, and clearFocus afterwards keeps
            // it from taking focus when the screen opens.
            it.isIconified = false
            it.setOnQueryTextListener(this)
            it.clearFocus()
        }
        // The token and company id are stored as Base64 ciphertext plus a Base64 IV; each pair is
        // decoded and passed to DeCryptor under its alias. On failure the exception is only
        // printed and the fields keep their previous values.
        try {
            val deCryptor = DeCryptor()
            deCryptor.decryptData(
                "accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            ).apply {
                accessToken = this
            }
            deCryptor.decryptData(
                "companyId",
                Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            ).apply {
                companyId = this
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        fetchUsers(0)
        setupScrollListener()
    }

    /**
     * Builds a JSON body with empty designation and city arrays, the name filter, the skip offset,
     * requestFor "task" and filterBy "ACTIVE", sends it with a Bearer header, and merges the
     * returned page into contacts. Without network it only shows a message and the no-internet
     * view and clears isLoading so paging can retry.
     */
    private fun fetchUsers(skip: Int, name: String = "") {
        if (ConnectionUtil.isNetworkAvailable(this@AllUsersActivity)) {
            binding.proAllUser.visibleView()
            fetchJob?.cancel()
            // lifecycleScope ties the request to the activity's lifecycle, and Dispatchers.Main
            // lets the views be updated right after the suspending call returns.
            fetchJob = lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val response = apiService.listGroupParticipants(
                        companyId, JSONObject().apply {
                            put("designation", JSONArray())
                            put("city", JSONArray())
                            put("name", name)
                            put("skip", skip)
                            put("requestFor", "task")
                            put("filterBy", "ACTIVE")
                        }.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaType()),
                        "Bearer $accessToken"
                    )
                    if (response.isSuccessful) {
                        response.body()?.let {
                            binding.proAllUser.hideView()
                            val jsonObject = JSONObject(it.string())
                            // When nothing matches, participants holds the text "No Record found"
                            // instead of an array; org.json's getString also returns an array as
                            // its JSON text, so this comparison tells the two apart before
                            // getJSONArray is called.
                            if ("No Record found" != jsonObject.getString("participants")) {
                                if (contacts.size == 1) {
                                    contacts.clear()
                                }
                                val usersArray = jsonObject.getJSONArray("participants")
                                val totalActiveUserCount =
                                    jsonObject.getString("activeUserCount")
                                val totalInActiveUserCount =
                                    jsonObject.getString("inActiveUserCount")
                                // Only the active count drives paging, because the request filters
                                // by ACTIVE.
                                totalCount = totalActiveUserCount.toInt()
                                totalInActiveUserCount.toInt()
                                // The first page of a search result replaces the current list;
                                // later pages append to it.
                                if (name.isNotEmpty() && skip == 0) {
                                    contacts.clear()
                                }
                                // The offset advances by a fixed 15 per non-empty page, not by
                                // usersArray.length(); after two pages loadedCount is 30, and that
                                // becomes the next skip.
                                if (usersArray.length() > 0) loadedCount += 15
                                for (j in 0 until usersArray.length()) {
                                    val detailsCon =
                                        usersArray.getJSONObject((j))
                                    val contactData =
                                        ContactDetailsParcelable().apply {
                                            companyId = detailsCon.getString("companyId")
                                            id = detailsCon.getString("id")
                                            this.name = detailsCon.getString("name")
                                            type = detailsCon.getString("type")
                                            // position is the index within this page, so it
                                            // restarts at 0 on every page.
                                            position = j
                                            baseImageId = detailsCon.getInt("baseImageId")
                                            baseImageUrl = detailsCon.getString("baseImageUrl")
                                            isBaseImageApproved =
                                                detailsCon.getString("isBaseImageApproved")
                                            baseImageUrlThumbnail =
                                                detailsCon.getString("baseImageUrlThumbnail")
                                            userProfileUrlThumbnail =
                                                detailsCon.getString("userProfileUrlThumbnail")
                                            memberCount = detailsCon.getInt("memberCount")
                                            role = detailsCon.getString("role")
                                            status = detailsCon.getString("status")
                                            designation = detailsCon.getString("designation")
                                            createdBy = detailsCon.getString("createdBy")
                                            mobile = detailsCon.getString("mobile")
                                            mobileCountryCode =
                                                detailsCon.getString("mobileCountryCode")
                                            individualChatId =
                                                detailsCon.getString("individualChatId")
                                        }

                                    // firstChar marks the first row of each initial, ignoring
                                    // case. With an empty list, the names Anna, alex and Bob get
                                    // 1, 0 and 1. A blank name makes [0] throw, and the outer
                                    // catch then shows the generic error.
                                    detailsCon.getString("name")[0].toString().run {
                                        if (contacts.isEmpty() || !(lastInitial.equals(this, ignoreCase = true))) {
                                            lastInitial = this
                                            contactData.firstChar = 1
                                        } else contactData.firstChar = 0
                                    }
                                    contacts.add(contactData)
                                }
                            } else {
                                // With no records, the list is emptied on an unfiltered load when
                                // nothing has been loaded yet, or on the first page of a search; a
                                // later empty page keeps the rows already shown.
                                if (name.isEmpty() && loadedCount == 0) {
                                    contacts.clear()
                                    adapter.notifyDataSetChanged()
                                } else {
                                    if (skip == 0) contacts.clear()
                                    adapter.notifyDataSetChanged()
                                }
                            }
                            // A non-empty list is resubmitted and shown; an empty one hides the
                            // RecyclerView and shows the no-data image instead.
                            contacts.size.let { c ->
                                if (c > 0) {
                                    adapter.submitList(contacts)
                                    binding.rvAllUsers.visibleView()
                                    binding.imgNoData.hideView()
                                    adapter.notifyDataSetChanged()
                                } else if (c == 0) {
                                    binding.rvAllUsers.hideView()
                                    binding.imgNoData.visibleView()
                                }
                            }
                            isLoading = false
                        } ?: run {
                            // A successful response without a body is treated like a failure.
                            isLoading = false
                            binding.proAllUser.hideView()
                            showSomethingWrong()
                        }
                    } else {
                        binding.proAllUser.hideView()
                        isLoading = false
                        val errorBody = response.errorBody()
                        // 401 passes the error body to Util.logout, 406 passes it to
                        // Util.updatePrivacyPolicy, and 412 and 500 show the body's message field.
                        // A missing body or any other code shows the generic message.
                        when (response.code()) {
                            401 -> errorBody?.let { body ->
                                Util.logout(
                                    this@AllUsersActivity, body.string()
                                )
                            } ?: showSomethingWrong()

                            406 -> errorBody?.let { body ->
                                Util.updatePrivacyPolicy(
                                    this@AllUsersActivity, body.string()
                                )
                            } ?: showSomethingWrong()

                            412, 500 -> errorBody?.let { body ->
                                Util.displayMessage(
                                    JSONObject(body.string()).getString("message"),
                                    this@AllUsersActivity
                                )
                            } ?: showSomethingWrong()

                            else -> showSomethingWrong()
                        }
                    }
                } catch (ex: Exception) {
                    // Rethrowing keeps coroutine cancellation working when a newer fetchUsers
                    // cancels this job, instead of reporting an error for a superseded request.
                    if (ex is CancellationException) throw ex
                    isLoading = false
                    binding.proAllUser.hideView()
                    showSomethingWrong()
                }
            }
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this)
            binding.noInternet.handleVisibility()
            isLoading = false
        }
    }

    /**
     * Passes the ids, the name, the country code joined to the mobile number and the whole contact
     * as Gson JSON under "data". It then finishes this activity, so going back does not return to
     * the list.
     */
    private fun launchIndividualChat(item: ContactDetailsParcelable, individualChatId: String) {
        val intent = Intent(
            this@AllUsersActivity, IndividualChat::class.java
        ).apply {
            putExtra("userId", item.id)
            putExtra("userName", item.name)
            putExtra("individualChatId", individualChatId)
            putExtra("mobile", item.mobileCountryCode + item.mobile)
            putExtra("data", Gson().toJson(item))
            putExtra("comingFrom", "dashboard")
        }
        startActivity(intent)
        this@AllUsersActivity.overridePendingTransition(
            R.anim.slide_in_up, R.anim.stay_still
        )
        finish()
    }

    /**
     * Contacts that already have an individualChatId open immediately. Others need a network round
     * trip to create the chat first, with the progress bar shown in the meantime.
     */
    override fun onItemClick(position: Int, item: ContactDetailsParcelable) {
        if (item.individualChatId.isNotEmpty()) {
            launchIndividualChat(item = item, individualChatId = item.individualChatId)
        } else {
            if (ConnectionUtil.isNetworkAvailable(this@AllUsersActivity)) {
                binding.proAllUser.visibleView()
                lifecycleScope.launch {
                    createIndividualChat(
                        userId = item.id,
                        userName = item.name,
                        reciverDpUrl = item.baseImageUrlThumbnail,
                        contact = item
                    )
                }
            } else Util.displayMessage(getString(R.string.no_internet_connection), this@AllUsersActivity)
        }
    }

    /**
     * Paging is checked when the scroll state changes. A page is requested only when the last item
     * is visible, fewer than totalCount rows have been requested, and no request is in flight.
     * Example: itemCount 15, last visible position 14, loadedCount 15, totalCount 40 gives
     * fetchUsers(15, searchText).
     */
    private fun setupScrollListener() {
        binding.rvAllUsers.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    itemCount = layoutManager.itemCount
                    if (itemCount == lastVisiblePosition + 1 && loadedCount < totalCount && !isLoading) {
                        isLoading = true
                        fetchUsers(loadedCount, searchText)
                    }
                }
            })
    }

    /**
     * An empty submitted query clears the list and reloads from the current loadedCount, while a
     * non-empty one restarts at offset 0. Returning false leaves the SearchView's default handling
     * in place.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        searchText = query
        when {
            query.isEmpty() -> {
                contacts.clear()
                adapter.notifyDataSetChanged()
                fetchUsers(loadedCount, searchText)
            }

            else -> {
                loadedCount = 0
                fetchUsers(0, searchText)
            }
        }
        return false
    }

    /**
     * Every text change restarts the search at offset 0. Because fetchUsers cancels the previous
     * job, a request still running for older text is dropped.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        searchText = newText
        if (newText.isEmpty()) {
            loadedCount = 0
            contacts.clear()
            adapter.notifyDataSetChanged()
            fetchUsers(loadedCount, searchText)
        } else {
            loadedCount = 0
            fetchUsers(0, searchText)
        }
        return false
    }

    /**
     * Uses Retrofit's enqueue callback rather than a suspend call, so the coroutine in onItemClick
     * only starts the request and the result arrives in the callback on the main thread.
     */
    private fun createIndividualChat(
        userId: String,
        userName: String,
        reciverDpUrl: String,
        contact: ContactDetailsParcelable
    ) {
        try {
            apiService.openIndividualChat(companyId, JSONObject().apply {
                put("userName", userName)
                put("userId", userId)
                put("reciverDpUrl", reciverDpUrl)
            }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()),
                "Bearer $accessToken").enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>, resultInitiateCall: Response<ResponseBody>
                ) {
                    if (resultInitiateCall.isSuccessful) {
                        resultInitiateCall.body()?.let {
                            val json = JSONObject(it.string())
                            // A body containing message counts as success, and individualChatId
                            // falls back to an empty string if it is absent. The chat opens from
                            // both the success and the error callback of GroupTaskListAPI, so an
                            // error there does not block navigation.
                            if (json.has("message")) {
                                val individualChatId =
                                    if (json.has("individualChatId")) json.getString("individualChatId") else ""
                                GroupTaskListAPI(this@AllUsersActivity, object : SuccessErrorCallback {
                                    override fun onSuccess() {
                                        binding.proAllUser.hideView()
                                        launchIndividualChat(
                                            item = contact, individualChatId = individualChatId
                                        )
                                    }

                                    override fun onError() {
                                        binding.proAllUser.hideView()
                                        launchIndividualChat(
                                            item = contact, individualChatId = individualChatId
                                        )
                                    }

                                })
                            }
                        } ?: run {
                            // When the body is null, the generic message is shown and the activity
                            // closes after 1.5 seconds.
                            showSomethingWrong()
                            Handler().postDelayed({ finish() }, 1500)
                        }
                    } else {
                        binding.proAllUser.hideView()
                        val errorBody = resultInitiateCall.errorBody()
                        // The error body is read once into errorStr, because a ResponseBody can be
                        // consumed only once. The 412 and 500 cases parse the message from that
                        // same string, and any other code shows nothing.
                        val errorStr = errorBody?.string().orEmpty()
                        when (resultInitiateCall.code()) {
                            401 -> Util.logout(this@AllUsersActivity, errorStr)
                            406 -> Util.updatePrivacyPolicy(this@AllUsersActivity, errorStr)
                            412, 500 -> errorBody?.let {
                                Util.displayMessage(
                                    JSONObject(errorStr).getString("message"),
                                    this@AllUsersActivity
                                )
                            }
                        }
                    }
                }

                // Reached on transport-level failures such as a lost connection, where no HTTP
                // response exists.
                override fun onFailure(
                    call: Call<ResponseBody>, t: Throwable
                ) {
                    binding.proAllUser.hideView()
                    showSomethingWrong()
                }

            })
        } catch (ex: Exception) {
            // This catch only covers exceptions thrown while building or enqueueing the request,
            // not those thrown later inside the callbacks.
            binding.proAllUser.hideView()
            ex.printStackTrace()
        }
    }

    /**
     * Shared generic error message used by every fallback path in this activity.
     */
    private fun showSomethingWrong() =
        Util.displayMessage(getString(R.string.something_went_wrong), this@AllUsersActivity)

}
