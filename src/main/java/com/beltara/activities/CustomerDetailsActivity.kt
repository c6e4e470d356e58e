/*
 * Shows one customer's details screen. On each start it posts the customer id to the details
 * endpoint, turns the HTTP outcome into a ResourceCustomerDetails value and binds the customer
 * card, notes, first appointment, leads and documents, switching empty sections to placeholder
 * text. A document upload starts from the camera, gallery or PDF picker and arrives through
 * onActivityResult. There the file's name and extension are recorded and the file is sent as
 * multipart; the reply becomes an UploadDocStates value, and on success the returned S3url is
 * posted as a customer document before the screen reloads through onStart. accessToken and
 * companyId are decrypted in onCreate and sent with every request, so onCreate must finish before
 * any network call. A 401 reply logs out and a 406 reply goes to the privacy policy flow.
 */
package com.beltara.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.CustomerDocumentAdapter
import com.beltara.adapter.CustomerLeadsAdapter
import com.beltara.adapter.NoteAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityCustomerDetailsBinding
import com.beltara.enum_.ResourceCustomerDetails
import com.beltara.enum_.UploadDocStates
import com.beltara.models.CameraOptions
import com.beltara.models.Customer
import com.beltara.models.CustomerDetailsResponseModel
import com.beltara.models.CustomerDocDetail
import com.beltara.models.CustomerLeadDetail
import com.beltara.models.Note
import com.beltara.utils.AppPermissionsRunTime
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DateUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.hideView
import com.beltara.utils.loadNormalImage
import com.beltara.utils.openDialer
import com.beltara.utils.openMailApps
import com.beltara.utils.openMap
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Objects

/**
 * Acts as the click listener for its own views and as the interaction callback for the leads and
 * documents adapters, which receive this activity in their constructors.
 */
