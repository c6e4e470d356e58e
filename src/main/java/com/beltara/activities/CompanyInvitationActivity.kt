/*
 * Lists the company invitations passed in through the intent and lets the user join one, or join
 * it and switch the session to that company. onCreate decrypts the stored access token and company
 * id, then flattens the invitation JSON into companyList for CompanyInviteAdapter. A row action
 * removes the row and sends an accept request. The activity is the Retrofit callback for that
 * request and for the mark-read request that follows, and the field code tells the two responses
 * apart (5001 accept, 5002 mark read). In switch mode the chain goes on through switchCompany,
 * completeSwitch, loadUserProfile and sendLocationAndFinish, which finishes the activity on a
 * successful response.
 */
package com.beltara.activities

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.CompanyInviteAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.APIInterface
import com.beltara.databases.NotificationDataBase
import com.beltara.dialog.CompanySwitchList
import com.beltara.interfaces.DisconnectInterface
import com.beltara.interfaces.SuccessErrorCallback
import com.beltara.interfaces.SuccessErrorInterface
import com.beltara.models.CompanyInviteModel
import com.beltara.models.CompanyInvitePayloadModel
import com.beltara.models.HomeAddress
import com.beltara.models.OfficeAddress
import com.beltara.models.SwitchTeamResponsePojo
import com.beltara.services.Location
import com.beltara.services.MessageService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DateUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.EnCryptor
import com.beltara.utils.GroupTaskListAPI
import com.beltara.utils.MqttUtil
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.SurveyListAPI
import com.beltara.utils.Util
import kotlinx.android.synthetic.main.activity_company_invitation.*
import okhttp3.ResponseBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileWriter
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.UUID

/**
 * The activity serves as the row-action callback of CompanyInviteAdapter and as the shared
 * Retrofit callback for the accept and mark-read requests. Other requests in this class use their
 * own anonymous callbacks. Because one callback object serves two different requests, every
 * response handled by onResponse and onFailure is told apart only by the value of code at the
 * moment it is delivered.
 */
