/*
 * Shows a role-transfer invite in an alert dialog where the user can revoke it, optionally process
 * it, or cancel. When the dialog is created it decrypts the access token and company id from the
 * session and reads the message text and the process flag from its arguments. Revoke and Process
 * pass a status string through a network check to postStatus. postStatus sends the status as JSON
 * with a bearer token and acts on the HTTP code: the server's message is shown and the activity is
 * closed, or Util handles logout or privacy-policy updates. The lateinit fields are set in
 * onCreateDialog, so postStatus relies on onCreateDialog having run first.
 */
package com.beltara.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferTARoleDialog: DialogFragment() {

    private lateinit var sessionManager: SessionManager
    private lateinit var apiService: ApiService
    /**
     * Captured in onCreateDialog; the response callbacks show messages on this activity and finish
     * it.
     */
    private lateinit var mActvity:FragmentActivity
    /**
     * Dialog body text, taken from the "msg" argument; stays empty if that argument is absent.
     */
    private var message: String = ""
    /**
     * Taken from the "isShowProcess" argument; only when true does the dialog get its Process
     * button.
     */
    private var showProcess: Boolean = false
    /**
     * Both values are decrypted in onCreateDialog; if decryption throws they stay empty and
     * requests go out with empty values.
     */
    private var companyId: String = ""
    private var accessToken: String = ""

    /**
     * Without a network it only shows the no-internet message and sends nothing.
     */
    private fun checkAndSendStatus(statusType: String){
        if (ConnectionUtil.isNetworkAvailable(requireContext()))
            postStatus(statusType)
        else {
            Util.displayMessage(getString(
                     R.string.no_internet_connection), requireActivity())
        }
    }

    private fun postStatus(statusType: String) {
        try {
            val jsonObject= JSONObject()
            jsonObject.put("status", statusType)
            // For example, Revoke yields the body {"status":"REVOKED"}.
            val  body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

            apiService.updateTransferRoleStatus(companyId, body, "Bearer $accessToken")
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,result: Response<ResponseBody>) {
                        if (result.isSuccessful) {
                            if (result.body() != null) {
                                // string() reads the body stream, so the body can be read only
                                // once here.
                                val resultData: String = result.body()!!.string()
                                val mainObject = JSONObject(resultData)
                                Util.displayMessage(
                                    mainObject.getString("message"),
                                    mActvity
                                )

                                // The 1500 ms delay leaves the server's message visible before the
                                // dialog closes and the host activity finishes.
                                Handler().postDelayed({
                                    dismiss()
                                    mActvity.finish()
                                }, 1500)
                            } else {
                                // A 2xx reply with no body shows a generic error and closes only
                                // the dialog, keeping the activity open.
                                Util.displayMessage(
                                    mActvity.getString(R.string.something_went_wrong),
                                    mActvity
                                )
                                Handler().postDelayed({
                                    dismiss()
                                }, 1500)
                            }
                        } else {
                            // Any code other than those listed below leaves the dialog open with
                            // no feedback.
                            when (result.code()) {
                                401 -> {
                                    Util.logout(
                                        mActvity,
                                        result.errorBody()?.string() ?: ""
                                    )
                                }
                                406 -> {
                                    Util.updatePrivacyPolicy(
                                        mActvity,
                                        result.errorBody()?.string() ?: ""
                                    )
                                }
                                412,500 -> {
                                    // With no error body nothing is shown and the dialog stays
                                    // open.
                                    if (result.errorBody() != null) {
                                        val errorResponse: String = result.errorBody()!!.string()
                                        val mainObject = JSONObject(errorResponse)
                                        Util.displayMessage(
                                            mainObject.getString("message"),
                                            mActvity
                                        )
                                        Handler().postDelayed({
                                            dismiss()
                                            mActvity.finish()
                                        }, 1500)
                                    }

                                }
                            }
                        }
                    }
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A transport failure closes the dialog without any message.
                        dismiss()
                    }

                })
        }catch (e:Exception){
            // Only errors raised while building or enqueuing the request reach this block; the
            // callbacks run later, outside this try.
            e.message
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        sessionManager = SessionManager(requireActivity())
        val retrofit = APIClient.getClient(requireContext())
        apiService = retrofit.create(ApiService::class.java)
        mActvity= requireActivity()
        try {
            val deCryptor = DeCryptor()
            // The alias, together with the Base64-decoded ciphertext and IV stored in the session,
            // yields the plain token; companyId below follows the same pattern.
            accessToken = deCryptor.decryptData("accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            )

            companyId = deCryptor.decryptData("companyId", Base64.decode(
                sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT))

        } catch (e: Exception) {
            // On failure the earlier assignments still stand, so either value may stay empty.
            e.printStackTrace()
        }
        arguments?.getString("msg")?.let { message = it }
        // Bundle.getBoolean returns false for a missing key, so showProcess is false unless the
        // caller sets it.
        arguments?.getBoolean("isShowProcess")?.let { showProcess = it }

        // Revoke posts "REVOKED"; Cancel only closes the dialog and sends nothing.
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setCancelable(false)
            .setTitle(getString(R.string.title_role_transfer_invite))
            .setMessage(message)
            .setNegativeButton(getString(R.string.revoke)) { dialog, which ->
                checkAndSendStatus("REVOKED")
            }
            .setNeutralButton(getString(R.string.Cancel)) { dialog, which ->
                dialog.dismiss()
            }
        // The Process button posts the status string exactly as written here.
        if(showProcess) {
            builder
                .setPositiveButton(
                    getString(R.string.process)
                ) { dialog, which ->
                    checkAndSendStatus("PROCCESSED")
                }
        }
        return builder.create()
    }
}
