package com.beltara.activities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.beltara.R
import com.beltara.apiutil.APIInterface
import com.beltara.broadcastreceiver.AlarmBroadcast
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.models.HomeAddress
import com.beltara.models.OfficeAddress
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for OTP entry. It listens for clicks, key presses and incoming OTPs through the
 * implemented interfaces.
 */
class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener,
    OtpReceivedInterface {

    private lateinit var sessionManager: SessionManager
    lateinit var apiInterface: APIInterface
    private var accessToken: String? = null
    private var isVerifying = false
    private var isTimerRunning = false
    private var isOtpReceived = false
    private var enteredOtp: String = ""
    private var companyId: String = ""
    private var accessCode: String = ""
    private var flowType: String = ""
    private var attendanceType = ""
    private var mobileNumber = ""

    private var accessToken2 = ""
    private var deviceId2 = ""

    // Sends the device details and stores the returned user profile, addresses and preferences.
    private fun registerDeviceToken() {
        val jsonObjectTeam = JSONObject()
        jsonObjectTeam.put("deviceId", deviceId2)
        jsonObjectTeam.put("deviceType", "MOBILE")
        jsonObjectTeam.put("deviceOs", "android")
        jsonObjectTeam.put("deviceToken", sessionManager.fcmToken)

        // Sent as a JSON body shaped like
        // {"deviceId":…,"deviceType":"MOBILE","deviceOs":"android","deviceToken":…}.
        val body = jsonObjectTeam.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // Retrofit on Android runs these callbacks on the main thread, so the UI calls, the
        // Handler and the main-dispatcher launch below need no thread switch.
        apiInterface.getUserInfo(companyId, body, "Bearer $accessToken").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.isSuccessful) {
                        val responseBody = response.body()

                        if (responseBody != null) {
                            // The response body can be read only once. The parsed object is
                            // serialised again wherever the text is needed.
                            val responseString = responseBody.string()
                            val jsonObject = JSONObject(responseString)

                            // If this returns false, nothing else is stored and the user sees no
                            // message.
                            if (Util.setUserInfoPref(this@ValidateOtp, jsonObject.toString(), getCompanyId(this@ValidateOtp), "", "")) {
                                sessionManager.userInfoResponse = jsonObject.toString()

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
                                    // A whole-number coordinate arrives as an Integer, so the cast
                                    // to Double throws. The catch keeps the rest of the home
                                    // parsing going. Because coordinate is assigned inside the
                                    // loop, it keeps the values added before the failure.
                                    if (jsonObjectHome.has("coordinates") && jsonObjectHome["coordinates"] is JSONArray) {
                                        val jsonArray = jsonObjectHome.getJSONArray("coordinates")
                                        val data = ArrayList<Double>()
                                        try {
                                            for (i in 0 until jsonArray.length()) {
                                                data.add(jsonArray[i] as Double)
                                                homeAddress.coordinate = data
                                            }
                                        } catch (e: ClassCastException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    if (homeAddress.address.isNotEmpty()) {
                                        // homeLatLng is written only for exactly two values, for
                                        // example [12.97, 77.59] becomes "12.97,77.59". With any
                                        // other count, the earlier stored value stays, while
                                        // homeAddress is still overwritten.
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


                                // Starts empty so default offices can be added. It becomes null
                                // only when "officeAddress" is missing or is not an array.
                                var officeAddressDefault: ArrayList<OfficeAddress?>? = ArrayList()
                                if (jsonObject.has("officeAddress") && jsonObject["officeAddress"] is JSONArray) {
                                    val jsonArrayOfficeAddress = jsonObject.getJSONArray("officeAddress")
                                    for (m in 0 until jsonArrayOfficeAddress.length()) {
                                        // getBoolean throws when an entry has no "isDefault". That
                                        // jumps to the outer catch and skips every later step of
                                        // this handler, including the preferences, the alarm and
                                        // finishing the flow.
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
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("isDefault") && jsonArrayOfficeAddress.getJSONObject(m)["isDefault"] is String) {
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

                                            // This loop has no catch of its own. An integer
                                            // coordinate makes the cast throw into the outer
                                            // catch, which stops the rest of the handler.
                                            if (jsonArrayOfficeAddress.getJSONObject(m).has("coordinates") && jsonArrayOfficeAddress.getJSONObject(m)["coordinates"] is JSONArray) {

                                                val jsonArrayCoordOffice = jsonArrayOfficeAddress.getJSONObject(m).getJSONArray("coordinates")
                                                val coordinate = ArrayList<Double>()
                                                for (i in 0 until jsonArrayCoordOffice.length()) {
                                                    coordinate.add(jsonArrayCoordOffice[i] as Double)
                                                    officeAddress.coordinate = coordinate
                                                }
                                            }

                                            // Only entries with isDefault true are kept. The same
                                            // list is stored again after each add. When no entry
                                            // is default, baseOfficeAddress is not written at all
                                            // and keeps its previous value.
                                            officeAddressDefault!!.add(officeAddress)
                                            sessionManager.baseOfficeAddress = officeAddressDefault
                                        }
                                    }
                                } else {
                                    // Both office values are cleared only when the array itself is
                                    // absent.
                                    officeAddressDefault = null
                                    sessionManager.baseOfficeAddress = officeAddressDefault
                                    sessionManager.isDefaultOfficeAddress = officeAddressDefault
                                }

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
                                    sessionManager.falggedUser = jsonObject.getBoolean("isUserFlagged")
                                }
                                if (jsonObject.has("supportAdminMobile")) {
                                    sessionManager.adminNumber = jsonObject.getString("supportAdminMobile")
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

                                // getJSONObject throws if "data" is not an object. A status other
                                // than "pending" or "approved" leaves userStatus as it was.
                                // "UserId" is read only when "UserApprovedStatus" is present.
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
                                    // Any JSON value is stored as its text, for example true
                                    // becomes "true".
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "user_info", "enable_hierarchy", jsonObject["enableHierarchy"].toString())
                                }

                                // The user preference comes first, then the team preference, then
                                // "group" when both are missing or empty.
                                if (jsonObject.has("dashboardPreferenceUser") && jsonObject.getString("dashboardPreferenceUser") != "") {
                                    setDashboardPreference(this@ValidateOtp, jsonObject.getString("dashboardPreferenceUser"))
                                } else if (jsonObject.has("dashboardPreferenceTeam") && jsonObject.getString("dashboardPreferenceTeam") != "") {
                                    setDashboardPreference(this@ValidateOtp, jsonObject.getString("dashboardPreferenceTeam"))
                                } else {
                                    setDashboardPreference(this@ValidateOtp, "group")
                                }

                                // These four keys are read without a has() check. If one is
                                // missing, a JSONException skips everything that follows, while
                                // the values already written above stay saved.
                                val isFaceRecogEnabled = jsonObject.getBoolean("faceRecognition")
                                storeBaseImageUrl(this@ValidateOtp, jsonObject.getString("baseImageUrl"))
                                val profilePicUrl = jsonObject["userProfileUrl"].toString()
                                val profileLastApprovedImageUrl = jsonObject["lastApprovedBaseImageUrl"].toString()
                                // The stored value is read back through baseImageUrlOf, not taken
                                // from the raw response.
                                PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "base_image_ur", baseImageUrlOf(this@ValidateOtp))

                                // Stored as the strings "TRUE" or "FALSE", not as a boolean.
                                if (isFaceRecogEnabled) {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "face_recognition", "TRUE")
                                } else {
                                    PrefsUtil.insertUpdatePrefString(this@ValidateOtp, "login_details", "face_recognition", "FALSE")
                                }

                                // The login is marked active before the image downloads, the alarm
                                // and finishing the flow. A failure after this point still leaves
                                // login_status true.
                                PrefsUtil.insertUpdatePrefBoolean(this@ValidateOtp, "login_details", "login_status", true)

                                if (baseImageUrlOf(this@ValidateOtp) != "") {
                                    Util.downloadBaseImage(this@ValidateOtp, baseImageUrlOf(this@ValidateOtp), getCompanyId(this@ValidateOtp))
                                }

                                if (profilePicUrl != "") {
                                    Util.downloadDpImage(this@ValidateOtp, profilePicUrl, getCompanyId(this@ValidateOtp))
                                }
                                if (profileLastApprovedImageUrl != "") {
                                    Util.downloadLastApprovedImage(this@ValidateOtp, profileLastApprovedImageUrl!!, getCompanyId(this@ValidateOtp))
                                }

                                // This may still hold an id from an earlier login when the
                                // response carried no "data.UserId".
                                val uid = PrefsUtil.fetchPrefString(this@ValidateOtp, "user_info", "user_id")

                                if (!userIdMap(this@ValidateOtp).containsKey(uid)) {
                                    sessionManager.messageAvailable = isMessageAvailable(this@ValidateOtp)
                                }
                                // Turned on every time this step succeeds, whatever the response
                                // contains.
                                sessionManager.teamGalleryOption = true

                                // The catch keeps an alarm failure from stopping the call to
                                // retryFinishFlow below.
                                try {
                                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                    val alarmIntent = Intent(this@ValidateOtp, AlarmBroadcast::class.java)
                                    // requestCode 0 with the same Intent gives back the same
                                    // PendingIntent, so repeated logins replace the hourly alarm
                                    // instead of adding another.
                                    val pendingIntentAlarm: PendingIntent = PendingIntent.getBroadcast(this@ValidateOtp, 0, alarmIntent, 0)
                                    // The first broadcast comes about one hour from now on the
                                    // elapsed-time clock, then roughly hourly. It wakes the
                                    // device, and the system may shift the timing to batch alarms.
                                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntentAlarm)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Runs only after all session and preference values above are
                                // written.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    retryFinishFlow(this@ValidateOtp)
                                }

                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), this@ValidateOtp)
                        }
                    } else {
                        if (response.code() == 401) {
                            // The error body text is passed on, or an empty string when there is
                            // none.
                            Util.logout(this@ValidateOtp, (if (response.errorBody() != null) response.errorBody()!!.string() else ""))
                        } else if (response.code() == 406) {
                            Util.updatePrivacyPolicy(this@ValidateOtp, (if (response.errorBody() != null) response.errorBody()!!.string() else ""))
                        } else if (response.code() == 412 || response.code() == 500) {
                            try {
                                // With no error body, this returns from onResponse at once.
                                val responseString = response.errorBody()?.string() ?: return
                                val jsonObject = JSONObject(responseString)
                                val message = jsonObject.getString("message")
                                if ("Sorry, Something went wrong.".equals(message, ignoreCase = true)) {
                                    this@ValidateOtp.finish()
                                    this@ValidateOtp.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
                                    finishLoginFlow(this@ValidateOtp)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            Util.printLog("ValidateOtp", "Response Code : " + response.code())
                            // Any other code shows the message and closes the screen after 3
                            // seconds. new Handler() with no argument binds to the current looper,
                            // which is the main one here.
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

            // A network failure is only logged. The screen stays open and no message is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Util.printLog("ValidateOtp", "Exception : " + t.message)
                t.printStackTrace()
            }

        })
    }

    companion object

}
