/*
 * Verifies a six-digit one-time code sent to a mobile number and, once the server accepts it,
 * finishes the login or the number change and opens the next screen. Digits reach the six boxes by
 * typing or from an SMS passed on by SMSBroadcastReceiver; MyTextWatcher moves focus along, and
 * any edit of the sixth box makes checkEnteredOtp send the full code to verifyOtp, or to
 * verifyOtpForChangeNumber when flowType is "changeNumberActivity". A login success runs a fixed
 * chain: verifyOtp stores credentials, completeLogin calls syncSevenDays, whose reply or failure
 * leads to registerDeviceToken, which stores the profile and calls loadAttendanceRecords, which
 * stores attendance and calls sendToDashboard to pick the next screen. The resend buttons, the
 * two-minute countdown and the shared handling of 401, 406, 412 and 500 replies sit around this
 * chain. All of these steps read and write the same mutable fields, chiefly accessToken,
 * companyId, mobileCountryCode and otpVerified.
 */
package com.beltara.activities

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.APIInterface
import com.beltara.application.App
import com.beltara.broadcastreceiver.AlarmBroadcast
import com.beltara.broadcastreceiver.AlarmNotificationReceiver
import com.beltara.broadcastreceiver.SMSBroadcastReceiver
import com.beltara.databases.PostDataBase
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.DisconnectInterface
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.interfaces.SuccessErrorCallback
import com.beltara.models.HomeAddress
import com.beltara.models.OfficeAddress
import com.beltara.services.MessageService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DateUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.EnCryptor
import com.beltara.utils.GroupTaskListAPI
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.SurveyListAPI
import com.beltara.utils.Util
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.helpers.EventsHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own listener for three kinds of input: onClick for the buttons, onKey for
 * the delete key in the six boxes, and onOtpReceived for codes that the SMS receiver registered in
 * onStart hands over.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {
    private lateinit var binding: ActivityOtpBinding
    private lateinit var sessionManager : SessionManager
    /**
     * Built in prepareCrypto and left null if that throws. Every encryptText call here is followed
     * at once by a read of iv, and that pair is stored together, so nothing may encrypt between
     * the two reads.
     */
    private var encryptor: EnCryptor?  = null
    /**
     * Used only in onCreate, to decrypt the stored access token and company id for the
     * change-number flow.
     */
    private var deCryptor: DeCryptor?   = null
    /**
     * These byte arrays hold the Base64-decoded ciphertext and IVs read from sessionManager; they
     * are only assigned in the change-number branch of onCreate and are never read before that.
     */
    private lateinit var accessTokenIv: ByteArray
    /**
     * Bearer token sent by every authenticated request on this screen. The change-number flow
     * fills it in onCreate by decryption; the login flow sets it from the verifyOtp reply, so
     * syncSevenDays and the requests after it use the new token.
     */
    private  var accessToken: String? = null
    private lateinit var encryptedCompanyId: ByteArray
    private lateinit var companyIdIv: ByteArray
    private lateinit var encryptedAccessToken: ByteArray
    /**
     * Filled from intent extras in onCreate; the empty-string defaults stay when an extra is
     * absent, which is what the later mobileNo!! and mobileCountryCode!! reads rely on.
     */
    private var mobileNo: String?   = ""
    /**
     * May arrive with or without a leading "+". updateMobileNumber and verifyOtp add the sign to
     * this field in place, so every request after either of them sends the prefixed form.
     */
    private var mobileCountryCode: String?  = ""
    /**
     * Three sources can set it: the "companyId" extra, decryption from the session in the
     * change-number flow, and the "companyId" key of the verifyOtp reply. The companion's
     * imagePrefix reads it too.
     */
    private var companyId: String?   = ""
    private var accessCode: String?   = ""
    private var domainUrl: String?   = ""
    /**
     * The number being replaced; only updateMobileNumber sends these two values.
     */
    private var oldCountryCode: String?   = ""
    private var oldMobileNumber: String?   = ""
    /**
     * Three values passed through to the dashboard intent by redirectToDashboard and by the
     * change-number success dialog.
     */
    private var extraAction: String? = ""
    private var extraText: String?   = ""
    private var extraType: String? = ""
    /**
     * JSON text from the "requestJson" extra, parsed and nested under createCompanyDetails only
     * when flowType is "UserRegistration".
     */
    private var companyDetailsJson: String?   = ""
    /**
     * Taken from sessionManager or newly generated in onCreate; sent by resendLoginOtp, verifyOtp
     * and registerDeviceToken.
     */
    private var deviceId: String?   = ""
    /**
     * Chooses between the three request paths: "changeNumberActivity" uses the update-mobile
     * endpoints, "UserRegistration" sends isRequiredToCreateCompany true with no company, and any
     * other value is a plain login.
     */
    private var flowType: String?   = ""
    /**
     * Saved to the session with domainUrl only after a successful verifyOtp.
     */
    private var isDefaultDomain = false

    /**
     * Built in onCreate from APIClient before any click can start a request; every network call on
     * this screen goes through it.
     */
    lateinit var apiInterface: APIInterface

    /**
     * Forwarded unchanged to the dashboard, face recognition and change-number success intents.
     */
    private var isInvite: Boolean = false
    private var invitedCompanyId: String? = ""
    /**
     * Replaced in onCreate by the session's restoreMap when one exists; registerDeviceToken only
     * looks up whether the current user id is one of its keys.
     */
    private var booleanFlags = HashMap<String, Boolean>()

    /**
     * Despite its name it holds the IsMessageAvailable flag from syncSevenDays. The countdown's
     * onFinish reads it to choose whether to show the resend row, and registerDeviceToken passes
     * it to setShowRestoreButton.
     */
    private var otpVerified = false
    private var cpCode: String = ""
    private var enteredOtp: String = ""
    private var receivedOtp: String? = null
    private var isResending = false
    private var isVerifying = false
    private var isOtpReceived = false
    private var countryCodeWithPlusSign = ""
    private var otpText = ""
    private var timerText = ""
    private var lockMessage = ""
    private var lockTime = ""
    /**
     * Set to baseImageUrl in registerDeviceToken; sendToDashboard treats an empty value as the
     * user having no base image yet.
     */
    private var faceRecognitionId: String = ""
    /**
     * The server's baseImageUrl, stored in the "login_details" prefs and used to download the base
     * image.
     */
    private var baseImageUrl: String = ""

    private var fcmToken = ""

    /**
     * Non-null only between onStart and onStop; onStop uses it to know whether there is a receiver
     * to unregister.
     */
    private var smsReceiver: SMSBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionManager = SessionManager(this)

        val isScreenshotEnabled = sessionManager.screenshotEnabled
        if (isScreenshotEnabled)
        {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // From Lollipop the status bar is drawn white; from M the light-status-bar flag below
        // makes its icons dark so they stay visible against it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this,android.R.color.white)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.otp1.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        // Must be created before any request method runs, which is why it comes before the
        // listeners are attached below.
        apiInterface = APIClient.getClient(this).create(APIInterface::class.java)

        // The clipboard is emptied and the boxes are set up before the extras are read, so both
        // hold in every flow.
        clearClipboard()
        setupInitialState()
        val timeZone = TimeZone.getDefault()
        // If the session has no restoreMap, booleanFlags keeps its empty map and every user id
        // counts as absent from it.
        sessionManager.restoreMap?.let {
            booleanFlags = it
        }
        //save device local time zone
        sessionManager.localTimeZone = timeZone.id

        // The edit view is looked up by id on the root here and again inside onClick, where the
        // same lookup is compared with the clicked view.
        binding.oButton.setOnClickListener(this)
        binding.root.findViewById<View>(R.id.edit).setOnClickListener(this)
        binding.tvCallOtp.setOnClickListener(this)
        binding.arrow.setOnClickListener(this)

        // Each box gets the same key listener and its own MyTextWatcher, which is given its box so
        // it knows where to move focus from.
        binding.otp1.setOnKeyListener(this)
        binding.otp2.setOnKeyListener(this)
        binding.otp3.setOnKeyListener(this)
        binding.otp4.setOnKeyListener(this)
        binding.otp5.setOnKeyListener(this)
        binding.otp6.setOnKeyListener(this)
        binding.otp1.addTextChangedListener(MyTextWatcher(binding.otp1))
        binding.otp2.addTextChangedListener(MyTextWatcher(binding.otp2))
        binding.otp3.addTextChangedListener(MyTextWatcher(binding.otp3))
        binding.otp4.addTextChangedListener(MyTextWatcher(binding.otp4))
        binding.otp5.addTextChangedListener(MyTextWatcher(binding.otp5))
        binding.otp6.addTextChangedListener(MyTextWatcher(binding.otp6))

        // Must run before the change-number branch below, whose decryption calls deCryptor!!.
        prepareCrypto()

        // Each extra is read only when present, so an absent one keeps the field's default instead
        // of being overwritten with null.
        if (intent != null) {
            if (intent.hasExtra("mobileNumber"))
                mobileNo = intent.getStringExtra("mobileNumber")
            if (intent.hasExtra("countryCode")) {
                // the trimmed copy is discarded; the extra is stored as given
                mobileCountryCode = intent.getStringExtra("countryCode")?.also { it.trim() }
            }
            if (intent.hasExtra("companyId"))
                companyId = intent.getStringExtra("companyId")
            if (intent.hasExtra("accessCode"))
                accessCode = intent.getStringExtra("accessCode")
            if (intent.hasExtra("domainURL"))
                domainUrl = intent.getStringExtra("domainURL")
            if (intent.hasExtra("isDefaultDomain"))
                isDefaultDomain = intent.getBooleanExtra("isDefaultDomain", false)
            if (intent.hasExtra("comingFrom"))
                flowType = intent.getStringExtra("comingFrom")
            if (intent.hasExtra("oldCountryCode"))
                oldCountryCode = intent.getStringExtra("oldCountryCode")
            if (intent.hasExtra("oldMobileNumber"))
                oldMobileNumber = intent.getStringExtra("oldMobileNumber")
            if (intent.hasExtra("extraAction"))
                extraAction = intent.getStringExtra("extraAction")
            if (intent.hasExtra("extraType"))
                extraType = intent.getStringExtra("extraType")
            if (intent.hasExtra("extraText"))
                extraText = intent.getStringExtra("extraText")
            if (intent.hasExtra("requestJson"))
                companyDetailsJson = intent.getStringExtra("requestJson")
        }

        // Matched without regard to case. In this flow the user is already logged in, so the token
        // and company id come from the session instead of a verifyOtp reply; the aliases
        // "accessToken" and "companyId" are the same ones saveAccessToken and saveCompanyId
        // encrypt with.
        if ("changeNumberActivity".equals(flowType,true))
        {
            binding.enterOtp2.text = getString(R.string.new_mobile_number1)
            // A failure anywhere in this block leaves accessToken null and companyId as the extra
            // gave it; the exception is only logged.
            try {
                encryptedAccessToken = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)
                accessTokenIv = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                accessToken = deCryptor!!.decryptData(
                    "accessToken",
                    encryptedAccessToken,
                    accessTokenIv
                )

                encryptedCompanyId = Base64.decode(sessionManager.companyId, Base64.DEFAULT)
                companyIdIv = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                companyId = deCryptor!!.decryptData(
                    "companyId",
                    encryptedCompanyId, companyIdIv)
            }
            catch (ex: Exception) {
                ex.stackTrace
                Util.printLog("ValidateOtp", "Exception : " + ex.message)
            }
        }
        // Read outside the intent null check above, so it runs whether or not that check passed.
        if (intent.hasExtra("isInvite")) {
            isInvite = intent.getBooleanExtra("isInvite", false)
        }
        if (intent.hasExtra("INVITED_COMPANY_ID")) {
            invitedCompanyId = intent.getStringExtra("INVITED_COMPANY_ID")
            Util.printLog("ValidateOtp","CompId Invited: $invitedCompanyId")
        }

        //Get device id, creating and storing one if none is saved yet
        deviceId = sessionManager.deviceId
        // A missing or empty id is replaced by a random UUID, written to both the field and
        // sessionManager.deviceId, which the next onCreate reads first.
        if (deviceId.isNullOrEmpty()) {
            sessionManager.deviceId = UUID.randomUUID().toString().also { deviceId = it }
        }

        // The countdown starts once here; each successful resend request starts another one.
        startResendTimer()
    }

    /**
     * Handles key events when user presses some specific keyboard keys.
     *
     * @param v The view that received the key event.
     * @param keyCode The key code of the key event.
     * @param event The key event object.
     * @return Returns false to indicate that the listener has not consumed the event.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the press of the delete key counts; its release and every other key are ignored.
        // Deleting in box 4, for example, moves focus to box 3 while box 4 still receives the key.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
            if (v == binding.otp6) {
                binding.otp6.clearFocus()
                binding.otp5.requestFocus()
            } else if (v == binding.otp5) {
                binding.otp5.clearFocus()
                binding.otp4.requestFocus()
            } else if (v == binding.otp4) {
                binding.otp4.clearFocus()
                binding.otp3.requestFocus()
            } else if (v == binding.otp3) {
                binding.otp3.clearFocus()
                binding.otp2.requestFocus()
            } else if (v == binding.otp2) {
                binding.otp2.clearFocus()
                binding.otp1.requestFocus()
            } else if (v == binding.otp1) {
                // The first box has no box before it, so focus stays there.
                binding.otp1.requestFocus()
            }
        }
        // Returning false lets the box that got the key go on to handle it as usual.
        return false
    }


    /**
     * The SMS receiver is registered on every start and removed on every stop, so at most one is
     * registered while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        startSmsRetriever()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground stops MessageService whenever it is running or connected.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer)
            stopService(Intent(this, MessageService::class.java))
        // Unregistered from applicationContext because that is the context it was registered with
        // in startSmsRetriever.
        smsReceiver?.let { applicationContext.unregisterReceiver(it) }
        smsReceiver = null
    }

    companion object {
        /**
         * The company id that names the image folders, as Util.downloadBaseImage and the other
         * image downloads use it.
         */
        fun imagePrefix(otp: ValidateOtp): String? = otp.companyId
    }

    override fun onResend() {

    }

    private fun applyFonts() {
        // The cast needs the application object to be App; the three typefaces are then set on the
        // screen's texts.
        val application = applicationContext as App

        val light = application.fontProximaLight;
        val bold = application.fontProximaBold;
        val semiBold = application.fontProximaSemibold;

        binding.enterOtp.typeface = light;
        binding.enterOtp1.typeface = bold;
        binding.enterOtp2.typeface = light;
        binding.enterOtp4.typeface = light;
        binding.msg.typeface = light;
        binding.submit.typeface = semiBold;
        binding.oButton.typeface = semiBold;
        binding.tvCallOtp.typeface = semiBold;
    }
    /**
     * The SMS text goes straight to fillOtpFromMessage, which fills the boxes and, through the
     * watcher, starts verification.
     */
    override fun onOtpReceived(message: String?) { fillOtpFromMessage(message!!) }


    // Expects "<text>:<6-digit code> ..." and spreads the code over the six digit boxes.
    fun fillOtpFromMessage(message: String) {
        try {
            // Example: "Your code is:123456 thanks" splits into two parts; a message with a second
            // colon gives three parts and fills nothing.
            val split_str = message.split((":").toRegex()).toTypedArray()
            if (split_str.size == 2) {
                val str = split_str[1].trim()
                val code = str.split((" ").toRegex()).toTypedArray()
                // Only the first word after the colon counts, and it must be exactly six
                // characters: "123456." is seven and is skipped. The characters are not checked to
                // be digits.
                if (code[0].length == 6) {
                    val digistChar = code[0].trim().toCharArray()
                    // Each setText fires MyTextWatcher, so focus moves box by box, and setting the
                    // sixth box calls checkEnteredOtp, which sends the code without a tap.
                    binding.otp1.setText(digistChar[0].toString() + "")
                    binding.otp2.setText(digistChar[1].toString() + "")
                    binding.otp3.setText(digistChar[2].toString() + "")
                    binding.otp4.setText(digistChar[3].toString() + "")
                    binding.otp5.setText(digistChar[4].toString() + "")
                    binding.otp6.setText(digistChar[5].toString() + "")
                }
            }
        } catch (e: java.lang.Exception) {
            // Any parsing failure is only printed and leaves the boxes as they were.
            e.printStackTrace()
        }
    }

    fun checkEnteredOtp() {
        // Every box must hold exactly one character; with "1","2","3","4","5","6" the code built
        // below is "123456", and one empty box means nothing is sent.
        if (binding.otp1.text.toString().length == 1 && binding.otp2.text.toString().length == 1
            && binding.otp3.text.toString().length == 1 && binding.otp4.text.toString().length == 1
            && binding.otp5.text.toString().length == 1 && binding.otp6.text.toString().length == 1) {
            val otp = binding.otp1.text.toString() + binding.otp2.text.toString() + binding.otp3.text.toString() + binding.otp4.text.toString() +
                    binding.otp5.text.toString() + binding.otp6.text.toString()

                // The change-number flow verifies against the update-mobile endpoint; other flows
                // go to verifyOtp. Both check connectivity first and show the no-internet message
                // instead of sending.
                if (flowType == "changeNumberActivity") {
                            if (!ConnectionUtil.isNetworkAvailable(this)) {
                                Util.displayMessage(
                                    getString(R.string.no_internet_connection),
                                    this
                                )
                            } else {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    verifyOtpForChangeNumber(otp)
                                }
                            }
                } else {
                    if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this)
                    } else {
                        verifyOtp(otp)
                    }
                }
        }
    }

    /**
     * Removes the previous user's local data when verifyOtp finds a different number logging in:
     * EventsHelper's events, two session keys, four PostDataBase tables, the notification count,
     * the message service connection, notifications and the cache.
     */
    fun clearAppData() {
         EventsHelper(this).clearEvents()
        sessionManager.clearPref("LocalTimeZone")
        sessionManager.clearPref("hideRestore")
        PostDataBase.clearPosts(this);
        PostDataBase.clearAttendanceNotifications(this);
        PostDataBase.clearAttendance(this);
        PostDataBase.clearUserFormList(this);

        PrefsUtil.clearPref(this, "notification_count")

        // The service is stopped only after the disconnect reports success; onError leaves it
        // running.
        if (MessageService.isMessageServiceRunning
            || MessageService.isConnectedToServer
        ) {
            MessageService.getInstance().disconnectMQTT(object : DisconnectInterface {
                override fun onSuccess() {
                    stopService(Intent(this@ValidateOtp, MessageService::class.java))
                }

                override fun onError() {}
            })
        }
        // A failure while cancelling notifications or deleting the cached list is only printed,
        // and Util.deleteCache still runs after it.
        try {
            val nMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nMgr.cancelAll()
            val leaderList = File(cacheDir, "leadgroup_list.txt")
            leaderList.delete()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        Util.deleteCache(this)
    }

    /**
     * Removes the stored login: login_status becomes false and the token, ids, access code,
     * face-recognition values, messaging credentials, addresses and contact values are dropped.
     * verifyOtp calls it before clearAppData and before it stores the new domain credentials.
     */
    fun clearLoginData() {
        PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "login_status", false);
        PrefsUtil.removePref(this, "login_details", "access_token");
        PrefsUtil.removePref(this, "user_info", "client_id");
        PrefsUtil.removePref(this, "user_info", "user_id");
        PrefsUtil.removePref(this, "user_info", "company_id");
        PrefsUtil.removePref(this, "login_details", "company_id");
        PrefsUtil.removePref(this, "user_info", "access_code");
        PrefsUtil.removePref(this, "login_details", "face_recognition");
        PrefsUtil.removePref(this, "login_details", "base_image_ur");
        PrefsUtil.removePref(this, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(this, "user_info", "enable_hierarchy");
        PrefsUtil.removePref(this, "login_details", "comp_loc_access");
        sessionManager.clearPref("mqtt_live_url");
        sessionManager.clearPref("mqtt_live_username")
        sessionManager.clearPref("mqtt_live_password")
        sessionManager.clearPref("home_address")
        sessionManager.clearPref("homeLatLng")
        sessionManager.clearPref("work_location_type")
        sessionManager.clearPref("officeAddress")
        sessionManager.clearPref("isDefaultOfficeAddress")
        sessionManager.clearPref("isUserFlagged")
        sessionManager.clearPref("admin_email")
        sessionManager.clearPref("admin_number")
        sessionManager.clearPref("base_address")
        sessionManager.clearPref("lastCheckInOutAddress")
        sessionManager.clearPref("isLiveTracking")

    }

    /**
     * Routes the four clickable views; a null view is ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v) {
            // oButton asks for a new code, and the flow type decides which request sends it.
            binding.oButton -> {
                if (flowType=="changeNumberActivity") {
                    updateMobileNumber()
                } else {
                    resendLoginOtp()
                }
            }
            // Both the arrow and the edit view leave the screen through onBackPressed.
            binding.arrow, binding.root.findViewById<View>(R.id.edit) -> onBackPressed()
            binding.tvCallOtp -> {
                if (flowType=="changeNumberActivity") {
                    resendOtpOnCall()
                } else {
                    // Outside the change-number flow, tvCallOtp leads to resendLoginOtpOnCall().
                    resendLoginOtpOnCall()
                }
            }
        }
    }

    /**
     * Hooks SMSBroadcastReceiver to this activity and starts the Play services SMS Retriever; a
     * matching SMS then reaches onOtpReceived.
     */
    private fun startSmsRetriever() {
        val smsBroadcastReceiver = SMSBroadcastReceiver()
        smsBroadcastReceiver.setOtpListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered on applicationContext and stored in smsReceiver so onStop can unregister the
        // same instance.
        applicationContext.registerReceiver(smsBroadcastReceiver, intentFilter)
        smsReceiver = smsBroadcastReceiver
        val client = SmsRetriever.getClient(this)
        val task: Task<Void> = client.startSmsRetriever()
        // Both outcomes of the retriever start are ignored, and the receiver stays registered
        // either way.
        task.addOnSuccessListener { }
        task.addOnFailureListener { }
    }


    /**
     * Shows a two-minute countdown, then either the resend row or nothing, depending on
     * otpVerified.
     */
    private fun startResendTimer() {
        binding.tvResendInfo.visibility = View.GONE
        binding.tvTimer.visibility = View.VISIBLE

        // 2 * 60 * 1000 = 120000 ms in total, with a tick every 1000 ms.
        object : CountDownTimer(2 * 60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Hidden on every tick, so a resend row shown by an "OTP has Expired" reply
                // disappears again while a countdown runs.
                binding.llResend.visibility = View.GONE
                // Example: 95000 ms gives minutes 1 and seconds 35, shown as "01 : 35"; 9000 ms
                // gives minutes 0 and seconds "09". The "0" prefix on minutes fits because minutes
                // never exceeds 2.
                val seconds = millisUntilFinished / 1000 % 60
                val minutes = millisUntilFinished / 1000 / 60
                val sMins = "0$minutes"
                var sSeconds = "" + seconds
                if (seconds in 0..9) sSeconds = "0$seconds"
                // Under one minute only the seconds follow the waiting text; from one minute up,
                // minutes and seconds are shown together.
                if (minutes < 1)
                    binding.tvTimer.setText(
                        getString(R.string.txt_waiting_for_otp) + sSeconds
                    )
                else
                    binding.tvTimer.setText(
                        getString(R.string.txt_waiting_for_otp_only) + sMins + " : " + sSeconds
                    )
            }

            /**
             * Runs once, when the two minutes are up; the timer text is hidden in both branches.
             */
            override fun onFinish() {
                if (!otpVerified) {
                    binding.llResend.visibility = View.VISIBLE
                    binding.tvTimer.text = getString(R.string.txt_waiting_for_otp_00)
                    binding.tvResendInfo.visibility = View.VISIBLE
                } else {
                    binding.llResend.visibility = View.GONE
                    binding.tvResendInfo.visibility = View.GONE
                }
                binding.tvTimer.visibility = View.GONE
              }
        }.start()
    }


    /**
     * Saves one attendance entry from the server into the local attendance table, and for a
     * check-in also records the check-in time.
     */
    private fun storeAttendanceData(
        attendanceType: String,
        onlineUrl: String,
        latLong: String,
        address: String,
        submitOn: String,
        attendanceTypeTag: String
    ) {
        val loggedInUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id")
        // Read now, outside the coroutine, so a null companyId throws here before anything is
        // written.
        val companyId = this.companyId!!
        lifecycleScope.launch(Dispatchers.IO) {
            // The server's "CHECKED_IN" and "CHECKED_OUT" become "CHECK_IN" and "CHECK_OUT"; any
            // other action is stored as given.
            val checkInOut = when (attendanceType) {
                "CHECKED_IN" -> "CHECK_IN"
                "CHECKED_OUT" -> "CHECK_OUT"
                else -> attendanceType
            }
            val cv = ContentValues()
            cv.put("loggedInUserId", loggedInUserId)
            cv.put("company_id", companyId)
            cv.put(
                "team_name",
                PrefsUtil.fetchPrefString(this@ValidateOtp, "user_info", "company_name")
            )
            cv.put("column_action", checkInOut)
            cv.put("lat_long", latLong)
            cv.put("address", address)
            cv.put(
                "created_time",
                DateUtil.getAttendanceSubmittedTime(submitOn)
            )
            cv.put("submitOn", submitOn)
            cv.put("online_url", onlineUrl)
            cv.put("sync", 2)
            cv.put("other_details", "")
            cv.put("epoch_time", Util.epochTime())
            // A fresh UUID per row, so two identical entries from the server still get separate
            // ids.
            cv.put("uniqueid", UUID.randomUUID().toString())
            cv.put("type", attendanceTypeTag)
            cv.put("reason", "")
            PostDataBase.insertAttendance(this@ValidateOtp, cv)
        }
        // save check-in times
        if (attendanceType == "CHECKED_IN") {
            // Runs in its own coroutine, so its writes are not ordered against the insert above.
            lifecycleScope.launch(Dispatchers.IO) {
                var lastCheckMillisSec = System.currentTimeMillis()
                val cv = ContentValues()
                cv.put("loggedInUserId", loggedInUserId)
                cv.put("company_id", companyId)
                cv.put("column_action", "CHECK_IN")
                var formattedDate: Date? = null
                val inputDate1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                try {
                    // submitOn must match "yyyy-MM-dd HH:mm:ss" in the device's default zone; if
                    // it does not, the catch leaves formattedDate null and the current time is
                    // used instead.
                    formattedDate = inputDate1.parse(submitOn)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (formattedDate != null)
                    lastCheckMillisSec = formattedDate.time
                sessionManager.setLastCheckInTime(lastCheckMillisSec)
                cv.put("currentTimeMiliSec", lastCheckMillisSec)
                cv.put("lastCheckInTime", lastCheckMillisSec)
                // 86400000 ms is 24 hours, so the stored check-out time is exactly one day before
                // the check-in.
                cv.put("lastCheckOutTime", lastCheckMillisSec - 86400000)
                // This reads the companyId field when the coroutine runs rather than the copy
                // taken at the top of the method.
                PostDataBase.saveAttendanceNotification(this@ValidateOtp, cv, this@ValidateOtp.companyId)
            }
        }

    }



    /**
     * Maps a preference name, without regard to case, to a filter number: "task" 1, "form" 2,
     * "lead" 3, anything else 0, so the "group" fallback from registerDeviceToken gives 0.
     */
    private fun applyDashboardFilter(dashboardFilterText: String) {
        val filter = when {
            dashboardFilterText.equals("task", true) -> 1
            dashboardFilterText.equals("form", true) -> 2
            dashboardFilterText.equals("lead", true) -> 3
            else -> 0
        }
        // Every branch writes the same number to both sessionManager.dashboardFilter and the
        // "settings" prefs; "Lead", for example, stores 3 in both.
        when (filter) {
            0 -> {
                sessionManager.dashboardFilter = 0
                PrefsUtil.insertUpdatePrefInt(
                    this@ValidateOtp,
                    "settings", "dashboard_filter", 0
                )
            }
            1 -> {
                sessionManager.dashboardFilter = 1
                PrefsUtil.insertUpdatePrefInt(
                    this@ValidateOtp,
                    "settings", "dashboard_filter", 1
                )
            }
            2 -> {
                sessionManager.dashboardFilter = 2
                PrefsUtil.insertUpdatePrefInt(
                    this@ValidateOtp,
                    "settings", "dashboard_filter", 2
                )
            }
            3 -> {
                sessionManager.dashboardFilter = 3
                PrefsUtil.insertUpdatePrefInt(
                    this@ValidateOtp,
                    "settings", "dashboard_filter", 3
                )
            }
        }
    }

    // Sends the device details and stores the returned user profile, addresses and preferences.
    private fun registerDeviceToken() {
        // The device id, a fixed type and OS, and the stored FCM token go in the body; the reply
        // is the user's profile for companyId.
        val jsonObjectTeam = JSONObject()
        jsonObjectTeam.put("deviceId", deviceId)
        jsonObjectTeam.put("deviceType", "MOBILE")
        jsonObjectTeam.put("deviceOs", "android")
        jsonObjectTeam.put("deviceToken", sessionManager.fcmToken)

        val body = jsonObjectTeam.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // Sent with the token from verifyOtp; the callback runs on the main thread, as Retrofit
        // does on Android, so it can touch views directly.
        apiInterface.getUserInfo(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        val responseBody = response.body()

                        if (responseBody != null) {
                            // string() can be read only once, so the JSON is parsed from this
                            // single copy.
                            val responseString = responseBody.string()
                            val jsonObject = JSONObject(responseString)

                            // Everything that follows, including loadAttendanceRecords, runs only
                            // when Util.setUserInfoPref returns true; otherwise the reply is
                            // dropped without a message.
                            if (Util.setUserInfoPref(this@ValidateOtp, jsonObject.toString(), companyId, "", "")) {
                                sessionManager.userInfoResponse = jsonObject.toString()

                                // Without a homeAddress object the stored home address and
                                // coordinates are both cleared.
                                if (jsonObject.has("homeAddress") && jsonObject["homeAddress"] is JSONObject) {
                                    val jsonObjectHome = jsonObject.getJSONObject("homeAddress")
                                    val homeAddress = HomeAddress()
                                    if (jsonObjectHome.has("address") && jsonObjectHome["address"] is String) {
                                        homeAddress.address = jsonObjectHome.getString("address")
                                    }
                                    if (jsonObjectHome.has("homeName") && jsonObjectHome["homeName"] is String) {
                                        homeAddress.homeName = jsonObjectHome.getString("homeName")
                                    }
                                    if (jsonObjectHome.has("locality") && jsonObjectHome["locality"] is String) {
                                        homeAddress.locality = jsonObjectHome.getString("locality")
                                    }
                                    if (jsonObjectHome.has("state") && jsonObjectHome["state"] is String) {
                                        homeAddress.state = jsonObjectHome.getString("state")
                                    }
                                    if (jsonObjectHome.has("city") && jsonObjectHome["city"] is String) {
                                        homeAddress.city = jsonObjectHome.getString("city")
                                    }
                                    if (jsonObjectHome.has("country") && jsonObjectHome["country"] is String) {
                                        homeAddress.country = jsonObjectHome.getString("country")
                                    }
                                    if (jsonObjectHome.has("pinCode") && jsonObjectHome["pinCode"] is String) {
                                        homeAddress.pinCode = jsonObjectHome.getString("pinCode")
                                    }
                                    // A whole-number coordinate arrives as an Integer and is read
                                    // as a Double. A non-numeric one makes the cast throw; the catch
                                    // keeps the rest of the home parsing going. Because coordinate is
                                    // assigned inside the loop, it keeps the values added before the
                                    // failure.
                                    if (jsonObjectHome.has("coordinates") && jsonObjectHome["coordinates"] is JSONArray) {
                                        val jsonArray = jsonObjectHome.getJSONArray("coordinates")
                                        val data = ArrayList<Double>()
                                        try {
                                            for (i in 0 until jsonArray.length()) {
                                                data.add((jsonArray[i] as Number).toDouble())
                                                homeAddress.coordinate = data
                                            }
                                        } catch (e: ClassCastException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // With an address and exactly two coordinates, such as [12.5,
                                    // 77], the stored string is "12.5,77.0", since each value is a
                                    // Double. With an address but not two coordinates, only the
                                    // address is written and the old homeLatLng stays.
                                    if (homeAddress.address.isNotEmpty()) {
                                        if (homeAddress.coordinate != null && homeAddress.coordinate!!.size == 2) {
                                            sessionManager.homeLatLng = homeAddress.coordinate!![0].toString() + "," + homeAddress.coordinate!![1]
                                        }
                                        sessionManager.homeAddress = homeAddress.address
                                    } else {
                                        sessionManager.homeLatLng = ""
                                        sessionManager.homeAddress = ""
                                    }
                                } else {
                                    sessionManager.homeLatLng = ""
                                    sessionManager.homeAddress = ""
                                }


                                // Starts as an empty list and collects every entry whose isDefault
                                // is true, in the server's order.
                                var officeAddressDefault: ArrayList<OfficeAddress?>? = ArrayList()
                                if (jsonObject.has("officeAddress") && jsonObject["officeAddress"] is JSONArray) {
                                    val jsonArrayOfficeAddress = jsonObject.getJSONArray("officeAddress")
                                    for (m in 0 until jsonArrayOfficeAddress.length()) {
                                        // getBoolean accepts true, false or their string forms; a
                                        // missing or other value throws and ends the whole reply
                                        // handling in the outer catch, skipping the login steps
                                        // further down.
                                        if (jsonArrayOfficeAddress.getJSONObject(m).getBoolean("isDefault")) {
                                            val officeAddress = OfficeAddress()

                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("branchName") && jsonArrayOfficeAddress.getJSONObject(m)["branchName"] is String) {
                                                officeAddress.branchName = jsonArrayOfficeAddress.getJSONObject(m).getString("branchName")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("addressId") && jsonArrayOfficeAddress.getJSONObject(m)["addressId"] is String) {
                                                officeAddress.addressId = jsonArrayOfficeAddress.getJSONObject(m).getString("addressId")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("officeName") && jsonArrayOfficeAddress.getJSONObject(m)["officeName"] is String) {
                                                officeAddress.officeName = jsonArrayOfficeAddress.getJSONObject(m).getString("officeName")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("address") && jsonArrayOfficeAddress.getJSONObject(m)["address"] is String) {
                                                officeAddress.address = jsonArrayOfficeAddress.getJSONObject(m).getString("address")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("isDefault") && (jsonArrayOfficeAddress.getJSONObject(m)["isDefault"] is Boolean || jsonArrayOfficeAddress.getJSONObject(m)["isDefault"] is String)) {
                                                officeAddress.isDefault = jsonArrayOfficeAddress.getJSONObject(m).getBoolean("isDefault")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("locality") && jsonArrayOfficeAddress.getJSONObject(m)["locality"] is String) {
                                                officeAddress.locality = jsonArrayOfficeAddress.getJSONObject(m).getString("locality")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("state") && jsonArrayOfficeAddress.getJSONObject(m)["state"] is String) {
                                                officeAddress.state = jsonArrayOfficeAddress.getJSONObject(m).getString("state")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("city") && jsonArrayOfficeAddress.getJSONObject(m)["city"] is String) {
                                                officeAddress.city = jsonArrayOfficeAddress.getJSONObject(m).getString("city")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("country") && jsonArrayOfficeAddress.getJSONObject(m)["country"] is String) {
                                                officeAddress.country = jsonArrayOfficeAddress.getJSONObject(m).getString("country")
                                            }
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("pinCode") && jsonArrayOfficeAddress.getJSONObject(m)["pinCode"] is String) {
                                                officeAddress.pinCode = jsonArrayOfficeAddress.getJSONObject(m).getString("pinCode")
                                            }

                                            // This loop has no catch of its own. A whole-number
                                            // coordinate arrives as an Integer and is read as a
                                            // Double.
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("coordinates") && jsonArrayOfficeAddress.getJSONObject(m)["coordinates"] is JSONArray) {

                                                val jsonArrayCoordOffice = jsonArrayOfficeAddress.getJSONObject(m).getJSONArray("coordinates")
                                                val coordinate = ArrayList<Double>()
                                                for (i in 0 until jsonArrayCoordOffice.length()) {
                                                    // getDouble converts whole numbers and numeric
                                                    // strings; a non-numeric value throws into the outer
                                                    // catch and ends the reply handling.
                                                    coordinate.add(jsonArrayCoordOffice.getDouble(i))
                                                    officeAddress.coordinate = coordinate
                                                }
                                            }

                                            officeAddressDefault!!.add(officeAddress)
                                            // Written again after each default entry, so the last
                                            // write holds all of them; an array with no default
                                            // entry never writes, and the stored value stays as
                                            // before.
                                            sessionManager.setBaseOfficeAddress(officeAddressDefault)
                                        }
                                    }
                                } else {
                                    // Without an officeAddress array both the base office address
                                    // and the default-office value are set to null.
                                    officeAddressDefault = null
                                    sessionManager.setBaseOfficeAddress(officeAddressDefault)
                                    sessionManager.setIsDefaultOfficeAddress(officeAddressDefault)
                                }

                                // Each flag below is written only when its key is present; a key
                                // present with the wrong type throws in getBoolean, getInt or
                                // getString and ends the reply handling.
                                if (jsonObject.has("userCanEditProfile")) {
                                    sessionManager.userCanEditProfile = jsonObject.getBoolean("userCanEditProfile")
                                }

                                if (jsonObject.has("individualChatStatus")) {
                                    sessionManager.individualChatStatus = jsonObject.getBoolean("individualChatStatus")
                                }
                                if (jsonObject.has("isAllowToCreateGroup")) {
                                    PrefsUtil.insertUpdatePrefBoolean(this@ValidateOtp, "user_info", "allowed_create_grp", jsonObject.getBoolean("isAllowToCreateGroup"))
                                }
                                if (jsonObject.has("disableAutobroadcasting")) {
                                    sessionManager.disableAutoBroadCasting = jsonObject.getBoolean("disableAutobroadcasting")
                                }
                                if (jsonObject.has("allowCallMerging")) {
                                    sessionManager.allowCallMerging = jsonObject.getBoolean("allowCallMerging")
                                }
                                if (jsonObject.has("teamWorkingHour")) {
                                    sessionManager.teamWorkingTime = jsonObject.getInt("teamWorkingHour")
                                }
                                if (jsonObject.has("offlineAttendanceSMSKey")) {
                                    sessionManager.offlineAttendanceSMSKey = jsonObject.getString("offlineAttendanceSMSKey")
                                }
                                if (jsonObject.has("offlineAttendanceToNumber")) {
                                    sessionManager.offlineAttendanceToNumber = jsonObject.getString("offlineAttendanceToNumber")
                                }
                                if (jsonObject.has("isLiveTracking")) {
                                    sessionManager.liveTracking = jsonObject.getBoolean("isLiveTracking")
                                }
                                if (jsonObject.has("isTrackLiveUser")) {
                                    sessionManager.trackLiveUser = jsonObject.getBoolean("isTrackLiveUser")
                                }
                                if (jsonObject.has("distanceTrackingValue")) {
                                    sessionManager.distanceTrackingValue = jsonObject.getInt("distanceTrackingValue")
                                }
                                if (jsonObject.has("isUserFlagged")) {
                                    sessionManager.setFalggedUser(jsonObject.getBoolean("isUserFlagged"))
                                }
                                if (jsonObject.has("supportAdminMobile")) {
                                    sessionManager.setAdminNumber(jsonObject.getString("supportAdminMobile"))
                                }

                                if (jsonObject.has("supportAdminEmail")) {
                                    sessionManager.adminEmail = jsonObject.getString("supportAdminEmail")
                                }

                                if (jsonObject.has("isAutoCheckout")) {
                                    sessionManager.autoCheckout = jsonObject.getBoolean("isAutoCheckout")
                                }

                                if (jsonObject.has("isUserReportingManager")) {
                                    sessionManager.isUserReportingManager = jsonObject.getBoolean("isUserReportingManager")
                                }

                                if (jsonObject.has("isAllowToInviteUsers")) {
                                    PrefsUtil.insertUpdatePrefBoolean(this@ValidateOtp, "user_info", "allowed_invite_users", jsonObject.getBoolean("isAllowToInviteUsers"))
                                }
                                if (jsonObject.has("isAllowToUploadLead")) {
                                    PrefsUtil.insertUpdatePrefBoolean(this@ValidateOtp, "user_info", "allowed_upload_lead", jsonObject.getBoolean("isAllowToUploadLead"))
                                }
                                if (jsonObject.has("invitedBy")) {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "invited_by", jsonObject.getString("invitedBy"))
                                }
                                if (jsonObject.has("clientId")) {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "client_id", jsonObject.getString("clientId"))
                                }
                                if (jsonObject.has("invitedUserCount")) {
                                    PrefsUtil.insertUpdatePrefInt(this@ValidateOtp, "user_info", "invited_user_count", jsonObject.getInt("invitedUserCount"))
                                }
                                if (jsonObject.has("companyCount")) {
                                    PrefsUtil.insertUpdatePrefInt(this@ValidateOtp, "user_info", "company_count", jsonObject.getInt("companyCount"))
                                }

                                // UserApprovedStatus "pending" stores "pending" and "approved"
                                // stores an empty status; any other value leaves the stored status
                                // alone. UserId is stored only when UserApprovedStatus is present.
                                if (jsonObject.has("data")) {
                                    if (jsonObject.getJSONObject("data").has("UserApprovedStatus")) {
                                        if (jsonObject.getJSONObject("data").getString("UserApprovedStatus") == "pending") {
                                            sessionManager.userStatus = "pending"
                                        } else if (jsonObject.getJSONObject("data").getString("UserApprovedStatus") == "approved") {
                                            sessionManager.userStatus = ""
                                        }
                                        if (jsonObject.getJSONObject("data").has("UserId")) {
                                            PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "user_id", jsonObject.getJSONObject("data").getString("UserId"))
                                        }

                                    }
                                }

                                if (jsonObject.has("enableHierarchy")) {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "enable_hierarchy", jsonObject["enableHierarchy"].toString())
                                }

                                // The user's preference wins, then the team's; if both are missing
                                // or empty, "group" is applied, which gives filter 0.
                                if (jsonObject.has("dashboardPreferenceUser") && jsonObject.getString("dashboardPreferenceUser") != "") {
                                    applyDashboardFilter(jsonObject.getString("dashboardPreferenceUser"))
                                } else if (jsonObject.has("dashboardPreferenceTeam") && jsonObject.getString("dashboardPreferenceTeam") != "") {
                                    applyDashboardFilter(jsonObject.getString("dashboardPreferenceTeam"))
                                } else {
                                    applyDashboardFilter("group")
                                }

                                // Unlike the optional keys above, faceRecognition, baseImageUrl,
                                // userProfileUrl and lastApprovedBaseImageUrl are required; any
                                // missing one throws and stops the login from going further.
                                val isFaceRecogEnabled = jsonObject.getBoolean("faceRecognition")
                                baseImageUrl = jsonObject.getString("baseImageUrl")
                                // Set once the user has taken the base photo that the face check compares against.
                                faceRecognitionId = baseImageUrl
                                val profilePicUrl = jsonObject["userProfileUrl"].toString()
                                val profileLastApprovedImageUrl = jsonObject["lastApprovedBaseImageUrl"].toString()
                                // The stored value is read back from baseImageUrl, not taken
                                // from the raw response.
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "base_image_ur", baseImageUrl)

                                // Stored as the text "TRUE" or "FALSE", which sendToDashboard
                                // reads back; sendToDashboard may later overwrite "FALSE" with
                                // "DONE".
                                if (isFaceRecogEnabled) {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "face_recognition", "TRUE")
                                } else {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "face_recognition", "FALSE")
                                }

                                // From here the prefs mark the user as logged in, before
                                // attendance is loaded.
                                PrefsUtil.insertUpdatePrefBoolean(this@ValidateOtp, "login_details", "login_status", true)

                                // Each image is fetched only when its URL is non-empty, using
                                // companyId as passed here.
                                if (baseImageUrl != "") {
                                    Util.downloadBaseImage(this@ValidateOtp, baseImageUrl, companyId)
                                }

                                if (profilePicUrl != "") {
                                    Util.downloadDpImage(this@ValidateOtp, profilePicUrl, companyId)
                                }
                                if (profileLastApprovedImageUrl != "") {
                                    Util.downloadLastApprovedImage(this@ValidateOtp, profileLastApprovedImageUrl, companyId)
                                }

                                // The user id stored from data.UserId above, if the reply had one,
                                // keys both the calendar config and the restore lookup.
                                val uid = PrefsUtil.fetchPrefString(this@ValidateOtp, "user_info", "user_id")
                                // The calendar (its events widget too) lists this user's events.
                                config.companyId = companyId!!
                                config.userId = uid

                                // Only users not yet in booleanFlags get their restore-button
                                // setting, taken from the IsMessageAvailable value that
                                // syncSevenDays stored in otpVerified before this request was
                                // sent.
                                if (!booleanFlags.containsKey(uid)) {
                                    sessionManager.setShowRestoreButton(otpVerified)
                                }
                                sessionManager.teamGalleryOption = true

                                // The catch keeps an alarm failure from stopping the call to
                                // loadAttendanceRecords below.
                                try {
                                    AlarmNotificationReceiver.schedule(this@ValidateOtp)
                                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                    val alarmIntent = Intent(this@ValidateOtp, AlarmBroadcast::class.java)
                                    // Request code 0 and the same intent identify one alarm, so a
                                    // later login replaces this repeating alarm instead of adding
                                    // another.
                                    val pendingIntentAlarm: PendingIntent = PendingIntent.getBroadcast(this@ValidateOtp, 0, alarmIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
                                    // The first broadcast comes about an hour after now on the
                                    // elapsed-time clock, then roughly hourly; the wakeup type
                                    // lets it fire while the device sleeps.
                                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntentAlarm)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Attendance is loaded only after the profile and flags above are
                                // stored, because sendToDashboard, reached from there, reads them
                                // back from prefs.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    loadAttendanceRecords()
                                }

                            }
                        } else {
                            // A successful status with no body shows the generic error, and the
                            // chain ends here.
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                        }
                    } else {
                        // 401 hands the error body to Util.logout and 406 to
                        // Util.updatePrivacyPolicy; an absent body is passed as an empty string.
                        if (response.code() == 401) {
                            Util.logout(this@ValidateOtp, (if (response.errorBody() != null) response.errorBody()!!.string() else ""))
                        } else if (response.code() == 406) {
                            Util.updatePrivacyPolicy(this@ValidateOtp, (if (response.errorBody() != null) response.errorBody()!!.string() else ""))
                        } else if (response.code() == 412 || response.code() == 500) {
                            try {
                                // An absent error body returns from onResponse, so nothing more
                                // happens for that reply.
                                val responseString = response.errorBody()?.string() ?: return
                                val jsonObject = JSONObject(responseString)
                                val message = jsonObject.getString("message")
                                if ("Sorry, Something went wrong.".equals(message, ignoreCase = true)) {
                                    this@ValidateOtp.finish()
                                    this@ValidateOtp.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                    clearOtpFields()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            Util.printLog("ValidateOtp", "Response Code : " + response.code())
                            // Any other status waits 3000 ms on the main looper, then shows the
                            // generic error and closes the screen.
                            Handler().postDelayed({
                                Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                                this@ValidateOtp.finish()
                            }, 3000.toLong())
                        }
                    }

                } catch (e: Exception) {
                    Util.printLog("ValidateOtp", "Exception : " + e.message)
                    e.printStackTrace()
                }

            }

            // A transport failure is only logged; no retry follows, and the login chain stops
            // here.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Util.printLog("ValidateOtp", "Exception : " + t.message)
                t.printStackTrace()
            }

        })
    }

    /**
     * Fetches the day's attendance for the logged-in user, stores each entry locally and moves on
     * to the next screen.
     */
    private fun loadAttendanceRecords() {
        val jsonObject = JSONObject()
        // The date comes from DateUtil.getAttendanceDate and isFromCalender is false.
        jsonObject.put("activityDate", DateUtil.getAttendanceDate())
        jsonObject.put("isFromCalender", false)
        val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        apiInterface.getAttendance(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val jsonResponseString = response.body()!!.string()
                            val jsonObject = JSONObject(jsonResponseString)
                            // Only a details array leads on to sendToDashboard; a reply without
                            // one stays on this screen.
                            if (jsonObject.has("details") && jsonObject.get("details") is JSONArray) {
                                val details = jsonObject.getJSONArray("details")
                                // The dashboard is opened once for any list. Its coroutine runs
                                // on the main thread after this callback, so the loop below runs
                                // first.
                                sendToDashboard()
                                for (i in 0 until details.length()) {
                                    var latlong = ""
                                    // latlong is "latitude,longitude" as the server's strings when
                                    // both keys exist, and empty otherwise.
                                    if (details.getJSONObject(i).has("latitude") && details.getJSONObject(i).has("longitude")) {
                                        latlong = "${details.getJSONObject(i).getString("latitude")},${details.getJSONObject(i).getString("longitude")}"
                                    }
                                    val action = details.getJSONObject(i).getString("action")
                                    // imageUrl is read from the top-level reply, so every entry
                                    // gets the same value.
                                    val imageUrl = jsonObject.getString("imageUrl")
                                    val location = details.getJSONObject(i).getString("location")
                                    val submittedOn = details.getJSONObject(i).getString("submittedOn")
                                    val type = details.getJSONObject(i).getString("type")

                                    // A missing action, location, submittedOn or type throws and
                                    // stops the loop, so entries after it are not stored, though
                                    // sendToDashboard has already been launched.
                                    storeAttendanceData(action, imageUrl, latlong, location, submittedOn, type)
                                }
                            }
                        } else {
                            // An empty success body shows the generic error and never reaches
                            // sendToDashboard.
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                        }
                    } else if (response.code() == 401) {
                        var responseBody: String? = ""
                        if (response.errorBody() != null) {
                            responseBody = response.errorBody()!!.string()
                        }
                        Util.logout(this@ValidateOtp, responseBody)
                    } else if (response.code() == 406) {
                        var responseBody = ""
                        if (response.errorBody() != null) {
                            responseBody = response.errorBody()!!.string()
                        }
                        Util.updatePrivacyPolicy(this@ValidateOtp, responseBody)
                    } else if (response.code() == 412 || response.code() == 500) {
                        // Close the screen when the server reports its generic failure message
                        try {
                            if (response.errorBody() != null) {
                                val responseBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(responseBody)
                                if ("Sorry, Something went wrong.".equals(jsonObject.getString("message"), ignoreCase = true)) {
                                    finish()
                                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                    clearOtpFields()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Util.printLog("ValidateOtp", "Response Code : " + response.code())
                        Handler().postDelayed({
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                            finish()
                        }, 3000)
                    }
                } catch (e: Exception) {
                    Util.printLog("ValidateOtp", "Exception : " + e.message)
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Util.printLog("ValidateOtp", "Exception : " + t.message)
                t.printStackTrace()
            }
        })
    }

    private fun showBlockAlert(responseMessage: String) {
        if (!isFinishing) {
            AlertDialog.Builder(this@ValidateOtp, R.style.AlertDialogTheme)
                .setTitle("")
                .setMessage(responseMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Ok)) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    /**
     * Shows a titled dialog that cannot be cancelled; its only button sends the user back to the
     * phone-number screen.
     */
    private fun showTitleDialog(title: String, message: String) {
        val builder: AlertDialog.Builder
        val titleview = layoutInflater.inflate(R.layout.dlg_title_otp, null)
        val dlg_title = titleview.findViewById<TextView>(R.id.dlg_text_title)
        dlg_title.text = title
        builder = AlertDialog.Builder(this@ValidateOtp, R.style.AlertDialogTheme)
        builder.setCustomTitle(titleview)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
                val intent = Intent(this@ValidateOtp, PhoneNumberKT::class.java)
                // NEW_TASK with CLEAR_TASK clears the task before PhoneNumberKT starts, so the OTP
                // screen cannot be reached again with Back.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                dialog.dismiss()
            }.show()
    }

    /**
     * First request after login: posts "days" to dataSync and stores the reply's
     * IsMessageAvailable flag, the raw reply and the mobile number and access code.
     */
    private fun syncSevenDays(companyId: String?, accessId: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("days", 0)
        val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // Both ids are forced non-null here, before the request is built.
        val call: Call<ResponseBody> = apiInterface.dataSync(companyId!!, body, "Bearer ${accessId!!}")
        Util.printLog("ValidateOtp", "Comp Id : $companyId")
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val jsonResponseString = response.body()!!.string()
                            val jsonObject = JSONObject(jsonResponseString)
                            if (jsonObject.has("IsMessageAvailable")) {
                                // The flag lands in otpVerified and is read later by
                                // registerDeviceToken and by the countdown's onFinish.
                                otpVerified = jsonObject.getBoolean("IsMessageAvailable")

                                sessionManager.setOtpResponse(jsonObject.toString())
                                // Stored only when IsMessageAvailable is present, next to the raw
                                // reply.
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "mobile_no", mobileNo)
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "access_code", accessCode)

                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                        }
                    } else if (response.code() == 401) {
                        var responseBody: String? = ""
                        if (response.errorBody() != null) {
                            responseBody = response.errorBody()!!.string()
                        }
                        Util.logout(this@ValidateOtp, responseBody)
                    } else if (response.code() == 406) {
                        var responseBody: String? = ""
                        if (response.errorBody() != null) {
                            responseBody = response.errorBody()!!.string()
                        }
                        Util.updatePrivacyPolicy(this@ValidateOtp, responseBody)
                    } else if (response.code() == 412 || response.code() == 500) {
                        // Close the screen when the server reports its generic failure message
                        try {
                            if (response.errorBody() != null) {
                                val responseBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(responseBody)
                                if ("Sorry, Something went wrong.".equals(jsonObject.getString("message"), ignoreCase = true)) {
                                    finish()
                                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                    clearOtpFields()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Util.printLog("ValidateOtp", "Response Code : " + response.code())
                        Handler().postDelayed({
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                            finish()
                        }, 3000)
                    }
                } catch (e: Exception) {
                    Util.printLog("ValidateOtp", "Exception : " + e.message)
                    e.printStackTrace()
                }
                // registerDeviceToken runs after every reply, including 401, 406 and error
                // statuses, and after onFailure below, so the chain moves on whatever this request
                // returned.
                registerDeviceToken()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Util.printLog("ValidateOtp", "Exception : " + t.message)
                t.printStackTrace()
                registerDeviceToken()
            }
        })
    }

    /**
     * Asks the server to resend the OTP for mobileNo by phone call, under companyId and the bearer
     * token. A success shows the server's "response" text and then restarts the resend timer.
     */
    private fun resendOtpOnCall() {
        // Asks the server to repeat the code by phone call for the number being changed to; only
        // the change-number flow calls it.
        try {
            val jsonBody = JSONObject()
            jsonBody.put("mobileCountryCode", mobileCountryCode)
            jsonBody.put("mobile", mobileNo)
            if (ConnectionUtil.isNetworkAvailable(this)) {
                // The spinner is hidden in onResponse; onFailure below only logs.
                binding.progressBar.visibility = View.VISIBLE
                val jsonString = jsonBody.toString()
                val requestBody =
                    jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
                apiInterface.resendOtpOnCallUpdateMobile(
                    this.companyId,
                    requestBody,
                    "Bearer $accessToken"
                ).enqueue(object : Callback<ResponseBody?> {

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Util.printLog("ValidateOtp", "Exception : ${t.message}")
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        binding.progressBar.visibility = View.GONE
                        try {
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    val message =
                                        JSONObject(response.body()!!.string()).getString("response")
                                    Util.displayMessage(message, this@ValidateOtp)
                                    // A fresh two-minute countdown starts on each successful call
                                    // request.
                                    startResendTimer()
                                } else {
                                    Util.displayMessage(
                                        getString(R.string.something_went_wrong),
                                        this@ValidateOtp
                                    )
                                }
                            } else if (response.code() == 401) {
                                Util.logout(
                                    this@ValidateOtp,
                                    if (response.errorBody() == null) {
                                        ""
                                    } else {
                                        response.errorBody()!!.string()
                                    }
                                )
                            } else if (response.code() == 406) {
                                Util.updatePrivacyPolicy(
                                    this@ValidateOtp,
                                    if (response.errorBody() == null) {
                                        ""
                                    } else {
                                        response.errorBody()!!.string()
                                    }
                                )
                            } else if (response.code() == 412 || response.code() == 500) {
                                // The server's "message" field decides how the screen reacts
                                try {
                                    // Returning here leaves onResponse without calling
                                    // clearOtpFields. The progress bar was already hidden at the
                                    // top of onResponse.
                                    if (response.errorBody() == null) {
                                        return
                                    }
                                    val errorObject =
                                        JSONObject(response.errorBody()!!.string())
                                    val errorMessage = errorObject.getString("message")
                                    // The first two checks look for the text anywhere in the
                                    // message; the others need the whole message to match without
                                    // regard to case.
                                    if (errorMessage.contains("Incorrect OTP")) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage.contains("OTP has Expired")) {
                                        binding.llResend.visibility = View.VISIBLE
                                        showOtpMessage(errorMessage)
                                    } else if (errorMessage
                                            .equals("Sorry, Something went wrong.", ignoreCase = true)
                                    ) {
                                        this@ValidateOtp.finish()
                                        this@ValidateOtp.overridePendingTransition(
                                            R.anim.stay_still,
                                            R.anim.slide_down_acvtivity
                                        )
                                    } else if (errorMessage.equals("Invalid request", ignoreCase = true)) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                        this@ValidateOtp.finish()
                                        this@ValidateOtp.overridePendingTransition(
                                            R.anim.stay_still,
                                            R.anim.slide_down_acvtivity
                                        )
                                    } else if (errorMessage
                                            .equals("You have enter invalid promo code", ignoreCase = true)
                                    ) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage
                                            .equals(
                                                "Your account has been temporarily locked due to " +
                                                        "multiple failed login attempts.",
                                                ignoreCase = true
                                            )
                                    ) {
                                        // Example: the lock message split on "." gives ["Your
                                        // account has been temporarily locked due to multiple
                                        // failed login attempts", ""], so the dialog title is the
                                        // whole sentence without its period and the message is
                                        // empty.
                                        isResending = true
                                        binding.llResend.visibility = View.GONE
                                        binding.rlTimer.visibility = View.GONE
                                        val array =
                                            errorMessage.split(Regex("\\.")).toTypedArray()
                                        val message1 = array[0]
                                        val message2 = array[1]
                                        showTitleDialog(message1, message2)
                                    } else {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    }
                                    // Reached after every branch above, including those that call
                                    // finish, so the boxes are emptied and box 1 gets focus.
                                    clearOtpFields()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                Util.printLog("ValidateOtp", "Response Code : ${response.code()}")
                                Handler().postDelayed({
                                    Util.displayMessage(
                                        getString(R.string.something_went_wrong),
                                        this@ValidateOtp
                                    )
                                    this@ValidateOtp.finish()
                                }, 3000L)
                            }
                        } catch (e: Exception) {
                            Util.printLog("ValidateOtp", "Exception : ${e.message}")
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), this@ValidateOtp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server to send a code to the new number for the number change, sending the old and
     * the new number with their country codes.
     */
    private fun updateMobileNumber() {
        try {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                val jsonObject = JSONObject()
                // Example: "91" becomes "+91" and "+91" stays as it is; the field itself is
                // changed, so the prefixed value is kept.
                if (!oldCountryCode!!.contains("+")) {
                    oldCountryCode = "+$oldCountryCode"
                }
                val oldMobileNoDetail = JSONObject()
                // The old number's "mobile" value is taken from oldMobileNumber, not from mobileNo.
                oldMobileNoDetail.put("mobile", oldMobileNumber)
                oldMobileNoDetail.put("mobileCountryCode", oldCountryCode)
                val newMobileNoDetail = JSONObject()
                newMobileNoDetail.put("mobile", mobileNo)
                // The new code is prefixed the same way and kept in the field, so
                // verifyOtpForChangeNumber sends the prefixed form only after this method has run
                // once.
                if (!mobileCountryCode!!.contains("+")) {
                    mobileCountryCode = "+$mobileCountryCode"
                }
                newMobileNoDetail.put("mobileCountryCode", mobileCountryCode)
                // The body has the form {"olderMobileNoDetails": {mobile, mobileCountryCode},
                // "newMobileNoDetails": {mobile, mobileCountryCode}}.
                jsonObject.put("olderMobileNoDetails", oldMobileNoDetail)
                jsonObject.put("newMobileNoDetails", newMobileNoDetail)
                binding.progressBar.visibility = View.VISIBLE
                val jsonString = jsonObject.toString()
                val requestBody =
                    jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
                apiInterface.createOtpUpdateMobileNumber(
                    this.companyId,
                    requestBody,
                    "Bearer $accessToken"
                ).enqueue(object : Callback<ResponseBody?> {

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Util.printLog("ValidateOtp", "Exception : ${t.message}")
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        binding.progressBar.visibility = View.GONE
                        try {
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    val message =
                                        JSONObject(response.body()!!.string()).getString("response")
                                    Util.displayMessage(message, this@ValidateOtp)
                                    // A success restarts the countdown for the newly sent code.
                                    startResendTimer()
                                } else {
                                    Util.displayMessage(
                                        getString(R.string.something_went_wrong),
                                        this@ValidateOtp
                                    )
                                }
                            } else if (response.code() == 401) {
                                Util.logout(
                                    this@ValidateOtp,
                                    if (response.errorBody() == null) {
                                        ""
                                    } else {
                                        response.errorBody()!!.string()
                                    }
                                )
                            } else if (response.code() == 406) {
                                Util.updatePrivacyPolicy(
                                    this@ValidateOtp,
                                    if (response.errorBody() == null) {
                                        ""
                                    } else {
                                        response.errorBody()!!.string()
                                    }
                                )
                            } else if (response.code() == 412 || response.code() == 500) {
                                try {
                                    // A missing error body returns without clearOtpFields. The
                                    // progress bar is already hidden.
                                    if (response.errorBody() == null) {
                                        return
                                    }
                                    val errorObject = JSONObject(response.errorBody()!!.string())
                                    val errorMessage = errorObject.getString("message")
                                    if (errorMessage.contains("Incorrect OTP")) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage.contains("OTP has Expired")) {
                                        binding.llResend.visibility = View.VISIBLE
                                        showOtpMessage(errorMessage)
                                    } else if (errorMessage
                                            .equals("Sorry, Something went wrong.", ignoreCase = true)
                                    ) {
                                        this@ValidateOtp.finish()
                                        this@ValidateOtp.overridePendingTransition(
                                            R.anim.stay_still,
                                            R.anim.slide_down_acvtivity
                                        )
                                    } else if (errorMessage.equals("Invalid request", ignoreCase = true)) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                        this@ValidateOtp.finish()
                                        this@ValidateOtp.overridePendingTransition(
                                            R.anim.stay_still,
                                            R.anim.slide_down_acvtivity
                                        )
                                    } else if (errorMessage
                                            .equals("You have enter invalid promo code", ignoreCase = true)
                                    ) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage
                                            .equals(
                                                "Your account has been temporarily locked due to " +
                                                        "multiple failed login attempts.",
                                                ignoreCase = true
                                            )
                                    ) {
                                        isResending = true
                                        binding.llResend.visibility = View.GONE
                                        binding.rlTimer.visibility = View.GONE
                                        val array =
                                            errorMessage.split(Regex("\\.")).toTypedArray()
                                        val message1 = array[0]
                                        val message2 = array[1]
                                        showTitleDialog(message1, message2)
                                    } else {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    }
                                    clearOtpFields()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                Handler().postDelayed({
                                    Util.displayMessage(
                                        getString(R.string.something_went_wrong),
                                        this@ValidateOtp
                                    )
                                    this@ValidateOtp.finish()
                                }, 3000L)
                            }
                        } catch (e: Exception) {
                            Util.printLog("ValidateOtp", "Exception : ${e.message}")
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), this@ValidateOtp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Confirms the number change with the entered code; on success the new number is stored and
     * the dashboard opens.
     */
    private fun verifyOtpForChangeNumber(otpEntered: String) {
        Util.hideKeyboard(this@ValidateOtp)
        try {
            val mainObject = JSONObject()
            mainObject.put("mobileCountryCode", mobileCountryCode)
            mainObject.put("mobile", mobileNo)
            // The code goes out as a JSON number, so "012345" is sent as 12345; a non-digit
            // character makes toInt throw into the outer catch before the request is sent.
            mainObject.put("otp", otpEntered.toInt())

            binding.progressBar.visibility = View.VISIBLE
            val json = mainObject.toString()
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // Uses the token and company id that onCreate decrypted from the session.
            apiInterface.verifyOtpUpdateMobileNumber(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    binding.progressBar.visibility = View.GONE
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                val obj = JSONObject(response.body()!!.string())
                                // The dialog cannot be cancelled; the new number is written to
                                // prefs only when OK is pressed, not as soon as the reply arrives.
                                AlertDialog.Builder(
                                    this@ValidateOtp, R.style.AlertDialogTheme
                                ).setMessage(obj.getString("response")).setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "mobile_country_code", mobileCountryCode)
                                    // The new number is written to both the "login_details" and
                                    // "user_info" prefs, along with its country code.
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "mobile_no", mobileNo)
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "mobile_no", mobileNo)
                                    dialog.dismiss()
                                    val intent = Intent(this@ValidateOtp, DashBoardActivity::class.java)
                                    intent.putExtra("isInvite", isInvite)
                                    intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)
                                    // With an action from the incoming intent the dashboard gets a
                                    // fresh task kept out of history and recents; the text is
                                    // forwarded only for ACTION_SEND with non-empty text.
                                    if (extraAction!!.isNotEmpty()) {
                                        if (extraAction.equals(Intent.ACTION_SEND, ignoreCase = true)) {
                                            if (extraText!!.isNotEmpty()) {
                                                intent.putExtra("extraText", extraText)
                                            }
                                        }
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                        intent.putExtra("extraType", extraType)
                                        intent.putExtra("extraAction", extraAction)
                                    }
                                    startActivity(intent)
                                    // finish() comes right after startActivity, so Back from the
                                    // dashboard does not return here.
                                    finish()
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                                }.setCancelable(false).show()
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong), this@ValidateOtp
                                )
                            }
                        } else {
                            // The error statuses are handled the same way as in the other
                            // requests: 401 logout, 406 privacy policy, 412 and 500 by message,
                            // anything else a delayed close.
                            when (response.code()) {
                                401 -> {
                                    var errorText = ""
                                    if (response.errorBody() != null) {
                                        val jsonError = response.errorBody()!!.string()
                                        errorText = jsonError.toString()
                                    }
                                    Util.logout(this@ValidateOtp, errorText)
                                }

                                406 -> {
                                    var errorText = ""
                                    if (response.errorBody() != null) {
                                        errorText = response.errorBody()!!.string().toString()
                                    }
                                    Util.updatePrivacyPolicy(this@ValidateOtp, errorText)
                                }

                                500, 412 -> {
                                    try {
                                        // A return here leaves onResponse entirely, so
                                        // clearOtpFields() below is skipped when a 500 or 412 has
                                        // no error body.
                                        if (response.errorBody() == null) {
                                            return
                                        }
                                        val errorJson = response.errorBody()!!.string()
                                        val obj = JSONObject(errorJson)
                                        val message = obj.getString("message")
                                        if (message.contains("Incorrect OTP")) {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                        } else if (message.contains("OTP has Expired")) {
                                            binding.llResend.visibility = View.VISIBLE
                                            showOtpMessage(message)
                                        } else if (message.equals(
                                                "Sorry, Something went wrong.", ignoreCase = true
                                            )
                                        ) {
                                            finish()
                                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                        } else if (message.equals("Invalid request", ignoreCase = true)) {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                            finish()
                                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                        } else if (message.equals(
                                                "You have enter invalid promo code", ignoreCase = true
                                            )
                                        ) {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                        } else if (message.equals(
                                                "Your account has been temporarily locked due to multiple failed login attempts.",
                                                ignoreCase = true
                                            )
                                        ) {
                                            this@ValidateOtp.isResending = true
                                            binding.llResend.visibility = View.GONE
                                            binding.rlTimer.visibility = View.GONE
                                            val parts = message.split("\\.".toRegex()).toTypedArray()
                                            val dialogTitle = parts[0]
                                            val dialogMessage = parts[1]
                                            showTitleDialog(dialogTitle, dialogMessage)
                                        } else {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                        }
                                        clearOtpFields()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                else -> {
                                    Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                    Handler().postDelayed(object : Runnable {
                                        override fun run() {
                                            Util.displayMessage(
                                                getString(R.string.something_went_wrong),
                                                this@ValidateOtp
                                            )
                                            finish()
                                        }
                                    }, 3000)
                                }
                            }
                        }
                    } catch (exp: Exception) {
                        Util.printLog("ValidateOtp", "Exception : " + exp.message)
                        exp.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // A network failure is logged, the spinner is hidden and a message is shown.
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                    binding.progressBar.visibility = View.GONE
                    Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empties the six boxes and puts focus back on the first one.
     */
    private fun clearOtpFields() {
        // Each clear sets a length of zero, which MyTextWatcher ignores for focus; clearing box 6
        // does call checkEnteredOtp, which sends nothing because the boxes are empty.
        binding.otp1.text.clear()
        binding.otp2.text.clear()
        binding.otp3.text.clear()
        binding.otp4.text.clear()
        binding.otp5.text.clear()
        binding.otp6.text.clear()
        binding.otp1.requestFocus()
    }

    /**
     * Each of the six boxes is passed to Util.disableCopyPaste, so a code can only get in by
     * typing or through fillOtpFromMessage.
     */
    private fun disableCopyPaste() {
        Util.disableCopyPaste(binding.otp1)
        Util.disableCopyPaste(binding.otp2)
        Util.disableCopyPaste(binding.otp3)
        Util.disableCopyPaste(binding.otp4)
        Util.disableCopyPaste(binding.otp5)
        Util.disableCopyPaste(binding.otp6)
    }

    // Sends the request for the current flow and handles the server's responses.
    private fun resendLoginOtpOnCall(){

        try {
            // Without a connection only the no-internet message is shown and no request is made.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this)
                return
            }

            binding.progressBar.visibility = View.VISIBLE

            // Both branches call sendOtp; registration asks for a code with
            // isRequiredToCreateCompany true and no companyId, while the login branch sends
            // companyId and false.
            if (flowType.equals("UserRegistration", ignoreCase = true)) {
                val apiParameters = JSONObject()
                apiParameters.put("mobileCountryCode", mobileCountryCode)
                apiParameters.put("mobileNo", mobileNo)
                apiParameters.put("isRequiredToCreateCompany", true)
                val requestBody =
                    apiParameters.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                apiInterface.sendOtp(requestBody).enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Util.printLog("ValidateOtp", "Exception : " + t.message)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // The spinner is hidden before any branch, so every reply clears it.
                        binding.progressBar.visibility = View.GONE
                        try {
                            when {
                                response.isSuccessful -> {
                                    // A successful status with no body shows the generic error and
                                    // returns before startResendTimer.
                                    val responseObj = response.body() ?: run {
                                        Util.displayMessage(
                                            getString(R.string.something_went_wrong), this@ValidateOtp
                                        )
                                        return
                                    }

                                    // string() reads the body once. A body without a "response"
                                    // key throws and lands in the outer catch, so
                                    // startResendTimer is skipped.
                                    val loginResponse = responseObj.string()
                                    Util.displayMessage(
                                        JSONObject(loginResponse).getString("response"), this@ValidateOtp
                                    )

                                    startResendTimer()
                                }
                                response.code() == 401 -> {
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.logout(this@ValidateOtp, errorResponse)
                                }
                                response.code() == 406 -> {
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.updatePrivacyPolicy(this@ValidateOtp, errorResponse)
                                }
                                response.code() == 412 || response.code() == 500 -> {
                                    try {
                                        // With no error body this returns from onResponse, so
                                        // clearOtpFields does not run.
                                        val errorBody = response.errorBody() ?: return
                                        val errorResponse = errorBody.string()
                                        val errorMessage = JSONObject(errorResponse).getString("message")
                                        when {
                                            errorMessage.contains("Incorrect OTP") -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            // An expired OTP reveals the resend row before
                                            // showOtpMessage deals with the message.
                                            errorMessage.contains("OTP has Expired") -> {
                                                binding.llResend.visibility = View.VISIBLE
                                                showOtpMessage(errorMessage)
                                            }
                                            errorMessage.equals("Sorry, Something went wrong.", ignoreCase = true) -> {
                                                finish()
                                                overridePendingTransition(
                                                    R.anim.stay_still,
                                                    R.anim.slide_down_acvtivity
                                                )
                                            }
                                            errorMessage.equals("Invalid request", ignoreCase = true) -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                                finish()
                                                overridePendingTransition(
                                                    R.anim.stay_still,
                                                    R.anim.slide_down_acvtivity
                                                )
                                            }
                                            errorMessage.equals("You have enter invalid promo code", ignoreCase = true) -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            errorMessage.equals("Your account has been temporarily locked due to multiple failed login attempts.", ignoreCase = true) -> {
                                                isResending = true
                                                binding.llResend.visibility = View.GONE
                                                binding.rlTimer.visibility = View.GONE
                                                val splitStrings = errorMessage.split("\\.".toRegex()).toTypedArray()
                                                val dialogTitle = splitStrings[0]
                                                val dialogMessage = splitStrings[1]
                                                showTitleDialog(dialogTitle, dialogMessage)
                                            }
                                            else -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                        }

                                        clearOtpFields()
                                    } catch (e: Exception) {
                                        // A malformed error body lands here, which also skips
                                        // clearOtpFields.
                                        e.printStackTrace()
                                    }
                                }
                                else -> {
                                    Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                    Handler().postDelayed({
                                        Util.displayMessage(
                                            getString(R.string.something_went_wrong), this@ValidateOtp
                                        )
                                        finish()
                                    }, 3000)
                                }
                            }
                        } catch (e: Exception) {
                            Util.printLog("ValidateOtp", "Exception : " + e.message)
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                // Login branch: the same request as above plus companyId, with
                // isRequiredToCreateCompany false.
                val apiParameters = JSONObject()
                apiParameters.put("mobileCountryCode", mobileCountryCode)
                apiParameters.put("mobileNo", mobileNo)
                apiParameters.put("companyId", companyId)
                apiParameters.put("isRequiredToCreateCompany", false)
                val requestBody =
                    apiParameters.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                apiInterface.sendOtp(requestBody).enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Util.printLog("ValidateOtp", "Exception : " + t.message)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        binding.progressBar.visibility = View.GONE
                        try {
                            when {
                                response.isSuccessful -> {
                                    // A successful status with no body shows the generic error and
                                    // returns before the countdown restarts.
                                    val responseObj = response.body() ?: run {
                                        Util.displayMessage(
                                            this@ValidateOtp.getString(R.string.something_went_wrong),
                                            this@ValidateOtp
                                        )
                                        return
                                    }

                                    val loginResponse = responseObj.string()
                                    Util.displayMessage(JSONObject(loginResponse).getString("response"), this@ValidateOtp)

                                    // A fresh two-minute countdown starts once the server's text
                                    // has been shown.
                                    startResendTimer()
                                }
                                response.code() == 401 -> {
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.logout(this@ValidateOtp, errorResponse)
                                }
                                response.code() == 406 -> {
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.updatePrivacyPolicy(this@ValidateOtp, errorResponse)
                                }
                                response.code() == 412 || response.code() == 500 -> {
                                    try {
                                        // Without an error body this returns early and
                                        // clearOtpFields is skipped.
                                        val errorBody = response.errorBody() ?: return
                                        val errorResponse = errorBody.string()
                                        val errorMessage = JSONObject(errorResponse).getString("message")
                                        when {
                                            errorMessage.contains("Incorrect OTP") -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            errorMessage.contains("OTP has Expired") -> {
                                                binding.llResend.visibility = View.VISIBLE
                                                showOtpMessage(errorMessage)
                                            }
                                            errorMessage.equals("Sorry, Something went wrong.", ignoreCase = true) -> {
                                                finish()
                                                overridePendingTransition(
                                                    R.anim.stay_still,
                                                    R.anim.slide_down_acvtivity
                                                )
                                            }
                                            errorMessage.equals("Invalid request", ignoreCase = true) -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                                finish()
                                                overridePendingTransition(
                                                    R.anim.stay_still,
                                                    R.anim.slide_down_acvtivity
                                                )
                                            }
                                            errorMessage.equals("You have enter invalid promo code", ignoreCase = true) -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            errorMessage.equals("Your account has been temporarily locked due to multiple failed login attempts.", ignoreCase = true) -> {
                                                isResending = true
                                                binding.llResend.visibility = View.GONE
                                                binding.rlTimer.visibility = View.GONE

                                                val splitStrings = errorMessage.split("\\.".toRegex()).toTypedArray()
                                                val dialogTitle = splitStrings[0]
                                                val dialogMessage = splitStrings[1]

                                                showTitleDialog(dialogTitle, dialogMessage)
                                            }
                                            else -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                        }

                                        clearOtpFields()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                else -> {
                                    Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                    Handler().postDelayed({
                                        Util.displayMessage(
                                            this@ValidateOtp.getString(R.string.something_went_wrong),
                                            this@ValidateOtp
                                        )
                                        finish()
                                    }, 3000)
                                }
                            }
                        } catch (e: Exception) {
                            Util.printLog("ValidateOtp", "Exception : " + e.message)
                            e.printStackTrace()
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server to resend the login or registration code by SMS, sending the device id
     * along.
     */
    private fun resendLoginOtp() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this)
                return
            }
            binding.progressBar.isVisible = true
            val objects = JSONObject()
            objects.put("mobileCountryCode", mobileCountryCode)
            objects.put("mobileNo", mobileNo)
            objects.put("deviceId", deviceId)
            // One callback object serves both request branches at the bottom of the method.
            val callback = object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    binding.progressBar.isVisible = false
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // A body without a "response" key throws here, and
                                // startResendTimer is then skipped by the outer catch.
                                val jsonObject1 =
                                    JSONObject(response.body()!!.string())
                                Util.displayMessage(
                                    jsonObject1.getString("response"),
                                    this@ValidateOtp
                                )
                                startResendTimer()
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ValidateOtp
                                )
                            }
                        } else {
                            when (response.code()) {
                                // The empty 412 and 500 branch falls through to the error-body
                                // handling after this when; 401, 406 and every other status return
                                // first.
                                412, 500 -> {
                                }
                                401 -> {
                                    Util.logout(
                                        this@ValidateOtp,
                                        response.errorBody()?.string() ?: ""
                                    )
                                    return
                                }
                                406 -> {
                                    Util.updatePrivacyPolicy(
                                        this@ValidateOtp,
                                        response.errorBody()?.string() ?: ""
                                    )
                                    return
                                }
                                else -> {
                                    Util.printLog(
                                        "ValidateOtp",
                                        "Response Code : " + response.code()
                                    )
                                    Handler().postDelayed(
                                        object : Runnable {
                                            override fun run() {
                                                Util.displayMessage(
                                                    getString(R.string.something_went_wrong),
                                                    this@ValidateOtp
                                                )
                                                finish()
                                            }
                                        },
                                        3000
                                    )
                                    return
                                }
                            }
                            // Errors while reading the error body are only printed, not logged
                            try {
                                // With no error body the boxes are left as they were; otherwise
                                // they are cleared after the message has been handled.
                                if (response.errorBody() != null) {
                                    val jsonObject =
                                        JSONObject(response.errorBody()!!.string())
                                    val errorMessage =
                                        jsonObject.getString("message")

                                    if (errorMessage.contains("Incorrect OTP", ignoreCase = false)) {

                                        Util.displayMessage(errorMessage, this@ValidateOtp)

                                    } else if (errorMessage.contains(
                                            "OTP has Expired",
                                            ignoreCase = false
                                        )
                                    ) {
                                        binding.llResend.isVisible = true
                                        showOtpMessage(errorMessage)
                                    } else {
                                        if (errorMessage.equals(
                                                "Sorry, Something went wrong.",
                                                ignoreCase = true
                                            )
                                        ) {
                                            this@ValidateOtp.finish()
                                            this@ValidateOtp.overridePendingTransition(
                                                R.anim.stay_still,
                                                R.anim.slide_down_acvtivity
                                            )

                                        } else if (errorMessage.equals(
                                                "Invalid request",
                                                ignoreCase = true
                                            )
                                        ) {
                                            Util.displayMessage(errorMessage, this@ValidateOtp)
                                            this@ValidateOtp.finish()
                                            this@ValidateOtp.overridePendingTransition(
                                                R.anim.stay_still,
                                                R.anim.slide_down_acvtivity
                                            )
                                        } else if (errorMessage.equals(
                                                "You have enter invalid promo code",
                                                ignoreCase = true
                                            )
                                        ) {
                                            Util.displayMessage(errorMessage, this@ValidateOtp)
                                        } else if (errorMessage.equals(
                                                "Your account has been temporarily locked due to multiple failed login attempts.",
                                                ignoreCase = true
                                            )
                                        ) {
                                            isResending = true
                                            binding.llResend.isVisible = false
                                            binding.rlTimer.isVisible = false
                                            // Regex.split with limit 0 keeps every piece, so the
                                            // lock message yields the sentence without its period
                                            // as title and an empty message, as in the other
                                            // request methods.
                                            val parts = Regex("\\.").split(errorMessage, 0)
                                            val dialogTitle = parts[0]
                                            val dialogMessage = parts[1]
                                            showTitleDialog(dialogTitle, dialogMessage)

                                        } else {
                                            Util.displayMessage(errorMessage, this@ValidateOtp)
                                        }
                                    }
                                    clearOtpFields()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        Util.printLog("ValidateOtp", "Exception : " + e.message)
                        e.printStackTrace()
                    }
                }
            }
            // Registration sends an empty companyId with isRequiredToCreateCompany true; every
            // other flow sends the current companyId with false.
            if (flowType.equals("UserRegistration", true)) {
                objects.put("companyId", "")
                objects.put("isRequiredToCreateCompany", true)
                val body: RequestBody =
                    objects.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                apiInterface.resendOtp(body).enqueue(callback)
            } else {
                objects.put("companyId", companyId)
                objects.put("isRequiredToCreateCompany", false)
                val body: RequestBody =
                    objects.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                apiInterface.resendOtp(body).enqueue(callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the exact text "OTP has Expired", in any case, is replaced by the localized string; a
     * longer message that merely contains it, such as "OTP has Expired, try again", is shown as it
     * is.
     */
    private fun showOtpMessage(message: String) {
        if (message.equals("OTP has Expired", ignoreCase = true)) {
            Util.displayMessage(getString(R.string.otpExpired), this@ValidateOtp)
        }else{
            Util.displayMessage(message, this@ValidateOtp)
        }
    }

    /**
     * invokes server for otp validation
     */
    private fun verifyOtp(otp: String) {
        Util.hideKeyboard(this@ValidateOtp)
        try {
            binding.progressBar.visibility = View.VISIBLE

            val postData = JSONObject()
            // The country code gets a "+" and is trimmed only when it lacks the sign: " 91"
            // becomes "+91", while "+91 " is sent unchanged. The field keeps the result.
            if (!mobileCountryCode!!.contains("+")) {
                mobileCountryCode = "+" + mobileCountryCode?.trim()
            }
            postData.put("mobileCountryCode", mobileCountryCode)
            postData.put("mobileNo", mobileNo)
            // The code goes out as a JSON number, so "012345" is sent as 12345; a non-digit
            // character throws into the outer catch before the request is sent.
            postData.put("otp", otp.toInt())
            postData.put("deviceId", deviceId)
            postData.put("deviceType", "MOBILE")
            postData.put("deviceOs", "android")
            postData.put("deviceToken", sessionManager.getFCMToken())
            // Registration nests the parsed requestJson as {"request_data": ...,
            // "subscriptionRequest": {"planId": ""}} under createCompanyDetails; a null or
            // non-JSON companyDetailsJson throws into the outer catch before the request is sent.
            if ("UserRegistration".equals(flowType, true)) {
                postData.put("isRequiredToCreateCompany", true)
                postData.put("companyId", "")
                var companyDetails = JSONObject()
                companyDetails.put("request_data", JSONObject(companyDetailsJson!!))
                var subscribeDetails = JSONObject()
                subscribeDetails.put("planId","")
                companyDetails.put("subscriptionRequest",subscribeDetails)
                postData.put("createCompanyDetails", companyDetails)
                // the one-time code and device token are left out of the log
                val loggedData = JSONObject(postData.toString())
                loggedData.remove("otp")
                loggedData.remove("deviceToken")
                Util.printLog("ValidateOtp", "payload : " + loggedData)
            } else {
                postData.put("isRequiredToCreateCompany", false)
                postData.put("companyId", companyId)
            }


            val body =
                postData.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
             // The same endpoint serves registration and login; only the payload differs.
             var loginResponse = apiInterface.verifyOtpWithoutComp(body)
            loginResponse.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    binding.progressBar.visibility = View.GONE
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // a different number than the stored one clears the previous user's data
                                if (mobileNo!!.isNotEmpty()) {
                                    // An empty stored number just records this one; a different
                                    // number, compared without regard to case, first clears the
                                    // earlier login and app data. This runs before the credentials
                                    // below are stored because clearLoginData removes the same
                                    // messaging keys.
                                    if (sessionManager.getCurrentMobileNumber().equals("", true)){
                                        sessionManager.setCurrentMobileNumber(mobileNo)
                                    }else if (!sessionManager.getCurrentMobileNumber().equals(mobileNo, true)){
                                        clearLoginData()
                                        clearAppData()
                                        sessionManager.setCurrentMobileNumber(mobileNo)
                                    }
                                }
                                // The body is read once here; everything after it works on obj.
                                var obj = JSONObject(response.body()!!.string())
                                //save the domain credentials
                                if (obj.has("domainCredentials") && obj["domainCredentials"] is JSONObject) {
                                    var domainCredentials: JSONObject =
                                        obj.getJSONObject("domainCredentials")
                                    // Each credential is stored only when present as a string;
                                    // absent keys leave the earlier stored value.
                                    if (domainCredentials.has("base_live_url") && domainCredentials["base_live_url"] is String) {
                                        sessionManager.setbaseLiveURL(domainCredentials.getString("base_live_url"))
                                    }

                                    if (domainCredentials.has("gcmAPIKey") && domainCredentials["gcmAPIKey"] is String) {
                                        sessionManager.setGcmAPIKey(domainCredentials.getString("gcmAPIKey"))
                                    }

                                    if (domainCredentials.has("googleApiKey") && domainCredentials["googleApiKey"] is String) {
                                        sessionManager.setGoogleApiKey(domainCredentials.getString("googleApiKey"))
                                    }


                                    if (domainCredentials.has("mqtt_live_password") && domainCredentials["mqtt_live_password"] is String) {
                                        // Above API 22 (LOLLIPOP_MR1) the value is encrypted under
                                        // its own alias and stored with its IV; on older devices
                                        // null goes in place of both byte arrays.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = encryptor!!.encryptText("mqtt_live_password",
                                                domainCredentials.getString("mqtt_live_password")
                                            )
                                            // Read right after encryptText so it is the IV of this
                                            // value, not of one encrypted later.
                                            val ivKey = encryptor!!.iv
                                            sessionManager.setMqttLivePassword(encryptedKey,domainCredentials.getString("mqtt_live_password"))
                                            sessionManager.setMqttPasswordIV(ivKey,domainCredentials.getString("mqtt_live_password"))
                                        } else {
                                            sessionManager.setMqttLivePassword(null,domainCredentials.getString("mqtt_live_password"))
                                            sessionManager.setMqttPasswordIV(null,domainCredentials.getString("mqtt_live_password"))
                                        }
                                    }
                                    if (domainCredentials.has("mqtt_live_url") && domainCredentials["mqtt_live_url"] is String) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = encryptor!!.encryptText("mqtt_live_url",
                                                domainCredentials.getString("mqtt_live_url")
                                            )
                                            val getIV = encryptor!!.iv
                                            sessionManager.setMqttLiveURL(encryptedKey,domainCredentials.getString("mqtt_live_url"))
                                            sessionManager.setMqttLiveURLIV(getIV,domainCredentials.getString("mqtt_live_url"))
                                        } else {
                                            sessionManager.setMqttLiveURL(null,domainCredentials.getString("mqtt_live_url"))
                                            sessionManager.setMqttLiveURLIV(null,domainCredentials.getString("mqtt_live_url"))
                                        }
                                    }

                                    if (domainCredentials.has("mqtt_live_username") && domainCredentials["mqtt_live_username"] is String) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = encryptor!!.encryptText("mqtt_live_username",
                                                domainCredentials.getString("mqtt_live_username")
                                            )
                                            val getIV = encryptor!!.iv
                                            sessionManager.setMqttLiveUserName(encryptedKey,domainCredentials.getString("mqtt_live_username"))
                                            sessionManager.setMqttLiveUserNameIV(getIV,domainCredentials.getString("mqtt_live_username"))
                                        } else {
                                            sessionManager.setMqttLiveUserName(null,domainCredentials.getString("mqtt_live_username"))
                                            sessionManager.setMqttLiveUserNameIV(null,domainCredentials.getString("mqtt_live_username"))
                                        }
                                    }
                                    if (domainCredentials.has("survey_live_url") && domainCredentials["survey_live_url"] is String) {
                                        // Two URLs are built from one base: "/take-Survey?" and
                                        // "/preview-Survey?" are appended, so the base must not
                                        // end in "/".
                                        sessionManager.setSurveyLiveURL(domainCredentials.getString("survey_live_url") +  "/take-Survey?")
                                        sessionManager.setSurveyPreviewLiveURL(domainCredentials.getString("survey_live_url") +  "/preview-Survey?")
                                    }
                                    if (domainCredentials.has("terms_live_url") && domainCredentials["terms_live_url"] is String) {
                                        sessionManager.setTermsURL(domainCredentials.getString("terms_live_url"))
                                    }
                                    if (domainCredentials.has("privacy_policy_live_url") && domainCredentials["privacy_policy_live_url"] is String) {
                                        sessionManager.setPrivacyTermsUrl(domainCredentials.getString("privacy_policy_live_url"))
                                    }
                                    // The flag is stored only when it is true, so a false value
                                    // leaves whatever was stored before.
                                    if (domainCredentials.has("isDeployed") && domainCredentials.getBoolean("isDeployed")) {
                                        sessionManager.setIsDeployed(domainCredentials.getBoolean("isDeployed"))
                                    }
                                }

                                // With an accessToken, msgenv is also required; if it is missing,
                                // getString throws, and the rest of this handler, including
                                // completeLogin, is skipped.
                                if (obj.has("accessToken")) {
                                    sessionManager.setMsgEnv(obj.getString("msgenv"))

                                    accessToken = obj.getString("accessToken")
                                    // The reply's companyId replaces the one from the intent when
                                    // present; the registration flow gets its company id only this
                                    // way.
                                    if (obj.has("companyId")) {
                                        companyId = obj.getString("companyId")
                                    }

                                }

                                // The server URL and default-domain flag are saved only now, after
                                // a successful verification.
                                sessionManager.setServerURL(domainUrl)
                                sessionManager.setDefaultDomain(isDefaultDomain)
                                // completeLogin starts the syncSevenDays chain; the launch runs
                                // after this callback returns, when accessToken and companyId
                                // already hold the new values.
                                lifecycleScope.launch(Dispatchers.Main) {
                                completeLogin()
                                }
                                // The token and company id are encrypted and stored off the main
                                // thread, apart from the chain above.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    launch(Dispatchers.IO) {
                                        saveAccessDetails(companyId, accessToken)
                                    }
                                }

                            }else{
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ValidateOtp
                                )
                            }
                        } else if (response.code() == 401) {
                            // 401 goes to Util.logout and 406 to Util.updatePrivacyPolicy, each
                            // with the error body or an empty string.
                            Util.logout(this@ValidateOtp, if (response.errorBody() != null) response.errorBody()!!.string() else "")
                        }else if (response.code() == 406) {
                            Util.updatePrivacyPolicy(this@ValidateOtp, if (response.errorBody() != null) response.errorBody()!!.string() else "")
                        } else if (response.code() == 500 || response.code() == 412) {
                            try {
                             if (response.errorBody()!= null) {
                                 val obj = JSONObject(response.errorBody()!!.string())
                                 val message = obj.getString("message")
                                 if (message.contains("Incorrect OTP")) {

                                     Util.displayMessage(message, this@ValidateOtp)
                                 }else if (message.contains("OTP has Expired")) {
                                     binding.llResend.visibility = View.VISIBLE
                                     showOtpMessage(message)
                                 } else if ("Sorry, Something went wrong.".equals(
                                         message,
                                         true
                                     )
                                 ) {
                                     finish()
                                     overridePendingTransition(
                                         R.anim.stay_still,
                                         R.anim.slide_down_acvtivity
                                     )
                                 } else if ("Invalid request".equals(message, true)) {
                                     Util.displayMessage(message, this@ValidateOtp)
                                     finish()
                                     overridePendingTransition(
                                         R.anim.stay_still,
                                         R.anim.slide_down_acvtivity
                                     )
                                 } else if ("You have enter invalid promo code".equals(
                                         message,
                                         true
                                     )
                                 ) {
                                     Util.displayMessage(message, this@ValidateOtp)
                                 } else if ("Your account has been temporarily locked due to multiple failed login attempts.".equals(
                                         message,
                                         true
                                     )
                                 ) {

                                     isResending = true
                                     binding.llResend.visibility = View.GONE
                                     binding.rlTimer.visibility = View.GONE
                                     // As in the resend methods, this split gives the sentence
                                     // without its period as title and an empty second part as
                                     // message.
                                     val params =
                                         message.split("\\.".toRegex()).toTypedArray()
                                     val dialogTitle = params[0]
                                     showTitleDialog(dialogTitle,params[1])
                                 } else {
                                     Util.displayMessage(message, this@ValidateOtp)
                                 }
                                 // Reached only when an error body was present and parsed; the
                                 // boxes are then emptied.
                                 clearOtpFields()
                             }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            Util.printLog("ValidateOtp", "Response Code : " + response.code())
                            Handler().postDelayed({
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ValidateOtp
                                )
                                finish()
                            }, 3000)
                        }
                    } catch (e: Exception) {
                        Util.printLog("ValidateOtp", "Exception : " + e.message)
                        e.printStackTrace()
                    }
                }

                // Transport failures are logged, the spinner is hidden and a message is shown.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                    // The spinner is hidden here too, so a failed request leaves the boxes usable.
                    binding.progressBar.visibility = View.GONE
                    Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the dashboard in a fresh task; it is posted to the main thread, so callers on any
     * thread can use it.
     */
    private fun redirectToDashboard() {
        lifecycleScope.launch(Dispatchers.Main) {

            val intent = Intent(this@ValidateOtp, DashBoardActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("isInvite", isInvite)
            intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)

            // With an incoming action the dashboard is kept out of history and recents and gets
            // the action and type; the text is forwarded only for ACTION_SEND with non-empty text.
            if (extraAction!!.isNotEmpty()) {

                if (extraAction.equals(Intent.ACTION_SEND, true)) {
                    if (extraText!!.isNotEmpty()) {
                        intent.putExtra("extraText", extraText)
                    }
                }

                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent.putExtra("extraType", extraType)
                intent.putExtra("extraAction", extraAction)
            }
            // This screen does not call finish, but the CLEAR_TASK flag set above removes it with
            // the rest of the task.
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }
    }

    /**
     * Puts an empty plain-text clip on the clipboard, so whatever was copied before cannot be
     * pasted into the boxes.
     */
    private fun clearClipboard() {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("",
                "")
        )
    }

    /**
     * Opens the face recognition screen in a fresh task, which removes this screen, passing on the
     * invite extras.
     */
    private fun navigateToFaceRecognition() {
        val intent = Intent(this, ActivityFaceRecognition::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("isInvite", isInvite)
        intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
    }

    /**
     * Stores the company id encrypted under the "companyId" alias above API 22, with its IV; older
     * devices store it with null byte arrays. onCreate decrypts with the same alias.
     */
    private fun saveCompanyId(company_id: String) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val companyBytes = encryptor!!.encryptText("companyId", company_id)
                val companyIV = encryptor!!.iv
                sessionManager.setCompanyId(companyBytes, company_id)
                sessionManager.setCompanyIdIV(companyIV, company_id)
            } else {
                sessionManager.setCompanyId(null, company_id)
                sessionManager.setCompanyIdIV(null, company_id)
            }
        } catch (exception: Exception) {
            // A failure is logged without its message and nothing is stored.
            Util.printLog("ValidateOtp", "Exception")
        }
    }

    /**
     * Stores the access token under the "accessToken" alias in the same way as saveCompanyId;
     * onCreate's change-number branch reads it back.
     */
    private fun saveAccessToken(access_token: String) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val accessCodeBytes = encryptor!!.encryptText("accessToken", access_token)
                val accessCodeIV = encryptor!!.iv
                sessionManager.setAccessToken(accessCodeBytes, access_token)
                sessionManager.setAccessTokenIV(accessCodeIV, access_token)
            } else {
                sessionManager.setAccessToken(null, access_token)
                sessionManager.setAccessTokenIV(null, access_token)
            }
        } catch (exception: Exception) {
            Util.printLog("ValidateOtp", "Exception")
        }
    }

    /**
     * Final step of the login chain: stores the token and id again, marks the session logged in
     * and picks the next screen from the role, the invite count and the face-recognition values in
     * prefs.
     */
    private fun sendToDashboard() {

            lifecycleScope.launch(Dispatchers.Main) {

                // Both values are forced non-null here, so this expects verifyOtp to have set
                // them.
                saveAccessToken(accessToken!!)
                saveCompanyId(companyId!!)

                val role_id =
                    PrefsUtil.fetchPrefString(
                        this@ValidateOtp,
                        "user_info",
                        "role_id"
                    )

                val invitedCount =
                    PrefsUtil.fetchPrefInt(
                        this@ValidateOtp,
                        "user_info",
                        "invited_user_count"
                    )

                val faceRecognition =
                    PrefsUtil.fetchPrefString(
                        this@ValidateOtp,
                        "login_details",
                        "face_recognition"
                    )

                // The session is marked logged in before any of the branches below.
                sessionManager.setLoggedIn(true)
                // "TRUE" with a base image goes to the dashboard path, "TRUE" without one goes to
                // face recognition, and anything else is treated as not required.
                if (faceRecognition.equals("TRUE", true)) {
                    if (faceRecognitionId.isNotEmpty()) {
                        sessionManager.setRestoredDate(System.currentTimeMillis())

                        // Example: role "admin" with invited_user_count 0 starts MessageService
                        // and opens InviteUser with action SEND_TO_DASHBOARD instead of loading
                        // tasks and surveys.
                        if ("Admin".equals(role_id, true) && invitedCount == 0) {
                            startService(
                                Intent(
                                    this@ValidateOtp,
                                    MessageService::class.java
                                )
                            )
                            val intent = Intent(this@ValidateOtp, InviteUser::class.java)
                            intent.action = "SEND_TO_DASHBOARD"
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                        } else {
                            // Loads group tasks, then surveys; a failure in either marks a fresh launch
                            withContext(Dispatchers.IO) {
                                // Only the construction of GroupTaskListAPI runs on the IO
                                // dispatcher; the next screen is opened from its callbacks, and
                                // the fresh-launch flag is false only when both the task and the
                                // survey request succeed.
                                GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                    override fun onSuccess() {
                                        SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                            override fun onSuccess() {
                                                sessionManager.setFreshLaunch(false)
                                                redirectToDashboard()
                                            }

                                            override fun onError() {
                                                sessionManager.setFreshLaunch(true)
                                                redirectToDashboard()
                                            }
                                        })
                                    }

                                    override fun onError() {
                                        sessionManager.setFreshLaunch(true)
                                        redirectToDashboard()
                                    }
                                })
                            }
                        }
                    } else {
                        // Same two-step load as above, but every outcome opens face recognition,
                        // because no base image is stored yet.
                        withContext(Dispatchers.IO) {
                            GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                override fun onSuccess() {
                                    SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                        override fun onSuccess() {
                                            sessionManager.setFreshLaunch(false)
                                            navigateToFaceRecognition()
                                        }

                                        override fun onError() {
                                            sessionManager.setFreshLaunch(true)
                                            navigateToFaceRecognition()
                                        }
                                    })
                                }

                                override fun onError() {
                                    sessionManager.setFreshLaunch(true)
                                    navigateToFaceRecognition()
                                }
                            })
                        }
                    }
                } else {
                    // With face recognition off and a base image present, the stored "FALSE" is
                    // replaced by "DONE".
                    if (!faceRecognitionId.equals("", true)) {
                        PrefsUtil.insertUpdatePrefString(
                            this@ValidateOtp,
                            "login_details",
                            "face_recognition",
                            "DONE"
                        )
                    }
                    // The restored date is set on this path whether or not the user is an admin.
                    sessionManager.setRestoredDate(System.currentTimeMillis())
                    if ("Admin".equals(role_id, true) && invitedCount == 0) {
                        startService(
                            Intent(
                                this@ValidateOtp,
                                MessageService::class.java
                            )
                        )
                        val intent = Intent(this@ValidateOtp, InviteUser::class.java)
                        intent.action = "SEND_TO_DASHBOARD"
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                    } else {
                       // Same two-step load as in the face-recognition branch, ending in
                       // redirectToDashboard on every outcome.
                       withContext(Dispatchers.IO) {
                           GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                               override fun onSuccess() {
                                   SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                       override fun onSuccess() {
                                           sessionManager.setFreshLaunch(false)
                                           redirectToDashboard()
                                       }

                                       override fun onError() {
                                           sessionManager.setFreshLaunch(true)
                                           redirectToDashboard()
                                       }

                                   })
                               }

                               override fun onError() {
                                   sessionManager.setFreshLaunch(true)
                                   redirectToDashboard()
                               }

                           })
                       }
                    }
                }
            }
    }

    /**
     * Sets the fonts of the screen's texts and blocks pasting into the six OTP boxes.
     */
    private fun setupInitialState() {
        applyFonts()
        disableCopyPaste()
    }

    /**
     * Builds the encryptor and decryptor that the session's stored token and ids go through.
     */
    private fun prepareCrypto() {
        // If either constructor throws, the exception is logged and both fields may stay null, so
        // later encryptor!! and deCryptor!! reads throw inside their own try blocks.
        try {
            encryptor = EnCryptor()
            deCryptor = DeCryptor()
        }
        catch (ex: java.lang.Exception) {
            ex.stackTrace
            Util.printLog("ValidateOtp", "Exception : " + ex.message)
        }
    }

    /**
     * Runs after a successful login: reads the message-availability flag of the account; its reply
     * then fetches the user's profile, which reads that flag and goes on to the attendance records
     * and the dashboard.
     */
    private fun completeLogin() {
        // Uses accessToken and companyId as verifyOtp left them; everything after this runs from
        // the request callbacks.
        syncSevenDays(companyId, accessToken)
    }

    /**
     * Stores the access token and company id of the login, encrypted where the device allows it.
     */
    private fun saveAccessDetails(companyId: String?, accessToken: String?) {
        // Token first, then company id; each save catches its own failure, so one failing does not
        // stop the other.
        saveAccessToken(accessToken!!)
        saveCompanyId(companyId!!)
    }


    /**
     * One instance per box, holding that box so onTextChanged can tell which box changed.
     */
    inner class MyTextWatcher(private val view: View) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The platform passes the current text; its length after the edit decides whether
            // focus moves.
            val length = s!!.length
            // Only a length of exactly one moves focus on. A box that is emptied or holds two
            // characters keeps focus. The sixth box has no branch here because its edits go to
            // checkEnteredOtp in afterTextChanged.
            if (length == 1) {
                // Example: typing "7" into otp3 moves focus to otp4; pasting two characters into
                // otp3 leaves focus there.
                when (view.id) {
                    R.id.otp1 -> {
                        binding.otp1.clearFocus()
                        binding.otp2.requestFocus()
                    }

                    R.id.otp2 -> {
                        binding.otp2.clearFocus()
                        binding.otp3.requestFocus()
                    }

                    R.id.otp3 -> {
                        binding.otp3.clearFocus()
                        binding.otp4.requestFocus()
                    }

                    R.id.otp4 -> {
                        binding.otp4.clearFocus()
                        binding.otp5.requestFocus()
                    }

                    R.id.otp5 -> {
                        binding.otp5.clearFocus()
                        binding.otp6.requestFocus()
                    }
                }
            }
        }

        /**
         * Nothing is done before a change; only onTextChanged and afterTextChanged react.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // This runs on every change to the sixth box, including deleting its character, so
            // checkEnteredOtp is called whenever that box is edited, not only when it is filled.
            if (view.id == R.id.otp6) checkEnteredOtp()
        }

    }
}
