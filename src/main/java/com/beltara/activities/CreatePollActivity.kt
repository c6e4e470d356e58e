/*
 * Lets a user compose a poll for a group (a question, an expiry date, up to ten answer choices and
 * two switches), sends it to a server, then shares it over MQTT and records it in the local post
 * database. onCreate reads group details from the intent, decrypts the session's access token and
 * company id, and seeds two blank options; tapping the add row grows the list and dragging
 * reorders it while keeping the adapter's answer map in step. The menu action checks the question
 * and date, then submitPoll posts JSON from an IO coroutine. On success the returned poll id
 * drives publishMqtt, which builds a database row and a message sharing one uuid, publishes the
 * message, stores the row, and the screen finishes after a one second pause.
 */
package com.beltara.activities

import android.app.DatePickerDialog
import android.content.ContentValues
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.beltara.R
import com.beltara.adapter.CreatePollAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databases.PostDataBase
import com.beltara.databinding.ActivityCreatePollBinding
import com.beltara.interfaces.PublishInterface
import com.beltara.models.GroupData
import com.beltara.models.Option
import com.beltara.models.PostDataColumns
import com.beltara.services.Location
import com.beltara.services.MessageService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DateUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.MqttUtil
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableTouch
import com.beltara.utils.enableTouch
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class CreatePollActivity : AppCompatActivity(), View.OnClickListener, CreatePollAdapter.Interaction {

    private lateinit var binding: ActivityCreatePollBinding

    /**
     * Passed as the second argument to each new Option; it goes up on create and down on remove.
     * Two seeded options get 0 and 1 and leave it at 2; adding one uses 2, and removing any option
     * brings it back to 2.
     */
    private var optionCounter: Int = 0
    /**
     * Handed to the adapter through submitList; later inserts, removals and swaps change this list
     * and are followed by notify calls rather than a fresh submitList.
     */
    private val options = ArrayList<Option>()
    private lateinit var pollAdapter: CreatePollAdapter
    /**
     * Refilled from the adapter's non-empty answers each time the create action passes validation.
     */
    private var optionLabels = ArrayList<String>()
    /**
     * Formatted picker result; the same text is written into edtValidTill, which is the value
     * submission reads.
     */
    private var dueDate = ""

    /**
     * Switch states copied by the listeners in onCreate and sent as autoPublish and
     * anonymousVoting.
     */
    private var autoPublish = false
    private var anonymousVoting = false

    private lateinit var apiInterface: ApiService
    private lateinit var sessionManager: SessionManager

    private var groupId = ""
    private var groupName = ""
    /**
     * Only used by publishMqtt; when the intent carries no group data, nothing is published or
     * stored locally after a successful create.
     */
    private var groupData: GroupData? = null

    /**
     * Filled by decryption in onCreate; if decryption throws, both stay empty and are sent that
     * way.
     */
    private var companyId = ""
    private var accessToken = ""
    /**
     * Set from the server response and passed to publishMqtt as the file id.
     */
    private var pollId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreatePollBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)
        // FLAG_SECURE blocks screenshots and screen recording while the session does not allow
        // them.
        if (!sessionManager.screenshotEnabled)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )

        // Each extra is optional, but when the key is present the string value must be non-null or
        // the non-null assertion throws.
        if (intent.hasExtra("groupId"))
            groupId = intent.getStringExtra("groupId")!!

        if (intent.hasExtra("groupName"))
            groupName = intent.getStringExtra("groupName")!!

        if (intent.hasExtra("groupData"))
            groupData = intent.getParcelableExtra("groupData")

        // Created before setupOptionsList attaches it and before addInitialOptions fills it.
        pollAdapter = CreatePollAdapter(this)
        binding.createOptionContainer.setOnClickListener(this)
        setupOptionsList()

        apiInterface = APIClient.getClient(this).create(ApiService::class.java)

        // Each stored value is Base64 text with its own Base64 IV; both are decoded and handed to
        // DeCryptor under the matching alias. A failure is only printed.
        try {
            val cryptor = DeCryptor()
            val accessTokenBytes = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)
            val accessTokenIV = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            accessToken = cryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV)

            val compId = Base64.decode(sessionManager.companyId, Base64.DEFAULT)
            val compIV = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            companyId = cryptor.decryptData("companyId", compId, compIV)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding.anonymousSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            anonymousVoting = isChecked
        }
        binding.autoPublishSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            autoPublish = isChecked
        }
        binding.edtValidTill.setOnClickListener {
            showDatePicker()
        }
        // Seeds two blank options, so the list starts with the two filled answers that submitPoll
        // will require.
        addInitialOptions()

        /* Update remaining count text here since options list add two options by default */
        binding.tvRemainingCount.text = getString(R.string.str_remaining_count, 10 - options.size)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_poll, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_create_poll -> {
                Util.hideKeyboard(this)
                if (binding.edtQuestion.text!!.isEmpty()) {
                    Util.displayMessage(getString(R.string.enter_question), this)
                } else if (binding.edtValidTill.text.toString().isEmpty()) {
                    Util.displayMessage(getString(R.string.str_expire_date), this)
                } else {
                    // Answers are read from the adapter at submit time rather than from the
                    // options list.
                    optionLabels = pollAdapter.getNonEmptyAnswers()
                    submitPoll(optionLabels)
                }
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back presses and the toolbar home button both come here, so both leave with the slide-down
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it) {
                binding.createOptionContainer -> {
                    binding.edtQuestion.clearFocus()
                    binding.rvOptionsList.requestFocus()
                    binding.rvOptionsList.visibility = View.VISIBLE
                    // An empty list gets a full submitList and refresh; otherwise only the new
                    // last row is announced.
                    if (options.size == 0) {
                        val opt = createOption()
                        options.add(opt)
                        pollAdapter.submitList(options)
                        pollAdapter.notifyDataSetChanged()
                        visibleView(binding.tvRemainingCount)
                        binding.tvRemainingCount.text =
                            getString(R.string.str_remaining_count, 10 - options.size)
                    } else if (options.size <= 9) {
                        val opt = createOption()
                        options.add(opt)
                        pollAdapter.notifyItemInserted((options.size - 1))
                        visibleView(binding.tvRemainingCount)
                        binding.tvRemainingCount.text =
                            getString(R.string.str_remaining_count, 10 - options.size)
                    } else {
                        Util.displayMessage(getString(R.string.error_max_options), this)
                    }
                    // Example: with nine options a tap adds the tenth, the count shows 0, and then
                    // the counter and the add row are both hidden, so the error branch is not
                    // reached by tapping.
                    if (options.size == 10) {
                        hideView(binding.tvRemainingCount)
                        hideView(binding.createOptionContainer)
                    }
                }
            }
        }
    }

    /**
     * Only actions whose text contains REMOVE are handled; after a removal from at most ten
     * options fewer than ten remain, so the add row and counter are shown again.
     */
    override fun onOptionAction(position: Int, action: String) {
        if (action.contains("REMOVE")) {
            options.removeAt(position)
            pollAdapter.notifyItemRemoved(position)
            optionCounter--
            if (options.size < 10) {
                visibleView(binding.createOptionContainer)
                visibleView(binding.tvRemainingCount)
                binding.tvRemainingCount.text =
                    getString(R.string.str_remaining_count, 10 - options.size)
            }
            Util.printLog("CreatePollActivity", "Pos Line 260: " + optionCounter)
        }
    }

    /**
     * Vertical list with divider lines and a drag helper for reordering.
     */
    private fun setupOptionsList() = with(binding.rvOptionsList) {
        adapter = pollAdapter
        layoutManager = LinearLayoutManager(
            this@CreatePollActivity,
            RecyclerView.VERTICAL, false
        )
        addItemDecoration(
            DividerItemDecoration(
                this@CreatePollActivity, DividerItemDecoration.VERTICAL
            )
        )

        val helper = ItemTouchHelper(itemTouchCallback)
        helper.attachToRecyclerView(this)
    }

    /**
     * Drag flags are up and down and swipe flags are 0, so rows can be dragged but not swiped.
     */
    private var itemTouchCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Both choices are read before anything changes; the adapter's answers, keyed by
                // position, are then crossed over, and the Option objects swapped. Example:
                // dragging row 0 onto row 1 with choices A and B stores B at 0 and A at 1.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                val fromValue = options[fromPosition].choice
                val toValue = options[toPosition].choice
                pollAdapter.getAnswers().put(fromPosition, toValue)
                pollAdapter.getAnswers().put(toPosition, fromValue)
                Collections.swap(options, fromPosition, toPosition)
                pollAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                TODO("Not yet implemented")
            }
        }

    private fun submitPoll(optionLabels: ArrayList<String>) {
        // Going offline here also re-enables touch, so the screen is never left locked by this
        // early return.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this)
            enableTouch(this)
            return
        }

        // These checks count only the filled-in answers.
        if (optionLabels.isEmpty()) {
            Util.displayMessage(getString(R.string.error_empty_options), this)
            return
        }

        if (optionLabels.size == 1) {
            Util.displayMessage(getString(R.string.error_more_options), this)
            return
        }

        // The progress view and touch lock stay until the response or an exception is handled.
        visibleView(binding.proCreatePoll)
        disableTouch(this)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val parentObj = JSONObject()
                parentObj.put("groupId", groupId)
                parentObj.put("groupName", groupName)
                parentObj.put("autoPublish", autoPublish)
                parentObj.put("anonymousVoting", anonymousVoting)
                val inputDate = binding.edtValidTill.text.toString()
                // The field text is parsed with the pattern dd MMM yyyy into epoch time for
                // dueDate.
                val validDate =
                    DateUtil.convertDateToEpochTime(inputDate, "dd MMM yyyy")
                parentObj.put("dueDate", validDate)
                parentObj.put("question", binding.edtQuestion.text.toString().trim())
                val jsonArr = JSONArray()
                // idx only advances for written entries, so indexNo stays contiguous. Example:
                // labels A, empty, B give indexNo 0 for A and 1 for B.
                var idx = 0
                optionLabels.forEach { label ->
                    if (label.isNotEmpty()) {
                        val jsonObj = JSONObject()
                        jsonObj.put("indexNo", idx)
                        jsonObj.put("choice", label.trim())
                        jsonArr.put(jsonObj)
                        idx++
                    }
                }
                parentObj.put("options", jsonArr)
                val body = parentObj.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())

                // Company id and body go to createPoll, and the decrypted token is sent with a
                // Bearer prefix.
                val response = apiInterface.createPoll(companyId, body, "Bearer $accessToken")
                // The UI is restored on the main thread before the response is examined, whatever
                // its status.
                withContext(Dispatchers.Main) {
                    hideView(binding.proCreatePoll)
                    enableTouch(this@CreatePollActivity)
                }
                if (response.isSuccessful) {
                    response.body()?.let {
                        // Both pollId and message must be present in the body; a missing key
                        // throws and lands in the catch below.
                        val resultObj = JSONObject(it.string())
                        pollId = resultObj.getString("pollId")
                        publishMqtt(pollId!!)
                        Util.printLog("CreatePoll ", " Poll ID : $pollId")
                        Util.displayMessage(resultObj.getString("message"), this@CreatePollActivity)
                        // Gives the message a second to show before the screen closes.
                        delay(1000)
                        finish()
                    }
                } else {
                    val errorBody = response.errorBody()
                    // 401 logs out with the raw error body, 500 and 412 show the body's message,
                    // 406 hands the body to the privacy policy update; other codes show nothing.
                    when (response.code()) {
                        401 -> {
                            Util.logout(this@CreatePollActivity, errorBody?.string() ?: "")
                        }

                        500, 412 -> {
                            errorBody?.let { eBody ->
                                Util.displayMessage(
                                    JSONObject(eBody.string()).getString("message"),
                                    this@CreatePollActivity
                                )
                            }
                        }

                        406 -> {
                            Util.updatePrivacyPolicy(
                                this@CreatePollActivity,
                                errorBody?.string() ?: ""
                            )
                        }
                    }
                }
            } catch (exc: Exception) {
                // The UI is restored on failure too, so a thrown parse or network error does not
                // leave touch disabled.
                withContext(Dispatchers.Main) {
                    hideView(binding.proCreatePoll)
                    enableTouch(this@CreatePollActivity)
                }
                exc.printStackTrace()
            }
        }
    }

    private fun publishMqtt(fileId: String) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            val currentDateTime = DateUtil.getDateTime()
            var actualAddress = ""
            var latlng = ""
            val messageKey: String = UUID.randomUUID().toString()
            val allowLocationAccess =
                PrefsUtil.fetchPrefBoolean(this, "login_details", "comp_loc_access")
            // Location is attached only when the group tracks location and the company preference
            // allows it; without a short address the raw coordinates are wrapped as the address
            // text.
            groupData?.let { data ->
                if (data.isGroupLocationTracking && allowLocationAccess) {
                    actualAddress = sessionManager.shortAddress
                    latlng = Location.lastLatLng
                    if (sessionManager.shortAddress.isNullOrEmpty())
                        actualAddress = "Lat-Long (${Location.lastLatLng})"
                }
                // When no address results, the coordinates are cleared as well, so address and
                // coordinates are either both set or both empty.
                if (actualAddress.isNullOrEmpty()) {
                    actualAddress = ""
                    latlng = ""
                }
                // Admins and secondary admins publish to the group topic; other members publish to
                // the group's admin topic.
                val publishTopic = if (data.isSecondaryAdmin || data.isAdmin) {
                    MqttUtil.getGroupTopic(companyId, data.id)
                } else {
                    MqttUtil.getGroupAdminTopic(companyId, data.id)
                }

                // Row and message are built from the same key, time, address and topic, so the
                // local copy and the published copy share the uuid that markUploaded later matches
                // on.
                lifecycleScope.launch {
                    val values = async {
                        buildPollValues(
                            messageKey, data, actualAddress,
                            latlng, currentDateTime, publishTopic, fileId
                        )
                    }
                    val postColumns = async {
                        buildPostDataColumns(
                            messageKey, data,
                            actualAddress, latlng, currentDateTime, publishTopic, fileId
                        )
                    }
                    val pollValues = values.await()
                    publishPostData(data, postColumns.await(), publishTopic)
                    // The row is inserted only if absent, after the publish call has been made.
                    PostDataBase.insertPostIfAbsent(
                        this@CreatePollActivity,
                        pollValues
                    )
                    // The last-post preference and the group's epoch stamp are updated in separate
                    // child coroutines.
                    launch { saveLastPostPref(data.id) }
                    launch { updateEpochTime(data.id, companyId) }
                }
            }
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this)
        }
    }

    /**
     * Local row for the poll: data holds the expiry text, thumbnail the trimmed question, and
     * upload starts at 0 until markUploaded sets 2.
     */
    private fun buildPollValues(
        key: String,
        data: GroupData,
        address: String,
        latlng: String,
        currentDateTime: String,
        topic: String,
        fileId: String
    ): ContentValues {
        return ContentValues().apply {
            put("type", "POLLING")
            put("data", binding.edtValidTill.text.toString())
            put("date", currentDateTime)
            //set initially
            put("upload", 0)
            put("address", address)
            put("group_id", data.id)
            put("receiver_user_id", "NIL")
            put("uuid", key)
            put(
                "sender_name",
                PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "user_name")
            )
            put(
                "sender_user_id",
                PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "user_id")
            )
            put("lat_long", latlng)
            put("online_url", "NIL")
            put("topic", topic)
            put("group_name", data.name)
            put("created_by", data.createdBy)
            put("version", data.version)
            put("file_id", fileId)
            put("thumbnail", binding.edtQuestion.text?.trim().toString())
            put("download", 2)
            put("company_id", companyId)
            put("epoch_time", Util.epochTime())
        }
    }

    /**
     * Message counterpart of buildPollValues with the same field values, plus the GROUP_MSG action
     * and the client id from preferences.
     */
    private fun buildPostDataColumns(
        key: String,
        data: GroupData,
        actualAddress: String,
        latlng: String,
        currentDateTime: String,
        topic: String,
        fileId: String
    ): PostDataColumns {
        return PostDataColumns().apply {
            action = "GROUP_MSG"
            createdBy = data.createdBy
            version = data.version
            groupName = data.name
            type = "POLLING"
            dateTime = currentDateTime
            this.data = binding.edtValidTill.text.toString()
            thumbnail = binding.edtQuestion.text?.trim().toString()
            upload = 0
            address = actualAddress
            groupId = data.id
            companyId = this@CreatePollActivity.companyId
            receiverUserId = "NIL"
            uuid = key
            senderName =
                PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "user_name")
            senderUserId =
                PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "user_id")
            latLong = latlng
            this.topic = topic
            clientId =
                PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "client_id")
            this.fileId = fileId
            download = 2
        }
    }

    private fun addInitialOptions() {
        // The range 0..1 is inclusive, so two options numbered 0 and 1 are added and the counter
        // ends at 2.
        for (i in 0..1) {
            val option = Option("", optionCounter)
            options.add(option)
            optionCounter++
        }
        pollAdapter.submitList(options)
        pollAdapter.notifyDataSetChanged()
    }

    private fun createOption(): Option {
        val option = Option("", optionCounter)
        optionCounter++
        return option
    }

    /**
     * Stamps the group's record with the current epoch time.
     */
    private fun updateEpochTime(groupId: String, companyId: String) {
        val dbValues = ContentValues().also {
            it.put("epoch_time", Util.epochTime())
        }
        PostDataBase.updateGroupTask(this, dbValues, groupId, companyId)
    }

    private fun publishPostData(
        data: GroupData,
        postData: PostDataColumns, publishTopic: String
    ) {
        // Environment, epoch time and a time zone detail are added just before serialising, so
        // they reflect publish time rather than build time.
        postData.msgenv = sessionManager.msgEnv
        postData.epochTime = Util.epochTime()
        val otherDetails = JsonObject().also {
            it.addProperty("timeZone", sessionManager.localTimeZone)
            it.addProperty("epochTime", Util.epochTime())
        }
        postData.otherDetails = otherDetails

        val publishVal = Gson().toJson(postData)
        Util.printLog(
            "CreatePollActivity", "Publish msg data : "
                    + publishVal
        )
        // Nothing is published while the message service is disconnected, and the stored row then
        // keeps upload 0.
        if (MessageService.isConnectedToServer) {
            val publishData = publishVal.toByteArray(StandardCharsets.UTF_8)
            // Published at QoS 1; the success callback decides whether a second copy is needed.
            MessageService.getInstance().publish(
                publishData, publishTopic, 1,
                object : PublishInterface {
                    override fun onSuccess() {
                        // The topic is switched to the user's own topic before re-serialising, so
                        // the second copy carries that topic.
                        postData.topic = MqttUtil.getOwnTopic(
                            companyId,
                            PrefsUtil.fetchPrefString(this@CreatePollActivity, "user_info", "user_id")
                        )
                        // Non-admins also publish a copy to their own topic and mark the row
                        // uploaded only after that second publish succeeds; admins mark it after
                        // the first.
                        if (!data.isAdmin && !data.isSecondaryAdmin) {
                            val ownPublishVal = Gson().toJson(postData)
                            val ownPublishData = ownPublishVal.toByteArray(StandardCharsets.UTF_8)
                            MessageService.getInstance().publish(
                                ownPublishData,
                                MqttUtil.getOwnTopic(
                                    companyId,
                                    PrefsUtil.fetchPrefString(
                                        this@CreatePollActivity,
                                        "user_info",
                                        "user_id"
                                    )
                                ),
                                1,
                                object : PublishInterface {
                                    override fun onSuccess() {
                                        markUploaded(postData.uuid)
                                    }
                                }
                            )
                        } else {
                            markUploaded(postData.uuid)
                        }
                    }
                })
        }
    }

    /**
     * Sets upload to 2 on the row whose uuid matches.
     */
    private fun markUploaded(uuid: String) {
        val values = ContentValues().also {
            it.put("upload", 2)
        }
        PostDataBase.updatePostByUuid(this, values, uuid)
    }

    /**
     * Stores POLLING followed by a tilde and the user name under the group id as the group's last
     * post.
     */
    private fun saveLastPostPref(groupId: String) {
        PrefsUtil.insertUpdatePrefString(
            this, "group_last_post",
            groupId,
            "POLLING~" + PrefsUtil.fetchPrefString(this, "user_info", "user_name")
        )
    }

    /**
     * The picker opens on today's date.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dueDatePickerListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val selectedDate = "$dayOfMonth-${monthOfYear + 1}-$year"
                selectedDate.let {
                    dueDate = DateUtil.getDueDateFormat2(it)
                    binding.edtValidTill.setText(dueDate)
                }
            }
        val datePickerDialog =
            DatePickerDialog(this, R.style.PickerTheme, dueDatePickerListener, year, month, day)
        // Setting the minimum to one second before now keeps today selectable while blocking
        // earlier days.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    companion object {
    }
}
