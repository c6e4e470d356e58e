package com.beltara.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.PrefsUtil
import com.beltara.utils.Util
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener, OtpReceivedInterface {

    private lateinit var validateOtpBinding: ActivityOtpBinding
    lateinit var apiInterface: APIInterface
    private var accessToken: String? = null
    var isTimerRunning: Boolean = false
    var mobileNo: String = ""
    var mobileCountryCode: String = ""
    var companyId: String = ""
    var accessCode: String = ""
    var flowType: String = ""
    var oldCountryCode: String = ""
    var accessToken2: String = ""
    var companyDetailsJson: String = ""
    var deviceId2: String = ""
    private var flagMap: HashMap<String, Boolean> = HashMap()

    private fun verifyOtp(otpEntered: String) {
        Util.hideKeyboard(this@ValidateOtp)
        try {
            val mainObject = JSONObject()
            mainObject.put("mobileCountryCode", mobileCountryCode)
            mainObject.put("mobile", mobileNo)
            // toInt() throws on empty or non-digit input, and the outer catch takes it before the
            // spinner is shown or a request is sent. Leading zeros are lost, so "012345" is sent
            // as the number 12345.
            mainObject.put("otp", otpEntered.toInt())

            validateOtpBinding.progressBar.visibility = View.VISIBLE
            val json = mainObject.toString()
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            apiInterface.verifyOtpUpdateMobileNumber(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // The spinner is hidden before any parsing, so a later exception in this
                    // callback cannot leave it showing.
                    validateOtpBinding.progressBar.visibility = View.GONE
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // An OkHttp response body can be read only once, so it is parsed
                                // here and not read again.
                                val obj = JSONObject(response.body()!!.string())
                                // The dialog cannot be cancelled, so saving prefs and leaving for
                                // the dashboard happen only when OK is tapped.
                                AlertDialog.Builder(
                                    this@ValidateOtp, R.style.AlertDialogTheme
                                ).setMessage(obj.getString("response")).setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "mobile_country_code", userId)
                                    // The new number is stored under both the login_details and
                                    // user_info pref files.
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "mobile_no", mobileNumber)
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "mobile_no", mobileNumber)
                                    dialog.dismiss()
                                    val intent = Intent(this@ValidateOtp, DashBoardActivity::class.java)
                                    intent.putExtra("isInvite", isInviteFlow)
                                    intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)
                                    if (sessionToken!!.isNotEmpty()) {
                                        // On a share action, the shared text is passed on to the
                                        // dashboard as extraText.
                                        if (sessionToken.equals(Intent.ACTION_SEND, ignoreCase = true)) {
                                            if (userName!!.isNotEmpty()) {
                                                intent.putExtra("extraText", userName)
                                            }
                                        }
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                        // cannot return to this screen. These flags apply only on
                                        // this branch.
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                        intent.putExtra("extraType", extraType)
                                        intent.putExtra("extraAction", sessionToken)
                                    }
                                    startActivity(intent)
                                    finish()
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                                }.setCancelable(false).show()
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong), this@ValidateOtp
                                )
                            }
                        } else {
                            // Non-2xx replies are routed by status code. Each error body is read
                            // at most once.
                            when (response.code()) {
                                401 -> {
                                    var errorText = ""
                                    if (response.errorBody() != null) {
                                        val jsonError = response.errorBody()!!.string()
                                        errorText = jsonError.toString()
                                    }
                                    // A 401 signs the user out and passes the raw error body to
                                    // the logout handler.
                                    Util.logout(this@ValidateOtp, errorText)
                                }

                                406 -> {
                                    var errorText = ""
                                    if (response.errorBody() != null) {
                                        errorText = response.errorBody()!!.string().toString()
                                    }
                                    // A 406 hands the raw error body to the privacy-policy update
                                    // flow.
                                    Util.updatePrivacyPolicy(this@ValidateOtp, errorText)
                                }

                                500, 412 -> {
                                    try {
                                        // A return here leaves onResponse entirely, so
                                        // finishLoginFlow() below is skipped when a 500 or 412 has
                                        // no error body.
                                        if (response.errorBody() == null) {
                                            return
                                        }
                                        val errorJson = response.errorBody()!!.string()
                                        val obj = JSONObject(errorJson)
                                        val message = obj.getString("message")
                                        // The first two checks use contains, so any server text
                                        // that includes these phrases matches. The later checks
                                        // need the whole message, ignoring case.
                                        if (message.contains("Incorrect OTP")) {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                        } else if (message.contains("OTP has Expired")) {
                                            validateOtpBinding.llResend.visibility = View.VISIBLE
                                            handleOtpError(message)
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
                                            // When the account is locked, both resend and the
                                            // timer are hidden so no new OTP can be requested from
                                            // here.
                                            this@ValidateOtp.isResending = true
                                            validateOtpBinding.llResend.visibility = View.GONE
                                            validateOtpBinding.rlTimer.visibility = View.GONE
                                            // The equals match above leaves only the trailing
                                            // period, so parts[0] is the sentence without it and
                                            // parts[1] is the text after that period.
                                            val parts = message.split("\\.".toRegex()).toTypedArray()
                                            val msg = parts[0]
                                            val ttl = parts[1]
                                            saveCompanyDetails(msg, ttl)
                                        } else {
                                            Util.displayMessage(
                                                message, this@ValidateOtp
                                            )
                                        }
                                        // This runs after every message branch, including those
                                        // that have already called finish().
                                        finishLoginFlow()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                else -> {
                                    Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                    // Any other status shows the generic error after a 3000 ms
                                    // delay and then closes the screen. The Handler is created on
                                    // the callback thread.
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
                    // A network failure is only logged. No message is shown.
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empties all six OTP boxes and puts the cursor back in the first one so a fresh code can be
     * typed.
     */
    private fun clearOtpFields() {
        validateOtpBinding.otp1.text.clear()
        validateOtpBinding.otp2.text.clear()
        validateOtpBinding.otp3.text.clear()
        validateOtpBinding.otp4.text.clear()
        validateOtpBinding.otp5.text.clear()
        validateOtpBinding.otp6.text.clear()
        validateOtpBinding.otp1.requestFocus()
    }

    /**
     * Applied to every box, so none of the six accepts pasted text.
     */
    private fun disableCopyPaste() {
        Util.disableCopyPaste(validateOtpBinding.otp1)
        Util.disableCopyPaste(validateOtpBinding.otp2)
        Util.disableCopyPaste(validateOtpBinding.otp3)
        Util.disableCopyPaste(validateOtpBinding.otp4)
        Util.disableCopyPaste(validateOtpBinding.otp5)
        Util.disableCopyPaste(validateOtpBinding.otp6)
    }

    companion object
}
