package com.beltara.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.services.MessageService
import com.beltara.utils.DeCryptor
import com.beltara.utils.EnCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.util.TimeZone
import java.util.UUID

/**
 * Screen that takes a six-digit code in six boxes (otp1 to otp6), each holding one character.
 * Focus moves forward as boxes fill and back on delete, and any edit of the last box submits.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {
    private lateinit var binding: ActivityOtpBinding
    private lateinit var sessionManager : SessionManager
    private var encryptor: EnCryptor?  = null
    private var deCryptor: DeCryptor?   = null
    private lateinit var accessTokenIv: ByteArray
    private  var accessToken: String? = null
    private lateinit var cipherNonce: ByteArray
    private lateinit var cipherSalt: ByteArray
    private lateinit var cipherIv: ByteArray
    private var mobileNo: String?   = ""
    private var mobileCountryCode: String?  = ""
    private var companyId: String?   = ""
    private var accessCode: String?   = ""
    private var deviceId: String?   = ""
    private var oldCountryCode: String?   = ""
    private var attendanceType: String?   = ""
    private var accessToken2: String?   = ""
    private var authToken: String?   = ""
    private var extraText: String?   = ""
    private var companyDetailsJson: String?   = ""
    private var deviceId2: String?   = ""
    private var flowType: String?   = ""
    private var isTimerRunning = false

    lateinit var apiInterface: APIInterface

    private var isInvite: Boolean = false
    private var invitedCompanyId: String? = ""
    private var booleanFlags = HashMap<String, Boolean>()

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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this,android.R.color.white)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons keep them visible against the white status bar set above.
            binding.otp1.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        apiInterface = APIClient.getClient(this).create(APIInterface::class.java)

        clearClipboard()
        setupInitialState()
        val timeZone = TimeZone.getDefault()
        // The saved flag map replaces the empty default only when the session has one, so a
        // missing map leaves booleanFlags empty rather than null.
        sessionManager.restoreMap?.let {
            booleanFlags = it
        }
        //save device local time zone
        sessionManager.localTimeZone = timeZone.id

        binding.oButton.setOnClickListener(this)
        binding.editLayout.setOnClickListener(this)
        binding.callOtpText.setOnClickListener(this)
        binding.arrow.setOnClickListener(this)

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

        // If either constructor throws, both stay null from that point on, and every later use
        // goes through a null check or a catch.
        try {
            encryptor = EnCryptor()
            deCryptor = DeCryptor()
        }
        catch (ex: java.lang.Exception) {
            ex.stackTrace
            Util.printLog("ValidateOtp", "Exception : " + ex.message)
        }

        prepareCrypto()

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
                deviceId = intent.getStringExtra("domainURL")
            if (intent.hasExtra("isDefaultDomain"))
                isTimerRunning = intent.getBooleanExtra("isDefaultDomain", false)
            if (intent.hasExtra("comingFrom"))
                flowType = intent.getStringExtra("comingFrom")
            if (intent.hasExtra("oldCountryCode"))
                oldCountryCode = intent.getStringExtra("oldCountryCode")
            if (intent.hasExtra("oldMobileNumber"))
                attendanceType = intent.getStringExtra("oldMobileNumber")
            if (intent.hasExtra("extraAction"))
                accessToken2 = intent.getStringExtra("extraAction")
            if (intent.hasExtra("extraType"))
                authToken = intent.getStringExtra("extraType")
            if (intent.hasExtra("extraText"))
                extraText = intent.getStringExtra("extraText")
            if (intent.hasExtra("requestJson"))
                companyDetailsJson = intent.getStringExtra("requestJson")
        }

        // In the change-number flow, the access token and company id come from the session. Each
        // is stored as Base64 ciphertext plus a Base64 IV and is decrypted under its own alias.
        // The decrypted company id replaces any id passed in the intent.
        if ("changeNumberActivity".equals(flowType,true))
        {
            binding.enterOtp2.text = getString(R.string.new_mobile_number1)
            try {
                cipherIv = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)
                accessTokenIv = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                // If the crypto objects failed to build, the !! throws here and the catch below
                // logs it. The access token then stays null and the company id keeps its intent
                // value.
                accessToken = deCryptor!!.decryptData(
                    "accessToken",
                    cipherIv,
                    accessTokenIv
                )

                cipherNonce = Base64.decode(sessionManager.companyId, Base64.DEFAULT)
                cipherSalt = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                companyId = deCryptor!!.decryptData(
                    "companyId",
                    cipherNonce, cipherSalt)
            }
            catch (ex: Exception) {
                ex.stackTrace
                Util.printLog("ValidateOtp", "Exception : " + ex.message)
            }
        }
        if (intent.hasExtra("isInvite")) {
            isInvite = intent.getBooleanExtra("isInvite", false)
        }
        if (intent.hasExtra("INVITED_COMPANY_ID")) {
            invitedCompanyId = intent.getStringExtra("INVITED_COMPANY_ID")
            Util.printLog("ValidateOtp","CompId Invited: $invitedCompanyId")
        }

        //Get device id, creating and storing one if none is saved yet
        deviceId2 = sessionManager.deviceId
        // The device id is generated once, only when none is stored or the stored one is empty,
        // and is then reused on later launches.
        if (deviceId2.isNullOrEmpty()) {
            sessionManager.deviceId = UUID.randomUUID().toString().also { deviceId2 = it }
        }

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
        // Only the key-down of delete is handled, so one press moves back exactly one box, whether
        // or not the current box is empty. The first box keeps focus.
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
                binding.otp1.requestFocus()
            }
        }
        // Returning false leaves the delete key to the field's own handling, so moving focus does
        // not swallow the keystroke.
        return false
    }


    override fun onStart() {
        super.onStart()
        // The retriever is started on every onStart, so coming back to this screen starts it
        // again.
        startSmsRetriever()
    }

    override fun onStop() {
        super.onStop()
        // The service is stopped if either flag shows it running or connected, so a connected
        // service that is no longer marked running is still stopped.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer)
            stopService(Intent(this, MessageService::class.java))
    }


    companion object {
    }

    override fun onResend() {

    }

    /**
     * Moves focus to the next box once a box holds one character, and submits from the last box.
     */
    inner class MyTextWatcher(private val view: View) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = s!!.length
            // Only a length of exactly one moves focus on. A box that is emptied or holds two
            // characters keeps focus. The sixth box has no branch here because its edits go to
            // submitOtp in afterTextChanged.
            if (text == 1) {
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

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // This runs on every change to the sixth box, including deleting its character, so
            // submitOtp is called whenever that box is edited, not only when it is filled.
            if (view.id == R.id.otp6) submitOtp()
        }

    }
}
