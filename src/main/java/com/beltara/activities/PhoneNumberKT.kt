/*
 * Drives the phone-number step of sign-in: the user picks a country code and enters a number, the
 * app looks up the active companies for that number, and then it requests an OTP and opens
 * ValidateOtp. The log button checks runtime permissions first, then calls proceedAfterPermission,
 * which sends listActiveCompaniesPublic. Its response either auto-selects the single company,
 * shows a picker for several, or offers registration when the user is unknown. The chosen company
 * goes to sendOtpRequest, which calls generateOtp and forwards the form values as Intent extras.
 * Both requests show the progress bar and make the window untouchable until their callback clears
 * it, and they read the country and number views when they build each body, so onCreate must have
 * set the lateinit fields before any click.
 */
package com.beltara.activities

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.credentials.Credential
import com.google.gson.Gson
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.APIInterface
import com.beltara.application.App
import com.beltara.databinding.ActivityPhoneNumberBinding
import com.beltara.interfaces.AppPermissionCallback
import com.beltara.models.ListCompanyPojo
import com.beltara.utils.AppPermissionsRunTime
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.Constants
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registered as the click listener only for the drop icon, flag image and country text; the log
 * button and arrow use their own lambdas.
 */
class PhoneNumberKT : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled in onCreate with PHONE and the two storage permissions, and passed again when the
     * deny alert's accept button re-requests permissions.
     */
    private lateinit var permissionList: ArrayList<AppPermissionsRunTime.Permission>
    /**
     * Drawable id from getFlagResourceId, or 0 when no flag drawable matches; it is also passed to
     * the registration screens.
     */
    private var countryFlagId: Int = 0
    private lateinit var apiInterface: APIInterface
    private lateinit var binding: ActivityPhoneNumberBinding
    private lateinit var sessionManager: SessionManager
    /**
     * Replaced with a new random UUID on every generateDeviceId call and copied into
     * sessionManager each time.
     */
    private var deviceId: String? = null
    /**
     * Number passed in through the "mobile" extra; proceedAfterPermission rejects input that
     * equals it after trimming.
     */
    private var mobile: String? = ""
    /**
     * Starts from the "companyId" extra and is overwritten by the company chosen after the lookup.
     */
    private var companyId: String? = ""
    /**
     * Only read from the launching intent and forwarded unchanged to ValidateOtp.
     */
    private var accessCode: String? = ""
    /**
     * Invite flag from the intent; sendOtpRequest forwards it only when the chosen company differs
     * from invitedCompanyId.
     */
    private var isInvite: Boolean = false
    private var countryCode: String = ""
    private var mobileNumber: String? = ""
    /**
     * Company id from the invite extras, compared against the chosen company before invite extras
     * are forwarded.
     */
    private var invitedCompanyId: String? = ""

    // AppPermissionsRunTime
    private lateinit var permissionsRunTime: AppPermissionsRunTime

    /**
     * Builds a dialog with a custom title view and the text as its message. It cannot be
     * cancelled, so only OK closes it. It shows server errors that were split at their periods.
     */
    private fun showMessageDialog(title: String, message: String) {
        val inflater = layoutInflater
        val convertView = inflater.inflate(R.layout.dlg_title_otp, null)
        val dlgText = convertView.findViewById<TextView>(R.id.dlg_text_title)
        dlgText.setText(title)

        val builder = AlertDialog.Builder(this@PhoneNumberKT, R.style.AlertDialogTheme)
        builder.setCustomTitle(convertView)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.Ok)) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * The result of each permission overwrites one flag, and proceedAfterPermission runs only if
     * the last permission checked left it true. A granted permission sets it true. A permanent
     * denial sets it false and stops the loop. A denial that can still be retried sets it false,
     * except that RECEIVE_SMS counts as granted. For example, PHONE granted then storage denied
     * with a rationale ends false, so nothing is sent.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var isPermissionGrant = false

        // Results for any other request code are left to the superclass.
        if (requestCode == Constants.REQUEST_CODE) {
            for ((count, permission) in permissions.withIndex()) {

                if (grantResults[count] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionGrant = true
                    // Gives a fresh device id per granted permission; proceedAfterPermission
                    // generates another one before its request anyway.
                    generateDeviceId()
                } else if (grantResults[count] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, no rationale means the system will not prompt again, so only
                    // the settings screen can grant it.
                    if (!shouldShowRequestPermissionRationale(permission)) {

                        // RECEIVE_SMS is permanently denied without sending the user to settings;
                        // the loop still stops without proceeding.
                        if (permission != Manifest.permission.RECEIVE_SMS) {
                            permissionsRunTime.showSettingAlert(this@PhoneNumberKT)
                        }
                        isPermissionGrant = false

                        break
                    } else {
                        isPermissionGrant = false
                    }

                    // This is reached only when a rationale can still be shown. Accepting
                    // re-requests the whole list, whose result comes back here again. The return
                    // skips proceedAfterPermission in either case.
                    if (permission == Manifest.permission.READ_PHONE_STATE) {
                        permissionsRunTime.showDenyMessageAlert(permission, this@PhoneNumberKT, true, object : AppPermissionCallback {
                            override fun onAccept() {
                                permissionsRunTime.getPermission(permissionList, this@PhoneNumberKT)
                            }

                            override fun onReject() {

                            }
                        })
                        return
                    }

                    // A retryable RECEIVE_SMS denial counts as a grant, and the break stops later
                    // denials from clearing the flag.
                    if (permission == Manifest.permission.RECEIVE_SMS) {
                        isPermissionGrant = true
                        break
                    }

                }
            }

            if (isPermissionGrant) {
                proceedAfterPermission()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Requires at least 6 characters in the untrimmed field, and the trimmed input must differ
     * from the mobile extra. An empty field shows enter_mobile_number; any other failure, such as
     * "12345" or a repeat of mobile, shows invalid_mobile_number.
     */
    fun proceedAfterPermission() {
        Util.hideKeyboard(this)

        val phoneNumber = binding.phoneNumber.text.toString()
        if (phoneNumber.length < 6 || (mobile != null && mobile == binding.phoneNumber.text.toString().trim())) {
            val err = if (binding.phoneNumber.text.toString().isEmpty()) R.string.enter_mobile_number else R.string.invalid_mobile_number
            Util.displayMessage(
                getString(err)
                , this@PhoneNumberKT
            )
            return
        }

        // The try covers only the launch call; the coroutine body and the Retrofit callbacks run
        // later, outside it.
        try {

            // Runs on the main thread because it touches views; enqueue returns at once, so
            // nothing blocks here.
            lifecycleScope.launch(Dispatchers.Main) {
                generateDeviceId()
                if (ConnectionUtil.isNetworkAvailable(this@PhoneNumberKT)) {
                    // Touches are blocked until onResponse or onFailure clears the flag, which
                    // keeps the user from sending a second lookup.
                    binding.progressBar.visibility = View.VISIBLE
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                    val userDetail = JSONObject()
                    // The country text already holds the "+" prefix set by the picker or by
                    // onCreate, so the server receives a value such as "+91".
                    userDetail.put("mobileCountryCode", binding.countryText.text.toString())
                    userDetail.put("mobileNo", binding.phoneNumber.text.toString())

                    val jsonObjectString = userDetail.toString()
                    val body = jsonObjectString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                    val call = apiInterface.listActiveCompaniesPublic(body)
                    call.enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            try {
                                // UI is unlocked first so that every response path, including the
                                // early returns and caught exceptions below, leaves the screen
                                // usable.
                                binding.progressBar.visibility = View.GONE
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                                if (response.isSuccessful) {
                                    val gson = Gson()

                                    // Reading the body consumes it; a null body ends the callback
                                    // silently.
                                    val res = response.body()?.string() ?: return
                                    // Wrapping in JSONObject makes malformed JSON throw
                                    // JSONException, which the catch below logs, before Gson maps
                                    // the text to ListCompanyPojo.
                                    val activeCompanies = gson.fromJson(JSONObject(res).toString(), ListCompanyPojo::class.java)
                                    val list = activeCompanies.companiesList
                                    // Parallel arrays: index i of the names and of the ids
                                    // describe the same company, which showCompanyList relies on.
                                    val companyName = Array(list.size) { "" }
                                    val companyId = Array(list.size) { "" }
                                    for (i in list.indices) {
                                        companyName[i] = list[i].companyName
                                        companyId[i] = list[i].companyId
                                    }

                                    // Several companies open the picker, exactly one is used
                                    // directly, and an empty list does nothing further.
                                    if (list.size > 1) {
                                        showCompanyList(companyName, companyId)
                                    } else if (list.isNotEmpty()) {
                                        // The qualifier is needed because the local companyId
                                        // array shadows the field here.
                                        this@PhoneNumberKT.companyId = companyId[0]
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            sendOtpRequest(companyId[0])
                                        }
                                    }

                                } else {

                                    response.errorBody()!!.let {

                                        // Error bodies are expected to be JSON with a "message"
                                        // field; a missing field or invalid JSON throws
                                        // JSONException, which is logged below.
                                        val jsResponse = JSONObject(it.string())
                                        // An unknown user is offered registration on the default
                                        // domain, and also on a custom domain when no session is
                                        // logged in. Logged-in users on a custom domain get an
                                        // alert and the field is cleared.
                                        if (jsResponse.getString("message").equals("User not found.", ignoreCase = true)) {


                                            if (sessionManager.isDefaultDomain) {
                                                showCreateTeamDialog()
                                            } else {
                                                if (sessionManager.isLoggedIn) {
                                                    Util.showAlert(this@PhoneNumberKT, getString(R.string.no_phone_reg_error))
                                                    binding.phoneNumber.text.clear()
                                                } else {
                                                    showCreateTeamDialog()
                                                }
                                            }
                                        } else {
                                            // The invalid-number message is shown as-is; any other
                                            // message is split into a dialog title and body.
                                            if (jsResponse.getString("message").equals("Please enter valid mobile number.", ignoreCase = true)) {
                                                Util.displayMessage(jsResponse.getString("message"), this@PhoneNumberKT)
                                            } else {
                                                // Splits at every period: "Access denied. Ask
                                                // admin." gives the title "Access denied" and the
                                                // body " Ask admin". Text after a second period is
                                                // dropped, and a message with no period gets an
                                                // empty body.
                                                val title = jsResponse.getString("message").split("\\.".toRegex()).toTypedArray()
                                                showMessageDialog(title[0], title.getOrElse(1) { "" })
                                            }
                                        }
                                    }


                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                        // A transport failure only unlocks the UI and logs; the user sees no
                        // message.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            binding.progressBar.visibility = View.GONE
                            Util.printLog("phone", "error: ")
                        }
                    })
                } else {
                    // Offline: the progress bar was never shown, so only the message is needed.
                    Util.displayMessage(getString(R.string.no_internet_connection), this@PhoneNumberKT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Re-reads the country and number views rather than using the values from the lookup, so the
     * OTP goes to whatever the fields hold now. isRequiredToCreateCompany is always false here.
     */
    private fun sendOtpRequest(selectedCompanyId: String?) {
        try {

            // Checked before the progress bar and touch block, so the offline path has nothing to
            // undo.
            if (!ConnectionUtil.isNetworkAvailable(this@PhoneNumberKT)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this@PhoneNumberKT)
                return
            }

            // Generate OTP
            binding.progressBar.visibility = View.VISIBLE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            val userDetail = JSONObject()

            userDetail.put("mobileCountryCode", binding.countryText.text.toString())
            userDetail.put("mobileNo", binding.phoneNumber.text.toString())
            userDetail.put("isRequiredToCreateCompany", false)
            // selectedCompanyId may be null; JSONObject.put with a null value removes the key
            // rather than sending it.
            userDetail.put("companyId", selectedCompanyId)
            val jsonObjectString = userDetail.toString()
            val body = jsonObjectString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())


            val call = apiInterface.generateOtp(body)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Cleared on every response before branching, so success and error both leave
                    // the screen usable.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    binding.progressBar.visibility = View.GONE

                    if (response.isSuccessful) {

                        // Carries the values ValidateOtp needs to confirm the code against the
                        // same server, number and company.
                        val intent = Intent(this@PhoneNumberKT, ValidateOtp::class.java)
                        intent.putExtra("countryCode", binding.countryText.text.toString())
                        intent.putExtra("mobileNumber", binding.phoneNumber.text.toString())
                        intent.putExtra("companyId", selectedCompanyId)
                        intent.putExtra("accessCode", accessCode)
                        intent.putExtra("domainURL", sessionManager.serverURL)
                        intent.putExtra("isDefaultDomain", sessionManager.isDefaultDomain)
                        // Invite extras go only when the chosen company differs from the invited
                        // one: invited "A" and chosen "B" forwards them, while chosen "A" omits
                        // them.
                        if (invitedCompanyId != selectedCompanyId) {
                            intent.putExtra("isInvite", isInvite)
                            intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId)
                            Util.printLog("PhoneNumber", "CompId Invited: " + invitedCompanyId)
                        }

                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
                        // Cleared after launching ValidateOtp so that coming back shows an empty
                        // field.
                        binding.phoneNumber.setText("")

                    } else {
                        // Only HTTP 412 shows the server message; other error codes just leave the
                        // screen unlocked.
                        if (response.code() == 412) {
                            try {
                                response.errorBody()?.let {
                                    val jsResponse = JSONObject(it.string())
                                    Util.displayMessage(jsResponse.getString("message"), this@PhoneNumberKT)
                                }
                            } catch (e: Exception) {
                                Util.printLog("PhoneNumber", "Exception : " + e.message)
                            }
                        }
                    }
                }

                // As in the lookup, a failed call only restores the UI and logs.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    binding.progressBar.visibility = View.GONE
                    Util.printLog("phone", "error: ")
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Joins the three strings with single spaces and makes the fixed range 31 to 45 clickable
     * (setSpan's end index is exclusive), whatever the text is. The joined string must be at least
     * 46 characters, or setSpan throws. LinkMovementMethod is what delivers taps to the span.
     */
    private fun applyTermsLink(tac: String, privacyPolicy: String, str: String, termsText: TextView) {
        val term: String = tac + " " + privacyPolicy + " " + str
        val styledText: Spannable = SpannableString(term)

        styledText.setSpan(MyClickableSpan(term), 31, 46, 0)
        termsText.setText(styledText)
        termsText.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Each call replaces the id and persists it, so the value in the session is the one generated
     * last.
     */
    private fun generateDeviceId() {
        deviceId = UUID.randomUUID().toString()
        sessionManager.deviceId = deviceId
    }

    /**
     * Opens PrivacyPolicyActivity on tap and draws the linked range in colorPrimary without the
     * default underline.
     */
    inner class MyClickableSpan(text: String?) : ClickableSpan() {
        override fun onClick(tv: View) {
            Util.printLog("Phone Number", "onClick: ")
            val intent = Intent(this@PhoneNumberKT, PrivacyPolicyActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorPrimary)
            ds.isUnderlineText = false
        }

    }

    /**
     * Maps an ISO-style code to a drawable named "flag_" plus the lowercase code, for example "IN"
     * to flag_in. getIdentifier returns 0 when no such drawable exists. Locale.ENGLISH keeps
     * lowercase conversion independent of the device language.
     */
    private fun getFlagResourceId(code: String): Int {
        var resId = 0;
        try {
            resId = resources.getIdentifier("flag_${code.lowercase(Locale.ENGLISH)}", "drawable", packageName);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resId

    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the package; failures are only
     * printed.
     */
    private fun printKeyHash() {
        try {
            val info = packageManager.getPackageInfo("com.beltara", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Util.printLog("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    /**
     * Plays the slide-out-right exit animation after the normal back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right)
    }

    /**
     * Request code 100 is read as a Google credential result whose id becomes the phone number; a
     * null id sets empty text. Request code 1 is the SelectCountry result started from onClick. A
     * RESULT_OK result with no data throws NullPointerException.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null) {
                val credential: Credential? = data.getParcelableExtra("com.google.android.gms.credentials.Credential")
                val userPhoneNumber: String? = credential?.id

                binding.phoneNumber.setText(userPhoneNumber)
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                if (data.hasExtra("dial_code")) {
                    // Prefixes the returned dial code, for example "91" becomes "+91", matching
                    // the form the request bodies send.
                    binding.countryText.text = String.format(Locale.getDefault(), "%s%s", "+", data.getStringExtra("dial_code"))
                }
                if (data.hasExtra("country_code")) {
                    val countryCodeFlag = data.getStringExtra("country_code")
                    // The !! assumes a present "country_code" extra is non-null; the flag id is
                    // kept for the registration extras.
                    countryFlagId = getFlagResourceId(countryCodeFlag!!)
                    binding.flagImg.setImageResource(countryFlagId)
                }
            } else {
                throw NullPointerException()
            }
        }
    }

    /**
     * Any of the three country views opens SelectCountry with request code 1, which
     * onActivityResult handles.
     */
    override fun onClick(v: View?) {
        when {
            v?.id == R.id.drop_icon || v?.id == R.id.flag_img || v?.id == R.id.countryText -> {
                val intent = Intent(this, SelectCountry::class.java)
                startActivityForResult(intent, 1)
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
            }
        }
    }

    /**
     * The single-choice listener stores each tap in a one-element array that the OK lambda reads.
     * Pre-selection is 0, so OK without a tap picks the first company. OK writes the field
     * companyId and sends the OTP. The negative button just closes, and the UI is already unlocked
     * by then.
     */
    private fun showCompanyList(companyNames: Array<String>, companyIds: Array<String>) {

        var selectedItem = 0
        val tempPosition = intArrayOf(0)

        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.choose))
        builder.setSingleChoiceItems(companyNames, selectedItem) { dialog, which -> tempPosition[0] = which }

        builder.setPositiveButton(getString(R.string.Ok)) { dialog, which ->
            selectedItem = tempPosition[0]
            companyId = companyIds[selectedItem]
            dialog.dismiss()

            lifecycleScope.launch(Dispatchers.Main) {
                sendOtpRequest(companyId)
            }

            Util.printLog("PhoneNumber", "CompId : " + companyId)
        }

        builder.setNegativeButton(getString(R.string.material_calendar_negative_button), null)
        val alert: AlertDialog = builder.create()
        // Skips showing when the activity is finishing, since the response can arrive after the
        // user has left.
        if (!isFinishing) {
            alert.show()
        }
    }

    /**
     * Offers two routes: one view opens UserRegistration and the other opens RegisterCompany. Both
     * carry the entered number, country code, flag id, type false and comingFrom "PhoneNumber".
     * The dialog is dismissed after startActivity.
     */
    private fun showCreateTeamDialog() {

        val builder = AlertDialog.Builder(this@PhoneNumberKT, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_create_team, null)
        builder.setView(dialogView)
        val reBrandCont = dialogView.findViewById<LinearLayout>(R.id.reBrandCont)
        val findTeamContainer = dialogView.findViewById<LinearLayout>(R.id.findTeamContainer)

        val dialog = builder.create()

        reBrandCont.setOnClickListener {
            val intent = Intent(this@PhoneNumberKT, UserRegistration::class.java)
            intent.putExtra("contactNumber", binding.phoneNumber.text.toString())
            intent.putExtra("countryCode", binding.countryText.text.toString())
            intent.putExtra("countryFlagId", countryFlagId)
            intent.putExtra("type", false)
            intent.putExtra("comingFrom", "PhoneNumber")
            startActivity(intent)
            dialog.dismiss()
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }

        findTeamContainer.setOnClickListener {
            val intent = Intent(this@PhoneNumberKT, RegisterCompany::class.java)
            intent.putExtra("contactNumber", binding.phoneNumber.text.toString())
            intent.putExtra("countryCode", binding.countryText.text.toString())
            intent.putExtra("countryFlagId", countryFlagId)
            intent.putExtra("type", false)
            intent.putExtra("comingFrom", "PhoneNumber")
            startActivity(intent)
            dialog.dismiss()
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }

        dialog.show()
    }

    /**
     * The binding must be inflated and sessionManager created before anything else here, since the
     * later steps and every click handler read both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhoneNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this@PhoneNumberKT)

        /*ScreenShot Functionality*/
        if (sessionManager.screenshotEnabled) {
            // FLAG_SECURE is applied only when sessionManager.screenshotEnabled is true.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this@PhoneNumberKT, android.R.color.white)
        }

        (this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", ""))

        // Must be set before the log button can be clicked, since both requests go through it.
        apiInterface = APIClient.getClient(this).create(APIInterface::class.java)
        // AppPermissionsRunTime
        permissionsRunTime = AppPermissionsRunTime.getInstance()
        // The order here is the order in which getPermission receives the permissions.
        permissionList = ArrayList()
        permissionList.add(AppPermissionsRunTime.Permission.PHONE)
        permissionList.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE)
        permissionList.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE)

        binding.phoneNumber.let { Util.disableCopyPaste(it) }

        binding.arrow.visibility = View.GONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.phoneNumber.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        binding.header.typeface = (applicationContext as App).fontProximaLight
        binding.header1.typeface = (applicationContext as App).fontProximaBold
        binding.logButton.typeface = (applicationContext as App).fontProximaSemibold
        binding.phoneNumber.typeface = (applicationContext as App).fontProximaRegular
        binding.countryText.typeface = (applicationContext as App).fontProximaRegular

        // Defaults to India's flag and code; invite extras below may replace both.
        countryFlagId = getFlagResourceId("IN")
        binding.flagImg.setImageResource(countryFlagId)
        binding.countryText.setText(R.string.txt_india_code)
        binding.dropIcon.setOnClickListener(this)
        binding.flagImg.setOnClickListener(this)
        binding.countryText.setOnClickListener(this)

        printKeyHash()

        // On Android M and later, the request goes ahead at once only when getPermission returns
        // true; otherwise it continues only from onRequestPermissionsResult.
        binding.logButton.setOnClickListener {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionsRunTime.getPermission(permissionList, this@PhoneNumberKT)) {
                    proceedAfterPermission()
                }
            } else {
                proceedAfterPermission()
            }
        }

        binding.arrow.setOnClickListener { onBackPressed() }

        val mIntent = intent
        if (mIntent != null) {
            if (mIntent.hasExtra("companyId")) {
                companyId = intent.getStringExtra("companyId")
            }
            if (mIntent.hasExtra("accessCode")) {
                accessCode = intent.getStringExtra("accessCode")
            }
            if (mIntent.hasExtra("code")) {
                // The "code" extra only changes the button label; the request flow stays the same.
                binding.logButton.setText(R.string.txt_request_access_code)
            }
            if (mIntent.hasExtra("mobile")) {
                mobile = intent.getStringExtra("mobile")
            }

            var extraAction = ""
            if (mIntent.hasExtra("extraAction")) {
                extraAction = intent.getStringExtra("extraAction").toString()
            }

            var extraType = ""
            if (mIntent.hasExtra("extraType")) {
                extraType = intent.getStringExtra("extraType").toString()
            }

            var extraText = ""
            if (mIntent.hasExtra("extraText")) {
                extraText = intent.getStringExtra("extraText").toString()
            }
            // For an invite, the number, country code and flag are prefilled from the extras, and
            // the invited company is kept for sendOtpRequest.
            if (mIntent.hasExtra("isInvite")) {
                isInvite = mIntent.getBooleanExtra("isInvite", false)

                if (isInvite) {
                    if (intent.hasExtra("mobileNumber")) {
                        mobileNumber = intent.getStringExtra("mobileNumber")
                        if (!mobileNumber.isNullOrEmpty()) {
                            binding.phoneNumber.setText(mobileNumber)
                        }

                    }
                    if (intent.hasExtra("countryCode")) {
                        // Trimmed and given a "+" prefix so that it matches both the picker's
                        // format and the first field of the CountryCodes entries, for example "91"
                        // becomes "+91".
                        countryCode = mIntent.getStringExtra("countryCode")!!.trim()
                        if (countryCode.isNotEmpty()) {
                            if (!countryCode.startsWith("+")) {
                                countryCode = "+$countryCode"
                            }
                            binding.countryText.setText(countryCode)
                            var countryFlagCode = ""
                            // Each entry is split at commas; the first field, trimmed, is compared
                            // with the dial code, and the second field names the flag, as in
                            // "+91,IN" giving "IN". The loop stops at the first match.
                            for (item in resources.getStringArray(R.array.CountryCodes)) {
                                val parts = item.split(",".toRegex()).toTypedArray()
                                if (parts[0].trim() == countryCode) {
                                    countryFlagCode = parts[1]
                                    break
                                }
                            }
                            countryFlagId = getFlagResourceId(countryFlagCode)
                            binding.flagImg.setImageResource(countryFlagId)
                        }
                    }

                    if (intent.hasExtra("INVITED_COMPANY_ID")) {
                        invitedCompanyId = intent.getStringExtra("INVITED_COMPANY_ID")
                        Util.printLog("PhoneNumber", "CompId Invited: $invitedCompanyId")
                    }
                }
            }
        }

        // Built last so that the terms text and its clickable range are set on the final layout.
        applyTermsLink(getString(R.string.terms_and_condition1), getString(R.string.terms_and_condition2), getString(R.string.terms_and_condition3), binding.tvTerms)

    }

    /**
     * Runs on every resume, not just on the first launch. An "mComing" extra equal to "Session
     * Expired" (any case) refills the stored number and hides the cursor. Any other value clears
     * the field.
     */
    override fun onResume() {
        super.onResume()
        if (intent.hasExtra("mComing")) {
            if (intent.getStringExtra("mComing").equals("Session Expired", ignoreCase = true)) {
                binding.phoneNumber.setText(sessionManager.currentMobileNumber)
                binding.phoneNumber.isCursorVisible = false
            } else {
                binding.phoneNumber.text.clear()
            }
        }
    }

    companion object
}
