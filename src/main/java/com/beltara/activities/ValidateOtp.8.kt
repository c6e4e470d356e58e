package com.beltara.activities

import android.os.Build
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen where the user enters the one-time code; it posts the code with device details and, on
 * success, stores the returned domain settings before completing login.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {


    private lateinit var validateOtpBinding: ActivityOtpBinding
    private lateinit var sessionManager: SessionManager
    lateinit var apiInterface : APIInterface
    private var isResending: Boolean = false
    private var isTimerRunning: Boolean = false
    private var enteredOtp: String = ""
    private var mobileNo: String = ""
    private var mobileCountryCode: String? = ""
    private var companyId: String = ""
    private var accessCode: String = ""
    var flowType: String = ""
    private var oldCountryCode: String = ""
    private var accessToken: String = ""
    var companyDetailsJson: String? = ""
    private var deviceId: String = ""
    val map = HashMap<String, Boolean>()

    companion object


    /**
     * invokes server for otp validation
     */
    private fun verifyOtp(otp: String) {
        Util.hideKeyboard(this@ValidateOtp)
        try {
            validateOtpBinding.progressBar.visibility = View.VISIBLE

            val postData = JSONObject()
            // The `!!` throws if the code is null, and the outer catch absorbs it. The prefixed
            // value is written back to the field, so a repeat call does not add a second "+"; "
            // 91" becomes "+91".
            if (!mobileCountryCode!!.contains("+")) {
                mobileCountryCode = "+" + mobileCountryCode?.trim()
            }
            postData.put("mobileCountryCode", mobileCountryCode)
            postData.put("mobileNo", mobileNo)
            // The code is sent as a number, so "0123" goes out as 123. Empty or non-digit input
            // throws NumberFormatException, which the outer catch handles.
            postData.put("otp", otp.toInt())
            postData.put("deviceId", deviceId)
            postData.put("deviceType", "MOBILE")
            postData.put("deviceOs", "android")
            postData.put("deviceToken", sessionManager.getFCMToken())
            // The flow type is matched ignoring case. Only registration asks the server to create
            // a company, and companyDetailsJson must then hold a JSON object string.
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
             // enqueue returns at once; Retrofit on Android delivers the callbacks below on the
             // main thread, so they may touch views.
             var loginResponse = apiInterface.verifyOtpWithoutComp(body)
            loginResponse.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    // Hidden before any branch so that every response code, including errors,
                    // clears the spinner.
                    validateOtpBinding.progressBar.visibility = View.GONE
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // a different number than the stored one clears the previous user's data
                                if (newMobileNumber!!.isNotEmpty()) {
                                    // An empty stored number only records the new one. Clearing
                                    // happens only when a different number was stored before, and
                                    // the new number is saved after the clearing.
                                    if (sessionManager.getCurrentMobileNumber().equals("", true)){
                                        sessionManager.setCurrentMobileNumber(newMobileNumber)
                                    }else if (!sessionManager.getCurrentMobileNumber().equals(newMobileNumber, true)){
                                        clearUserData()
                                        resetDeviceState()
                                        sessionManager.setCurrentMobileNumber(newMobileNumber)
                                    }
                                }
                                // An OkHttp response body can be read only once, so its text is
                                // parsed a single time here.
                                var obj = JSONObject(response.body()!!.string())
                                //save the domain credentials
                                if (obj.has("domainCredentials") && obj["domainCredentials"] is JSONObject) {
                                    var domainCredentials: JSONObject =
                                        obj.getJSONObject("domainCredentials")
                                    if (domainCredentials.has("base_live_url") && domainCredentials["base_live_url"] is String) {
                                        sessionManager!!.setbaseLiveURL(domainCredentials.getString("base_live_url"))
                                    }

                                    if (domainCredentials.has("gcmAPIKey") && domainCredentials["gcmAPIKey"] is String) {
                                        sessionManager!!.setGcmAPIKey(domainCredentials.getString("gcmAPIKey"))
                                    }

                                    if (domainCredentials.has("googleApiKey") && domainCredentials["googleApiKey"] is String) {
                                        sessionManager!!.setGoogleApiKey(domainCredentials.getString("googleApiKey"))
                                    }


                                    if (domainCredentials.has("mqtt_live_password") && domainCredentials["mqtt_live_password"] is String) {
                                        // Encryption is used only above API 22. Both branches pass
                                        // the plain value as well, with null standing in for the
                                        // ciphertext and IV on older devices.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = enCryptor!!.encryptText("mqtt_live_password",
                                                domainCredentials.getString("mqtt_live_password")
                                            )
                                            // Read right after encryptText so the IV belongs to
                                            // this ciphertext; the next encryptText call comes
                                            // only after it has been stored.
                                            val ivKey = enCryptor!!.iv
                                            sessionManager.setMqttLivePassword(encryptedKey,domainCredentials.getString("mqtt_live_password"))
                                            sessionManager.setMqttPasswordIV(ivKey,domainCredentials.getString("mqtt_live_password"))
                                        } else {
                                            sessionManager.setMqttLivePassword(null,domainCredentials.getString("mqtt_live_password"))
                                            sessionManager.setMqttPasswordIV(null,domainCredentials.getString("mqtt_live_password"))
                                        }
                                    }
                                    if (domainCredentials.has("mqtt_live_url") && domainCredentials["mqtt_live_url"] is String) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = enCryptor!!.encryptText("mqtt_live_url",
                                                domainCredentials.getString("mqtt_live_url")
                                            )
                                            val getIV = enCryptor!!.iv
                                            sessionManager.setMqttLiveURL(encryptedKey,domainCredentials.getString("mqtt_live_url"))
                                            sessionManager.setMqttLiveURLIV(getIV,domainCredentials.getString("mqtt_live_url"))
                                        } else {
                                            sessionManager.setMqttLiveURL(null,domainCredentials.getString("mqtt_live_url"))
                                            sessionManager.setMqttLiveURLIV(null,domainCredentials.getString("mqtt_live_url"))
                                        }
                                    }

                                    if (domainCredentials.has("mqtt_live_username") && domainCredentials["mqtt_live_username"] is String) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            val encryptedKey = enCryptor!!.encryptText("mqtt_live_username",
                                                domainCredentials.getString("mqtt_live_username")
                                            )
                                            val getIV = enCryptor!!.iv
                                            sessionManager.setMqttLiveUserName(encryptedKey,domainCredentials.getString("mqtt_live_username"))
                                            sessionManager.setMqttLiveUserNameIV(getIV,domainCredentials.getString("mqtt_live_username"))
                                        } else {
                                            sessionManager.setMqttLiveUserName(null,domainCredentials.getString("mqtt_live_username"))
                                            sessionManager.setMqttLiveUserNameIV(null,domainCredentials.getString("mqtt_live_username"))
                                        }
                                    }
                                    if (domainCredentials.has("survey_live_url") && domainCredentials["survey_live_url"] is String) {
                                        // One base value yields two entries: "S" becomes
                                        // "S/take-Survey?" and "S/preview-Survey?".
                                        sessionManager.setSurveyLiveURL(domainCredentials.getString("survey_live_url") +  "/take-Survey?")
                                        sessionManager.setSurveyPreviewLiveURL(domainCredentials.getString("survey_live_url") +  "/preview-Survey?")
                                    }
                                    if (domainCredentials.has("terms_live_url") && domainCredentials["terms_live_url"] is String) {
                                        sessionManager.setTermsURL(domainCredentials.getString("terms_live_url"))
                                    }
                                    if (domainCredentials.has("privacy_policy_live_url") && domainCredentials["privacy_policy_live_url"] is String) {
                                        sessionManager.setPrivacyTermsUrl(domainCredentials.getString("privacy_policy_live_url"))
                                    }
                                    // Only true is written, so a false or absent flag leaves any
                                    // stored value unchanged. A non-boolean value makes getBoolean
                                    // throw, and the catch below stops the remaining steps.
                                    if (domainCredentials.has("isDeployed") && domainCredentials.getBoolean("isDeployed")) {
                                        sessionManager.setIsDeployed(domainCredentials.getBoolean("isDeployed"))
                                    }
                                }

                                if (obj.has("accessToken")) {
                                    // "msgenv" is read whenever "accessToken" exists. If it is
                                    // missing, getString throws, and completeLogin and
                                    // saveAccessDetails are then never reached.
                                    sessionManager.setMsgEnv(obj.getString("msgenv"))

                                    accessToken = obj.getString("accessToken")
                                    if (obj.has("companyId")) {
                                        companyId = obj.getString("companyId")
                                    }

                                }

                                sessionManager.setServerURL(deviceId)
                                sessionManager.setDefaultDomain(isDefaultDomain)
                                // completeLogin and saveAccessDetails run in separate coroutines,
                                // so neither waits for the other. Both are cancelled with the
                                // activity's lifecycle.
                                lifecycleScope.launch(Dispatchers.Main) {
                                completeLogin()
                                }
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
                            // The error body is read at most once and passed on as text, or as ""
                            // when absent.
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
                                     validateOtpBinding.llResend.visibility = View.VISIBLE
                                     handleOtpError(message)
                                 } else if ("Sorry, Something went wrong.".equals(
                                         message,
                                         true
                                     )
                                 ) {
                                     // The screen closes without showing the message.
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

                                     // Blocks resending and hides both resend controls while
                                     // locked.
                                     isResending = true
                                     validateOtpBinding.llResend.visibility = View.GONE
                                     validateOtpBinding.rlTimer.visibility = View.GONE
                                     // Kotlin's split keeps trailing empty strings. The matched
                                     // sentence ends in one period, so params[0] is the sentence
                                     // without it and params[1] is "".
                                     val params =
                                         message.split("\\.".toRegex()).toTypedArray()
                                     val maxLockCount = params[0]
                                     saveCompanyDetails(maxLockCount,params[1])
                                 } else {
                                     Util.displayMessage(message, this@ValidateOtp)
                                 }
                                 // Runs after every message branch, including those that already
                                 // called finish().
                                 finishLoginFlow()
                             }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            Util.printLog("ValidateOtp", "Response Code : " + response.code())
                            // The no-argument Handler posts to this thread's looper, which is the
                            // main one here. The message and finish() follow 3 seconds later.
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

                // Transport failures are only logged; no message is shown to the user.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
