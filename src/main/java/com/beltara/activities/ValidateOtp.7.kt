package com.beltara.activities

import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.Util
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {

    private lateinit var binding: ActivityOtpBinding
    private var mobileNo: String = ""
    private var mobileCountryCode: String = ""
    private var companyId: String = ""
    private var accessCode: String = ""
    private var attendanceType = ""
    private var oldCountryCode = ""
    private var flowType = ""
    lateinit var apiInterface: APIInterface
    private var deviceId2: String = ""
    private var isTimerRunning = false
    private var accessToken2 = ""
    private var booleanFlags: HashMap<String, Boolean> = HashMap()
    private var companyDetailsJson = ""
    private var accessToken: String? = null

    /**
     * Posts the mobile number, country code and device id as JSON to resendOtp and routes the
     * reply by HTTP status. Network absence is reported without any request being sent.
     */
    private fun verifyOtp2() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this)
                return
            }
            // The spinner is hidden only in onResponse, so it stays visible after onFailure.
            binding.progressBar.isVisible = true
            val objects = JSONObject()
            objects.put("mobileCountryCode", mobileCountryCode)
            objects.put("mobileNo", mobileNo)
            objects.put("deviceId", deviceId2)
            val callback = object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Util.printLog("ValidateOtp", "Exception : " + t.message)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Hidden before parsing, so a malformed success body still clears the spinner.
                    binding.progressBar.isVisible = false
                    try {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                // A body without a "response" key throws here, and
                                // onVerificationSuccess is then skipped by the outer catch.
                                val jsonObject1 =
                                    JSONObject(response.body()!!.string())
                                Util.displayMessage(
                                    jsonObject1.getString("response"),
                                    this@ValidateOtp
                                )
                                onVerificationSuccess()
                            } else {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@ValidateOtp
                                )
                            }
                        } else {
                            when (response.code()) {
                                // 412 and 500 deliberately do nothing here and fall through to the
                                // error-body parsing below. Every other status returns early.
                                412, 500 -> {
                                }
                                401 -> {
                                    // An OkHttp ResponseBody can be read only once. This branch
                                    // consumes it and returns, so it never reaches the parsing
                                    // below.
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
                                    // Handler() binds to the current thread's looper. On Android,
                                    // Retrofit delivers callbacks on the main thread, so the
                                    // message and finish() run there after 3000 ms.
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
                                if (response.errorBody() != null) {
                                    val jsonObject =
                                        JSONObject(response.errorBody()!!.string())
                                    val errorMessage =
                                        jsonObject.getString("message")

                                    // Both checks are case-sensitive substring matches, while the
                                    // checks in the else branch are whole-string and ignore case.
                                    if (errorMessage.contains("Incorrect OTP", ignoreCase = false)) {

                                        Util.displayMessage(errorMessage, this@ValidateOtp)

                                    } else if (errorMessage.contains(
                                            "OTP has Expired",
                                            ignoreCase = false
                                        )
                                    ) {
                                        // An expired OTP reveals the resend row so a new code can
                                        // be requested.
                                        binding.llResend.isVisible = true
                                        showOtpMessage(errorMessage)
                                    } else {
                                        if (errorMessage.equals(
                                                "Sorry, Something went wrong.",
                                                ignoreCase = true
                                            )
                                        ) {
                                            // Closes the screen silently with a slide-down exit
                                            // animation, showing no message.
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
                                            // While locked, both the resend row and the timer are
                                            // hidden.
                                            setResending(true)
                                            binding.llResend.isVisible = false
                                            binding.rlTimer.isVisible = false
                                            val jSon = Regex("\\.").split(errorMessage, 0)
                                            val msg = jSon[0]
                                            val date = jSon[1]
                                            saveCompanyDetails(msg, date)

                                        } else {
                                            Util.displayMessage(errorMessage, this@ValidateOtp)
                                        }
                                    }
                                    // Runs after every parsed error message, including the
                                    // branches that already called finish().
                                    finishLoginFlow()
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
            // Registration sends an empty companyId and asks the server to create the company.
            // Otherwise the stored companyId is sent and no company is created.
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
     * An exact "OTP has Expired", ignoring case, is swapped for the localized string. Any other
     * text, including longer messages that merely contain that phrase, is shown unchanged.
     */
    private fun showOtpMessage(message: String) {
        if (message.equals("OTP has Expired", ignoreCase = true)) {
            Util.displayMessage(getString(R.string.otpExpired), this@ValidateOtp)
        }else{
            Util.displayMessage(message, this@ValidateOtp)
        }
    }

    companion object
}
