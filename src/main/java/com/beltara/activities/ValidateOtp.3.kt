package com.beltara.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.databinding.ActivityOtpBinding
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.utils.DateUtil
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {

    private var otpVerified: Boolean = false

    private lateinit var validateOtpBinding: ActivityOtpBinding
    private lateinit var sessionManager: SessionManager

    lateinit var apiInterface: APIInterface

    private var accessToken: String? = null
    private var isResending: Boolean = false
    private var isTimerRunning: Boolean = false
    private var isInvite: Boolean = false

    private var enteredOtp = ""

    private var invitedCompanyId: String = ""

    private var mobileNo: String = ""
    private var companyId: String = ""
    private var accessCode: String = ""
    private var flowType: String = ""
    private var oldCountryCode: String = ""

    private var attendanceType: String = ""
    private var accessToken2: String = ""
    private var authToken: String = ""
    private var booleanFlags= HashMap<String, Boolean>()

    private fun loadAttendanceRecords() {
        val jsonObject = JSONObject()
        jsonObject.put("activityDate", DateUtil.getAttendanceDate())
        jsonObject.put("isFromCalender", false)
        val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        apiInterface.getAttendance(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            // string() consumes the body stream, so the body can be read only
                            // once.
                            val jsonResponseString = response.body()!!.string()
                            val jsonObject = JSONObject(jsonResponseString)
                            // Only a "details" JSONArray is handled. A missing key or any other
                            // type stores nothing and leaves the screen where it is.
                            if (jsonObject.has("details") && jsonObject.get("details") is JSONArray) {
                                val details = jsonObject.getJSONArray("details")
                                // An empty list goes to the dashboard, and the loop below then
                                // runs zero times. A non-empty list never navigates from here.
                                if (details.length() == 0) {
                                    sendToDashboard()
                                }
                                for (i in 0 until details.length()) {
                                    var latlong = ""
                                    // latlong stays empty unless both coordinates are present, and
                                    // is then joined as "latitude,longitude", for example
                                    // "12.9,77.6".
                                    if (details.getJSONObject(i).has("latitude") && details.getJSONObject(i).has("longitude")) {
                                        latlong = "${details.getJSONObject(i).getString("latitude")},${details.getJSONObject(i).getString("longitude")}"
                                    }
                                    // getString throws JSONException when a key is missing. The
                                    // outer catch ends the loop there, and records already stored
                                    // stay stored.
                                    val action = details.getJSONObject(i).getString("action")
                                    // imageUrl is read from the response root, not from the
                                    // record, so every stored record gets the same value. If the
                                    // key is absent, getString throws and the outer catch stops
                                    // the loop.
                                    val imageUrl = jsonObject.getString("imageUrl")
                                    val location = details.getJSONObject(i).getString("location")
                                    val submittedOn = details.getJSONObject(i).getString("submittedOn")
                                    val type = details.getJSONObject(i).getString("type")

                                    storeAttendanceData(action, imageUrl, latlong, location, submittedOn, type)
                                }
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                        }
                    } else if (response.code() == 401) {
                        // The error body is read at most once, and an empty string is passed on
                        // when there is none.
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
                                // The match ignores case. Any other message leaves the screen
                                // open, as does an error body that is not JSON or has no "message"
                                // key, which is caught below.
                                if ("Sorry, Something went wrong.".equals(jsonObject.getString("message"), ignoreCase = true)) {
                                    finish()
                                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                    finishLoginFlow(this@ValidateOtp)
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Util.printLog("ValidateOtp", "Response Code : " + response.code())
                        // The message appears after 3000 ms and then the activity finishes. During
                        // the delay the user still sees this screen.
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

            // Network failures are only logged. No message is shown and the screen stays open.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Util.printLog("ValidateOtp", "Exception : " + t.message)
                t.printStackTrace()
            }
        })
    }

    private fun showBlockAlert(responseMessage: String) {
        // Showing a dialog while the activity is finishing can fail because its window is going
        // away, so the alert is skipped then.
        if (!isFinishing) {
            AlertDialog.Builder(this@ValidateOtp, R.style.AlertDialogTheme)
                .setTitle("")
                .setMessage(responseMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Ok)) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    private fun showTitleDialog(title: String, message: String) {
        val builder: AlertDialog.Builder
        // With a null parent the title layout's root layout parameters are ignored, and the dialog
        // sizes the view itself.
        val titleview = layoutInflater.inflate(R.layout.dlg_title_otp, null)
        val dlg_title = titleview.findViewById<TextView>(R.id.dlg_text_title)
        dlg_title.text = title
        builder = AlertDialog.Builder(this@ValidateOtp, R.style.AlertDialogTheme)
        builder.setCustomTitle(titleview)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
                val intent = Intent(this@ValidateOtp, PhoneNumberKT::class.java)
                // Clearing the task removes this screen and everything beneath it, so Back from
                // PhoneNumberKT cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                dialog.dismiss()
            }.show()
    }

    private fun syncSevenDays(companyId: String?, accessId: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("days", 0)
        val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // The !! operators throw NullPointerException before any request is made if either
        // argument is null. The outer try does not cover this line.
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
                                // The flag and the stored details change only when
                                // "IsMessageAvailable" is present. Otherwise otpVerified keeps its
                                // earlier value and nothing is persisted.
                                otpVerified = jsonObject.getBoolean("IsMessageAvailable")

                                sessionManager.setOtpResponse(jsonObject.toString())
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "mobile_no", mobileNo)
                                // The mobile number and this value are written to "login_details"
                                // only on this successful path.
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "access_code", getOtp(this@ValidateOtp))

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
                                    finishLoginFlow(this@ValidateOtp)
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

    companion object
}
