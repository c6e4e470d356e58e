package com.beltara.activities

import android.content.ContentValues
import android.content.IntentFilter
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.broadcastreceiver.SMSBroadcastReceiver
import com.beltara.databases.PostDataBase
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.DateUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.EnCryptor
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener, OtpReceivedInterface {

    private lateinit var validateOtpBinding: ActivityOtpBinding
    private var isTimerRunning = false
    private var encryptor: EnCryptor? = null
    private var deCryptor: DeCryptor? = null

    lateinit var apiInterface: APIInterface
    private lateinit var sessionManager: SessionManager

    private var otpVerified = false
    private var accessCode: String = ""
    private var mobile: String = ""
    private var cpCode: String = ""
    private var deviceId: String = ""
    private var mobileCountryCode: String = ""
    private var accessToken: String = ""
    private var accessToken2: String = ""
    private var accessTokenIv: ByteArray? = null
    private var extraText: String = ""
    private var flowType: String = ""
    private var enteredOTP: String = ""
    private var invited_company_id: String = ""
    private var companyId: String? = ""
    private var attendance_type: String? = ""
    private var oldCountryCode: String? = ""
    private var receivedOtp: String? = null
    private var isInvite: Boolean = false
    private var cipherIv: ByteArray? = null
    private var cipherSalt: ByteArray? = null
    private var cipherNonce: ByteArray? = null
    private var booleanHashMap: HashMap<String, Boolean> = HashMap()
    private var isResending = false

    private var fcmToken = ""


    private fun startSmsRetriever() {
        val smsBroadcastReceiver = SMSBroadcastReceiver()
        // This activity receives the OTP read from the SMS through OtpReceivedInterface.
        smsBroadcastReceiver.setOtpListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered on the application context, so the receiver is not bound to this activity's
        // lifecycle.
        applicationContext.registerReceiver(smsBroadcastReceiver, intentFilter)
        val client = SmsRetriever.getClient(this)
        val task: Task<Void> = client.startSmsRetriever()
        task.addOnSuccessListener { }
        task.addOnFailureListener { }
    }


    private fun startResendTimer() {
        validateOtpBinding.tvResendInfo.visibility = View.GONE
        validateOtpBinding.tvTimer.visibility = View.VISIBLE

        // Runs for 120,000 ms and updates the label once a second.
        object : CountDownTimer(2 * 60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The resend row is hidden on every tick, so it can only show once the timer
                // finishes.
                validateOtpBinding.llResend.visibility = View.GONE
                // Example: 75,000 ms left gives 1 minute and 15 seconds, shown as "01 : 15". 9,000
                // ms is under a minute, so only "09" follows the waiting text.
                val seconds = millisUntilFinished / 1000 % 60
                val minutes = millisUntilFinished / 1000 / 60
                // The single "0" prefix is enough because the countdown never exceeds 2 minutes.
                val sMins = "0$minutes"
                var sSeconds = "" + seconds
                if (seconds in 0..9) sSeconds = "0$seconds"
                if (minutes < 1)
                    validateOtpBinding.tvTimer.setText(
                        getString(R.string.txt_waiting_for_otp) + sSeconds
                    )
                else
                    validateOtpBinding.tvTimer.setText(
                        getString(R.string.txt_waiting_for_otp_only) + sMins + " : " + sSeconds
                    )
            }

            override fun onFinish() {
                // Resend is offered only when the countdown ends before the OTP has been verified.
                if (!otpVerified) {
                    validateOtpBinding.llResend.visibility = View.VISIBLE
                    validateOtpBinding.tvTimer.text = getString(R.string.txt_waiting_for_otp_00)
                    validateOtpBinding.tvResendInfo.visibility = View.VISIBLE
                } else {
                    validateOtpBinding.llResend.visibility = View.GONE
                    validateOtpBinding.tvResendInfo.visibility = View.GONE
                }
                validateOtpBinding.tvTimer.visibility = View.GONE
              }
        }.start()
    }


    private fun storeAttendanceData(
        attendanceType: String,
        onlineUrl: String,
        latLong: String,
        address: String,
        submitOn: String,
        attendanceTypeTag: String
    ) {
        val loggedInUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id")
        // Takes a non-null copy before the coroutine starts, so a null companyId throws here on
        // the calling thread rather than inside the IO work.
        val companyId = this.companyId!!
        lifecycleScope.launch(Dispatchers.IO) {
            // Only the two past-tense states are renamed to CHECK_IN and CHECK_OUT. Any other
            // value is stored exactly as given.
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
            cv.put("uniqueid", UUID.randomUUID().toString())
            cv.put("type", attendanceTypeTag)
            cv.put("reason", "")
            PostDataBase.insertAttendanceIfAbsent(this@ValidateOtp, cv)
        }
        // save check-in times
        if (attendanceType == "CHECKED_IN") {
            lifecycleScope.launch(Dispatchers.IO) {
                var lastCheckMillisSec = System.currentTimeMillis()
                val cv = ContentValues()
                cv.put("loggedInUserId", loggedInUserId)
                cv.put("company_id", companyId)
                cv.put("column_action", "CHECK_IN")
                var formattedDate: Date? = null
                // The timestamp is parsed with the device's default locale.
                val inputDate1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                try {
                    formattedDate = inputDate1.parse(submitOn)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // If submitOn does not match "yyyy-MM-dd HH:mm:ss", the check-in time stays at the
                // current time, and the session and row use that instead.
                if (formattedDate != null)
                    lastCheckMillisSec = formattedDate.time
                sessionManager.lastCheckInTime = lastCheckMillisSec
                cv.put("currentTimeMiliSec", lastCheckMillisSec)
                cv.put("lastCheckInTime", lastCheckMillisSec)
                // Puts the last check-out exactly one day (86,400,000 ms) before this check-in, so
                // it always reads as earlier. For example, a check-in at 1,700,000,000,000 gives
                // 1,699,913,600,000.
                cv.put("lastCheckOutTime", lastCheckMillisSec - 86400000)
                PostDataBase.saveAttendanceNotification(this@ValidateOtp, cv, this@ValidateOtp.companyId)
                // Reached only on the CHECKED_IN path, after the notification row is saved. Other
                // attendance types do not navigate from here.
                navigateToDashboard()
            }
        }

    }



    private fun applyDashboardFilter(dashboardFilterText: String) {
        // Matching ignores case. Any other text, including an empty string, selects filter 0.
        val filter = when {
            dashboardFilterText.equals("task", true) -> 1
            dashboardFilterText.equals("form", true) -> 2
            dashboardFilterText.equals("lead", true) -> 3
            else -> 0
        }
        // Each branch writes the same value to the session and to the "settings" preference, so
        // both stay in step.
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

}
