package com.beltara.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.beltara.R
import com.beltara.interfaces.OtpReceivedInterface
import com.beltara.interfaces.SuccessErrorCallback
import com.beltara.services.MessageService
import com.beltara.utils.EnCryptor
import com.beltara.utils.GroupTaskListAPI
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.SurveyListAPI
import com.beltara.utils.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ValidateOtp : AppCompatActivity(), View.OnClickListener, View.OnKeyListener, OtpReceivedInterface {


    private lateinit var sessionManager: SessionManager

    private var encryptor: EnCryptor? = null

    private var mobileNo: String = ""
    private var companyId: String? = ""
    private var accessCode: String? = ""
    private var extraAction: String? = ""
    private var extraText: String? = ""
    private var extraType: String? = ""
    private var isInvite: Boolean = false

    private var invitedCompanyId: String = ""

    private var faceRecognitionId: String = ""

    private var isResending = false

    private fun redirectToDashboard() {
        // Runs on Main because it is reached from the task and survey API callbacks, and
        // startActivity and the transition need the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {

            val intent = Intent(this@ValidateOtp, DashBoardActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the OTP
            // screen.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("isInvite", isInvite)
            intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)

            // A non-empty extraAction means a shared intent is forwarded to the dashboard. The
            // text extra is added only for ACTION_SEND with non-empty text, and the dashboard is
            // also kept out of history and recents.
            if (extraAction!!.isNotEmpty()) {

                if (extraAction.equals(Intent.ACTION_SEND, true)) {
                    if (extraText!!.isNotEmpty()) {
                        intent.putExtra("extraText", extraText)
                    }
                }

                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent.putExtra("extraType", extraType)
                intent.putExtra("extraAction", extraAction)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }
    }

    private fun clearClipboard() {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("",
                "")
        )
    }

    private fun navigateToFaceRecognition() {
        val intent = Intent(this, ActivityFaceRecognition::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("isInvite", isInvite)
        intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
    }

    private fun saveCompanyId(company_id: String) {
        try {
            // Only API levels above LOLLIPOP_MR1 (23 and up) store encrypted bytes. The IV is read
            // right after encryptText so it pairs with those bytes. Older levels pass null bytes
            // and only the plain value.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val companyBytes = encryptor!!.encryptText("companyId", company_id)
                val companyIV = encryptor!!.iv
                sessionManager.setCompanyId(companyBytes, company_id)
                sessionManager.setCompanyIdIV(companyIV, company_id)
            } else {
                sessionManager.setCompanyId(null, company_id)
                sessionManager.setCompanyIdIV(null, company_id)
            }
        } catch (exception: Exception) {
            Util.printLog("ValidateOtp", "Exception")
        }
    }

    private fun saveAccessToken(access_token: String) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val accessCodeBytes = encryptor!!.encryptText("accessToken", access_token)
                val accessCodeIV = encryptor!!.iv
                sessionManager.setAccessToken(accessCodeBytes, access_token)
                sessionManager.setAccessTokenIV(accessCodeIV, access_token)
            } else {
                sessionManager.setAccessToken(null, access_token)
                sessionManager.setAccessTokenIV(null, access_token)
            }
        } catch (exception: Exception) {
            Util.printLog("ValidateOtp", "Exception")
        }
    }

    private fun sendToDashboard() {

            lifecycleScope.launch(Dispatchers.Main) {

                // The token and company id are stored before setLoggedIn(true), so the logged-in
                // flag is never set before this save step has run. A failed save is only logged
                // and does not stop the login.
                saveAccessToken(accessCode!!)
                saveCompanyId(companyId!!)

                // Compared to "Admin" ignoring case; a missing pref simply fails the match.
                val role_id =
                    PrefsUtil.fetchPrefString(
                        this@ValidateOtp,
                        "user_info",
                        "role_id"
                    )

                val invitedCount =
                    PrefsUtil.fetchPrefInt(
                        this@ValidateOtp,
                        "user_info",
                        "invited_user_count"
                    )

                val faceRecognition =
                    PrefsUtil.fetchPrefString(
                        this@ValidateOtp,
                        "login_details",
                        "face_recognition"
                    )

                sessionManager.setLoggedIn(true)
                // Only a "face_recognition" value equal to "TRUE" (any case) takes this branch.
                // With a non-empty faceRecognitionId the user goes on to the dashboard or invite
                // screen; with an empty one they go to ActivityFaceRecognition instead.
                if (faceRecognition.equals("TRUE", true)) {
                    if (faceRecognitionId.isNotEmpty()) {
                        // The restored date is set to the current time before any navigation on
                        // this branch.
                        sessionManager.setRestoredDate(System.currentTimeMillis())

                        // An Admin whose "invited_user_count" is 0 starts MessageService and goes
                        // to InviteUser with action "SEND_TO_DASHBOARD". This path skips the group
                        // task and survey loads, so fresh launch is not set here.
                        if ("Admin".equals(role_id, true) && invitedCount == 0) {
                            startService(
                                Intent(
                                    this@ValidateOtp,
                                    MessageService::class.java
                                )
                            )
                            val intent = Intent(this@ValidateOtp, InviteUser::class.java)
                            intent.action = "SEND_TO_DASHBOARD"
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                        } else {
                            // Loads group tasks, then surveys; a failure in either marks a fresh launch
                            withContext(Dispatchers.IO) {
                                // Surveys load only after group tasks succeed. Fresh launch is
                                // false only when both loads succeed; either failure sets it true,
                                // and navigation happens in every case.
                                GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                    override fun onSuccess() {
                                        SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                            override fun onSuccess() {
                                                sessionManager.setFreshLaunch(false)
                                                redirectToDashboard()
                                            }

                                            override fun onError() {
                                                sessionManager.setFreshLaunch(true)
                                                redirectToDashboard()
                                            }
                                        })
                                    }

                                    override fun onError() {
                                        sessionManager.setFreshLaunch(true)
                                        redirectToDashboard()
                                    }
                                })
                            }
                        }
                    } else {
                        // With face recognition on but no id yet, the same task and survey loads
                        // still run before the face recognition screen opens.
                        withContext(Dispatchers.IO) {
                            GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                override fun onSuccess() {
                                    SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                        override fun onSuccess() {
                                            sessionManager.setFreshLaunch(false)
                                            navigateToFaceRecognition()
                                        }

                                        override fun onError() {
                                            sessionManager.setFreshLaunch(true)
                                            navigateToFaceRecognition()
                                        }
                                    })
                                }

                                override fun onError() {
                                    sessionManager.setFreshLaunch(true)
                                    navigateToFaceRecognition()
                                }
                            })
                        }
                    }
                } else {
                    // When face recognition is not "TRUE", a non-empty faceRecognitionId marks the
                    // pref as "DONE" before navigating.
                    if (!faceRecognitionId.equals("", true)) {
                        PrefsUtil.insertUpdatePrefString(
                            this@ValidateOtp,
                            "login_details",
                            "face_recognition",
                            "DONE"
                        )
                    }
                    sessionManager.setRestoredDate(System.currentTimeMillis())
                    if ("Admin".equals(role_id, true) && invitedCount == 0) {
                        startService(
                            Intent(
                                this@ValidateOtp,
                                MessageService::class.java
                            )
                        )
                        val intent = Intent(this@ValidateOtp, InviteUser::class.java)
                        intent.action = "SEND_TO_DASHBOARD"
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                    } else {
                       withContext(Dispatchers.IO) {
                           GroupTaskListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                               override fun onSuccess() {
                                   SurveyListAPI(this@ValidateOtp, object : SuccessErrorCallback{
                                       override fun onSuccess() {
                                           sessionManager.setFreshLaunch(false)
                                           redirectToDashboard()
                                       }

                                       override fun onError() {
                                           sessionManager.setFreshLaunch(true)
                                           redirectToDashboard()
                                       }

                                   })
                               }

                               override fun onError() {
                                   sessionManager.setFreshLaunch(true)
                                   redirectToDashboard()
                               }

                           })
                       }
                    }
                }
            }
    }
}
