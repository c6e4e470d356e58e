package com.beltara.activities

import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.Util
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for entering an OTP during a mobile-number change. Both requests map 401 to logout and
 * 406 to the privacy-policy update. For 412/500, the server's "message" text selects the reaction.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener,
    View.OnKeyListener, OtpReceivedInterface {

    private var mobileNo: String = ""
    private var companyId: String = ""
    private var mobileCountryCode: String? = ""
    private var accessToken: String? = null
    lateinit var apiInterface: APIInterface
    private lateinit var binding: ActivityOtpBinding
    private var isResending = false
    var accessCode: String = ""
    var flowType: String = ""
    var oldCountryCode: String? = ""
    private var attendanceType: String = ""
    var accessToken2 = ""
    var deviceId2 = ""
    var companyDetailsJson: String = ""
    var booleanFlags: HashMap<String, Boolean> = hashMapOf()


    companion object

    /**
     * Asks the server to resend the OTP for mobileNo by phone call, under companyId and the bearer
     * token. A success shows the server's "response" text and then calls onVerificationSuccess.
     */
    private fun resendOtpOnCall() {
        try {
            val jsonBody = JSONObject()
            // resendOtpOnCall sends the country code exactly as stored and adds no "+". If it is
            // null, org.json's put removes the key, so the body then holds only "mobile".
            jsonBody.put("mobileCountryCode", mobileCountryCode)
            jsonBody.put("mobile", mobileNo)
            if (ConnectionUtil.isNetworkAvailable(this)) {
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
                        // The spinner is hidden first, so it is already gone on every path through
                        // the branches below, including the early return.
                        binding.progressBar.visibility = View.GONE
                        try {
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    val message =
                                        JSONObject(response.body()!!.string()).getString("response")
                                    Util.displayMessage(message, this@ValidateOtp)
                                    onVerificationSuccess()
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
                                        // An error body can be read only once. Each branch reads
                                        // it at most one time.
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
                                    // finishLoginFlow. The progress bar was already hidden at the
                                    // top of onResponse.
                                    if (response.errorBody() == null) {
                                        return
                                    }
                                    val errorObject =
                                        JSONObject(response.errorBody()!!.string())
                                    val errorMessage = errorObject.getString("message")
                                    // The two OTP messages are matched as substrings, while the
                                    // messages below must match exactly, ignoring case. These
                                    // contains checks run first, so any message holding either
                                    // phrase never reaches the exact-match branches.
                                    if (errorMessage.contains("Incorrect OTP")) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage.contains("OTP has Expired")) {
                                        binding.llResend.visibility = View.VISIBLE
                                        handleOtpError(errorMessage)
                                    } else if (errorMessage
                                            .equals("Sorry, Something went wrong.", ignoreCase = true)
                                    ) {
                                        // An exact match here closes the screen without showing
                                        // the message.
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
                                        // A locked account hides both the resend link and the
                                        // timer and sets isResending, so the user cannot request
                                        // another code from this screen.
                                        isResending = true
                                        binding.llResend.visibility = View.GONE
                                        binding.rlTimer.visibility = View.GONE
                                        // The matched text has exactly one period, at its end, so
                                        // the split yields two pieces, the second one empty.
                                        // Kotlin's split keeps that trailing empty piece, which is
                                        // what keeps array[1] in range.
                                        val array =
                                            errorMessage.split(Regex("\\.")).toTypedArray()
                                        val message1 = array[0]
                                        val message2 = array[1]
                                        saveCompanyDetails(message1, message2)
                                    } else {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    }
                                    // This runs after every branch above once the message has
                                    // parsed, including the ones that already called finish().
                                    finishLoginFlow()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                Util.printLog("ValidateOtp", "Response Code : ${response.code()}")
                                // After 3000 ms the generic message is shown and the screen closes
                                // in the same step, so the message appears as the screen goes
                                // away.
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
     * Sends the old and new mobile details to request an OTP for the number change. Both country
     * codes are given a leading "+" before sending. The response is handled the same way as in
     * resendOtpOnCall.
     */
    private fun updateMobileNumber() {
        try {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                val jsonObject = JSONObject()
                // A null oldCountryCode throws here and is caught by the outer catch, so no
                // request is sent. A code without "+" gets one, e.g. "91" becomes "+91". Because
                // contains is used, a "+" anywhere in the text counts.
                if (!oldCountryCode!!.contains("+")) {
                    oldCountryCode = "+$oldCountryCode"
                }
                val oldMobileNoDetail = JSONObject()
                // The old number's "mobile" value is taken from attendanceType, not from mobileNo.
                oldMobileNoDetail.put("mobile", attendanceType)
                oldMobileNoDetail.put("mobileCountryCode", oldCountryCode)
                val newMobileNoDetail = JSONObject()
                newMobileNoDetail.put("mobile", mobileNo)
                // This writes the prefixed code back to the field, so a later call does not prefix
                // it twice. The prefixed value is also what resendOtpOnCall sends afterwards.
                if (!mobileCountryCode!!.contains("+")) {
                    mobileCountryCode = "+$mobileCountryCode"
                }
                newMobileNoDetail.put("mobileCountryCode", mobileCountryCode)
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
                        // The progress bar is hidden before any branch runs, so no response path
                        // leaves it visible.
                        binding.progressBar.visibility = View.GONE
                        try {
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    val message =
                                        JSONObject(response.body()!!.string()).getString("response")
                                    Util.displayMessage(message, this@ValidateOtp)
                                    onVerificationSuccess()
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
                                    // A missing error body returns without finishLoginFlow. The
                                    // progress bar is already hidden.
                                    if (response.errorBody() == null) {
                                        return
                                    }
                                    val errorObject = JSONObject(response.errorBody()!!.string())
                                    val errorMessage = errorObject.getString("message")
                                    // The OTP messages are matched as substrings, and the rest
                                    // must match exactly, ignoring case. Keep the contains checks
                                    // ahead of the equals checks.
                                    if (errorMessage.contains("Incorrect OTP")) {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    } else if (errorMessage.contains("OTP has Expired")) {
                                        binding.llResend.visibility = View.VISIBLE
                                        handleOtpError(errorMessage)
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
                                        // The locked-account text ends in its only period, so the
                                        // split gives two pieces and array[1] is the empty
                                        // trailing one that Kotlin's split keeps.
                                        val array =
                                            errorMessage.split(Regex("\\.")).toTypedArray()
                                        val message1 = array[0]
                                        val message2 = array[1]
                                        saveCompanyDetails(message1, message2)
                                    } else {
                                        Util.displayMessage(errorMessage, this@ValidateOtp)
                                    }
                                    // This runs for every parsed 412/500 message, after whichever
                                    // branch handled it.
                                    finishLoginFlow()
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

}
