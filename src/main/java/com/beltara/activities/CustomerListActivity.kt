/*
 * Shows a paged, searchable list of customers loaded from a server, grouped under letter headers,
 * and either opens a customer's details or returns the chosen customer to the screen that started
 * it. onCreate decrypts the access token and company id from the session, wires up the list,
 * search box and floating button, and reads the caller's extras. onStart, the two search callbacks
 * and the scroll listener all go through fetchCustomers. fetchCustomers sends the request on the
 * IO dispatcher, then on the main thread merges the page into the shared customers list, re-sorts
 * it, marks the headers and advances offset. Together, loading, offset and totalCount stop
 * scroll-triggered requests from overlapping or going past the server's total.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.CustomerAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityCustomerListBinding
import com.beltara.models.Customer
import com.beltara.models.CustomerModel
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Locale

class CustomerListActivity : BaseActivity(), CustomerAdapter.Interaction, SearchView.OnQueryTextListener {
    private lateinit var apiService: ApiService
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Set just before a scroll-triggered fetch. fetchCustomers clears it when there is no network,
     * after a page is applied, and on the error and exception paths.
     */
    private var loading = false
    /**
     * Number of records already requested, sent as skip. It is reset to 0 for a new query and
     * grows by 15 for each non-empty page.
     */
    private var offset = 0
    private var lastVisiblePosition = 0
    private var itemCount = 0
    private val sessionManager by lazy { SessionManager(this) }
    private val binding by lazy { ActivityCustomerListBinding.inflate(layoutInflater) }
    private val adapter by lazy { CustomerAdapter(this) }
    /**
     * Both fields are filled by decryption in onCreate and stay empty if that throws.
     */
    private var companyId = ""
    private var accessToken = ""
    /**
     * Letter of the previous item while headers are being marked; cleared at the start of each
     * pass.
     */
    private var currentAlpha = ""
    private var searchQuery = ""
    /**
     * Pages in the order they arrived. The adapter gets a sorted copy, but the Customer objects in
     * that copy are the same ones held here.
     */
    private val customers = ArrayList<Customer>()
    /**
     * Taken from availableObjects of the last non-empty page. It starts at 0, so scrolling
     * requests nothing until a first page has arrived.
     */
    private var totalCount = 0
    /**
     * Caller tag from the intent. "AddLocation" hides the floating button and the first two menu
     * items and returns a location on click. "CreateLeadActivity" returns the customer itself.
     */
    private var comingFrom = ""
    /**
     * Passed back unchanged in the "AddLocation" result.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        apiService = APIClient.getClient(this).create(ApiService::class.java)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Each value is stored Base64-encoded together with its IV and is decrypted under its own
        // alias. Any failure is only printed, and the screen carries on.
        try {
            val decryptor = DeCryptor()
            val mAuthToken = sessionManager.accessToken
            val iv = sessionManager.accessTokenIV
            accessToken = decryptor.decryptData("accessToken", Base64.decode(mAuthToken, Base64.DEFAULT), Base64.decode(iv, Base64.DEFAULT))
            val key = sessionManager.companyId
            val keyIV = sessionManager.companyIdIV
            companyId = decryptor.decryptData("companyId", Base64.decode(key, Base64.DEFAULT), Base64.decode(keyIV, Base64.DEFAULT))
        }catch (e: Exception) {
            e.printStackTrace()
        }
        setupRecyclerView()
        setupScrollListener()
        // The close button is looked up inside the SearchView by its internal id and given its own
        // handler. The handler clears the text, keeps the box expanded, resets paging and empties
        // the list.
        val closeButton = binding.customerSearch.findViewById<AppCompatImageView>(R.id.search_close_btn)
        closeButton.setOnClickListener {
            binding.customerSearch.apply {
                queryHint = getString(R.string.search_user)
                this.setQuery("", false)
                this.onActionViewExpanded()
            }
            searchQuery = ""
            offset = 0
            customers.clear()
            adapter.notifyDataSetChanged()
        }
        // isIconified = false keeps the box open rather than collapsed to an icon, and clearFocus
        // removes focus from it.
        binding.customerSearch.apply {
            queryHint = getString(R.string.search_company)
            isIconified = false
            setOnQueryTextListener(this@CustomerListActivity)
            clearFocus()
        }

        binding.nearByFab.setOnClickListener {
            startActivity(Intent(this, NearByCustomerActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
        }

        // Once the extra is present, its value is taken to be non-null, so a null string would
        // throw here.
        if(intent.hasExtra("comingFrom")) { comingFrom = intent.getStringExtra("comingFrom")!! }
        if(intent.hasExtra("position")) { position = intent.getIntExtra("position",0) }

        if(comingFrom == "AddLocation") {
            hideView(binding.nearByFab)
        } else {
           visibleView(binding.nearByFab)
        }
    }

    private fun setupRecyclerView() {
        binding.customerList.apply {
            adapter = this@CustomerListActivity.adapter
            layoutManager = this@CustomerListActivity.layoutManager
            setHasFixedSize(true)
            addItemDecoration(
                DividerItemDecoration(this@CustomerListActivity, RecyclerView.VERTICAL)
            )
        }
    }

    private fun setupScrollListener() {
        binding.customerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change. For example, with 15 items shown, the last
                // visible index is 14, so 14 + 1 equals the count; if offset 15 is below a total
                // of 40 and nothing is loading, the page at skip 15 is requested, along with the
                // search text if there is one.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                itemCount = layoutManager.itemCount
                if (itemCount == (lastVisiblePosition + 1) && offset < totalCount && !loading) {
                    loading = true
                    if (searchQuery.isEmpty()) {
                        fetchCustomers(offset)
                    } else {
                        fetchCustomers(offset, searchQuery)
                    }
                }
            }
        })
    }
    /**
     * Both parameters have defaults, 0 and empty. The searchQuery parameter shadows the field, and
     * comparing the two on the main thread is what detects a reply to an outdated query.
     */
    private fun fetchCustomers(skip: Int = 0, searchQuery: String = "") {
        // Without a network nothing is sent and the progress bar is never shown.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet), this)
            loading = false
            return
        }
        visibleView(binding.progressBar)
        // Network work runs on IO. Every view and state change below is moved back to Main with
        // withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JSONObject().apply {
                    put("requestedFor", "")
                    put("skip", skip)
                    put("name", searchQuery)
                }
                val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val response = apiService.listCustomersAlt(
                    companyId, requestBody, "Bearer $accessToken"
                )
                if (response.isSuccessful) {
                    val gson = Gson()
                    // A missing body would throw here and end in the catch block, which hides the
                    // progress bar.
                    val data = gson.fromJson(response.body()!!.string(), CustomerModel::class.java)
                    withContext(Dispatchers.Main) {
                        // A reply for a query that has since changed is dropped.
                        if (searchQuery != this@CustomerListActivity.searchQuery) return@withContext
                        // An empty page leaves totalCount and the list unchanged.
                        if (data.message.isNotEmpty()) {
                            totalCount = data.availableObjects
                            customers.addAll(data.message)
                        }
                        hideView(binding.progressBar)
                        // Sorting is case-insensitive because it compares uppercased names. Each
                        // item's first character is read, so names are expected to be non-empty.
                        // For example, "apple", "Avocado", "Beet" give firstChar 1, 0, 1 and
                        // alphaCode "a", "A", "B", because "A" matches "a" when case is ignored.
                        val sortedCustomerList = customers.sortedBy { it.name.uppercase(Locale.getDefault()) }
                        currentAlpha = ""
                        for (index in sortedCustomerList.indices) {
                            val currentAlphaCode = sortedCustomerList[index].name[0].toString()
                            if (!currentAlpha.equals(currentAlphaCode, ignoreCase = true)) {
                                currentAlpha = currentAlphaCode
                                sortedCustomerList[index].firstChar = 1
                            } else {
                                sortedCustomerList[index].firstChar = 0
                            }
                            sortedCustomerList[index].alphaCode = currentAlphaCode
                        }
                        // A new list is submitted, and then notifyDataSetChanged forces every row
                        // to be redrawn.
                        adapter.submitList(sortedCustomerList)
                        adapter.notifyDataSetChanged()
                        // The empty-state image and text follow the accumulated list, not the last
                        // page alone.
                        if(customers.isEmpty()) {
                            visibleView(binding.noDataImage)
                            visibleView(binding.noDataText)
                        } else {
                            hideView(binding.noDataImage)
                            hideView(binding.noDataText)
                        }

                        // In search mode the accumulated list is emptied once it has been shown,
                        // so a later page for the same search is sorted and submitted on its own,
                        // replacing what the adapter shows.
                        if(this@CustomerListActivity.searchQuery.isNotEmpty()) {
                            customers.clear()
                        }

                        // The offset advances for every non-empty page, in search mode too, where
                        // the list was just emptied above. With a total of 40, pages load at
                        // offsets 0, 15 and 30, and then the scroll check stops because 45 is not
                        // below 40.
                        if(data.message.isNotEmpty()) {
                            offset += 15
                        }
                        loading = false
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        hideView(binding.progressBar)
                        loading = false
                        val errorMessage = response.errorBody()
                        // 401 and 406 pass the error body text to Util.logout and
                        // Util.updatePrivacyPolicy. 412 and 500 read the "message" field from the
                        // error JSON and show it. Other codes only hide the progress bar. A body
                        // that is not valid JSON throws into the catch block.
                        when (response.code()) {
                            401 -> { Util.logout(this@CustomerListActivity, errorMessage?.string() ?: "") }
                            406 -> { Util.updatePrivacyPolicy(this@CustomerListActivity, errorMessage?.string() ?: "") }
                            412, 500 -> {
                                errorMessage?.let {
                                    val jsonObject = JSONObject(errorMessage.string())
                                    val messageString = jsonObject.getString("message")
                                    Util.displayMessage(messageString, this@CustomerListActivity)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one from the main-thread block above, is printed, the
                // progress bar is hidden and loading is cleared, with no message to the user.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    hideView(binding.progressBar)
                    loading = false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on first display and again on each return to this screen, so paging restarts at
        // offset 0 every time. Without a network, the empty-state views are shown even if rows are
        // still listed.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            visibleView(binding.noDataImage)
            visibleView(binding.noDataText)
            Util.displayMessage(getString(R.string.no_internet), this)
        } else {
            offset = 0
            if (searchQuery.isEmpty()) {
                customers.clear()
                fetchCustomers()
            } else {
                fetchCustomers(searchQuery = searchQuery)
            }
        }
    }

    /**
     * Sends a click to one of three places depending on comingFrom: returning the customer,
     * returning its address and coordinates, or opening its details by id.
     */
    override fun onCustomerClick(index: Int, item: Customer) {
        when(comingFrom) {
            "CreateLeadActivity" -> {
                val resultIntent = Intent()
                resultIntent.putExtra("customer", item)
                setResult(RESULT_OK, resultIntent)
                finish()
            }
            "AddLocation" -> {
                val customerName = item.name+", "+item.address
                // Index 1 is read as latitude and index 0 as longitude. A customer without a
                // location yields "0.0" for both, and both are sent as strings.
                val coordinate = item.location?.coordinates ?: listOf(0.0, 0.0)
                val lat = coordinate[1].toString()
                val lng = coordinate[0].toString()
                val resultIntent = Intent()
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                resultIntent.putExtra("address", customerName)
                resultIntent.putExtra("lat", lat)
                resultIntent.putExtra("lng", lng)
                resultIntent.putExtra("type", "customer")
                resultIntent.putExtra("id", item.id)
                resultIntent.putExtra("position", position)
                setResult(RESULT_OK, resultIntent)
                finish()
            }
            else -> {
                // Only the id is passed; the details screen gets the customer from it.
                val intent = Intent(this, CustomerDetailsActivity::class.java)
                intent.putExtra("currentCustomerItem", item.id)
                startActivity(intent)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.customer_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.nearByCustomer -> {
                startActivity(Intent(this, NearByCustomerActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
            }
            R.id.add_customer -> {
                startActivity(Intent(this, AddCustomerActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
            }
        }
        // The two navigation items still fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Items are hidden by index 0 and 1, so this depends on the item order in customer_menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if(comingFrom == "AddLocation") {
            menu?.getItem(0)?.isVisible = false
            menu?.getItem(1)?.isVisible = false
        } else {
            menu?.getItem(0)?.isVisible = true
            menu?.getItem(1)?.isVisible = true
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * An empty submission fetches at the current offset without resetting it. Returning false
     * leaves the SearchView's own submit handling in place.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchQuery = query!!
        if (searchQuery.isEmpty()) {
            customers.clear()
            adapter.notifyDataSetChanged()
            fetchCustomers(offset)
        } else {
            customers.clear()
            adapter.notifyDataSetChanged()
            offset = 0
            fetchCustomers(searchQuery = searchQuery)
        }
        return false
    }

    /**
     * Every change of text empties the list and starts a fetch from offset 0 without setting
     * loading. Replies for older text are dropped by the query check in fetchCustomers.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQuery = newText!!
        if (searchQuery.isEmpty()) {
            offset = 0
            customers.clear()
            adapter.notifyDataSetChanged()
            fetchCustomers(offset)
        } else {
            customers.clear()
            adapter.notifyDataSetChanged()
            offset = 0
            fetchCustomers(searchQuery = searchQuery)
        }
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is applied after the superclass has handled back.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
    }

    override fun onResume() {
        super.onResume()
    }
}
