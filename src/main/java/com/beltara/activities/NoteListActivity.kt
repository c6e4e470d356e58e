/*
 * Fetches a customer's notes from the server and shows them in a list, with a button that opens
 * the add-note screen. onCreate decrypts the stored access token and company id, sets up the list
 * and reads the customer id from the launching intent. onResume then calls loadNotes every time
 * the screen comes to the front, so the list also reloads after returning from the add screen.
 * loadNotes sends the request on an IO coroutine and switches to the main thread for every view
 * change. The notes field is the state that loadNotes fills and updateEmptyState reads.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.NoteAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityNoteListBinding
import com.beltara.models.Note
import com.beltara.models.NoteResponseModel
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

class NoteListActivity : BaseActivity() {
    private val noteBinding: ActivityNoteListBinding by lazy {
        ActivityNoteListBinding.inflate(layoutInflater)
    }
    private val noteAdapter: NoteAdapter by lazy { NoteAdapter() }
    private val sessionManager: SessionManager by lazy { SessionManager(this) }
    private val apiService: ApiService by lazy {
        APIClient.createServerRetrofit(this).create(ApiService::class.java)
    }
    /**
     * Holds the latest fetched notes in server order; updateEmptyState decides on the empty views
     * from this list, not from the adapter.
     */
    private var notes: ArrayList<Note> = ArrayList()
    private var companyId = ""
    private var accessToken = ""
    private var customerId: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(noteBinding.root)
        // If decoding or decryption throws, the trace is printed and both fields keep their
        // initial values, which later requests are still sent with.
        try {
            val cryptor = DeCryptor()
            // Decrypt the stored access token and company id
            accessToken = cryptor.decryptData(
                "accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            )
            companyId = cryptor.decryptData(
                "companyId",
                Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        setupRecyclerView()
        // customerId is read when the button is pressed, so the intent gets the value assigned
        // below even though the listener is registered first.
        noteBinding.fabAddNote.setOnClickListener {
            val noteIntent = Intent(this, AddNoteActivity::class.java)
            noteIntent.putExtra("customer_id", customerId)
            startActivity(noteIntent)
        }

        val intent = getIntent()
        if (intent != null && intent.hasExtra("customer_id")) {
            // The !! throws if the extra key exists but holds a null string.
            customerId = intent.getStringExtra("customer_id")!!
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }
    /**
     * onResume runs after onCreate, so customerId is already read from the intent before the first
     * load.
     */
    override fun onResume() {
        super.onResume()
        loadNotes(customerId)
    }

    private fun loadNotes(customerId: String) {
        // Clearing first means a failed or empty response leaves no earlier entries for
        // updateEmptyState to count.
        if (notes.isNotEmpty()) {
            notes.clear()
        }
        // When offline, no request is sent; the empty views are shown with the no-internet text
        // instead.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            visibleView(noteBinding.ivNoData)
            visibleView(noteBinding.tvNoData)
            noteBinding.tvNoData.text = getString(R.string.no_internet)
        } else {
            visibleView(noteBinding.pBNotes)
            lifecycleScope.launch(Dispatchers.IO) {
                val jsonObject = JSONObject().apply {
                    put("customerId", this@NoteListActivity.customerId)
                }
                // For customer id 42 the posted body is {"customerId":"42"}.
                val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                try {
                    val response = apiService.listCustomerNotes(companyId, body, "Bearer $accessToken")
                    if (!response.isSuccessful) {
                        // The coroutine runs on the IO dispatcher, so views may only be touched
                        // inside this main-thread block.
                        withContext(Dispatchers.Main) {
                            hideView(noteBinding.pBNotes)
                            // 406 hands the raw error body to the privacy-policy helper and 401
                            // hands it to logout; any other failing code only hides the progress
                            // bar.
                            when (response.code()) {
                                406 -> {
                                    val errorBody = response.errorBody()?.string() ?: ""
                                    Util.updatePrivacyPolicy(this@NoteListActivity, errorBody)
                                }
                                401 -> {
                                    val errorBody = response.errorBody()?.string() ?: ""
                                    Util.logout(this@NoteListActivity, errorBody)
                                }
                                412, 500 -> {
                                    // The error body must be JSON with a "message" field; if
                                    // parsing fails, the exception reaches the catch below.
                                    response.errorBody()?.let { errorBody ->
                                        val error = JSONObject(errorBody.string())
                                        Util.displayMessage(error.getString("message"), this@NoteListActivity)
                                        updateEmptyState()
                                    }
                                }
                            }
                        }
                    } else {
                        val gson = Gson()
                        response.body()!!.let { body ->
                            val noteResponse = gson.fromJson(
                                body.string(),
                                NoteResponseModel::class.java
                            )
                            // If the response has no notes array, notes stays cleared and
                            // updateEmptyState shows the empty views.
                            noteResponse?.notes?.let {
                                notes = it
                            }
                            withContext(Dispatchers.Main) {
                                hideView(noteBinding.pBNotes)
                                // The adapter gets a copy sorted newest first by createdOn, while
                                // notes keeps server order.
                                noteAdapter.submitList(notes.sortedByDescending { it.createdOn })
                                updateEmptyState()
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception, from the network, parsing or a null body, only hides the
                    // progress bar; the empty views are left unchanged.
                    withContext(Dispatchers.Main) {
                        hideView(noteBinding.pBNotes)
                    }
                    ex.printStackTrace()
                }
            }
        }
    }
    private fun setupRecyclerView() {
        noteBinding.apply {
            rvNoteList.apply {
                adapter = noteAdapter
                layoutManager = LinearLayoutManager(
                    this@NoteListActivity, LinearLayoutManager.VERTICAL, false
                )
                // Tells the RecyclerView that item changes do not alter its own size, so it can
                // skip a full relayout.
                setHasFixedSize(true)
                itemAnimator = DefaultItemAnimator()
                addItemDecoration(
                    DividerItemDecoration(
                        this@NoteListActivity, LinearLayoutManager.VERTICAL
                    )
                )
            }
        }
    }
    /**
     * Shows the no-data image and text when notes is empty and hides both otherwise.
     */
    private fun updateEmptyState() {
        if (notes.isEmpty()) {
            visibleView(noteBinding.ivNoData)
            visibleView(noteBinding.tvNoData)
        } else {
            hideView(noteBinding.ivNoData)
            hideView(noteBinding.tvNoData)
        }
    }
}