class CustomerDetailsActivity : BaseActivity(),
    View.OnClickListener, CustomerLeadsAdapter.LeadInteraction,
    CustomerDocumentAdapter.Interaction {
    /**
     * Inflated on first access; onCreate passes its root to setContentView, so every later view
     * lookup goes through this same binding instance.
     */
    private val binding: ActivityCustomerDetailsBinding by lazy {
        ActivityCustomerDetailsBinding.inflate(layoutInflater)
    }
    /**
     * Created in onCreate from APIClient; every request method in this class assumes it is already
     * initialised.
     */
    private lateinit var apiService: ApiService
    /**
     * Set only by bindCustomerDetails after a successful details load, so it stays null before
     * that; the delete menu, the edit intent, the new-lead intent and the address click all meet
     * that null case.
     */
    private var customer: Customer? = null
    /**
     * Covers the details fetch started in onStart and is closed by handleDetailsResult.
     */
    private lateinit var loadingDialog: ProgressDialog
    /**
     * Covers both the file upload and the follow-up document post; it stays open across both
     * steps.
     */
    private lateinit var uploadingDialog: ProgressDialog
    /**
     * True after a NoDataResponse and false after a success; updateContentVisibility reads it to
     * choose between the content and the no-data icon.
     */
    private var showingNoData = false
    /**
     * Holds the S3url from the latest successful upload; handleUploadDocState posts this field
     * rather than the url carried inside the state, and both hold the same string.
     */
    private var uploadedUrl = ""
    /**
     * Absolute path of the camera target, written by createImageFile and read when the result for
     * request code 102 arrives.
     */
    private var cameraImagePath = ""
    /**
     * Copied from the loaded customer and compared with currentUserId in canEditCustomer.
     */
    private var createdBy = ""
    private var currentUserId = ""
    /**
     * Name and extension of the file being uploaded, set by setFileInfo and sent by
     * postCustomerDocument as documentName and documentType.
     */
    private var fileName = ""
    private var fileExtension = ""

    /**
     * Posts a JSON body holding only customerId, together with the company id and bearer token. On
     * success it shows the server's message, waits 200 ms and finishes the screen; without network
     * it only shows the no-internet message.
     */
    private fun deleteCustomer(id: String) {
        if (ConnectionUtil.isNetworkAvailable(this@CustomerDetailsActivity)) {
            lifecycleScope.launch(Dispatchers.Main) {
                try {

                    val jsonObject = JSONObject()
                    jsonObject.put("customerId", id)

                    val requestBody = jsonObject.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())

                    val response: Response<ResponseBody> =
                        apiService.deleteCustomer(
                            companyId,
                            requestBody,
                            "Bearer $accessToken"
                        )

                    if (response.isSuccessful) {
                        val jsonObjectMain = JSONObject(response.body()!!.string())
                        Util.displayMessage(
                            jsonObjectMain.getString("message"),
                            this@CustomerDetailsActivity
                        )
                        // The 200 ms pause runs before finish(), so the message is shown while
                        // this screen is still open.
                        delay(200)
                        finish()
                    } else {
                        // 401 passes the raw error body to logout and 406 passes it to the privacy
                        // policy update; 412 and 500 show the error body's message field; any
                        // other code shows nothing.
                        if (response.code() == 401) {
                            Util.logout(
                                this@CustomerDetailsActivity,
                                response.errorBody()?.string() ?: ""
                            )
                        } else if (response.code() == 406) {
                            Util.updatePrivacyPolicy(
                                this@CustomerDetailsActivity,
                                response.errorBody()?.string() ?: ""
                            )
                        } else if (response.code() == 412 || response.code() == 500) {
                            if (response.errorBody() != null)
                                Util.displayMessage(
                                    JSONObject(response.errorBody()!!.string()).getString("message"),
                                    this@CustomerDetailsActivity
                                )
                        }
                    }
                } catch (exception: Exception) {
                    // Reached by a thrown request or by a reply whose JSON has no message field;
                    // both end in the generic message.
                    exception.printStackTrace()
                    Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@CustomerDetailsActivity
                    )
                }
            }
        } else {
            Util.displayMessage(getString(R.string.no_internet), this@CustomerDetailsActivity)
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. The positive button carries the
     * cancel label and only dismisses, while the negative button carries only_delete and starts
     * deleteCustomer with the customer's id.
     */
    private fun showDeleteDialog(customer: Customer) {
        val deleteBuilder: AlertDialog.Builder = AlertDialog.Builder(
            this@CustomerDetailsActivity,
            R.style.AlertDialogTheme
        )
        deleteBuilder.setTitle(getString(R.string.delete_customer))
            .setMessage(getString(R.string.are_you_sure)).setCancelable(false)
            .setPositiveButton(getString(R.string.cancel)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
            .setNegativeButton(getString(R.string.only_delete))
            { dialogInterface: DialogInterface, _: Int ->
                deleteCustomer(customer.id)
                dialogInterface.dismiss()
            }
            .show()
    }

    /**
     * Built on first use by checkCameraPermission.
     */
    private val permissionsRunTime: AppPermissionsRunTime by lazy {
        AppPermissionsRunTime()
    }
    /**
     * Filled in onCreate with the camera, read storage and write storage permissions, in that
     * order, and handed to the helper as one request.
     */
    private val permissions: ArrayList<AppPermissionsRunTime.Permission> = ArrayList()

    /**
     * Passed as EXTRA_MIME_TYPES so that pickers honouring that extra also limit the choice to
     * PDFs, in addition to the intent type.
     */
    private val pdfMimeTypes = arrayOf(
        "application/pdf"
    )

    /**
     * Builds the camera target under filesDir. companyId and user id are joined with no separator,
     * e.g. "c1" and "u9" give "ralleria/images/c1u9/uploadDoc_<millis>.jpg". The directory is created
     * if missing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one onCreate reads back with getString.
        outState.putString("cameraImagePath", cameraImagePath)
    }

    private fun createImageFile(): File {
        val directoryIMG = File(
            filesDir, "ralleria/images/$companyId" +
                    PrefsUtil.fetchPrefString(
                        this,
                        PrefsUtil.USER_INFO,
                        PrefsUtil.USER_ID
                    )
        )
        // mkdirs also creates any missing parent folders under filesDir.
        if (!directoryIMG.exists()) directoryIMG.mkdirs()
        // The millisecond timestamp keeps captures taken at different moments from sharing a file
        // name.
        val imageName = "uploadDoc_" + Date().time + ".jpg"
        // Only the path is built here; the image itself is written by the camera app through the
        // EXTRA_OUTPUT uri set in launchCamera.
        val mypath = File(directoryIMG, imageName)
        cameraImagePath = mypath.absolutePath
        return mypath
    }

    /**
     * Second step of an upload: records the uploaded url against customerId together with fileName
     * and fileExtension from setFileInfo. The uploading dialog opened by showUploadingDialog stays
     * up until this reply arrives.
     */
    private fun postCustomerDocument(url: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("customerId", customerId)
                jsonObject.put("documentName", fileName)
                jsonObject.put("documentUrl", url)
                jsonObject.put("documentType", fileExtension)

                val requestBody = jsonObject.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())

                val response: Response<ResponseBody> =
                    apiService.addCustomerDocument(companyId, requestBody, "Bearer $accessToken")
                // Closed before the status check, so every reply path and the catch below leave
                // the dialog closed.
                uploadingDialog.cancel()
                if (response.isSuccessful) {
                    val jsonObjectMain = JSONObject(response.body()!!.string())
                    Util.displayMessage(
                        jsonObjectMain.getString("message"),
                        this@CustomerDetailsActivity
                    )
                    delay(200)
                    // Calling onStart directly reruns its clear-and-fetch, so the new document
                    // appears from a fresh details load instead of being added to the list
                    // locally.
                    onStart()
                } else {
                    // Same status handling as deleteCustomer: 401 logs out, 406 opens the privacy
                    // policy flow, 412 and 500 show the message field, and other codes show
                    // nothing.
                    if (response.code() == 401) {
                        Util.logout(
                            this@CustomerDetailsActivity,
                            response.errorBody()?.string() ?: ""
                        )
                    } else if (response.code() == 406) {
                        Util.updatePrivacyPolicy(
                            this@CustomerDetailsActivity,
                            response.errorBody()?.string() ?: ""
                        )
                    } else if (response.code() == 412 || response.code() == 500) {
                        if (response.errorBody() != null)
                            Util.displayMessage(
                                JSONObject(response.errorBody()!!.string()).getString("message"),
                                this@CustomerDetailsActivity
                            )
                    }
                }

            } catch (exception: Exception) {
                uploadingDialog.cancel()
                // On an exception the dialog is closed and the generic message is shown.
                exception.message
                Util.displayMessage(
                    getString(R.string.something_went_wrong),
                    this@CustomerDetailsActivity
                )
            }
        }
    }

    /**
     * Builds a FileProvider uri for a new file and starts the camera with request code 102. If no
     * app handles ACTION_IMAGE_CAPTURE, nothing happens and no message is shown.
     */
    private fun launchCamera() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later, StrictMode's disableDeathOnFileUriExposure is looked up and
                // called by name through reflection; if that throws, the catch runs and the
                // capture is skipped.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            if (intent.resolveActivity(packageManager) != null) {
                val photoFile = createImageFile()
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws and the catch only prints the stack trace.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    "com.beltara.provider",
                    photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Request code 102 is matched in onActivityResult, which uploads the file at
                // cameraImagePath.
                startActivityForResult(intent, 102)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * On M and later the camera opens here only when getPermission returns true for the whole
     * list; on earlier versions it opens directly with no check.
     */
    private fun checkCameraPermission() {
        //1. check for build version first...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //and then check for permissions
            val result = permissionsRunTime.getPermission(permissions, this)
            if (result) {
                launchCamera()
            }
        } else {
            launchCamera()
        }
    }

    /**
     * Request code 101; the returned uri is turned into a filesystem path by FileUtils.getPath in
     * onActivityResult.
     */
    private fun pickPdfFile() {
        val pdfIntent = Intent(Intent.ACTION_GET_CONTENT)
        pdfIntent.type = "application/pdf"
        pdfIntent.putExtra(Intent.EXTRA_MIME_TYPES, pdfMimeTypes)
        startActivityForResult(pdfIntent, 101)
    }

    /**
     * Request code 100; ACTION_PICK is restricted to JPEG images, and the path is read from the
     * MediaStore DATA column when the result returns.
     */
    private fun pickImageFile() {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/jpeg"
        startActivityForResult(pickPhoto, 100)
    }

    /**
     * Fills the customer card. Entity name and type are shown or hidden depending on whether they
     * are empty, and the email row is made visible only when an email is present.
     */
    private fun bindCustomer(customer: Customer) {
        binding.apply {
            customerNameText.text = customer.name
            addressText.text = customer.address
            if (customer.entityName.isNotEmpty()) {
                entityNameText.visibleView()
                entityNameText.text = customer.entityName
            } else {
                entityNameText.hideView()
            }
            if (customer.entityType.isNotEmpty()) {
                entityTypeText.visibleView()
                entityTypeText.text = customer.entityType
            } else {
                entityTypeText.hideView()
            }
            if (customer.email.isNotEmpty()) {
                containerEmail.visibleView()
                customerEmailText.text = customer.email
            }
            // Country code and number are joined with no separator, so "+1" and "5550100" give
            // "+15550100"; onClick later dials this exact text.
            customerNumberText.text = String.format(
                Locale.getDefault(),
                "%s%s",
                customer.mobileCountryCode,
                customer.mobileNo
            )
            customerAddressText.text = customer.address
            customerAvatar.loadNormalImage(customer.photo)
        }
    }

    /**
     * Binds a successful details reply. Notes are appended to the list that onStart cleared, so
     * the adapter holds only this load's notes. Leads and documents instead replace their fields
     * with the reply's lists.
     */
    private fun bindCustomerDetails(getAllCustomerDetailsResponse: CustomerDetailsResponseModel) {
        val customer = getAllCustomerDetailsResponse.customer
        this.customer = customer
        bindCustomer(customer)
        createdBy = customer.createdBy
        // Reruns onPrepareOptionsMenu now that createdBy is known, so the visibility of edit and
        // delete reflects this customer.
        invalidateOptionsMenu()
        val notes = getAllCustomerDetailsResponse.notes
        if (notes.isNotEmpty()) {
            this.notes.addAll(notes)
            // submitList receives the same ArrayList instance on every load; notifyDataSetChanged
            // forces the rows to redraw.
            notesAdapter.submitList(this.notes)
            notesAdapter.notifyDataSetChanged()
        }
        updateNotesVisibility()

//        Appointments
        if (getAllCustomerDetailsResponse.appointmentDetails.isEmpty()) {
            binding.containerEvents.hideView()
            binding.noEventText.visibleView()
        } else {
            binding.containerEvents.visibleView()
            binding.noEventText.hideView()
            val appointmentList = getAllCustomerDetailsResponse.appointmentDetails
            // Only the first appointment is shown; its epoch callTime is formatted with the
            // 12-hour pattern dd MMM yyyy hh:mm a.
            binding.appointmentStatusText.text = appointmentList[0].status
            val scheduledTime =
                DateUtil.epochToDate(appointmentList[0].callTime, "dd MMM yyyy hh:mm a")
            binding.appointmentTimeText.text =
                getString(R.string.customer_scheduled_status, scheduledTime)
        }

//        Leads
        if (getAllCustomerDetailsResponse.customerLeadDetails.isEmpty()) {
            binding.noLeadsText.visibleView()
            binding.leadList.visibility = View.GONE
        } else {
            binding.noLeadsText.hideView()
            binding.leadList.visibility = View.VISIBLE
            // customerLeads now points at the reply's own list, and that is the list the next
            // onStart clears.
            customerLeads = getAllCustomerDetailsResponse.customerLeadDetails
            leadsAdapter.submitList(customerLeads)
            leadsAdapter.notifyDataSetChanged()
        }
//        Documents
        if (getAllCustomerDetailsResponse.customerDocDetails.isEmpty()) {
            binding.noDocText.visibleView()
            binding.customerDocsList.visibility = View.GONE
        } else {
            binding.noDocText.hideView()
            binding.customerDocsList.visibility = View.VISIBLE
            // As with leads, the field takes the reply's list, and onStart clears it on the next
            // load.
            customerDocs = getAllCustomerDetailsResponse.customerDocDetails
            documentsAdapter.submitList(customerDocs)
            documentsAdapter.notifyDataSetChanged()
        }
        // Applies showingNoData, which handleDetailsResult set to false just before this call.
        updateContentVisibility()
    }

    /**
     * A spinner that back or an outside tap cannot close; it closes only through the cancel()
     * calls in this class.
     */
    private fun setupProgressDialog(dialog: ProgressDialog, message: String) {
        dialog.apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            progress = 0
            isIndeterminate = false
            setMessage(message)
        }
    }

    /**
     * The name and extension feed postCustomerDocument. For example, uploadDoc_1700.jpg gives
     * fileName uploadDoc_1700.jpg and fileExtension jpg; FilenameUtils keeps the extension's case.
     * A failure is ignored and leaves the previous values in place.
     */
    private fun setFileInfo(file: File) {
        try {
            fileName = file.name
            fileExtension = FilenameUtils.getExtension(fileName)
        } catch (exception: Exception) {
            exception.message
        }
    }


    /**
     * The three list setups differ only in their RecyclerView and adapter. Each adds a vertical
     * divider and runs once from onCreate, so a second call would stack a second divider.
     */
    private fun setupDocumentsList() {
        binding.customerDocsList.apply {
            adapter = documentsAdapter
            layoutManager = LinearLayoutManager(
                this@CustomerDetailsActivity,
                RecyclerView.VERTICAL,
                false
            )
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(this@CustomerDetailsActivity, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Taps on rows of this list come back through onLeadClick.
     */
    private fun setupLeadsList() {
        binding.leadList.apply {
            adapter = leadsAdapter
            layoutManager = LinearLayoutManager(
                this@CustomerDetailsActivity,
                RecyclerView.VERTICAL,
                false
            )
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(this@CustomerDetailsActivity, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Visibility of this list is toggled separately by updateNotesVisibility.
     */
    private fun setupNotesList() {
        binding.customerNotesList.apply {
            adapter = notesAdapter
            layoutManager = LinearLayoutManager(
                this@CustomerDetailsActivity,
                RecyclerView.VERTICAL,
                false
            )
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(this@CustomerDetailsActivity, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Returning from a picker runs onStart before onActivityResult, and onStart shows
     * loadingDialog; this cancels it so that only the upload spinner is on screen.
     */
    private fun showUploadingDialog() {
        if (loadingDialog.isShowing) loadingDialog.cancel()
        uploadingDialog.show()
    }

    /**
     * Lists the three options with their icons. The chosen index follows the order in
     * createCameraOptions: 0 opens the camera, 1 the gallery, and any other index the PDF picker.
     */
    private fun showUploadOptions() {
        val options: Array<CameraOptions> = createCameraOptions()
        val adapter: ArrayAdapter<CameraOptions> = object : ArrayAdapter<CameraOptions>(
            this,
            android.R.layout.select_dialog_item,
            android.R.id.text1, options
        ) {

            // Reuses the default row and adds the option's icon as a left compound drawable, with
            // 18sp text.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<TextView>(android.R.id.text1)

                textView.textSize = 18F
                textView.setCompoundDrawablesWithIntrinsicBounds(options[position].icon, 0, 0, 0)
                textView.compoundDrawablePadding = 0
                return view
            }
        }

        val builder = androidx.appcompat.app.AlertDialog.Builder(
            this,
            R.style.Theme_AppCompat_Light_Dialog_Alert
        )
        builder.setTitle(R.string.txt_select)
        builder.setAdapter(adapter) { _, item ->
            try {
                when (item) {
                    0 -> checkCameraPermission()
                    1 -> pickImageFile()
                    else -> pickPdfFile()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.setNegativeButton(R.string.Cancel) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.show()
    }

    /**
     * The order here must stay aligned with the index switch in showUploadOptions.
     */
    private fun createCameraOptions(): Array<CameraOptions> {
        return arrayOf(
            CameraOptions(getString(R.string.txt_camera_option), R.mipmap.ic_camera),
            CameraOptions(getString(R.string.txt_gallery_option), R.mipmap.ic_gallery),
            CameraOptions(getString(R.string.txt_file_manager_option), R.mipmap.ic_chat_icon_doc)
        )
    }

    /**
     * Edit and delete are allowed for the user who created the customer, or when the stored
     * role_id preference equals "Admin" exactly, case included.
     */
    private fun canEditCustomer(): Boolean {
        return createdBy == currentUserId ||
                "Admin" == PrefsUtil.fetchPrefString(
            this@CustomerDetailsActivity,
            PrefsUtil.USER_INFO,
            "role_id"
        )
    }

    /**
     * When showingNoData is true the whole root view is hidden and noDataIcon is shown; when false
     * this is reversed.
     */
    private fun updateContentVisibility() {
        binding.apply {
            if (showingNoData) {
                root.visibility = View.GONE
                noDataIcon.visibleView()
            } else {
                root.visibility = View.VISIBLE
                noDataIcon.hideView()
            }
        }
    }

    /**
     * An empty notes list hides both the list and its details link and shows noNoteText instead.
     */
    private fun updateNotesVisibility() {
        binding.apply {
            if (notes.isEmpty()) {
                customerNotesList.hideView()
                noteDetailsText.hideView()
                noNoteText.visibleView()
            } else {
                customerNotesList.visibleView()
                noteDetailsText.visibleView()
                noNoteText.hideView()
            }
        }
    }

    /**
     * Runs the upload and dispatches its outcome on lifecycleScope, so the work is cancelled if
     * the activity is destroyed.
     */
    private fun uploadFile(file: File) {
        lifecycleScope.launch {
            handleUploadDocState(requestS3Url(file))
        }
    }

    /**
     * Handles each upload outcome on the main thread. Every branch except success closes
     * uploadingDialog; success leaves it open for postCustomerDocument, which closes it after its
     * own reply.
     */
    suspend fun handleUploadDocState(state: UploadDocStates) {
        withContext(Dispatchers.Main) {
            when (state) {
                is UploadDocStates.UploadSuccess -> {
                    postCustomerDocument(uploadedUrl)
                }

                is UploadDocStates.ErrorResponse -> {
                    uploadingDialog.cancel()
                    Util.displayMessage(state.error, this@CustomerDetailsActivity)
                }

                is UploadDocStates.ExceptionResponse -> {
                    uploadingDialog.cancel()
                    Util.displayMessage(state.exception, this@CustomerDetailsActivity)
                }

                is UploadDocStates.UploadFail.AuthError -> {
                    uploadingDialog.cancel()
                    Util.logout(this@CustomerDetailsActivity, state.error)
                }

                is UploadDocStates.UploadFail.PrivacyError -> {
                    uploadingDialog.cancel()
                    Util.updatePrivacyPolicy(this@CustomerDetailsActivity, state.privacy)
                }
            }
        }
    }

    /**
     * Sends the file as the multipart part fileUpload plus a separate name part. A 2xx reply with
     * an S3url field gives UploadSuccess and stores the url in uploadedUrl. 401 and 406 carry the
     * raw error body, and 421 and 500 carry the body's message field. Every other case, including
     * a missing body or a thrown exception, gives ExceptionResponse with the generic message.
     */
    suspend fun requestS3Url(file: File): UploadDocStates {
        try {
            val imageName = file.absolutePath
            val fileName = file.name
            // The media type comes from the lowercased extension, so scan.PDF gives pdf and then
            // application/pdf; an unknown extension leaves the body with no media type.
            val fileImage = file.asRequestBody(
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(FilenameUtils.getExtension(imageName).lowercase())
                    ?.toMediaTypeOrNull()
            )
            // This local fileName shadows the class field of the same name; the field is still
            // what postCustomerDocument sends.
            val namePart = fileName.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val params = MultipartBody.Part.createFormData(
                "fileUpload",
                file.name,
                fileImage
            )

            val fileResponse = apiService.uploadFileCoroutine(
                companyId,
                params,
                namePart,
                "Bearer $accessToken"
            )
            if (fileResponse.isSuccessful) {
                if (fileResponse.body() != null) {
                    val jsonObject = JSONObject(fileResponse.body()!!.string())
                    if (jsonObject.has("S3url")) {
                        uploadedUrl = jsonObject.getString("S3url")
                        return UploadDocStates.UploadSuccess(uploadedUrl)
                    } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
                } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
            } else {
                if (fileResponse.code() == 401) {
                    if (fileResponse.errorBody() != null) {
                        val error = fileResponse.errorBody()
                        return UploadDocStates.UploadFail.AuthError(error!!.string())
                    } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
                } else if (fileResponse.code() == 406) {
                    if (fileResponse.errorBody() != null) {
                        val error = fileResponse.errorBody()
                        return UploadDocStates.UploadFail.PrivacyError(
                            error!!.string()
                        )
                    } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
                } else if (fileResponse.code() == 421 || fileResponse.code() == 500) {
                    if (fileResponse.errorBody() != null) {
                        val error = fileResponse.errorBody()
                        return UploadDocStates.ErrorResponse(
                            JSONObject(
                                error!!.string()
                            ).getString("message")
                        )
                    } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
                } else return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
            }
        } catch (exception: Exception) {
            exception.message
            return UploadDocStates.ExceptionResponse(getString(R.string.something_went_wrong))
        }
    }

    override fun onLeadClick(position: Int, lead: CustomerLeadDetail) {
        leadsIntent(lead)
    }

    /**
     * comingFrom is always "Dashboard" when the lead screen is opened from here.
     */
    private fun leadsIntent(lead: CustomerLeadDetail) {
        val intent = Intent(this, LeadDetailsActivity::class.java)
        intent.putExtra("leadId", lead.id)
        intent.putExtra("comingFrom", "Dashboard")
        startActivity(intent)
    }

    override fun onDocumentClick(position: Int, docDetail: CustomerDocDetail) {
        docIntent(docDetail)
    }

    /**
     * Only a documentType equal to "pdf" opens as pdf, and every other type opens as IMAGE. The
     * document url goes in data, with fixed values for dataOnline, dataTime and isCameFromLead.
     */
    private fun docIntent(docDetail: CustomerDocDetail) {
        val intent =
            Intent(
                this@CustomerDetailsActivity,
                PreviewActivity::class.java
            )
            if ("pdf" == docDetail.documentType) {
                intent.putExtra("type", "pdf")
            } else {
                intent.putExtra("type", "IMAGE")
            }
            intent.putExtra("dataOnline", "NIL")
            intent.putExtra("dataTime", "null")
            intent.putExtra("isCameFromLead", true)
            intent.putExtra("data", docDetail.documentUrl)
            startActivity(intent)
    }

    /**
     * Results other than RESULT_OK are dropped. Each accepted code turns its result into a File
     * and then runs setFileInfo, showUploadingDialog and uploadFile in that order. setFileInfo
     * must come first because postCustomerDocument later reads fileName and fileExtension.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) when (requestCode) {
            100 -> {
                data?.run {
                    try {
                        val selectedImageUri: Uri? = this.data
                        // The gallery uri is resolved to a filesystem path through the DATA
                        // column; a null uri leaves cursor null and nothing is uploaded.
                        val projection = arrayOf(MediaStore.MediaColumns.DATA)
                        var cursor: Cursor? = null
                        selectedImageUri?.run {
                            cursor = contentResolver.query(this, projection, null, null, null)
                        }

                        cursor?.use {
                            // use also closes the cursor on exit. An exception here, such as a
                            // null path reaching File, is printed and the upload is skipped.
                            it.moveToFirst()
                            val columnIndex = cursor!!.getColumnIndex(projection[0])
                            val picturePath = cursor!!.getString(columnIndex)
                            cursor!!.close()
                            val file = File(picturePath)
                            setFileInfo(file)
                            showUploadingDialog()
                            uploadFile(file)
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }

            101 -> {
                data?.run {
                    // A null path shows the generic message and skips the upload.
                    val mFileName = com.beltara.utils.FileUtils.getPath(this@CustomerDetailsActivity, this.data)
                    if (mFileName != null) {
                        val file = File(mFileName)
                        setFileInfo(file)
                        showUploadingDialog()
                        uploadFile(file)
                    } else Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@CustomerDetailsActivity
                    )
                }
            }

            102 -> {
                // Relies on cameraImagePath having been set by createImageFile (kept across a
                // recreation by onSaveInstanceState).
                val file = File(cameraImagePath)
                setFileInfo(file)
                showUploadingDialog()
                uploadFile(file)
            }
        }
    }

    /**
     * Plays the slide-down exit animation after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity)
    }

    /**
     * Each branch matches a view registered in onCreate; a view that matches no branch does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            throw NullPointerException()
        }
        when (v) {
            binding.containerEmail -> openMailApps(binding.customerEmailText.text.toString())

            binding.containerPhoneNumber -> openDialer(
                Uri.parse("tel:" + binding.customerNumberText.text.toString())
            )

            // Acts only when the loaded customer has a location, passing coordinates[1] as the
            // first openMap argument and coordinates[0] as the second.
            binding.containerAddress -> {
                customer?.apply {
                    if (location != null) {
                        Objects.requireNonNull(location)?.let {
                            openMap(
                                Objects.requireNonNull(it.coordinates)!![1].toDouble(),
                                Objects.requireNonNull(it.coordinates)!![0].toDouble()
                            )
                        }
                    }
                }
            }

            // Both the note list and the add-note screen receive the raw customerId. Coming back
            // from either triggers onStart, which reloads the notes.
            binding.noteDetailsText -> {
                val intent = Intent(this@CustomerDetailsActivity, NoteListActivity::class.java)
                intent.putExtra("customer_id", customerId)
                startActivity(intent)
            }

            binding.createNewLeadText -> {
                // Passes the loaded customer object, which is still null if the details have not
                // loaded yet.
                val intent = Intent(this@CustomerDetailsActivity, CreateLeadActivity::class.java)
                intent.putExtra("customer", customer)
                startActivity(intent)
            }

            binding.addNoteText -> {
                val intent = Intent(this@CustomerDetailsActivity, AddNoteActivity::class.java)
                intent.putExtra("customer_id", customerId)
                startActivity(intent)
            }

            binding.timerIcon -> {
                // Starts the calendar module's MainActivity with the user id, company id,
                // decrypted access token, client id and session values, then slides it in from the
                // right.
                val intent = Intent(this, com.ralleria.calendar.pro.activities.MainActivity::class.java).putExtra(
                    "userId", PrefsUtil.fetchPrefString(
                        this,
                        PrefsUtil.USER_INFO, PrefsUtil.USER_ID
                    )
                ).putExtra(
                    "companyId",
                    companyId
                ).putExtra(
                    "accessToken",
                    accessToken
                ).putExtra(
                    "clientId",
                    PrefsUtil.fetchPrefString(
                        this,
                        PrefsUtil.USER_INFO,
                        "client_id"
                    )
                )
                    .putExtra("deviceId", sessionManager.deviceId)
                    .putExtra("serverURL", sessionManager.serverURL)
                startActivity(
                    intent.putExtra(
                        "screenshotEnabled",
                        sessionManager.screenshotEnabled
                    )
                        .putExtra(
                            "refreshData",
                            sessionManager.getLastRefreshFlag(companyId)
                        )
                )
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
            }

            binding.addDocText -> {
                showUploadOptions()
            }
        }
    }

    /**
     * companyId and accessToken are decrypted in onCreate and customerId comes from the intent;
     * all three go into every request.
     */
    private var companyId: String = ""
    private var accessToken: String = ""
    private var customerId: String = ""
    /**
     * Always the same instance: onStart clears it and bindCustomerDetails refills it.
     */
    private val notes: ArrayList<Note> = arrayListOf()
    private var customerLeads: ArrayList<CustomerLeadDetail> = arrayListOf()
    private var customerDocs: ArrayList<CustomerDocDetail> = arrayListOf()
    /**
     * Created on first use by the list setups in onCreate; the leads and documents adapters get
     * this activity as their click callback.
     */
    private val notesAdapter by lazy { NoteAdapter() }
    private val leadsAdapter by lazy { CustomerLeadsAdapter(this) }
    private val documentsAdapter by lazy { CustomerDocumentAdapter(this) }

    private val sessionManager: SessionManager by lazy {
        SessionManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera path is restored first, so a result for code 102 that arrives after the
        // activity was recreated still finds the file.
        cameraImagePath = savedInstanceState?.getString("cameraImagePath") ?: cameraImagePath
        setContentView(binding.root)

        apiService = APIClient.getClient(this).create(ApiService::class.java)

        // Both dialogs must exist before onStart, which shows loadingDialog right after onCreate.
        loadingDialog = ProgressDialog(this)
        uploadingDialog = ProgressDialog(this)
        setupProgressDialog(loadingDialog, getString(R.string.please_wait))
        setupProgressDialog(uploadingDialog, getString(R.string.str_uploading_files))

        // Each value is decrypted from base64 ciphertext and a base64 IV under its own alias. If
        // either step throws, the exception is printed and the field keeps its initial value.
        try {
            val deCryptor = DeCryptor()
            accessToken = deCryptor.decryptData(
                "accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            )!!
            companyId = deCryptor.decryptData(
                "companyId",
                Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            )!!
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // customerId comes from the currentCustomerItem extra. A comingFrom extra that is present
        // but null throws a NullPointerException.
        intent?.run { 
            if (hasExtra("currentCustomerItem")) 
                customerId = getIntent().getStringExtra("currentCustomerItem")!!
            if (hasExtra("comingFrom")) 
                if (getStringExtra("comingFrom")== null) throw NullPointerException()
        }


        // Requested together by checkCameraPermission before the camera opens.
        permissions.add(AppPermissionsRunTime.Permission.CAMERA)
        permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE)
        permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE)
        currentUserId = PrefsUtil.fetchPrefString(
            this@CustomerDetailsActivity,
            PrefsUtil.USER_INFO,
            PrefsUtil.USER_ID
        )
        // Registers exactly the views that onClick switches on.
        binding.apply {
            containerEmail.setOnClickListener(this@CustomerDetailsActivity)
            containerAddress.setOnClickListener(this@CustomerDetailsActivity)
            containerPhoneNumber.setOnClickListener(this@CustomerDetailsActivity)
            noteDetailsText.setOnClickListener(this@CustomerDetailsActivity)
            addNoteText.setOnClickListener(this@CustomerDetailsActivity)
            createNewLeadText.setOnClickListener(this@CustomerDetailsActivity)
            timerIcon.setOnClickListener(this@CustomerDetailsActivity)
            addDocText.setOnClickListener(this@CustomerDetailsActivity)
        }
        setupNotesList()
        setupLeadsList()
        setupDocumentsList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_customer_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Edit passes the loaded customer under the currentCustomerItem key, and the customer may
     * still be null before the details load.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit -> {
                val intent = Intent(this@CustomerDetailsActivity, AddCustomerActivity::class.java)
                intent.putExtra("currentCustomerItem", customer)
                startActivity(intent)
            }

            R.id.menu_delete -> {
                // Customer is not loaded yet when the details request has not succeeded
                customer?.let { showDeleteDialog(it) }
            }

            // Home returns true after the back handling, so super is not consulted for it.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Items 0 and 1 of menu_customer_detail follow canEditCustomer. bindCustomerDetails calls
     * invalidateOptionsMenu so that this reruns once createdBy is set.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.run {
            val item = menu.getItem(0)
            item?.isVisible = canEditCustomer()
        }

        menu?.run {
            val item = menu.getItem(1)
            item?.isVisible = canEditCustomer()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs on every start, including returns from the note, lead, picker and camera screens and
     * the direct call from postCustomerDocument. The three lists are cleared first so that the
     * fresh reply does not duplicate entries.
     */
    override fun onStart() {
        super.onStart()

        notes.clear()
        customerLeads.clear()
        customerDocs.clear()
        if (ConnectionUtil.isNetworkAvailable(this)) {
            loadingDialog.show()
            // The fetch runs on IO, and handleDetailsResult then switches to Main to touch views
            // and dialogs.
            lifecycleScope.launch(Dispatchers.IO){
                async {
                    fetchCustomerDetails(customerId)
                }.await().apply {
                    handleDetailsResult(this)
                }
            }
        } else Util.displayMessage(getString(R.string.no_internet), this)
    }

    /**
     * with is the scope function here, taking the dispatcher as receiver, so the block runs on the
     * caller's dispatcher, which is IO from onStart. A 2xx reply with a body is parsed by Gson
     * into SuccessResponse and a 2xx reply without one gives NoDataResponse. 401 and 406 carry the
     * raw error body, and 412 and 500 carry its message field; other codes give ExceptionResponse.
     */
    private suspend fun fetchCustomerDetails(customerId: String): ResourceCustomerDetails =

        with(Dispatchers.IO) {
            try {
                    val jsonObject = JSONObject()
                    jsonObject.put("customerId", customerId)

                    val requestBody = jsonObject.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())

                    val response = apiService.getCustomerDetailsById(companyId, requestBody, "Bearer $accessToken")
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val details = Gson().fromJson(
                                response.body()?.string(),
                                CustomerDetailsResponseModel::class.java
                            )
                            return@with ResourceCustomerDetails.SuccessResponse(details)
                        } else return@with ResourceCustomerDetails.NoDataResponse(getString(R.string.no_data_found))
                    } else {
                        if (response.code() == 401) {
                            if (response.errorBody() != null) {
                                return@with ResourceCustomerDetails.HttpErrors.AuthenticationError(
                                    response.errorBody()!!.string()
                                )
                            } else return@with ResourceCustomerDetails.NoDataResponse(getString(R.string.no_data_found))
                        } else if (response.code() == 406) {
                            if (response.errorBody() != null) {
                                return@with ResourceCustomerDetails.HttpErrors.PrivacyPolicyError(
                                    response.errorBody()!!.string()
                                )
                            } else return@with ResourceCustomerDetails.NoDataResponse(getString(R.string.no_data_found))
                        } else if (response.code() == 412 || response.code() == 500) {
                            return@with if (response.errorBody() != null) ResourceCustomerDetails.ErrorResponse(
                                JSONObject(response.errorBody()!!.string()).getString("message")
                            )
                            else ResourceCustomerDetails.NoDataResponse(getString(R.string.no_data_found))
                        } else return@with ResourceCustomerDetails.ExceptionResponse(
                            getString(R.string.something_went_wrong)
                        )
                    }
                } catch (exception: Exception) {
                    // A thrown request or a failed Gson parse ends here with the exception's text
                    // as the payload.
                    exception.printStackTrace()
                    return@with ResourceCustomerDetails.ExceptionResponse(
                        exception.message.toString()
                    )
            }
        }

    /**
     * Closes the loading spinner before applying the result. Only NoDataResponse switches the
     * screen to the no-data state; error, exception, auth and privacy results leave the current
     * views as they are.
     */
    private suspend fun handleDetailsResult(result: ResourceCustomerDetails) {
        withContext(Dispatchers.Main) {
            loadingDialog.cancel()
            result.run {
                when (this) {
                    is ResourceCustomerDetails.SuccessResponse -> {
                        showingNoData = false
                        this.responseData.run{
                        bindCustomerDetails(this)
                        }
                    }

                    is ResourceCustomerDetails.ErrorResponse -> {
                        Util.displayMessage(this.responseError, this@CustomerDetailsActivity)
                    }

                    is ResourceCustomerDetails.ExceptionResponse -> {
                        // The generic message is shown here, not the exception text carried in the
                        // result.
                        Util.displayMessage(getString(R.string.something_went_wrong), this@CustomerDetailsActivity)
                    }

                    is ResourceCustomerDetails.NoDataResponse -> {
                        Util.displayMessage(getString(R.string.no_data_found), this@CustomerDetailsActivity)
                        showingNoData = true
                        updateContentVisibility()
                    }
                    is ResourceCustomerDetails.HttpErrors.AuthenticationError -> {
                        Util.logout(this@CustomerDetailsActivity, this.errorMsg)
                    }
                    is ResourceCustomerDetails.HttpErrors.PrivacyPolicyError -> {
                        Util.updatePrivacyPolicy(this@CustomerDetailsActivity, this.errorMsgPrivacyPolicy)
                    }
                }

            }
        }
    }

}