class CompanyInvitationActivity : AppCompatActivity(),
    CompanyInviteAdapter.CompanyItemCallBack, retrofit2.Callback<ResponseBody> {

    /**
     * One dialog is shared by every request in this class. Each request shows it first, and each
     * response path hides it, unless the path goes on to start another request that needs the
     * dialog to stay up. onStop dismisses it.
     */
    private lateinit var progressDialog: ProgressDialog
    private lateinit var sessionManager: SessionManager
    /**
     * Built in onCreate after setupRecyclerView. Every request below passes the plain companyId as
     * the path value and the plain accessToken as a Bearer header.
     */
    lateinit var apiInterface: APIInterface


    /**
     * Read from the intent extra, or left at its default when the extra is absent. It is handed to
     * the adapter when the adapter is built. A SWITCH_TEAM action overwrites it with the chosen
     * row's company. The 5002 branch of handleAcceptResponse switches to this company only when
     * the field is non-empty and isSwitchMode is set.
     */
    private var invitedCompanyId = ""
    /**
     * Raw JSON text from the intent. parseInviteList hands it to the JSONObject constructor, so
     * the text must be a JSON object and not an array.
     */
    private var invitedCompanyList = ""

    /**
     * Created only in completeSwitch, where it encrypts the access token and company id of the new
     * session before they are stored.
     */
    private lateinit var enCryptor: EnCryptor
    /**
     * Created in onCreate, and again after a switch. It turns the Base64-decoded ciphertext and IV
     * pairs read from SessionManager back into plain text.
     */
    private lateinit var deCryptor: DeCryptor

    /**
     * These four arrays hold the Base64-decoded ciphertext and IV of the token and the company id,
     * as read from the session. They are scratch values that only feed the decryptData calls.
     */
    private var accessTokenBytes: ByteArray? = null
    private var accessTokenIvBytes: ByteArray? = null
    private var companyIdBytes: ByteArray? = null
    private var companyIdIvBytes: ByteArray? = null

    /**
     * Plain-text credentials used by every request. They are loaded in onCreate and loaded again
     * from the session after completeSwitch stores the switched company's values. On API levels 22
     * and below they are read from the session as they are stored, with no decryption step.
     */
    private var accessToken: String = ""
    private var companyId: String = ""

    /**
     * Flattened and de-duplicated invitation payloads, filled by parseInviteList and handed to the
     * adapter. onCompanyAction and restorePendingInvite change it in place by index and then call
     * the matching notify method on the adapter.
     */
    private lateinit var companyList : MutableList<CompanyInvitePayloadModel>

    /**
     * Both are created in setupRecyclerView. This must happen before parseInviteList runs, because
     * that method calls adapter.submitList. Touching the lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: CompanyInviteAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Set true by SWITCH_TEAM and false by JOIN. It is read only when the mark-read response
     * arrives, and there it decides between switching company and simply hiding the dialog.
     */
    private var isSwitchMode = false

    // The invitation row removed for the pending accept request, and where it stood.
    private var pendingInvite: CompanyInvitePayloadModel? = null
    private var pendingInvitePosition = 0

    companion object {
        private val TAG: String = CompanyInvitationActivity::class.java.simpleName
    }

    /**
     * The order of steps matters. The adapter must exist before parseInviteList submits rows, and
     * the credentials must be decrypted before any row action can send a request. If decryption
     * throws, the exception is printed and the credential fields keep their previous values.
     * Requests sent after that carry those previous values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_invitation)

        sessionManager = SessionManager(this)

        // When the session's screenshot setting is off, FLAG_SECURE makes the system block
        // screenshots of this window and show it blank in the recent-apps view.
        if (!sessionManager.getScreenshotEnabled()) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Both extras are optional. When a key is missing, the matching field keeps its default
        // value.
        if (intent.hasExtra("INVITED_COMPANY_ID")) {
            invitedCompanyId = intent.getStringExtra("INVITED_COMPANY_ID")!!
        }

        if (intent.hasExtra("INVITED_COMPANY_LIST")) {
            invitedCompanyList = intent.getStringExtra("INVITED_COMPANY_LIST")!!
        }

        // The dialog is not cancelable, so the user cannot dismiss the "Please wait..." message
        // while a request is running. Each response path must hide it in code.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setMessage("Please wait...")

        Util.printLog(TAG, "Invited compId : $invitedCompanyId")
        setupRecyclerView()

        apiInterface = APIClient.getClient(this).create(APIInterface::class.java)

        try {
            // API levels above LOLLIPOP_MR1, meaning 23 and up, keep each credential in the
            // session as Base64 ciphertext with a separate Base64 IV. The aliases "accessToken"
            // and "companyId" pick the key to use. Lower levels keep the values as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = DeCryptor()

                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT)
                accessTokenIvBytes =
                    Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT)

                accessToken = deCryptor.decryptData(
                    "accessToken",
                    accessTokenBytes,
                    accessTokenIvBytes
                )

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT)
                companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT)

                companyId = deCryptor.decryptData(
                    "companyId",
                    companyIdBytes,
                    companyIdIvBytes
                )
            } else {
                accessToken = sessionManager.getAccessToken()
                companyId = sessionManager.getCompanyId()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        sessionManager.setIsShowNotification(false)

        if (!sessionManager.getScreenshotEnabled()) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // The toolbar's navigation icon closes the screen and leaves any request still in flight.
        tlCompanyInvitation.setNavigationOnClickListener { finish() }

        parseInviteList()
    }


    /**
     * Round-trips the intent JSON through JSONObject and Gson into CompanyInviteModel. It then
     * copies every payload of every response entry into companyList, skipping any payload that
     * companyList already contains, as judged by CompanyInvitePayloadModel's equals. The method
     * needs response and each payloads list to be non-null, because the !! operators throw
     * otherwise, and onCreate does not catch that. Example: response entries with payloads [A, B]
     * and [B, C] give the rows A, B, C.
     */
    private fun parseInviteList() {
        val jsonObject = JSONObject(invitedCompanyList)

        val model = Gson().fromJson(jsonObject.toString(), CompanyInviteModel::class.java)

        if (model != null) {
            companyList = mutableListOf()
            // The index loops re-read model.response on each pass. An entry whose payloads list is
            // empty adds nothing and is skipped by the size check.
            for (i in 0 until model.response?.size!!) {
                if (model.response?.get(i)!!.payloads?.size!! > 0) {
                    for (j in 0 until model.response?.get(i)!!.payloads?.size!!) {
                        // contains is a linear scan, so de-duplication costs time proportional to
                        // the square of the payload count. Only the first copy of a repeated
                        // payload is kept, and it stays in its first position.
                        if (!companyList.contains(model.response?.get(i)!!.payloads?.get(j))) {
                            companyList.add(model.response?.get(i)!!.payloads?.get(j)!!)
                        }
                    }
                }
            }
            // With no payloads, the list is hidden and the no-data image is shown. submitList is
            // then never called, and the adapter stays empty.
            if (companyList.isEmpty()) {
                rv_invite_list.visibility = View.GONE
                iv_no_data.visibility = View.VISIBLE
            } else {
                rv_invite_list.visibility = View.VISIBLE
                iv_no_data.visibility = View.GONE
                adapter.submitList(companyList)
            }
        }
    }

    /**
     * Transport failures for the accept request and for the mark-read request both arrive here.
     * code still holds the value set by the last of those requests to be sent.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.hide()
        }
        Util.displayMessage(getString(R.string.something_went_wrong), this)
        // Only a failed accept puts the removed row back. A failed mark-read leaves the list
        // unchanged, because the invitation was already accepted.
        if (code == 5001) restorePendingInvite()
    }

    /**
     * The dialog is hidden first. Then the response is routed by HTTP status. For 200, the body
     * text and the current code go to handleAcceptResponse. Statuses other than the ones listed
     * here, such as 404, only hide the dialog. Any exception thrown in the when block, including
     * JSON errors raised from handleAcceptResponse, is caught and logged.
     */
    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.hide()
        }
        // Example: an accept answered with 412 puts the row back at its old index here, and then
        // the 412 branch below shows the server's message. A 200 accept keeps the row removed.
        if (code == 5001 && response.code() != 200) restorePendingInvite()
        try {
            when (response.code()) {
                200 -> {
                    val body = response.body()
                    if (body == null) {
                        Util.displayMessage(
                            getString(R.string.something_went_wrong),
                            this
                        )
                    } else {
                        // string() reads the whole body once. handleAcceptResponse receives code
                        // as it stands now. So a 5001 response that leads to markNotificationRead
                        // changes code to 5002 for the next response, not this one.
                        handleAcceptResponse(body.string(), code)
                    }
                }

                // A 401 passes the raw error body to Util.logout. A 406 passes it to
                // Util.updatePrivacyPolicy. When there is no error body, each gets an empty
                // string.
                401 -> {
                    var errorBody = ""
                    if (response.errorBody() != null) {
                        errorBody = response.errorBody()!!.string()
                    }
                    Util.logout(this, errorBody)
                }

                406 -> {
                    var errorBody = ""
                    if (response.errorBody() != null) {
                        errorBody = response.errorBody()!!.string()
                    }
                    Util.updatePrivacyPolicy(this, errorBody)
                }

                // For 412 and 500, the error body must be JSON with a "message" key. Otherwise
                // JSONObject or getString throws, and the catch below only logs the exception, so
                // the user sees nothing.
                412, 500 -> if (response.errorBody() != null) {
                    val jObjError = JSONObject(response.errorBody()!!.string())
                    Util.displayMessage(jObjError.getString("message"), this)
                }
            }
        } catch (e: Exception) {
            Util.printLog(TAG, "Exception : $e")
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * dismiss removes the dialog window itself, unlike the hide calls elsewhere, which only make
     * it invisible. Any response that arrives later still calls isShowing and hide on the same
     * object.
     */
    override fun onStop() {
        super.onStop()
        if (progressDialog != null) {
            progressDialog.dismiss()
        }
    }

    // request code of the call whose response onResponse is handling
    private var code: Int = 0

    /**
     * Sends {"companyId": invitedForCompanyId, "messageUuid": uuid} to the accept endpoint. The
     * path parameter is the current companyId, not the invited one. The response is delivered to
     * this activity's onResponse or onFailure.
     */
    private fun sendAcceptInvitation(payloadModel: CompanyInvitePayloadModel) {
        try {
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }

            val jsonObject = JSONObject()
            jsonObject.put("companyId", payloadModel.invitedForCompanyId)
            jsonObject.put("messageUuid", payloadModel.uuid)
            // The uuid is kept in the session so that handleAcceptResponse can later send the same
            // value to markNotificationRead.
            sessionManager.setMessageUuid(payloadModel.uuid)

            val body = jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            // code must be set before enqueue. The shared callback reads code to decide how to
            // treat the response, and leaving it at 5002 from an earlier request would skip the
            // accept handling.
            code = 5001
            apiInterface.acceptCompanyInvitation(
                companyId,
                body,
                "Bearer $accessToken"
            )
                .enqueue(this)
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Takes the body text of a 200 response and the request code. 5001 records the accepted
     * company locally and starts the mark-read request. 5002 starts the company switch or ends the
     * wait. The try/catch rethrows, so any JSON or file error reaches onResponse's catch, where it
     * is logged. An unknown code does nothing.
     */
    private fun handleAcceptResponse(response: String, code: Int) {
        try {
            when (code) {
                5001 -> {
                    // The accept response must carry "accepted_companyId" and "active_accounts".
                    // getString throws JSONException for either key when it is missing, and then
                    // none of the steps below run.
                    val companyResp = JSONObject(response)
                    val cv = ContentValues()
                    cv.put("read", 1)
                    // Writes read = 1 through NotificationDataBase.updateJoinInvitation, using the
                    // accepted company id as the match value.
                    NotificationDataBase.updateJoinInvitation(
                        this@CompanyInvitationActivity,
                        cv, companyResp.getString("accepted_companyId")
                    )

                    // All of the MQTT steps, and the "invitation accepted" toast with them, run
                    // only when a MessageService instance exists and reports a server connection.
                    // Otherwise they are skipped in silence, and the file, counter and mark-read
                    // steps still run.
                    if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                        // Subscribes to the user's topic under the newly accepted company, so that
                        // messages for that company can arrive on the current connection.
                        MessageService.getInstance().subscribeAcceptance(
                            MqttUtil.getUserTopic(companyResp.getString("accepted_companyId"),
                                PrefsUtil.fetchPrefString(this,
                                    "user_info", "user_id"))
                        )

                        // The COMPANY_INVITATION_ACCEPTED message names the sender, the accepted
                        // company and the current company. It gets a new random uuid every time,
                        // and it also carries the client id and message environment from the
                        // stored preferences.
                        val inviteMqtt = JSONObject()
                        inviteMqtt.put("action", "COMPANY_INVITATION_ACCEPTED")
                        inviteMqtt.put("senderUserId",
                            PrefsUtil.fetchPrefString(this, "user_info", "user_id"))
                        inviteMqtt.put("uuid", UUID.randomUUID().toString())
                        inviteMqtt.put("invitedForCompanyId",
                            companyResp.getString("accepted_companyId"))
                        inviteMqtt.put("companyId", companyId)
                        inviteMqtt.put("clientId",
                            PrefsUtil.fetchPrefString(this, "user_info", "client_id"))
                        inviteMqtt.put("msgenv", sessionManager.getMsgEnv())

                        val inviteMsg = inviteMqtt.toString().toByteArray(StandardCharsets.UTF_8)
                        // The message is published on the user's own topic in the current company,
                        // not in the accepted one. The empty trailing lambda ignores the result of
                        // the publish.
                        MessageService.getInstance().publish(inviteMsg,
                            MqttUtil.getOwnTopic(
                                companyId,
                                PrefsUtil.fetchPrefString(
                                    this,
                                    "user_info",
                                    "user_id"
                                )
                            ), 1
                        ) { }

                        Util.displayMessage(
                            getString(R.string.txt_team_invitation_accepted),
                            this@CompanyInvitationActivity
                        )
                    }

                    // Writes the raw "active_accounts" text to company_list.txt in the app's
                    // internal files directory. FileWriter without the append flag truncates the
                    // file, so each accept replaces the stored list. The finally block closes the
                    // writer even when the write throws.
                    val fileWriter: FileWriter
                    var companyListFile = File(this.filesDir, "company_list.txt")

                    if (!companyListFile.exists()) {
                        companyListFile.createNewFile()
                    }

                    fileWriter = FileWriter(companyListFile)

                    try {
                        fileWriter.write(companyResp.getString("active_accounts"))
                        fileWriter.flush()
                    } finally {
                        fileWriter.close()
                    }

                    // The notification counter is stored per company and keyed by the current
                    // company id. Example: a stored 3 is written back below as 2.
                    val count = PrefsUtil.fetchPrefInt(this,
                        "notification_count",
                        companyId)

                    // The stored count never drops below 0.
                    PrefsUtil.insertUpdatePrefInt(this,
                        "notification_count",
                        companyId,
                        maxOf(count - 1, 0))

                    PrefsUtil.insertUpdatePrefInt(this, "user_info",
                        "company_count",
                        PrefsUtil.fetchPrefInt(this, "user_info", "company_count") + 1)

                    // This write replaces the value stored just above, so the stored company count
                    // ends as the number of elements in "active_accounts". For example, an array
                    // of three accounts stores 3. The text must parse as a JSON array, or
                    // JSONArray throws.
                    PrefsUtil.insertUpdatePrefInt(this,
                        "user_info",
                        "company_count",
                        JSONArray(companyResp.getString("active_accounts")).length())

                    // When offline, no mark-read request is sent. The 5002 branch then never runs,
                    // and no company switch follows the accept.
                    if (ConnectionUtil.isNetworkAvailable(this)) {
                        markNotificationRead(sessionManager.getMessageUuid())
                    }
                }

                // This branch runs when the mark-read response arrives. A SWITCH_TEAM action with
                // a target company goes on to switchCompany while the dialog stays up. A JOIN, or
                // a switch with no target, only hides the dialog.
                5002 -> {
                    if (invitedCompanyId.isNotEmpty() && isSwitchMode) {
                        switchCompany(invitedCompanyId)
                    } else if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.hide()
                    }
                }
            }
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * The adapter receives this activity as its row-action callback, together with the invited
     * company id as it stands at creation.
     */
    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        adapter = CompanyInviteAdapter(this, this.invitedCompanyId)

        rv_invite_list.layoutManager = layoutManager
        rv_invite_list?.adapter = adapter
    }

    /**
     * Posts to resendGroupInvitationWithBody, and on a successful response finishes the activity.
     * When the user is checked in and both live-tracking flags are on, it first publishes the
     * current location over MQTT. An unsuccessful response shows the server's message and leaves
     * the activity open. A transport failure only logs.
     */
    fun sendLocationAndFinish() {
        if (!progressDialog!!.isShowing) {
            progressDialog?.show()
        }

        // The body is an empty string sent with a JSON media type, so the request has zero length
        // and is not "{}".
        val body: RequestBody = "".toRequestBody("application/json; charset=utf-8".toMediaType())

        apiInterface.resendGroupInvitationWithBody(
            companyId,
            body,
            "Bearer $accessToken"
        )
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.hide()
                    }

                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // The location is published only when three conditions hold: a
                                // check-in is recorded for this company, live tracking is on, and
                                // the user is marked for live tracking.
                                val isCheckedIn = sessionManager.getLastCheckInFlag(companyId)
                                if (isCheckedIn && sessionManager.getLiveTracking() && sessionManager.getTrackLiveUser()) {
                                    try {
                                        // Location.lastLatLng is expected as "lat,lng". Example:
                                        // "12.97,77.59" splits into two parts, which are sent as
                                        // the strings "12.97" and "77.59". Any other number of
                                        // parts sends 0.0 for both.
                                        val finalLocation = Location.lastLatLng.split(",")
                                            .toTypedArray()

                                        // With no MQTT connection, nothing is published. Control
                                        // still reaches the finish call after this block.
                                        if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                                            val topic = MqttUtil.getBackendTopic()
                                            val locationObject = JSONObject()
                                            locationObject.put(
                                                "action",
                                                "USER_CURRENT_LOCATION"
                                            )
                                            locationObject.put(
                                                "location",
                                                Location.completeAddress
                                            )

                                            if (finalLocation.size == 2) {
                                                locationObject.put("latitude", finalLocation[0])
                                                locationObject.put("longitude", finalLocation[1])
                                            } else {
                                                locationObject.put("latitude", 0.0)
                                                locationObject.put("longitude", 0.0)
                                            }

                                            locationObject.put(
                                                "attendanceId",
                                                sessionManager.getAttendanceId()
                                            )
                                            locationObject.put("companyId", companyId)
                                            locationObject.put(
                                                "userId", PrefsUtil.fetchPrefString(
                                                    this@CompanyInvitationActivity,
                                                    "user_info", "user_id"
                                                )
                                            )
                                            locationObject.put(
                                                "dateTime",
                                                DateUtil.getDateTime()
                                            )
                                            locationObject.put("uuid", UUID.randomUUID().toString())
                                            // The message repeats its own backend topic in the
                                            // payload next to the MQTT topic it is published on.
                                            locationObject.put("topic", topic)
                                            locationObject.put(
                                                "clientId", PrefsUtil.fetchPrefString(
                                                    this@CompanyInvitationActivity,
                                                    "user_info", "client_id"
                                                )
                                            )
                                            locationObject.put("epochTime", Util.epochTime())
                                            locationObject.put("otherDetails", "")

                                            val locationMessage =
                                                locationObject.toString().toByteArray(
                                                    StandardCharsets.UTF_8
                                                )
                                            // Both publish outcomes finish the activity. The error
                                            // path also hides the dialog first.
                                            MessageService.getInstance().publishSuccessErrorCallback(
                                                locationMessage, topic,
                                                1,
                                                object : SuccessErrorInterface {
                                                    override fun onError() {
                                                        if (progressDialog != null && progressDialog!!.isShowing) {
                                                            progressDialog?.hide()
                                                        }

                                                        finish()
                                                    }

                                                    override fun onSuccess() {
                                                        finish()
                                                    }
                                                })
                                        }
                                    } catch (e: Exception) {
                                        // Any failure while building or publishing the location
                                        // message, such as a JSON error, is printed. The dialog is
                                        // then hidden and the activity finished, so a failed
                                        // publish never keeps the screen open.
                                        e.printStackTrace()
                                        if (progressDialog != null && progressDialog!!.isShowing) {
                                            progressDialog?.hide()
                                        }
                                        finish()
                                    }
                                } else {
                                    if (progressDialog != null && progressDialog!!.isShowing) {
                                        progressDialog?.hide()
                                    }
                                    finish()
                                }
                            }
                            // Every successful response reaches this call, whether or not the
                            // location branch ran. So the activity finishes right away on success,
                            // and the publish callbacks may call finish again later.
                            finish()
                        } else {
                            // An unsuccessful response shows the "message" from the JSON error
                            // body. The activity stays open, and the dialog has already been
                            // hidden above.
                            try {
                                if (response.errorBody() != null) {
                                    Util.displayMessage(
                                        JSONObject(response.errorBody()!!.string()).getString("message"),
                                        this@CompanyInvitationActivity
                                    )
                                }
                            } catch (e: Exception) {
                                Util.printLog(TAG, "Exception : ${e.message}")
                            }
                        }
                    } catch (e: Exception) {
                        Util.printLog(TAG, "Exception : ${e.message}")
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.hide()
                    }
                    Util.printLog(TAG, "Exception : ${t.message}")
                }
            })
    }


    /**
     * Posts this device's id, type, OS and push token to getUserInfo for the current company. It
     * copies the profile fields into SessionManager and PrefsUtil, then calls
     * sendLocationAndFinish when online. completeSwitch calls it after re-reading the new
     * credentials, so the request uses the switched company.
     */
    private fun loadUserProfile() {
        try {
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }
            val jsonObject = JSONObject()
            jsonObject.put("deviceId", sessionManager.deviceId)
            jsonObject.put("deviceType", "MOBILE")
            jsonObject.put("deviceOs", "android")
            jsonObject.put("deviceToken", sessionManager.fcmToken)

            val body = jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            apiInterface.getUserInfo(
                companyId,
                body,
                "Bearer $accessToken"
            )
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            try {
                                if (response.body() != null) {
                                    // "faceRecognition", "baseImageUrl", "enableHierarchy" and
                                    // "isBaseImageApproved" are read without a has check. If any
                                    // of them is missing, JSONException skips everything after
                                    // that read, including sendLocationAndFinish, and the catch
                                    // below hides the dialog.
                                    val object2 = JSONObject(response.body()?.string()!!)

                                    // get(...).toString() stores any JSON type as text. For
                                    // example, a boolean true is stored as "true".
                                    val faceRecognition = object2.get("faceRecognition").toString()
                                    val baseImageUrl = object2.get("baseImageUrl").toString()
                                    val enableHierarchy = object2.get("enableHierarchy").toString()

                                    if (object2.has("isUserReportingManager")) {
                                        sessionManager.setIsUserReportingManager(
                                            object2.getBoolean("isUserReportingManager")
                                        )
                                    }

                                    if (object2.has("userCanEditProfile")) {
                                        sessionManager.setUserCanEditProfile(
                                            object2.getBoolean("userCanEditProfile")
                                        )
                                    }

                                    if (object2.has("disableAutobroadcasting")) {
                                        sessionManager.setDisableAutoBroadCasting(
                                            object2.getBoolean("disableAutobroadcasting")
                                        )
                                    }

                                    if (object2.has("allowCallMerging")) {
                                        sessionManager.setAllowCallMerging(
                                            object2.getBoolean("allowCallMerging")
                                        )
                                    }

                                    // The user's own dashboard preference wins when it is present
                                    // and non-empty. Next comes the team preference. Otherwise
                                    // "group" is used, which setDashboardFilter maps to 0.
                                    if (object2.has("dashboardPreferenceUser") && object2.getString("dashboardPreferenceUser") != ""
                                    ) {
                                        setDashboardFilter(object2.getString(
                                            "dashboardPreferenceUser"))
                                    } else if (object2.has("dashboardPreferenceTeam") && object2.getString("dashboardPreferenceTeam") != ""
                                    ) {
                                        setDashboardFilter(
                                            object2.getString(
                                            "dashboardPreferenceTeam")
                                        )
                                    } else {
                                        setDashboardFilter("group")
                                    }

                                    PrefsUtil.insertUpdatePrefString(
                                        this@CompanyInvitationActivity,
                                        "login_details",
                                        "face_recognition",
                                        faceRecognition
                                    )
                                    PrefsUtil.insertUpdatePrefString(
                                        this@CompanyInvitationActivity,
                                        "login_details",
                                        "base_image_ur",
                                        baseImageUrl
                                    )
                                    PrefsUtil.insertUpdatePrefString(
                                        this@CompanyInvitationActivity,
                                        "user_info",
                                        "isBaseImageApproved",
                                        object2.getString("isBaseImageApproved")
                                    )

                                    PrefsUtil.insertUpdatePrefString(
                                        this@CompanyInvitationActivity,
                                        "user_info",
                                        "enable_hierarchy",
                                        enableHierarchy
                                    )

                                    // The home address is built only when "homeAddress" is a JSON
                                    // object. Each text field is copied only when its value is a
                                    // string, so a number or a null leaves that field of the model
                                    // unset.
                                    if (object2.has("homeAddress") && object2.get(
                                            "homeAddress"
                                        ) is JSONObject
                                    ) {
                                        val jsonObject = object2.getJSONObject("homeAddress")

                                        val homeAddress = HomeAddress()

                                        if (jsonObject.has("address") && jsonObject.get(
                                                "address"
                                            ) is String
                                        ) homeAddress.setAddress(jsonObject.getString("address"))

                                        if (jsonObject.has("homeName") && jsonObject.get(
                                                "homeName"
                                            ) is String
                                        ) homeAddress.setHomeName(jsonObject.getString("homeName"))

                                        if (jsonObject.has("locality") && jsonObject.get(
                                                "locality"
                                            ) is String
                                        ) homeAddress.setLocality(jsonObject.getString("locality"))


                                        if (jsonObject.has("state") && jsonObject.get(
                                                "state"
                                            ) is String
                                        ) homeAddress.setState(jsonObject.getString("state"))

                                        if (jsonObject.has("city") && jsonObject.get(
                                                "city"
                                            ) is String
                                        ) homeAddress.setCity(jsonObject.getString("city"))


                                        if (jsonObject.has("country") && jsonObject.get(
                                                "country"
                                            ) is String
                                        ) homeAddress.setCountry(jsonObject.getString("country"))

                                        if (jsonObject.has("pinCode") && jsonObject.get(
                                                "pinCode"
                                            ) is String
                                        ) homeAddress.setPinCode(jsonObject.getString("pinCode"))

                                        if (jsonObject.has(
                                                "coordinates"
                                            ) && jsonObject.get(
                                                "coordinates"
                                            ) != null
                                        ) {
                                            val jsonArray =
                                                jsonObject.getJSONArray("coordinates")

                                            val coordinatesAL = ArrayList<Double>()
                                            // The same list object is filled in place while the
                                            // loop runs. After the last pass, the model holds
                                            // every coordinate in array order.
                                            for (j in 0 until jsonArray.length()) {
                                                // Integer and Double elements are both read as
                                                // Double; 77 becomes 77.0.
                                                coordinatesAL.add(jsonArray.getDouble(j))
                                                homeAddress.setCoordinate(coordinatesAL)
                                            }
                                        }
                                        // A non-empty address is stored. When coordinates exist,
                                        // the first two entries are stored as "first,second", so
                                        // [12.9, 77.5] becomes "12.9,77.5". An empty address
                                        // clears both the stored address and the stored
                                        // coordinates.
                                        if (homeAddress.getAddress()!!.isNotEmpty()) {
                                            if (homeAddress.getCoordinate() != null) {
                                                sessionManager.setHomeLatLng(
                                                    homeAddress.getCoordinate()!![0].toString()
                                                            + ","
                                                            + homeAddress.getCoordinate()!![1]
                                                )
                                            }
                                            sessionManager.setHomeAddress(homeAddress.getAddress())
                                        } else {
                                            sessionManager.setHomeLatLng("")
                                            sessionManager.setHomeAddress("")
                                        }
                                    } else {
                                        // When "homeAddress" is missing or is not an object, the
                                        // stored home address and coordinates are cleared.
                                        sessionManager.setHomeLatLng("")
                                        sessionManager.setHomeAddress("")
                                    }

                                    // Only entries whose "isDefault" is true become OfficeAddress
                                    // objects. getBoolean throws for an entry without that key.
                                    // The session list is stored again after each default entry is
                                    // added, so it ends up holding every default entry. With no
                                    // default entry, this branch never writes the session.
                                    if (object2.has("officeAddress") && object2.get(
                                            "officeAddress"
                                        ) is JSONArray
                                    ) {
                                        val jsonArray = object2.getJSONArray("officeAddress")

                                        val officeAddressAL = ArrayList<OfficeAddress>()
                                        for (j in 0 until jsonArray.length()) {
                                            if (jsonArray.getJSONObject(j)
                                                    .getBoolean("isDefault")
                                            ) {
                                                val officeAddress = OfficeAddress()
                                                val jsonObject = jsonArray.getJSONObject(j)

                                                if (jsonObject.has("branchName") && jsonObject.get(
                                                        "branchName"
                                                    ) is String
                                                ) officeAddress.setBranchName(
                                                    jsonObject.getString("branchName")
                                                )

                                                if (jsonObject.has("addressId") && jsonObject.get(
                                                        "addressId"
                                                    ) is String
                                                ) officeAddress.setAddressId(
                                                    jsonObject.getString("addressId")
                                                )

                                                if (jsonObject.has("officeName") && jsonObject.get(
                                                        "officeName"
                                                    ) is String
                                                ) officeAddress.setOfficeName(
                                                    jsonObject.getString("officeName")
                                                )

                                                if (jsonObject.has("address") && jsonObject.get(
                                                        "address"
                                                    ) is String
                                                ) officeAddress.setAddress(
                                                    jsonObject.getString("address")
                                                )

                                                // isDefault is copied into the model only when it is
                                                // a JSON boolean. The entry was already selected
                                                // above through getBoolean, which also accepts the
                                                // strings "true" and "false".
                                                if (jsonObject.has("isDefault") && jsonObject.get(
                                                        "isDefault"
                                                    ) is Boolean
                                                ) officeAddress.setIsDefault(
                                                    jsonObject.getBoolean("isDefault")
                                                )

                                                if (jsonObject.has("locality") && jsonObject.get(
                                                        "locality"
                                                    ) is String
                                                ) officeAddress.setLocality(
                                                    jsonObject.getString("locality")
                                                )


                                                if (jsonObject.has("state") && jsonObject.get(
                                                        "state"
                                                    ) is String
                                                ) officeAddress.setState(
                                                    jsonObject.getString("state")
                                                )

                                                if (jsonObject.has("city") && jsonObject.get(
                                                        "city"
                                                    ) is String
                                                ) officeAddress.setCity(
                                                    jsonObject.getString("city")
                                                )


                                                if (jsonObject.has("country") && jsonObject.get(
                                                        "country"
                                                    ) is String
                                                ) officeAddress.setCountry(
                                                    jsonObject.getString("country")
                                                )

                                                if (jsonObject.has("pinCode") && jsonObject.get(
                                                        "pinCode"
                                                    ) is String
                                                ) officeAddress.setPinCode(
                                                    jsonObject.getString("pinCode")
                                                )

                                                if (jsonObject.has(
                                                        "coordinates"
                                                    ) && jsonObject.get(
                                                        "coordinates"
                                                    ) != null
                                                ) {
                                                    // The office coordinates follow the same rule as the
                                                    // home coordinates: every element is read with
                                                    // getDouble and kept in array order in one list.
                                                    val jsonArray2 =
                                                        jsonObject.getJSONArray("coordinates")

                                                    val coordinatesAL = ArrayList<Double>()
                                                    for (k in 0 until jsonArray2.length()) {
                                                        coordinatesAL.add(jsonArray2.getDouble(k))
                                                        officeAddress.setCoordinate(coordinatesAL)
                                                    }
                                                }

                                                officeAddressAL.add(officeAddress)
                                                sessionManager.setBaseOfficeAddress(officeAddressAL)
                                            }
                                        }
                                    } else sessionManager.setBaseOfficeAddress(null)

                                    // From here on, each field is written only when its key is
                                    // present. An absent key leaves the previously stored value
                                    // unchanged, so values from an earlier company or session can
                                    // remain.
                                    if (object2.has("isAllowToCreateGroup")) PrefsUtil.insertUpdatePrefBoolean(
                                        this@CompanyInvitationActivity,
                                        "user_info",
                                        "allowed_create_grp",
                                        object2.getBoolean("isAllowToCreateGroup")
                                    )

                                    if (object2.has("teamWorkingHour")) sessionManager.setTeamWorkingTime(
                                        object2.getInt("teamWorkingHour")
                                    )

                                    if (object2.has("offlineAttendanceSMSKey")) sessionManager.setOfflineAttendanceSMSKey(
                                        object2.getString("offlineAttendanceSMSKey")
                                    )

                                    if (object2.has("offlineAttendanceToNumber")) sessionManager.setOfflineAttendanceToNumber(
                                        object2.getString("offlineAttendanceToNumber")
                                    )

                                    if (object2.has("offlineAttendanceToNumber")) sessionManager.setOfflineAttendanceToNumber(
                                        object2.getString("offlineAttendanceToNumber")
                                    )

                                    if (object2.has("isLiveTracking")) {
                                        sessionManager.setLiveTracking(
                                            object2.getBoolean("isLiveTracking")
                                        )
                                    }

                                    if (object2.has("isAutoCheckout")) {
                                        sessionManager.setAutoCheckout(
                                            object2.getBoolean("isAutoCheckout")
                                        )
                                    }

                                    if (object2.has("isTrackLiveUser")) {
                                        sessionManager.setTrackLiveUser(
                                            object2.getBoolean("isTrackLiveUser")
                                        )
                                    }

                                    if (object2.has("distanceTrackingValue")) {
                                        sessionManager.setDistanceTrackingValue(
                                            object2.getInt("distanceTrackingValue")
                                        );
                                    }

                                    if (object2.has("isUserFlagged")) {
                                        sessionManager.setFalggedUser(
                                            object2.getBoolean("isUserFlagged")
                                        )
                                    }

                                    if (object2.has("supportAdminMobile")) {
                                        sessionManager.setAdminNumber(
                                            object2.getString("supportAdminMobile")
                                        )
                                    }

                                    if (object2.has("supportAdminEmail")) {
                                        sessionManager.setAdminEmail(
                                            object2.getString("supportAdminEmail")
                                        )
                                    }

                                    if (object2.has("isScreenShotEnable")) {
                                        sessionManager.setScreenshotEnabled(
                                            object2.getBoolean("isScreenShotEnable")
                                        )
                                    }

                                    if (object2.has("isAllowToInviteUsers")) {
                                        PrefsUtil.insertUpdatePrefBoolean(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "allowed_invite_users",
                                            object2.getBoolean("isAllowToInviteUsers")
                                        )
                                    }

                                    if (object2.has("isAllowToUploadLead")) {
                                        PrefsUtil.insertUpdatePrefBoolean(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "allowed_upload_lead",
                                            object2.getBoolean("isAllowToUploadLead")
                                        )
                                    }

                                    if (object2.has("invitedBy")) {
                                        PrefsUtil.insertUpdatePrefString(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "invited_by",
                                            object2.getString("invitedBy")
                                        )
                                    }

                                    if (object2.has("clientId")) {
                                        PrefsUtil.insertUpdatePrefString(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "client_id",
                                            object2.getString("clientId")
                                        )
                                    }

                                    if (object2.has("invitedUserCount")) {
                                        PrefsUtil.insertUpdatePrefInt(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "invited_user_count",
                                            object2.getInt("invitedUserCount")
                                        )
                                    }

                                    if (object2.has("companyCount")) {
                                        PrefsUtil.insertUpdatePrefInt(
                                            this@CompanyInvitationActivity,
                                            "user_info",
                                            "company_count",
                                            object2.getInt("companyCount")
                                        )
                                    }

                                    // Only the statuses "pending" and "approved" change the stored
                                    // user status. Any other value of "UserApprovedStatus" leaves
                                    // the stored status as it was.
                                    if (object2.has("data") && object2.getJSONObject("data")
                                            .has("UserApprovedStatus")
                                    ) {
                                        val userStatus =
                                            object2.getJSONObject("data").getString("UserApprovedStatus")

                                        when (userStatus) {
                                            "pending" -> sessionManager.setUserStatus(
                                                userStatus
                                            )


                                            "approved" -> sessionManager.setUserStatus(
                                                ""
                                            )
                                        }
                                    }

                                    // The plan expiry and plan name go through
                                    // Util.sessionManager, not through this activity's
                                    // sessionManager field.
                                    if (object2.has("isPlanExpired"))
                                        Util.sessionManager.setPlanExpired(
                                            object2.getBoolean(
                                                "isPlanExpired"
                                            )
                                        )

                                    if (object2.has("planName"))
                                        Util.sessionManager
                                            .setPlanName(object2.getString("planName"))

                                    if (object2.has("transferRoleStatus")) {
                                        sessionManager.setTransferTAStatus(
                                            object2.getString("transferRoleStatus")
                                        )
                                    }

                                    if (object2.has("enableGallery")) {
                                        sessionManager.setTeamGalleryOption(
                                            object2.getBoolean("enableGallery")
                                        )
                                    }


                                    // When offline, the profile is stored but
                                    // sendLocationAndFinish is not called, so the activity is not
                                    // finished from here.
                                    if (ConnectionUtil.isNetworkAvailable(this@CompanyInvitationActivity)) {
                                        sendLocationAndFinish()
                                    }
                                }
                            } catch (e: Exception) {
                                if (progressDialog != null && progressDialog!!.isShowing) {
                                    progressDialog?.hide()
                                }
                                e.printStackTrace()
                            }
                        } else {
                            // An unsuccessful profile response hides the dialog and shows the
                            // server's "message" when the error body is JSON that has that key.
                            if (progressDialog != null && progressDialog!!.isShowing) {
                                progressDialog?.hide()
                            }
                            try {
                                if (response.errorBody() != null) {
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    Util.displayMessage(
                                        jObjError.getString("message"),
                                        this@CompanyInvitationActivity
                                    )
                                }
                            } catch (e: Exception) {
                                Util.printLog(TAG, "Exception : ${e.message}")
                            }
                        }
                    }

                    // A transport failure only logs the error and hides the dialog. The activity
                    // stays open.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Util.printLog(TAG, "Exception : ${t.message}")
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog?.hide()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()

            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.hide()
            }
        }
    }


    /**
     * When the message service is running or connected, MQTT is disconnected and the service
     * stopped before the switch request is sent. Otherwise the request is sent right away.
     */
    private fun switchCompany(companyId: String) {
        try {
            // The callback holds the whole switch request. switchCompany either passes it to
            // disconnectMQTT, or calls onSuccess at once when there is nothing to disconnect.
            val disconnectCallback = object : DisconnectInterface {
                    override fun onSuccess() {
                        try {
                            // MessageService is stopped before the switch request is sent.
                            // completeSwitch starts it again under the new session.
                            stopService(Intent(this@CompanyInvitationActivity,
                                MessageService::class.java)
                            )

                            // When offline after the disconnect, a message is shown and no request
                            // is sent. MQTT stays disconnected.
                            if (!ConnectionUtil.isNetworkAvailable(this@CompanyInvitationActivity)) {
                                Util.displayMessage(
                                    getString(R.string.no_internet_connection),
                                    this@CompanyInvitationActivity
                                )
                            } else {
                                progressDialog.show()

                                val jsonObject = JSONObject()
                                jsonObject.put("companyId", companyId)

                                val body = jsonObject.toString()
                                    .toRequestBody("application/json; charset=utf-8".toMediaType())

                                // The method parameter shadows the companyId field. Here the path
                                // uses the current company field, while the body above carries the
                                // target company taken from the parameter.
                                apiInterface.switchAccount(
                                    this@CompanyInvitationActivity.companyId,
                                    body,
                                    "Bearer $accessToken"
                                )
                                    .enqueue(object : Callback<ResponseBody> {
                                        override fun onResponse(
                                            call: Call<ResponseBody>,
                                            response: Response<ResponseBody>
                                        ) {
                                            try {
                                                // switchStarted keeps the dialog visible when
                                                // completeSwitch takes over the chain. Every other
                                                // outcome of this when block leads to the hide call
                                                // after it.
                                                var switchStarted = false
                                                when (response.code()) {
                                                    200 -> if (response.body() != null) {
                                                        val jObject =
                                                            JSONObject(response.body()!!.string())

                                                        // The switch goes ahead only when
                                                        // Util.setUserInfoPref returns true for the response
                                                        // text, the current company id and two empty extra
                                                        // arguments.
                                                        if (Util.setUserInfoPref(
                                                                this@CompanyInvitationActivity,
                                                                jObject.toString(),
                                                                this@CompanyInvitationActivity.companyId,
                                                                "", ""
                                                            )
                                                        ) {
                                                            switchStarted = true
                                                            completeSwitch(jObject)
                                                        }
                                                    }

                                                    406 -> {
                                                        if (progressDialog != null && progressDialog!!.isShowing) {
                                                            progressDialog?.hide()
                                                        }
                                                        var errorBody = ""
                                                        if (response.errorBody() != null) {
                                                            errorBody = response.errorBody()!!.string()
                                                        }
                                                        Util.updatePrivacyPolicy(
                                                            this@CompanyInvitationActivity,
                                                            errorBody
                                                        )
                                                    }

                                                    // In this flow a 401 is treated like 412 and 500:
                                                    // the server's message is shown. Util.logout is not
                                                    // called here.
                                                    401, 412, 500 -> if (response.errorBody() != null) {
                                                        if (progressDialog != null && progressDialog!!.isShowing) {
                                                            progressDialog?.hide()
                                                        }

                                                        val jObjError =
                                                            JSONObject(
                                                                response.errorBody()!!.string()
                                                            )

                                                        if (jObjError.has("message")) {
                                                            Util.displayMessage(
                                                                jObjError.getString("message"),
                                                                this@CompanyInvitationActivity
                                                            )
                                                        }

                                                        val errorMessage = jObjError.optString("message")
                                                        // Only these two exact message texts count as an
                                                        // expired session. The comparison is case-sensitive,
                                                        // so any other wording shows the message alone.
                                                        if (errorMessage == "Access token has expired"
                                                            || errorMessage == "Access token does not exists"
                                                        ) {
                                                            // These per-session keys are cleared before the
                                                            // dialog is shown, so they are gone even if the user
                                                            // never presses Login.
                                                            sessionManager.clearPref("FreshLaunch")
                                                            sessionManager.clearPref("AttendanceBar")
                                                            sessionManager.clearPref("AttendanceBarText")
                                                            sessionManager.clearPref("isAutoCheckout")
                                                            sessionManager.clearPref("UserStatus")

                                                            // The dialog cannot be cancelled. Login sets
                                                            // login_status to false, removes the stored access
                                                            // token, and starts PhoneNumberKT with NEW_TASK and
                                                            // CLEAR_TASK, which replaces the whole task's back
                                                            // stack.
                                                            AlertDialog.Builder(
                                                                this@CompanyInvitationActivity,
                                                                R.style.AlertDialogTheme
                                                            )
                                                                .setMessage(getString(R.string.session_expired_login_again))
                                                                .setPositiveButton(getString(R.string.login)) { _, _ ->
                                                                    PrefsUtil.insertUpdatePrefBoolean(
                                                                        this@CompanyInvitationActivity,
                                                                        "login_details",
                                                                        "login_status",
                                                                        false
                                                                    )
                                                                    PrefsUtil.removePref(
                                                                        this@CompanyInvitationActivity,
                                                                        "login_details",
                                                                        "access_token"
                                                                    )
                                                                    val intent = Intent(
                                                                        this@CompanyInvitationActivity,
                                                                        PhoneNumberKT::class.java
                                                                    )
                                                                    intent.flags =
                                                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                                    startActivity(intent)
                                                                }
                                                                .setCancelable(false)
                                                                .show()
                                                        }
                                                    }
                                                }
                                                if (!switchStarted && progressDialog.isShowing) {
                                                    progressDialog?.hide()
                                                }
                                            } catch (e: Exception) {
                                                if (progressDialog != null && progressDialog!!.isShowing) {
                                                    progressDialog?.hide()
                                                }
                                                Util.printLog(TAG, "Exception: ${e.message}")
                                            }
                                        }

                                        override fun onFailure(
                                            call: Call<ResponseBody>,
                                            t: Throwable
                                        ) {
                                            if (progressDialog != null && progressDialog!!.isShowing) {
                                                progressDialog?.hide()
                                            }
                                            Util.printLog(TAG, "Exception : ${t.message}")
                                        }
                                    })
                            }
                        } catch (e: Exception) {
                            if (progressDialog != null && progressDialog!!.isShowing) {
                                progressDialog?.hide()
                            }
                            e.printStackTrace()
                        }
                    }

                    // If MQTT fails to disconnect, the dialog is hidden and the service stopped,
                    // and no switch request is sent.
                    override fun onError() {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog?.hide()
                        }

                        stopService(Intent(this@CompanyInvitationActivity,
                            MessageService::class.java)
                        )
                    }
                }
            // The disconnect is needed when the service is running or connected. Otherwise
            // onSuccess runs straight away on the current thread.
            if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
                MessageService.getInstance().disconnectMQTT(disconnectCallback)
            } else {
                disconnectCallback.onSuccess()
            }
        } catch (e: Exception) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.hide()
            }
            e.printStackTrace()
        }
    }

    // Stores the new session of the switched company, then reloads group tasks, surveys and the profile.
    private fun completeSwitch(jObject: JSONObject) {
        // The service is started unless it is both running and connected.
        if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
            startService(Intent(this@CompanyInvitationActivity, MessageService::class.java))
        }
        PrefsUtil.insertUpdatePrefBoolean(
            this@CompanyInvitationActivity,
            "login_details", "login_status", true
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        // Only accessToken and data.companyId of the parsed response are used below. A missing
        // data object would throw inside the try, where the exception is only logged.
        val responsePojo = Gson().fromJson(jObject.toString(), SwitchTeamResponsePojo::class.java)

        try {
            // On API 23 and up, each new value is encrypted under its alias. Each IV is read right
            // after its own encryptText call, before the next encryption runs. The plain value is
            // passed as the second argument in both branches.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                enCryptor = EnCryptor()
                val encryptedAccessToken =
                    enCryptor.encryptText("accessToken", responsePojo.accessToken)
                val accessTokenIv = enCryptor.iv
                sessionManager.setAccessToken(encryptedAccessToken, responsePojo.accessToken)
                sessionManager.setAccessTokenIV(accessTokenIv, responsePojo.accessToken)

                val encryptedCompanyId =
                    enCryptor.encryptText("companyId", responsePojo.data.companyId)
                val companyIdIv = enCryptor.iv
                sessionManager.setCompanyId(encryptedCompanyId, responsePojo.data.companyId)
                sessionManager.setCompanyIdIV(companyIdIv, responsePojo.data.companyId)
            } else {
                sessionManager.setAccessToken(null, responsePojo.accessToken)
                sessionManager.setAccessTokenIV(null, responsePojo.accessToken)
                sessionManager.setCompanyId(null, responsePojo.data.companyId)
                sessionManager.setCompanyIdIV(null, responsePojo.data.companyId)
            }
        } catch (e: Exception) {
            Util.printLog(TAG, "Exception")
        }

        // Group tasks load first, then surveys, and surveys load whichever way group tasks end.
        // Three of the four outcome pairs then clear the per-session keys, set
        // CompanySwitchList.isCompanySwitched, re-read the credentials and call loadUserProfile.
        // The pair where group tasks succeed and surveys fail only hides the dialog.
        GroupTaskListAPI(this@CompanyInvitationActivity, object : SuccessErrorCallback {
            override fun onError() {
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
                SurveyListAPI(this@CompanyInvitationActivity, object : SuccessErrorCallback {
                    override fun onError() {
                        // The flag is keyed by the new company from the switch response.
                        sessionManager.setAttendanceBarTeamBased(responsePojo.data.companyId, false)
                        // These keys are cleared before the profile of the new company is loaded,
                        // so cached values from the old company are dropped.
                        sessionManager.clearPref("home_address")
                        sessionManager.clearPref("work_location_type")
                        sessionManager.clearPref("isUserFlagged")
                        sessionManager.clearPref("isDefaultOfficeAddress")
                        sessionManager.clearPref("FreshLaunch")
                        sessionManager.clearPref("AttendanceBar")
                        sessionManager.clearPref("AttendanceBarText")
                        sessionManager.clearPref("isAutoCheckout")
                        sessionManager.clearPref("UserStatus")
                        // Sets the shared static flag on CompanySwitchList to record that a switch
                        // has completed.
                        CompanySwitchList.isCompanySwitched = true
                        if (ConnectionUtil.isNetworkAvailable(this@CompanyInvitationActivity)) {
                            // The credentials are read back from the session that completeSwitch
                            // just rewrote. This puts the new token and company id into the fields
                            // before loadUserProfile builds its request from them.
                            try {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    deCryptor = DeCryptor()
                                    accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT)
                                    accessTokenIvBytes = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT)
                                    accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIvBytes)
                                    companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT)
                                    companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT)
                                    companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes)
                                } else {
                                    accessToken = sessionManager.getAccessToken()
                                    companyId = sessionManager.getCompanyId()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // When offline, no profile is loaded, and the activity stays open with
                            // the dialog showing.
                            loadUserProfile()
                        }
                    }

                    override fun onSuccess() {
                        sessionManager.setAttendanceBarTeamBased(responsePojo.data.companyId, false)
                        sessionManager.clearPref("home_address")
                        sessionManager.clearPref("work_location_type")
                        sessionManager.clearPref("isUserFlagged")
                        sessionManager.clearPref("isDefaultOfficeAddress")
                        sessionManager.clearPref("FreshLaunch")
                        sessionManager.clearPref("AttendanceBar")
                        sessionManager.clearPref("AttendanceBarText")
                        sessionManager.clearPref("isAutoCheckout")
                        sessionManager.clearPref("UserStatus")
                        val lastCheckInAdd = sessionManager.getLastCheckInOutAddress()
                        // The map is keyed by company id. The flag is set only when it holds an
                        // entry for the new company.
                        if (lastCheckInAdd != null && lastCheckInAdd[responsePojo.data.companyId] != null) {
                            sessionManager.setIsDefaultOfficeAddress(
                                lastCheckInAdd[responsePojo.data.companyId]!!
                            )
                        }
                        CompanySwitchList.isCompanySwitched = true
                        if (ConnectionUtil.isNetworkAvailable(this@CompanyInvitationActivity)) {
                            try {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    deCryptor = DeCryptor()
                                    accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT)
                                    accessTokenIvBytes = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT)
                                    accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIvBytes)
                                    companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT)
                                    companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT)
                                    companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes)
                                } else {
                                    accessToken = sessionManager.getAccessToken()
                                    companyId = sessionManager.getCompanyId()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            loadUserProfile()
                        }
                    }
                })
            }

            override fun onSuccess() {
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
                SurveyListAPI(this@CompanyInvitationActivity, object : SuccessErrorCallback {
                    // When group tasks succeed and surveys fail, the dialog is hidden and the
                    // chain stops. No keys are cleared, no profile is loaded, and the activity
                    // stays open.
                    override fun onError() {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog?.hide()
                        }
                    }

                    override fun onSuccess() {
                        // companyId is re-read from the session, which completeSwitch has
                        // just rewritten, so the attendance flag below is keyed by the new
                        // company.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // The deCryptor used here is the instance from onCreate, which is
                            // assigned on the same API levels as this branch.
                            companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT)
                            companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT)
                            companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes)
                        } else {
                            companyId = sessionManager.getCompanyId()
                        }
                        sessionManager.setAttendanceBarTeamBased(companyId, false)
                        sessionManager.clearPref("home_address")
                        sessionManager.clearPref("work_location_type")
                        sessionManager.clearPref("isUserFlagged")
                        sessionManager.clearPref("isDefaultOfficeAddress")
                        sessionManager.clearPref("FreshLaunch")
                        sessionManager.clearPref("AttendanceBar")
                        sessionManager.clearPref("AttendanceBarText")
                        sessionManager.clearPref("isAutoCheckout")
                        sessionManager.clearPref("UserStatus")
                        val lastCheckInAdd = sessionManager.getLastCheckInOutAddress()
                        // On a successful store, responsePojo.data.companyId is the value that was
                        // just decrypted into companyId. So this lookup and the flag above use the
                        // same company.
                        if (lastCheckInAdd != null && lastCheckInAdd[responsePojo.data.companyId] != null) {
                            sessionManager.setIsDefaultOfficeAddress(
                                lastCheckInAdd[responsePojo.data.companyId]!!
                            )
                        }
                        CompanySwitchList.isCompanySwitched = true
                        if (ConnectionUtil.isNetworkAvailable(this@CompanyInvitationActivity)) {
                            try {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    deCryptor = DeCryptor()
                                    accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT)
                                    accessTokenIvBytes = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT)
                                    accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIvBytes)
                                    companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT)
                                    companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT)
                                    companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes)
                                } else {
                                    accessToken = sessionManager.getAccessToken()
                                    companyId = sessionManager.getCompanyId()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            loadUserProfile()
                        }
                    }
                })
            }
        })
    }


    /**
     * Sends {"messageUuid": ...} to deleteUserNotifications with code 5002, using this activity as
     * the callback. The dialog shown here stays up until the 5002 branch of handleAcceptResponse
     * either hides it or hands it to switchCompany.
     */
    private fun markNotificationRead(messageUuid: String) {
        if (!progressDialog!!.isShowing) {
            progressDialog?.show()
        }

        try {
            val jsonObject = JSONObject()
            jsonObject.put("messageUuid", messageUuid)

            val body = jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            // code must be set before enqueue. Otherwise the response would be handled as an
            // accept again.
            code = 5002
            apiInterface.deleteUserNotifications(
                companyId,
                body,
                "Bearer $accessToken"
            ).enqueue(this)
        } catch (e: Exception) {
            Util.printLog(TAG, "Exception : $e")
        }
    }


    /**
     * Maps the preference text to a number by a prefix match that ignores case. For example,
     * "TaskBoard" gives 1, "forms" gives 2, "Leads" gives 3, and "group" or anything else gives 0.
     * The number is written to the session and to the "settings" preferences.
     */
    private fun setDashboardFilter(dashboardFilter: String) {
        val dashboardFilterVal: Int = if (dashboardFilter.startsWith(
                "task", true)) {
            1
        } else if (dashboardFilter.startsWith(
                "form", true)) {
            2
        } else if (dashboardFilter.startsWith(
                "lead", true)) {
            3
        } else {
            0
        }
        sessionManager.setDashboardFilter(dashboardFilterVal)
        PrefsUtil.insertUpdatePrefInt(this,
            "settings",
            "dashboard_filter",
            dashboardFilterVal)
    }

    // Puts back the row removed for an accept request that failed.
    private fun restorePendingInvite() {
        // Returns when no accept is pending, so a second failure callback cannot insert the row
        // twice.
        val item = pendingInvite ?: return
        // The field is cleared before reinserting, which makes each pending row restorable only
        // once.
        pendingInvite = null
        // The index is clamped to the current size. For example, an old position of 4 in a list
        // that now holds 2 rows inserts the row at index 2, the end.
        val position = minOf(pendingInvitePosition, companyList.size)
        companyList.add(position, item)
        adapter.notifyItemInserted(position)
        // Rows from the insertion point on are rebound, so rows that moved down show and report
        // their new positions.
        adapter.notifyItemRangeChanged(position, companyList.size)
        // The list becomes visible again in case removing the last row had switched to the no-data
        // image.
        rv_invite_list.visibility = View.VISIBLE
        iv_no_data.visibility = View.GONE
    }

    /**
     * SWITCH_TEAM sets switch mode and makes the row's company the switch target. JOIN clears
     * switch mode. Both send the accept request. When offline, either action shows a message and
     * returns before the list changes. Any other action string sends no request, but still reaches
     * the removal below.
     */
    override fun onCompanyAction(position: Int, item: CompanyInvitePayloadModel, action: String) {
        when(action){
            "SWITCH_TEAM" -> {
                if (ConnectionUtil.isNetworkAvailable(this)) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.show()
                    }
                    isSwitchMode = true;
                    invitedCompanyId = item.invitedForCompanyId
                    // The request is enqueued before the row is removed below. Retrofit delivers
                    // Android callbacks on the main thread, so pendingInvite is always set before
                    // onResponse or onFailure can run restorePendingInvite.
                    sendAcceptInvitation(item)
                } else {
                    Util.displayMessage(getString(R.string.no_internet), this)
                    return
                }
            }

            "JOIN" -> {
                isSwitchMode = false
                if (ConnectionUtil.isNetworkAvailable(this)) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog?.show()
                    }
                    sendAcceptInvitation(item)
                } else {
                    Util.displayMessage(getString(R.string.no_internet), this)
                    return
                }
            }
        }

        // A size of 1 means the row about to be removed is the last one, so the no-data image
        // replaces the list.
        if(companyList.size == 1){
            rv_invite_list.visibility = View.GONE
            iv_no_data.visibility = View.VISIBLE
        }else if(position > 1){
            rv_invite_list.visibility = View.VISIBLE
            iv_no_data.visibility = View.GONE
        }

        // The row is removed at once and put back if the accept request fails.
        pendingInvite = item
        pendingInvitePosition = position
        // removeAt throws when position is outside the list, so the adapter must report a current
        // index.
        companyList.removeAt(position)
        adapter.notifyItemRemoved(position)
        // Rows after the removed one are rebound so their positions match the shortened list.
        adapter.notifyItemRangeChanged(position, companyList.size)

    }
}
