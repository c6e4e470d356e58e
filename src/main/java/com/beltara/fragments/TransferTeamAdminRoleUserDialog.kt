/*
 * Shows a non-cancelable invitation dialog where the user accepts or rejects a role transfer, then
 * posts that choice to the server. onCreateDialog first decrypts the stored access token and
 * company id and reads the company name, and these fields are later used by the button handlers. A
 * button press checks connectivity, sends the status asynchronously and reacts to the response
 * code. The dialog is dismissed after most outcomes, sometimes after a short delay so the message
 * can be read.
 */
package com.beltara.fragments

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
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferTeamAdminRoleUserDialog : DialogFragment() {

    private lateinit var sessionManager: SessionManager
    private lateinit var mActivity: FragmentActivity
    private lateinit var apiService: ApiService
    private var accessToken = ""
    private var companyId = ""
    private var companyName = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        sessionManager = SessionManager(requireContext())
        mActivity = requireActivity()
        apiService = APIClient.getClient(requireContext()).create(ApiService::class.java)

        // If any step here throws, the fields not yet assigned keep their initial values and the
        // dialog is still built and shown.
        try {
            // Decrypt the access token and company ID stored in the session
            val deCryptor = DeCryptor()
            // Each value is stored Base64-encoded together with its own IV, and both are decoded
            // before decryption under the matching alias.
            accessToken = deCryptor.decryptData(
                "accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            )
            companyId = deCryptor.decryptData(
                "companyId",
                Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            )
            // The company name is filled into the dialog message, so it must be read before the
            // builder runs.
            companyName = PrefsUtil.fetchPrefString(context, "user_info", "company_name")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Create an AlertDialog with Accept and Reject options
        return AlertDialog.Builder(
        requireContext()
        ,R.style.AlertDialogTheme
            )
            .setCancelable(false)
            .setTitle(getString(R.string.title_role_transfer_invite))
            .setMessage(getString(R.string.msg_role_transfer_invite,companyName))
            .setPositiveButton(getString(R.string.accept)) { _, _ ->
                sendStatusIfOnline("ACCEPTED")
            }
            .setNegativeButton(getString(R.string.reject)) { _, _ ->
                sendStatusIfOnline("REJECTED")
            }
            .create()
    }

    // Send the status only when a network connection is available
    private fun sendStatusIfOnline(status: String) {
        // When offline, no request is made; the user sees a notice and the dialog closes.
        if (ConnectionUtil.isNetworkAvailable(requireContext())) {
            postTransferStatus(status)
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), mActivity)
            dismiss()
        }
    }

    // Function to send the accept/reject status to the API
    private fun postTransferStatus(status: String) {
        // The request body is a single field, for example {"status":"ACCEPTED"} when Accept is
        // pressed.
        val jsonObject = JSONObject()
        jsonObject.put("status", status)

        val body = jsonObject.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        Util.printLog("ActiveUserListActivity", "Company id : $companyId")

        // The call is enqueued, so the dialog stays open until a callback dismisses it.
        apiService.updateTransferRoleStatus(companyId, body, "Bearer $accessToken")
            .enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, result: Response<ResponseBody>) {
                    if (result.isSuccessful) {
                        if (result.body() != null) {
                            // A response body can be read only once, so it is parsed straight into
                            // JSON to get the server's message.
                            val jsonObject = JSONObject(result.body()!!.string())
                            val strMsg = jsonObject.getString("message")
                            Util.displayMessage(strMsg, mActivity)
                            // The 1500 ms delay keeps the dialog up long enough for the message to
                            // be seen.
                            Handler().postDelayed({
                                dismiss()
                            }, 1500)
                        } else {
                            Util.displayMessage(
                                getString(R.string.something_went_wrong),
                                mActivity
                            )
                            Handler().postDelayed({
                                dismiss()
                            }, 1500)
                        }
                    } else {
                        // Status codes other than those listed below lead to no action, so the
                        // dialog stays open.
                        when (result.code()) {
                            // A 401 passes the error body, or an empty string if there is none, to
                            // the logout flow.
                            401 -> Util.logout(
                                mActivity,
                                if (result.errorBody() == null) "" else result.errorBody()!!
                                    .string()
                            )
                            // A 406 passes the error body on to the privacy policy update flow.
                            406 -> Util.updatePrivacyPolicy(
                                mActivity,
                                if (result.errorBody() == null) "" else result.errorBody()!!
                                    .string()
                            )
                            // For 412 and 500, the server message is shown only if the error body
                            // can be parsed; otherwise the exception is printed and the dialog
                            // stays open.
                            412, 500 -> if (result.errorBody() != null) {
                                try {
                                    val jsonObject = JSONObject(result.errorBody()!!.string())
                                    val strMsg = jsonObject.getString("message")
                                    Util.displayMessage(strMsg, mActivity)
                                    Handler().postDelayed({
                                        dismiss()
                                    }, 1500)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                // A transport failure closes the dialog without showing any message.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    dismiss()
                }
            })
    }

    // Clear any cached values when the dialog's view is destroyed
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var cachedValues: HashMap<String, Any>? = null

    // Clear cached values
    fun clearCache() {
        cachedValues?.clear()
    }
}
