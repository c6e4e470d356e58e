/*
 * Shows a form for creating a new customer or editing the one passed in the intent extra
 * "currentCustomerItem", and sends it to the server. onCreate decrypts the access token and
 * company id from the session and wires every tappable view to onClick. The address, country and
 * photo are picked in other activities, and their results come back through onActivityResult,
 * which fills fields and updates the shared latitude, longitude, imagePath and photoUrl.
 * validateAndSubmit checks the fields and then calls createCustomer or updateCustomer, which turn
 * the current form state into one JSON body. A new photo is sent only if its upload has already
 * set photoUrl before submit.
 */
package com.beltara.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.beltara.Address.AddLocation
import com.beltara.Address.AddressInfoPojo
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityAddCustomerBinding
import com.beltara.interfaces.AppPermissionCallback
import com.beltara.models.CameraOptions
import com.beltara.models.Customer
import com.beltara.utils.AppPermissionsRunTime
import com.beltara.utils.BitmapUtil
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.Constants
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableEditText
import com.beltara.utils.hideView
import com.beltara.utils.loadImage
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.Locale

/**
 * The activity is its own click listener. onClick tells views apart by identity, so each view
 * wired in onCreate needs a matching branch there.
 */
class AddCustomerActivity : BaseActivity(), View.OnClickListener {
    private lateinit var apiService: ApiService
    /**
     * Absolute path of the most recent local image file. createImageFile sets it, and uploadImage
     * reads and overwrites that file. It is saved in onSaveInstanceState and restored in onCreate,
     * so a camera result that arrives after the activity is recreated still finds its file.
     */
    private var imagePath: String = ""
    private val sessionManager by lazy {
        SessionManager(this@AddCustomerActivity)
    }
    /**
     * Starts empty and stays empty if decryption in onCreate throws. It is passed to every API
     * call and also names the per-company image folder.
     */
    private var companyId: String = ""
    /**
     * Also decrypted in onCreate and sent as "Bearer <token>" on the upload, create and update
     * calls.
     */
    private var accessToken: String = ""
    private val customerBinding by lazy {
        ActivityAddCustomerBinding.inflate(layoutInflater)
    }
    private val entityTypes by lazy {
        resources.getStringArray(R.array.entity_types)
    }
    private val entityAdapter by lazy {
        ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            entityTypes
        )
    }
    /**
     * Non-null only in edit mode, that is, when the launching intent carried
     * "currentCustomerItem". updateCustomer reads its id.
     */
    private var customer: Customer? = null
    /**
     * Sent as the "photo" field on create and update. It holds the existing customer photo in edit
     * mode, or the "S3url" value from the last successful upload.
     */
    private var photoUrl: String? = ""
    private var permissions: ArrayList<AppPermissionsRunTime.Permission>? = null
    private var permissionsRunTime: AppPermissionsRunTime? = null
    /**
     * Stays 0.0 until a customer is loaded or a place is picked. Both create and update send the
     * coordinates as [longitude, latitude].
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Drawable id of the current flag. It is 0 when no "flag_<code>" drawable exists or the code
     * is null.
     */
    private var flagResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The path is restored before the layout is set, so an imagePath saved before recreation
        // wins over the empty default.
        imagePath = savedInstanceState?.getString("imagePath") ?: imagePath
        setContentView(customerBinding.root)
        // Retrofit service built from the shared client. It is used by uploadImage, createCustomer
        // and updateCustomer.
        apiService = APIClient.getClient(this).create(ApiService::class.java)
        permissionsRunTime = AppPermissionsRunTime.getInstance()
        // These three permissions are requested together whenever checkCameraPermission asks for
        // camera access.
        permissions = ArrayList()
        permissions!!.add(AppPermissionsRunTime.Permission.CAMERA)
        permissions!!.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE)
        permissions!!.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE)
        try {
            val deCryptor = DeCryptor()
            // Each value is stored in the session as Base64 ciphertext with its own Base64 IV.
            // Both are decoded to bytes before decryptData. A failure in either call skips the
            // rest of the block and leaves the fields empty.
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
        } catch (e: Exception) {
            e.printStackTrace()
        }
        customerBinding.flagImg.setOnClickListener(this)
        customerBinding.btnCreate.setOnClickListener(this)
        customerBinding.dropIcon.setOnClickListener(this)
        customerBinding.countryText.setOnClickListener(this)
        customerBinding.edtAddress.setOnClickListener(this)
        customerBinding.imgUploadCustomerImage.setOnClickListener(this)

        // The address cannot be typed in. Tapping it opens AddLocation through onClick, and the
        // picked place fills the field.
        customerBinding.edtAddress.disableEditText()
        // Applies the default flag and dial code. In edit mode, populateForm replaces them with
        // the customer's code.
        updateCountry()
        // The adapter must be attached before populateForm runs, because populateForm selects the
        // entity type by its position in this adapter.
        customerBinding.spnEntityType.adapter = entityAdapter
        // Edit mode changes the button text to the update string. validateAndSubmit later compares
        // that text with "Create" to choose between update and create.
        if (intent.hasExtra("currentCustomerItem")) {
            customer = intent.getSerializableExtra("currentCustomerItem") as Customer
            customerBinding.tilExtraInfo.visibleView()
            customerBinding.btnCreate.text = getString(R.string.update)
            supportActionBar?.title = getString(R.string.edit_customer)
            populateForm(customer!!)
        }
        customerBinding.spnEntityType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (customerBinding.spnEntityType.selectedItemPosition != position) customerBinding.spnEntityType.setSelection(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        customerBinding.edtEntityName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The GST field is shown only while the entity name is non-empty. In populateForm,
            // setting the entity name fires this watcher first. The gstNo check that follows then
            // has the final say on visibility.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    customerBinding.tilGst.hideView()
                } else {
                    customerBinding.tilGst.visibleView()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Util.hideKeyboard(this)
        when (item.itemId) {
            android.R.id.home -> {
                // Sends the toolbar's home arrow through onBackPressed, so it closes the screen
                // with the same slide-down animation.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
    }

    override fun onClick(v: View?) {
        when (v) {
            customerBinding.edtAddress -> {
                // Opens the place picker. Its result returns under request code 1012, where
                // applyLocation sets the coordinates and the address fields.
                startActivityForResult(
                    Intent(this@AddCustomerActivity, AddLocation::class.java).apply {
                        putExtra("comingFrom", "AddCustomerActivity")
                    },
                    1012
                )
                overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.stay_still
                )
            }
            // All three country views open the same country list. Its result returns under request
            // code 1011.
            customerBinding.flagImg, customerBinding.dropIcon, customerBinding.countryText -> {
                startActivityForResult(
                    Intent(
                        this@AddCustomerActivity,
                        SelectCountry::class.java
                    ), 1011
                )
                overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.stay_still
                )
            }
            customerBinding.btnCreate -> {
                // Validation runs first. The network request starts only if every check passes.
                validateAndSubmit()
            }
            customerBinding.imgUploadCustomerImage -> {
                showUploadOptions()
            }
        }
    }

    /**
     * Fills every field from the passed customer and keeps its photo URL and coordinates. Unless a
     * new upload or place replaces them, the same photo and location are sent back on update.
     */
    private fun populateForm(customer: Customer) {
        customerBinding.edtName.setText(customer.name)
        customerBinding.edtEmail.setText(customer.email)
        customerBinding.edtEntityName.setText(customer.entityName)
        // Position 0 stands for no entity type. Both create and update send "" for it, so an empty
        // stored type round-trips unchanged.
        if (customer.entityType.isEmpty()) {
            customerBinding.spnEntityType.setSelection(0)
        } else {
            customerBinding.spnEntityType.setSelection(
                entityAdapter.getPosition(
                    customer.entityType
                ), true
            )
        }
        if (customer.gstNo.isEmpty()) {
            customerBinding.tilGst.hideView()
        } else {
            customerBinding.tilGst.visibleView()
        }
        // The GST text is set whether or not the field is visible, so a hidden field still holds
        // the stored value.
        customerBinding.edtGst.setText(customer.gstNo)
        customerBinding.edtExtraInfo.setText(customer.title)
        customerBinding.edtAddress.setText(customer.address)
        customerBinding.edtDistrict.setText(customer.district)
        customerBinding.edtState.setText(customer.state)
        customerBinding.edtCountry.setText(customer.country)
        customerBinding.edtPinCode.setText(customer.pinCode)
        // Stored as [longitude, latitude]; an update sends them back unless a new place is picked.
        longitude = customer.location?.coordinates?.getOrNull(0) ?: 0.0
        latitude = customer.location?.coordinates?.getOrNull(1) ?: 0.0
        customerBinding.customerImage.loadImage(customer.photo)
        customerBinding.edtPNumber.setText(customer.mobileNo)
        // The customer's mobile country code feeds both the flag lookup and the dial-code label.
        // The label is then set again directly from the same code.
        val countryName = Util.getCountryName(this, customer.mobileCountryCode)
        updateCountry(countryName, customer.mobileCountryCode)
        customerBinding.countryText.text = customer.mobileCountryCode
        photoUrl = customer.photo
    }

    /**
     * Besides returning the new file, this updates imagePath. The camera and gallery flows rely on
     * that side effect.
     */
    private fun createImageFile(): File {
        val timeStamp = "JPEG_" + Date().time + "_"
        // If mkdirs fails, createTempFile throws an IOException. Both callers wrap the call in a
        // try, so no image flow starts.
        val storageDir = File(filesDir, "ralleria/images/$companyId")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // createTempFile inserts random digits between prefix and suffix, giving names like
        // JPEG_<millis>_<digits>.jpg. Images are kept per company under
        // filesDir/ralleria/images/<companyId>.
        val image = File.createTempFile(timeStamp, ".jpg", storageDir)
        imagePath = image.absolutePath
        return image
    }

    /**
     * Builds the drawable name from the lowercased code, for example "IN" becomes "flag_in".
     * getIdentifier returns 0 when no such drawable exists. A null code throws at the !! and is
     * caught, so the result is also 0.
     */
    private fun getFlagResourceId(code: String?): Int {
        return try {
            resources.getIdentifier(
                "flag_" + code!!.lowercase(Locale.ENGLISH),
                "drawable",
                packageName
            )
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * The defaults are used when the screen first opens. populateForm passes the customer's own
     * values.
     */
    private fun updateCountry(countryCode: String = "IN", dialCode: String = "+91") {
        flagResId = getFlagResourceId(countryCode)
        customerBinding.flagImg.setImageResource(flagResId)
        customerBinding.countryText.text = dialCode
    }

    private fun showUploadOptions() {
        // The order of these options matters: the dialog callback treats index 0 as camera and
        // index 1 as gallery.
        val items = arrayOf(
            CameraOptions(
                getString(R.string.txt_camera_option),
                R.mipmap.ic_camera
            ),
            CameraOptions(
                getString(R.string.txt_gallery_option),
                R.mipmap.ic_gallery
            )
        )
        val adapter = object : ArrayAdapter<CameraOptions?>(
            this@AddCustomerActivity,
            android.R.layout.select_dialog_item,
            android.R.id.text1,
            items
        ) {
            // Reuses the standard dialog row and adds an 18sp text size and each option's icon to
            // the left of its label.
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)
                textView.textSize = 18f
                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0)
                textView.compoundDrawablePadding = 0
                return view
            }
        }
        val builder = AlertDialog.Builder(
            this@AddCustomerActivity,
            R.style.Theme_AppCompat_Light_Dialog_Alert
        )
        builder.setTitle(getString(R.string.txt_select))
        builder.setAdapter(
            adapter
        ) { _: DialogInterface?, item: Int ->
            if (item == 0) {
                // Only the camera goes through a permission check. The gallery picker is started
                // directly.
                checkCameraPermission()
            } else if (item == 1) {
                startGalleryIntent()
            }
        }
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog: DialogInterface?, _: Int -> dialog?.dismiss() }
        builder.show()
    }

    private fun checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The camera starts here only when getPermission returns true. Otherwise
            // onRequestPermissionsResult calls this method again once CAMERA is granted.
            if (permissionsRunTime!!.getPermission(permissions, this)) {
                startCameraIntent()
            }
        } else {
            startCameraIntent()
        }
    }

    private fun startCameraIntent() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Looks up a static, no-argument StrictMode method by the name held in a string
                // resource and calls it. Any reflection error lands in the catch below, and no
                // camera intent is started.
                val m = StrictMode::class.java.getMethod(getString(R.string.file_uri_exposure))
                m.invoke(null)
            }
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app can take pictures, the method returns without creating a file.
            if (takePictureIntent.resolveActivity(packageManager) == null) return
            // The camera app writes the full-size photo into this file through EXTRA_OUTPUT.
            // Because imagePath now points to it, the 1014 result can call uploadImage(imagePath)
            // without extras.
            val photoFile = createImageFile()
            // A content URI from FileProvider lets the camera app write into this app's private
            // filesDir. The authority string must match the provider declared for the app.
            val photoURI: Uri = FileProvider.getUriForFile(
                this,
                "com.beltara.provider",
                photoFile
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, 1014)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startGalleryIntent() {
        // The picked image URI returns under request code 1013.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, 1013)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results are dropped for every request code, so fields and imagePath
        // stay unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            1012 -> {
                val addressInfo = AddressInfoPojo()
                if (intent != null) {
                    intent.getStringExtra("placeId")
                    addressInfo.address = intent.getStringExtra("address")
                    addressInfo.lat = intent.getStringExtra("lat")
                    addressInfo.lng = intent.getStringExtra("lng")
                    customerBinding.edtAddress.setText(addressInfo.address)
                    // The coordinates arrive as strings and are converted here. applyLocation may
                    // then replace the address just set with the geocoder's first address line.
                    applyLocation(addressInfo.lat.toDouble(), addressInfo.lng.toDouble())
                }
            }
            1011 -> {
                if (intent != null) {
                    if (intent.hasExtra("dial_code")) {
                        // The picker returns the dial code without a plus sign, for example "91",
                        // which is shown as "+91". createCustomer and updateCustomer send this
                        // label text as mobileCountryCode.
                        customerBinding.countryText.text = String.format(
                            Locale.getDefault(), "%s%s",
                            "+", intent.getStringExtra("dial_code")
                        )
                    }
                    if (intent.hasExtra("country_code")) {
                        flagResId = getFlagResourceId(intent.getStringExtra("country_code"))
                        customerBinding.flagImg.setImageResource(flagResId)
                    }
                }
            }
            // The camera wrote straight into the file created before launch, so the saved path is
            // all that is needed here.
            1014 -> uploadImage(imagePath)
            1013 -> try {
                val uri = intent!!.data
                val filePathColumn = arrayOf(
                    MediaStore.Images.Media.DATA
                )
                // Asks the media store for the DATA column, which holds the file path of the
                // picked image. Any failure from here on, including a null intent or URI, is
                // caught below.
                val cursor = contentResolver.query(uri!!, filePathColumn, null, null, null)
                if (cursor != null) cursor.use {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val picturePath = cursor.getString(columnIndex)
                    cursor.close()
                    // imagePath must be set before uploadImage, which reads and rewrites that
                    // field. createImageFile sets it to a new file holding a copy of the picked photo.
                    val copy = File(picturePath).copyTo(createImageFile(), overwrite = true)
                    uploadImage(copy.absolutePath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves the coordinates before geocoding, so they are kept even when the lookup throws or
     * returns nothing. The first result then overwrites address, country, state, district and pin
     * code.
     */
    private fun applyLocation(lat: Double, lng: Double) {
        val geocoder: Geocoder
        var addresses: List<Address?>? = null
        geocoder = Geocoder(this, Locale.getDefault())
        latitude = lat
        longitude = lng
        try {
            // Requests at most one result, and only addresses[0] is used.
            addresses = geocoder.getFromLocation(lat, lng, 1)
            if (addresses != null) {
                customerBinding.edtAddress.setText(addresses[0]!!.getAddressLine(0).toString())
                customerBinding.edtCountry.setText(addresses[0]!!.countryName.toString())
                customerBinding.edtState.setText(addresses[0]!!.adminArea)
                customerBinding.edtDistrict.setText(addresses[0]!!.locality)
                // A missing postal code becomes "". That later fails the 4 to 8 character pin code
                // check until the user types one.
                customerBinding.edtPinCode.setText(addresses[0]!!.postalCode ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On an IO coroutine, this decodes the image at path scaled for 400x400, rotates it using
     * imagePath and re-encodes it at quality 100. It overwrites the file at imagePath and uploads
     * that file as multipart field "fileUpload". The returned string is photoUrl as it stands when
     * the coroutine is launched; the new URL is stored later in onResponse.
     */
    private fun uploadImage(path: String): String {
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = BitmapUtil.decodeImageFromFiles(path, 400, 400)
            val rotatated = Util.getRotatedBitmap(Uri.parse(imagePath), bitmap)
            val data = BitmapUtil.getBytesFromBitmap(rotatated, 100)
            if (data != null) {
                var fos: FileOutputStream? = null
                try {
                    // The bytes are written to imagePath, not to path. In the gallery flow both
                    // point to the same copy, because createImageFile set imagePath just before
                    // the call.
                    fos = FileOutputStream(imagePath)
                    fos.write(data)
                    fos.close()
                    fos.flush()
                    val file = File(imagePath)
                    val requestFile: RequestBody =
                        file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    // The file name is also sent as a separate text part, next to the file part
                    // that carries it too.
                    val fileName: RequestBody = file.name.toRequestBody("multipart/form-data".toMediaTypeOrNull())
                    // MultipartBody.Part is used to send also the actual file name
                    val photo: MultipartBody.Part =
                        MultipartBody.Part.createFormData("fileUpload", file.name, requestFile)
                    // enqueue runs the request asynchronously. On Android, Retrofit delivers the
                    // callbacks on the main thread, so the views can be updated inside them.
                    apiService.uploadFile(companyId, photo, fileName, "Bearer $accessToken")
                        .enqueue(
                            object : Callback<ResponseBody?> {
                                override fun onResponse(
                                    call: Call<ResponseBody?>,
                                    response: Response<ResponseBody?>
                                ) {
                                    if (response.isSuccessful) {
                                        try {
                                            val responseString = response.body()!!.string()
                                            val serverResponse = JSONObject(responseString)
                                            // photoUrl changes only when the server returns
                                            // "S3url". Otherwise the previous photo URL, or the
                                            // existing customer photo, is sent on submit.
                                            if (serverResponse.has("S3url")) {
                                                photoUrl = serverResponse.getString("S3url")
                                                // The preview loads the local processed file, not
                                                // the uploaded URL.
                                                customerBinding.customerImage.loadImage(imagePath)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        // 401 logs the user out with the error body, 421 and 500
                                        // show the server's "message" field, and 406 opens the
                                        // privacy policy flow. Other codes show nothing.
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            var errorString = ""
                                            when (response.code()) {
                                                401 -> {
                                                    if (response.errorBody() != null) errorString =
                                                        response.errorBody()
                                                            ?.string()!!
                                                    Util.logout(
                                                        this@AddCustomerActivity,
                                                        errorString
                                                    )
                                                }
                                                421, 500 -> if (response.errorBody() != null) try {
                                                    val jObjError =
                                                        JSONObject(response.errorBody()?.string()!!)
                                                    Util.displayMessage(
                                                        jObjError.getString("message"),
                                                        this@AddCustomerActivity
                                                    )
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                                406 -> {
                                                    if (response.errorBody() != null) errorString =
                                                        response.errorBody()
                                                            ?.string()!!
                                                    Util.updatePrivacyPolicy(
                                                        this@AddCustomerActivity,
                                                        errorString
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                                    t.printStackTrace()
                                }
                            })
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The stream is closed again in finally, so it is released even when the write
                    // or upload setup throws.
                    try {
                        fos?.close()
                        fos?.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return photoUrl.toString()
    }

    /**
     * Sends a new customer built from the current form. Coordinates go out as a [longitude,
     * latitude] array; for example, longitude 77.59 and latitude 12.97 are sent as [77.59, 12.97].
     * Any exception, including a missing "message" key, shows the generic error text.
     */
    private fun createCustomer() {

        // Without a network connection, a message is shown and no coroutine is started.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet), this)
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("name", customerBinding.edtName.text.toString())
                jsonObject.put("email", customerBinding.edtEmail.text.toString())
                jsonObject.put("entityName", customerBinding.edtEntityName.text.toString())
                // The first spinner entry means no type, so its label is never sent.
                if (customerBinding.spnEntityType.selectedItemPosition != 0) {
                    jsonObject.put(
                        "entityType",
                        customerBinding.spnEntityType.selectedItem.toString()
                    )
                } else {
                    jsonObject.put("entityType", "")
                }
                jsonObject.put("mobileNo", customerBinding.edtPNumber.text.toString())
                jsonObject.put(
                    "mobileCountryCode",
                    customerBinding.countryText.text.toString()
                )
                jsonObject.put("address", customerBinding.edtAddress.text.toString())
                jsonObject.put("district", customerBinding.edtDistrict.text.toString())
                jsonObject.put("state", customerBinding.edtState.text.toString())
                jsonObject.put("country", customerBinding.edtCountry.text.toString())
                jsonObject.put("pinCode", customerBinding.edtPinCode.text.toString())
                jsonObject.put("title", customerBinding.edtExtraInfo.text.toString())
                jsonObject.put("photo", photoUrl)
                val latLong = JSONArray()
                latLong.put(longitude)
                latLong.put(latitude)
                jsonObject.put("latLong", latLong)
                jsonObject.put("gstNo", customerBinding.edtGst.text.toString())
                jsonObject.put("title", customerBinding.edtExtraInfo.text.toString())
                val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val response = apiService.addCustomer(companyId, body, "Bearer $accessToken")
                if (response.isSuccessful) {
                    val serverResponse = JSONObject(response.body()!!.string())
                    val message = serverResponse.getString("message")
                    Util.displayMessage(message, this@AddCustomerActivity)
                    Util.hideKeyboard(this@AddCustomerActivity)
                    // Waits 200 ms after showing the server message, then closes the form.
                    delay(200)
                    finish()
                } else {
                    var errorString = ""
                    // 401 logs the user out, 406 opens the privacy policy flow, and 500 or 412
                    // show the server's "message". Other error codes leave the form open with no
                    // message.
                    when (response.code()) {
                        401 -> {
                            if (response.errorBody() != null) errorString =
                                response.errorBody()?.string()!!
                            Util.logout(this@AddCustomerActivity, errorString)
                        }
                        406 -> {
                            if (response.errorBody() != null) errorString =
                                response.errorBody()?.string()!!
                            Util.updatePrivacyPolicy(this@AddCustomerActivity, errorString)
                        }
                        500, 412 -> if (response.errorBody() != null) {
                            val jObjError = JSONObject(response.errorBody()?.string()!!)
                            Util.displayMessage(
                                jObjError.getString("message"),
                                this@AddCustomerActivity
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Util.displayMessage(
                    getString(R.string.something_went_wrong),
                    this@AddCustomerActivity
                )
            }
        }
    }

    /**
     * Same payload as createCustomer plus "customerId", sent to the edit endpoint. The fields are
     * filled only when customer is non-null; otherwise the body is an empty JSON object.
     */
    private fun updateCustomer() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet), this)
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val jsonObject = JSONObject()
                if (customer != null) {
                    jsonObject.put("customerId", customer!!.id)
                    jsonObject.put("name", customerBinding.edtName.text.toString())
                    jsonObject.put("email", customerBinding.edtEmail.text.toString())
                    jsonObject.put("entityName", customerBinding.edtEntityName.text.toString())
                    if (customerBinding.spnEntityType.selectedItemPosition != 0) {
                        jsonObject.put(
                            "entityType",
                            customerBinding.spnEntityType.selectedItem.toString()
                        )
                    } else {
                        jsonObject.put("entityType", "")
                    }
                    jsonObject.put("mobileNo", customerBinding.edtPNumber.text.toString())
                    jsonObject.put(
                        "mobileCountryCode",
                        customerBinding.countryText.text.toString()
                    )
                    jsonObject.put("address", customerBinding.edtAddress.text.toString())
                    jsonObject.put("district", customerBinding.edtDistrict.text.toString())
                    jsonObject.put("state", customerBinding.edtState.text.toString())
                    jsonObject.put("country", customerBinding.edtCountry.text.toString())
                    jsonObject.put("pinCode", customerBinding.edtPinCode.text.toString())
                    jsonObject.put("photo", photoUrl)
                    val latLong = JSONArray()
                    latLong.put(longitude)
                    latLong.put(latitude)
                    jsonObject.put("latLong", latLong)
                    jsonObject.put("gstNo", customerBinding.edtGst.text.toString())
                    jsonObject.put("title", customerBinding.edtExtraInfo.text.toString())
                }
                val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val response = apiService.editCustomerDetails(companyId, body, "Bearer $accessToken")
                if (response.isSuccessful) {
                    val serverResponse = JSONObject(response.body()!!.string())
                    val message = serverResponse.getString("message")
                    Util.displayMessage(message, this@AddCustomerActivity)
                    Util.hideKeyboard(this@AddCustomerActivity)
                    delay(200)
                    finish()
                } else {
                    var errorString = ""
                    when (response.code()) {
                        401 -> {
                            if (response.errorBody() != null) errorString =
                                response.errorBody()?.string()!!
                            Util.logout(this@AddCustomerActivity, errorString)
                        }
                        406 -> {
                            if (response.errorBody() != null) errorString =
                                response.errorBody()?.string()!!
                            Util.updatePrivacyPolicy(this@AddCustomerActivity, errorString)
                        }
                        500, 412 -> if (response.errorBody() != null) {
                            val jObjError = JSONObject(response.errorBody()?.string()!!)
                            Util.displayMessage(
                                jObjError.getString("message"),
                                this@AddCustomerActivity
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Util.displayMessage(
                    getString(R.string.something_went_wrong),
                    this@AddCustomerActivity
                )
            }
        }
    }

    /**
     * Checks run in order, and only the first failure is shown. The name is required, and the
     * email is optional but must match the email pattern when given. The phone must be 8 to 15
     * characters, and address, district, state and country are required. The pin code must be 4 to
     * 8 characters, so "560001" passes and "123" fails.
     */
    private fun validateAndSubmit() {
        if (customerBinding.edtName.text.toString().isEmpty()) {
            Util.displayMessage("Enter a name", this)
        } else if (customerBinding.edtEmail.text.toString().isNotEmpty() &&
            !isValidEmail(customerBinding.edtEmail.text.toString())
        ) {
            Util.displayMessage("Enter a valid email", this)
        } else if (customerBinding.edtPNumber.text.toString().length < 8 ||
            customerBinding.edtPNumber.text.toString().length > 15
        ) {
            Util.displayMessage("Enter a valid phone number", this)
        } else if (customerBinding.edtAddress.text.toString().isEmpty()) {
            Util.displayMessage("Enter address", this)
        } else if (customerBinding.edtDistrict.text.toString().isEmpty()) {
            Util.displayMessage("Enter a district", this)
        } else if (customerBinding.edtState.text.toString().isEmpty()) {
            Util.displayMessage("Enter a State", this)
        } else if (customerBinding.edtCountry.text.toString().isEmpty()) {
            Util.displayMessage("Enter a Country", this)
        } else if (customerBinding.edtPinCode.text.toString().length < 4 ||
            customerBinding.edtPinCode.text.toString().length > 8
        ) {
            Util.displayMessage("Enter a valid pincode", this)
        } else {
            // Any button text other than "Create" (ignoring case) leads to an update. Edit mode
            // sets the text in onCreate.
            if ("Create".equals(customerBinding.btnCreate.text.toString(), ignoreCase = true)) {
                createCustomer()
            } else {
                updateCustomer()
            }
        }
    }

    private fun isValidEmail(target: String): Boolean {
        return Patterns.EMAIL_ADDRESS
            .matcher(target).matches()
    }

    /**
     * Handles only Constants.REQUEST_CODE and walks each requested permission in turn. A granted
     * CAMERA permission re-runs checkCameraPermission, which starts the camera once getPermission
     * returns true. The first denial that shows a dialog ends the loop, so later entries are not
     * handled.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Constants.REQUEST_CODE -> for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i] == Manifest.permission.CAMERA) {
                        checkCameraPermission()
                    }
                    if ((permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) && (
                                permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
                        startGalleryIntent()
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    when {
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> TODO("VERSION.SDK_INT < M")
                        // When the system says no rationale should be shown, the user is pointed
                        // to the settings screen instead of being asked again.
                        !shouldShowRequestPermissionRationale(permissions[i]) -> {
                            permissionsRunTime!!.showSettingAlert(this)
                            return
                        }
                        permissions[i] == Manifest.permission.CAMERA ||
                                permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE ||
                                permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            // Explains the denied permission. Accepting asks for the whole
                            // permission list again through getPermission.
                            permissionsRunTime!!.showDenyMessageAlert(
                                permissions[i], this, false,
                                object : AppPermissionCallback {
                                    override fun onReject() {}
                                    override fun onAccept() {
                                        permissionsRunTime!!.getPermission(
                                            this@AddCustomerActivity.permissions,
                                            this@AddCustomerActivity
                                        )
                                    }
                                })
                            return
                        }
                    }
                }
            }
        }
    }

}
