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
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that requests an OTP for the current mobile number and reacts to the server's result. It
 * also listens for clicks, keys and received OTPs.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener,
    View.OnKeyListener, OtpReceivedInterface {
    private lateinit var binding: ActivityOtpBinding

    lateinit var apiInterface: APIInterface
    private var isTimerRunning = false
    private var mobileNo = ""
    private var mobileCountryCode = ""
    private var companyId = ""
    private var accessCode = ""
    private var flowType = ""
    private var oldCountryCode = ""
    private var otpText = ""
    private var timerText = ""
    private var lockMessage = ""
    private var lockTime = ""
    private var otpFieldStates: HashMap<String, Boolean> = HashMap()

    companion object

    // Sends the request for the current flow and handles the server's responses.
    private fun verifyOtp(){

        try {
            // Checked before the progress bar is shown, so an offline tap leaves the screen idle
            // and sends nothing.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this)
                return
            }

            // Each response handler hides this again as its first step, whatever the status code.
            binding.progressBar.visibility = View.VISIBLE

            // Matched without regard to case. Any other value, including an empty flowType, takes
            // the company branch below.
            if (flowType.equals("UserRegistration", ignoreCase = true)) {
                val apiParameters = JSONObject()
                apiParameters.put("mobileCountryCode", mobileCountryCode)
                apiParameters.put("mobileNo", mobileNo)
                // Registration omits companyId and asks the server to create a company. The other
                // branch sends companyId with this flag false.
                apiParameters.put("isRequiredToCreateCompany", true)
                val requestBody =
                    apiParameters.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                // enqueue runs the call off the main thread. The callbacks come back on the main
                // thread, which is why they touch views directly.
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
                                    // returns before proceedAfterSuccess.
                                    val responseObj = response.body() ?: run {
                                        Util.displayMessage(
                                            getString(R.string.something_went_wrong), this@ValidateOtp
                                        )
                                        return
                                    }

                                    // string() reads the body once. A body without a "response"
                                    // key throws and lands in the outer catch, so
                                    // proceedAfterSuccess is skipped.
                                    val loginResponse = responseObj.string()
                                    Util.displayMessage(
                                        JSONObject(loginResponse).getString("response"), this@ValidateOtp
                                    )

                                    proceedAfterSuccess()
                                }
                                // isSuccessful is tested first, so only non-2xx codes reach these
                                // checks.
                                response.code() == 401 -> {
                                    // The raw error text is passed on unparsed, and it is empty
                                    // when there is no error body.
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.logout(this@ValidateOtp, errorResponse)
                                }
                                response.code() == 406 -> {
                                    val errorResponse = response.errorBody()?.string() ?: ""
                                    Util.updatePrivacyPolicy(this@ValidateOtp, errorResponse)
                                }
                                // 412 and 500 share one path that reads the server's "message"
                                // field.
                                response.code() == 412 || response.code() == 500 -> {
                                    try {
                                        // With no error body this returns from onResponse, so
                                        // finishLoginFlow does not run.
                                        val errorBody = response.errorBody() ?: return
                                        val errorResponse = errorBody.string()
                                        val errorMessage = JSONObject(errorResponse).getString("message")
                                        // Checks run top to bottom, and the first match wins. The
                                        // substring tests come before the exact, case-insensitive
                                        // ones, so any message containing one of those phrases
                                        // stops there.
                                        when {
                                            // An incorrect OTP only shows the message. The screen
                                            // stays open for another try.
                                            errorMessage.contains("Incorrect OTP") -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            // An expired OTP reveals the resend row before
                                            // handleOtpError deals with the message.
                                            errorMessage.contains("OTP has Expired") -> {
                                                binding.llResend.visibility = View.VISIBLE
                                                handleOtpError(errorMessage)
                                            }
                                            // Closes the screen with a slide-down exit and shows
                                            // no message.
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
                                            // Resending is turned on, and the resend row and timer
                                            // are hidden so no new request can start from this
                                            // screen.
                                            errorMessage.equals("Your account has been temporarily locked due to multiple failed login attempts.", ignoreCase = true) -> {
                                                setResending(true)
                                                binding.llResend.visibility = View.GONE
                                                binding.rlTimer.visibility = View.GONE
                                                // The match is exact, so the text holds one period
                                                // at its end. The split therefore yields two
                                                // elements, and index 1 exists.
                                                val splitStrings = errorMessage.split("\\.".toRegex()).toTypedArray()
                                                val message = splitStrings[0]
                                                val dateTime = splitStrings[1]
                                                saveCompanyDetails(message, dateTime)
                                            }
                                            else -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                        }

                                        // Runs after every matched message, including the branches
                                        // that have already called finish().
                                        finishLoginFlow()
                                    } catch (e: Exception) {
                                        // A malformed error body lands here, which also skips
                                        // finishLoginFlow.
                                        e.printStackTrace()
                                    }
                                }
                                else -> {
                                    // Any other status is logged. After a 3000 ms delay the
                                    // generic error is shown and the screen closes.
                                    Util.printLog("ValidateOtp", "Response Code : " + response.code())
                                    // Handler() with no argument uses the current thread's looper,
                                    // which is the main thread inside this callback.
                                    Handler().postDelayed({
                                        Util.displayMessage(
                                            getString(R.string.something_went_wrong), this@ValidateOtp
                                        )
                                        finish()
                                    }, 3000)
                                }
                            }
                        } catch (e: Exception) {
                            // Parse or view errors from any branch end here, after the progress
                            // bar is already hidden.
                            Util.printLog("ValidateOtp", "Exception : " + e.message)
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                // Same request and handling as the registration branch, apart from the company
                // fields.
                val apiParameters = JSONObject()
                apiParameters.put("mobileCountryCode", mobileCountryCode)
                apiParameters.put("mobileNo", mobileNo)
                apiParameters.put("companyId", companyId)
                // An existing company is identified by companyId, so none is created.
                apiParameters.put("isRequiredToCreateCompany", false)
                val requestBody =
                    apiParameters.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                // Response handling matches the registration callback step for step.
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
                                    val responseObj = response.body() ?: run {
                                        Util.displayMessage(
                                            this@ValidateOtp.getString(R.string.something_went_wrong),
                                            this@ValidateOtp
                                        )
                                        return
                                    }

                                    val loginResponse = responseObj.string()
                                    Util.displayMessage(JSONObject(loginResponse).getString("response"), this@ValidateOtp)

                                    proceedAfterSuccess()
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
                                        // finishLoginFlow is skipped.
                                        val errorBody = response.errorBody() ?: return
                                        val errorResponse = errorBody.string()
                                        val errorMessage = JSONObject(errorResponse).getString("message")
                                        when {
                                            errorMessage.contains("Incorrect OTP") -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                            errorMessage.contains("OTP has Expired") -> {
                                                binding.llResend.visibility = View.VISIBLE
                                                handleOtpError(errorMessage)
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
                                                setResending(true)
                                                binding.llResend.visibility = View.GONE
                                                binding.rlTimer.visibility = View.GONE

                                                // The exact match guarantees one trailing period, so
                                                // index 1 below exists.
                                                val splitStrings = errorMessage.split("\\.".toRegex()).toTypedArray()
                                                val message = splitStrings[0]
                                                val dateTime = splitStrings[1]

                                                saveCompanyDetails(message, dateTime)
                                            }
                                            else -> {
                                                Util.displayMessage(errorMessage, this@ValidateOtp)
                                            }
                                        }

                                        // Runs after every matched message, even after finish().
                                        finishLoginFlow()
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
            // Catches errors thrown while the request is being built or enqueued. Errors raised
            // later in the callbacks are handled there instead.
            e.printStackTrace()
        }
    }
}
