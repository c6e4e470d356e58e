package com.beltara.activities

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ralleria.calendar.pro.helpers.EventsHelper
import com.beltara.R
import com.beltara.application.App
import com.beltara.databases.PostDataBase
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.DisconnectInterface
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.services.MessageService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ValidateOtp : AppCompatActivity(), View.OnClickListener,
    OtpReceivedInterface, View.OnKeyListener {
    private lateinit var validateOtpBinding: ActivityOtpBinding
    private lateinit var sessionManager: SessionManager

    private var DeCryptor: DeCryptor? = null
    private var isResending = false
    private var isTimerRunning = false
    private var enteredOtp = ""
    private var mobileNo = ""
    private var countryCodeWithPlusSign = ""
    private var flowType = ""
    private var oldCountryCode = ""
    private var attendanceType = ""
    private var accessToken2 = ""
    private var authToken = ""
    private var extraText = ""
    private fun applyFonts() {
        val application = applicationContext as App

        val light = application.fontProximaLight;
        val bold = application.fontProximaBold;
        val semiBold = application.fontProximaSemibold;

        validateOtpBinding.enterOtp.typeface = light;
        validateOtpBinding.enterOtp1.typeface = bold;
        validateOtpBinding.enterOtp2.typeface = light;
        validateOtpBinding.enterOtp4.typeface = light;
        validateOtpBinding.msg.typeface = light;
        validateOtpBinding.submit.typeface = semiBold;
        validateOtpBinding.oButton.typeface = semiBold;
        validateOtpBinding.tvCallOtp.typeface = semiBold;
    }
    /**
     * A null message throws here, before the try in fillOtpFromMessage can catch it.
     */
    override fun onOtpReceived(message: String?) { fillOtpFromMessage(message!!) }


    // Expects "<text>:<6-digit code> ..." and spreads the code over the six digit boxes.
    fun fillOtpFromMessage(message: String) {
        try {
            // Both splits take a regex, but ":" and " " match literally. For "Your code: 123456
            // valid", the split gives ["Your code", " 123456 valid"]. Trimming and splitting on
            // spaces then gives "123456". A message with no colon or more than one colon is
            // ignored.
            val split_str = message.split((":").toRegex()).toTypedArray()
            if (split_str.size == 2) {
                val str = split_str[1].trim()
                val code = str.split((" ").toRegex()).toTypedArray()
                // Only a first token of exactly six characters fills the boxes. Any other length
                // leaves them as they were.
                if (code[0].length == 6) {
                    val digistChar = code[0].trim().toCharArray()
                    validateOtpBinding.otp1.setText(digistChar[0].toString() + "")
                    validateOtpBinding.otp2.setText(digistChar[1].toString() + "")
                    validateOtpBinding.otp3.setText(digistChar[2].toString() + "")
                    validateOtpBinding.otp4.setText(digistChar[3].toString() + "")
                    validateOtpBinding.otp5.setText(digistChar[4].toString() + "")
                    validateOtpBinding.otp6.setText(digistChar[5].toString() + "")
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing happens unless each of the six boxes holds exactly one character. Boxes holding
     * "1".."6" give "123456".
     */
    fun checkEnteredOtp() {
        if (validateOtpBinding.otp1.text.toString().length == 1 && validateOtpBinding.otp2.text.toString().length == 1
            && validateOtpBinding.otp3.text.toString().length == 1 && validateOtpBinding.otp4.text.toString().length == 1
            && validateOtpBinding.otp5.text.toString().length == 1 && validateOtpBinding.otp6.text.toString().length == 1) {
            val otp = validateOtpBinding.otp1.text.toString() + validateOtpBinding.otp2.text.toString() + validateOtpBinding.otp3.text.toString() + validateOtpBinding.otp4.text.toString() +
                    validateOtpBinding.otp5.text.toString() + validateOtpBinding.otp6.text.toString()

                // Both flows check the network first. Only the change-number flow saves through a
                // coroutine; the other calls verifyOtp directly.
                if (flowType == "changeNumberActivity") {
                            if (!ConnectionUtil.isNetworkAvailable(this)) {
                                Util.displayMessage(
                                    getString(R.string.no_internet_connection),
                                    this
                                )
                            } else {
                                // The coroutine is tied to lifecycleScope, so it is cancelled if
                                // the activity is destroyed.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    saveCompanyIdOnly(this@ValidateOtp, otp)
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

    fun clearAppData() {
         EventsHelper(this).clearEvents()
        sessionManager.clearPref("LocalTimeZone")
        sessionManager.clearPref("hideRestore")
        PostDataBase.clearPosts(this);
        PostDataBase.clearAttendanceNotifications(this);
        PostDataBase.clearAttendance(this);
        PostDataBase.clearUserFormList(this);

        PrefsUtil.clearPref(this, "notification_count")

        // The disconnect runs only when the service is running or still connected to the server.
        if (MessageService.isMessageServiceRunning
            || MessageService.isConnectedToServer
        ) {
            MessageService.getInstance().disconnectMQTT(object : DisconnectInterface {
                override fun onSuccess() {
                    // The service is stopped only after a successful disconnect. On error it keeps
                    // running.
                    stopService(Intent(this@ValidateOtp, MessageService::class.java))
                }

                override fun onError() {}
            })
        }
        // If cancelAll throws, the cache file is not deleted, but Util.deleteCache still runs
        // after the catch.
        try {
            val nMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nMgr.cancelAll()
            val leaderList = File(cacheDir, "leadgroup_list.txt")
            // File.delete returns false rather than throwing when the file is absent.
            leaderList.delete()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        Util.deleteCache(this)
    }

    fun clearLoginData() {
        // The login status is set to false rather than removed, so later reads find an explicit
        // false.
        PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "login_status", false);
        PrefsUtil.removePref(this, "login_details", "access_token");
        PrefsUtil.removePref(this, "user_info", "client_id");
        PrefsUtil.removePref(this, "user_info", "user_id");
        // company_id is kept in both "user_info" and "login_details", so both copies are removed.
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

    override fun onClick(v: View?) {
        // A null view is ignored instead of falling through the when.
        if (v == null) return
        when (v) {
            // ivNext and oButton share one handler, and the flow type decides which verification
            // runs.
            validateOtpBinding.ivNext, validateOtpBinding.oButton -> {
                if (flowType=="changeNumberActivity") {
                    verifyOtpForChangeNumber()
                } else {
                    verifyOtp2()
                }
            }
            validateOtpBinding.ivBack -> onBackPressed()
            validateOtpBinding.tvCallOtp -> {
                if (flowType=="changeNumberActivity") {
                    resendOtpForChangeNumber()
                } else {
                    // Outside the change-number flow, tvCallOtp leads to verifyOtp() with no
                    // arguments.
                    verifyOtp()
                }
            }
        }
    }

   }
