/*
 * Shows customers near the device's last known position on a map and lets the user add one of them
 * as a stop on today's attendance route. onCreate decrypts the access token and company id, then
 * checks location permission; once it is granted, proceedAfterPermission starts location updates,
 * requests the map and fetches nearby customers, and each customer becomes a tagged marker.
 * Tapping a marker's info window opens the customer's details, or, while the session holds an
 * attendance id, offers to add a stop. Adding a stop chains loadActivityData, updatePolyline and
 * requestAddStop, which share addressInfoList and polyString. companyId and accessToken accompany
 * every request.
 */
package com.beltara.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.beltara.Address.AddressInfoPojo
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityNearByCustomerBinding
import com.beltara.models.CustomMapDataModel
import com.beltara.models.Customer
import com.beltara.models.CustomerModel
import com.beltara.services.Location
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.CustomInfoWindowGoogleMap
import com.beltara.utils.DeCryptor
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as both the map-ready callback, passed to getMapAsync, and the info-window click listener,
 * registered on the map in onMapReady.
 */
class NearByCustomerActivity : BaseActivity(), OnMapReadyCallback,
    GoogleMap.OnInfoWindowClickListener {
    /**
     * Created in onCreate before any request is made; lateinit, so any use before onCreate would
     * throw.
     */
    private lateinit var apiInterface: ApiService
    /**
     * Null until onMapReady runs; addMarker and moveCamera dereference it with !!, so they rely on
     * the map being ready first.
     */
    private var map: GoogleMap? = null
    /**
     * Rebuilt by loadActivityData from today's details plus the new customer stop; requestAddStop
     * sends one locationsList entry per element.
     */
    private var addressInfoList = ArrayList<AddressInfoPojo>()
    private var attendanceId: String? = null
    /**
     * Encoded route polyline taken from the activity response; it holds "" when the field is
     * missing, is not a string, or is empty.
     */
    private var polyString = ""
    private var customers = ArrayList<Customer>()
    private val binding by lazy { ActivityNearByCustomerBinding.inflate(layoutInflater) }
    /**
     * Both permissions are checked and requested together, under request code 100.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Safe cast, so if the layout has no matching map fragment this is null and getMapAsync is
     * skipped without error.
     */
    private val mapFragment: SupportMapFragment? by lazy {
        supportFragmentManager.findFragmentById(R.id.nearByCustomerMap) as? SupportMapFragment
    }
    private val sessionManager by lazy { SessionManager(this) }
    /**
     * companyId and accessToken stay "" if decryption throws, because the catch below only prints
     * the stack trace.
     */
    private var companyId = ""
    private var accessToken = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        apiInterface = APIClient.getClient(this).create(ApiService::class.java)
        try {
            val deCryptor = DeCryptor()
            // Each value is stored in the session as Base64 ciphertext with a separate Base64 IV;
            // both are decoded and handed to decryptData along with an alias name.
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

        // Below API 23 permissions are granted at install time, so setup proceeds directly;
        // otherwise a false result means a request was sent and setup continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkLocationPermissions()) {
                proceedAfterPermission()
            }
        } else {
            proceedAfterPermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button is routed through onBackPressed so that it gets the same
        // slide-down exit transition.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 matches the request code used in checkLocationPermissions; other codes are ignored
        // here.
        if (requestCode == 100) {
            val permissionResult = LinkedHashMap<String, Int>()
            var deniedCount = 0
            // Gather permissions name with Grant Results
            // Add only permission that has been denied
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionResult[permissions[i]] = grantResults[i]
                    deniedCount++
                }
            }
            // Check if at least one permission is denied
            if (deniedCount != 0) {
                // Loop through denied permissions
                // If permissions is permanently denied then show toast
                // Else request the location permissions again
                for ((key) in permissionResult.entries) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, key)) {
                        Toast.makeText(this, "Need map permissions", Toast.LENGTH_LONG).show()
                        checkLocationPermissions()
                    } else {
                        Toast.makeText(this, "Give permissions from settings", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            } else if (grantResults.isNotEmpty()) {
                proceedAfterPermission()
            }
        }
    }

    /**
     * Starts the add-stop chain only when a network is available and the session has a non-empty
     * attendance id; otherwise it shows a message.
     */
    private fun addStop(customer: Customer) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            if (sessionManager.attendanceId.isNotEmpty()) {
                // The coroutine is tied to the activity's lifecycle and is cancelled if the
                // activity is destroyed.
                lifecycleScope.launch {
                    loadActivityData(customer)
                }
            } else {
                Util.displayMessage(
                    this@NearByCustomerActivity.getString(R.string.something_went_wrong),
                    this@NearByCustomerActivity
                )
            }
        } else {
            Util.displayMessage(
                this@NearByCustomerActivity.getString(R.string.no_internet),
                this@NearByCustomerActivity
            )
        }
    }

    private fun moveCamera(latLng: LatLng) {
        try {
            // Zoom level 15 centres the camera closely on the point; any exception, including one
            // from a null map, is printed and ignored.
            map!!.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng, 15f
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Collects only the permissions not yet granted. It returns true only when none are missing;
     * otherwise it fires an asynchronous request and returns false.
     */
    private fun checkLocationPermissions(): Boolean {
        val permissionsNeeded = ArrayList<String>()
        for (permission in locationPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission)
            }
        }
        return if (permissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this, permissionsNeeded.toTypedArray(), 100
            )
            false
        } else {
            true

        }
    }


    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // Stores the map first so that later marker and camera calls can use it.
        if (map != null) {
            val uiSettings = map.uiSettings
            uiSettings.isMyLocationButtonEnabled = true
            // With neither location permission granted it returns before enabling the my-location
            // layer, which also skips registering the info-window listener, so marker taps then
            // have no effect.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            map.isMyLocationEnabled = true
            // lastLatLng is read as "lat,lng": for "12.97,77.59" the camera moves to LatLng(12.97,
            // 77.59).
            val split = Location.lastLatLng.split(",")
            if (split.isNotEmpty()) {
                moveCamera(
                    LatLng(
                        split[0].toDouble(), split[1].toDouble()
                    )
                )
            }
            map.setOnInfoWindowClickListener(this)

        }
    }

    /**
     * The marker view is never attached to a window, so it must be measured and laid out by hand
     * before draw paints anything. The bitmap is sized from the measured size and shows the
     * checkout icon with the given letter.
     */
    private fun createMarkerBitmap(context: Context, letter: String): Bitmap {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val marker = inflater.inflate(R.layout.custom_actual_marker, null)
        val markerImage = marker.findViewById<ImageView>(R.id.user_dp)
        markerImage.setImageResource(R.mipmap.ic_checkout)
        val txt_name = marker.findViewById<TextView>(R.id.tv_stop)
        txt_name.text = letter
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // A fixed width of 52 pixels with wrapped height is requested for the marker view.
        marker.layoutParams = ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT)
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.layout(
            0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels
        )
        marker.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            marker.measuredWidth, marker.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        marker.draw(canvas)
        return bitmap
    }

    private fun updatePolyline(polyString: String, customer: Customer) {
        // The decoded route is cast to ArrayList so the customer point can be appended; an empty
        // polyString decodes to an empty list, leaving a path made of the customer alone.
        val list = PolyUtil.decode(polyString) as ArrayList<LatLng>
        customer.location?.let {
            val coordinates = it.coordinates
            if (coordinates != null) {
                // Customer coordinates are stored longitude first: [77.59, 12.97] becomes
                // LatLng(12.97, 77.59).
                list.add(
                    LatLng(
                        coordinates[1], coordinates[0]
                    )
                )
            }
        }
        // The extended path is re-encoded and sent together with the addressInfoList that
        // loadActivityData has just rebuilt, so this must run after that list is filled.
        val newPolyString = PolyUtil.encode(list)
        requestAddStop(newPolyString)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.stay_still, R.anim.slide_down_acvtivity
        )
    }

    /**
     * The positive button adds the customer as a stop and the negative one opens details; tapping
     * outside the dialog cancels it with no action.
     */
    private fun showStopOptionsDialog(selectedCustomer: Customer) {
        AlertDialog.Builder(this@NearByCustomerActivity, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.txt_action)).setCancelable(true)
            .setPositiveButton(getString(R.string.add_stop)) { dialog, _ ->
                addStop(selectedCustomer)
                dialog.dismiss()
            }.setNegativeButton(getString(R.string.view_details)) { dialog, _ ->
                dialog.dismiss()
                openCustomerDetails(selectedCustomer)
            }.show()
    }

    private fun addMarker(customer: Customer) {
        // The model is attached as the marker tag so that onInfoWindowClick can recover the full
        // Customer.
        val customMapDataModel = CustomMapDataModel().apply {
            userName = customer.name
            imageUrl = customer.photo
            userId = customer.id
            this.customer = customer
        }

        val markerOptions = MarkerOptions()
        // If the customer has no location, no position is set on the options.
        customer.location?.let { location ->
            val lat = location.coordinates!![1]
            val lng = location.coordinates!![0]
            markerOptions.position(LatLng(lat, lng))
        }
        markerOptions.apply {
            title(customer.name)
        }
        // The adapter is set again for every marker; the map keeps only the last one set, so this
        // has the same effect each time.
        map?.setInfoWindowAdapter(CustomInfoWindowGoogleMap(this))
        // The marker shows the first character of the name; an empty name would throw here.
        val letter = (customer.name[0]).toString()
        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, letter))
        )
        val marker = map!!.addMarker(markerOptions)
        marker!!.tag = customMapDataModel
    }

    private fun getAllNearByLocations() {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // The network call runs on the IO dispatcher, and markers are added back on Main
            // because the map may only be touched from the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val jsonObject = JSONObject()
                    val latLongArray = JSONArray()
                    val lastLatLng = Location.lastLatLng
                    val latLngList = lastLatLng.split(",")
                    // The server expects [lng, lat]: "12.97,77.59" is sent as [77.59, 12.97], the
                    // reverse of the stored order.
                    if (latLngList.isNotEmpty()) {
                        latLongArray.put(latLngList[1].toDouble())
                        latLongArray.put(latLngList[0].toDouble())
                    } else {
                        latLongArray.put(0.0)
                        latLongArray.put(0.0)
                    }
                    jsonObject.put("latLong", latLongArray)
                    val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val response = apiInterface.listNearbyCustomers(
                        companyId,
                        requestBody,
                        "Bearer $accessToken"
                    )
                    if (response.isSuccessful) {
                        val gson = Gson()
                        val customerModel = gson.fromJson(
                            response.body()!!.string(), CustomerModel::class.java
                        )
                        // An empty customer list leaves both the customers field and the map
                        // unchanged.
                        if (customerModel.message.isNotEmpty()) {
                            customers = customerModel.message
                            withContext(Dispatchers.Main) {
                                for (i in customers.indices) {
                                    addMarker(customers[i])
                                }
                            }
                        }
                    } else {
                        // 401 logs the user out, 406 asks for the privacy policy, and 412 or 500
                        // shows the server's "message" field; any other error code is ignored.
                        when (response.code()) {
                            401 -> Util.logout(this@NearByCustomerActivity, response.errorBody()?.string() ?: "")
                            406 -> Util.updatePrivacyPolicy(this@NearByCustomerActivity, response.errorBody()?.string() ?: "")
                            412, 500 -> response.errorBody()?.let{
                                Util.displayMessage(JSONObject(it.string()).getString("message"), this@NearByCustomerActivity)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Parse and network failures are only printed, so the map simply stays without
                    // markers.
                    e.printStackTrace()
                }
            }
        } else {
            Util.displayMessage(
                this@NearByCustomerActivity.getString(R.string.no_internet), this@NearByCustomerActivity
            )
        }
    }

    /**
     * Only the customer id is passed, under "currentCustomerItem"; the details screen has to load
     * everything else itself.
     */
    private fun openCustomerDetails(customer: Customer) {
        val intent = Intent(this@NearByCustomerActivity, CustomerDetailsActivity::class.java)
        intent.putExtra("currentCustomerItem", customer.id)
        startActivity(intent)
    }

    override fun onInfoWindowClick(marker: Marker) {
        // The safe cast means a marker without a CustomMapDataModel tag does nothing when its info
        // window is tapped.
        val data = marker?.tag as? CustomMapDataModel
        val customer = data?.customer

        customer?.let {
            // A non-empty attendance id gates the add-stop option; without one, the details screen
            // opens directly.
            if (sessionManager.attendanceId.isNotEmpty()) {
                showStopOptionsDialog(it)
            } else {
                openCustomerDetails(it)
            }
        }
    }


    /**
     * Serialises every addressInfoList entry into locationsList, together with the new polyline
     * and the user id. It posts them as one attendance activity and finishes the screen on
     * success. When offline it returns without any message.
     */
    private fun requestAddStop(polyString: String) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val jsonObject = JSONObject()
                    val locationsListInput = JSONArray()
                    for (i in addressInfoList.indices) {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put(
                            "location", addressInfoList[i].address
                        )
                        jsonObject1.put(
                            "latitude", addressInfoList[i].lat
                        )
                        jsonObject1.put(
                            "longitude", addressInfoList[i].lng
                        )
                        // shortAddress is filled with the same full address as location.
                        jsonObject1.put(
                            "shortAddress", addressInfoList[i].address
                        )
                        jsonObject1.put(
                            "activityId", addressInfoList[i].activityId
                        )
                        jsonObject1.put(
                            "submittedOn", addressInfoList[i].submittedOn
                        )
                        jsonObject1.put(
                            "userInDetails", addressInfoList[i].userInDetails
                        )
                        jsonObject1.put(
                            "userOutDetails", addressInfoList[i].userOutDetails
                        )
                        jsonObject1.put(
                            "activityType", addressInfoList[i].type
                        )
                        jsonObject1.put(
                            "customerId", addressInfoList[i].customerId
                        )
                        // Entries with no assignedBy are sent as "byAdmin".
                        jsonObject1.put(
                            "assignedBy",
                            addressInfoList[i].assignedBy ?: "byAdmin"
                        )
                        locationsListInput.put(jsonObject1)
                    }
                    jsonObject.put("locationsList", locationsListInput)
                    jsonObject.put("polyString", polyString)
                    // The user id is read from the "user_info" preferences under "user_id".
                    jsonObject.put(
                        "userId",
                        PrefsUtil.fetchPrefString(
                            this@NearByCustomerActivity,
                            "user_info",
                            "user_id"
                        )
                    )
                    val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val response = apiInterface.addAttendanceActivity(
                        companyId,
                        requestBody,
                        "Bearer $accessToken"
                    )
                    if (response.isSuccessful) {
                        // On success the server's "response" text is shown and the activity
                        // finishes with a slide-out-right transition, both on Main.
                        val responseObject = JSONObject(response.body()!!.string())
                        withContext(Dispatchers.Main) {
                            Util.displayMessage(
                                responseObject.getString("response"),
                                this@NearByCustomerActivity
                            )
                            this@NearByCustomerActivity.finish()
                            this@NearByCustomerActivity.overridePendingTransition(
                                R.anim.stay_still,
                                R.anim.slide_out_right
                            )
                        }
                    } else {
                        when (response.code()) {
                            401 -> {
                                Util.logout(
                                    this@NearByCustomerActivity,
                                    response.errorBody()?.string() ?: ""
                                )
                            }

                            406 -> {
                                Util.updatePrivacyPolicy(
                                    this@NearByCustomerActivity,
                                    response.errorBody()?.string() ?: ""
                                )
                            }

                            412, 500 -> {
                                response.errorBody()?.let {
                                    Util.displayMessage(
                                        JSONObject(it.string()).getString("message"),
                                        this@NearByCustomerActivity
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Order matters: location updates start first, then the map is requested, then the nearby
     * search reads Location.lastLatLng.
     */
    private fun proceedAfterPermission() {
        // The service is created and initialised with this activity before its updates are
        // started.
        val locationService = Location()
        locationService.init(this)
        locationService.startLocationUpdates()
        mapFragment?.getMapAsync(this)
        getAllNearByLocations()
    }

    private suspend fun loadActivityData(customer: Customer) {
        // Runs as a child coroutine in lifecycleScope, on the main dispatcher by default.
        lifecycleScope.launch {
            try {
                val jsonObject = JSONObject()
                // Today's date is sent as yyyy-MM-dd, with an English locale so the digits and
                // format do not vary with the device language.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val cal = Calendar.getInstance()
                val strCurrentDate = sdf.format(cal.time)
                jsonObject.put("activityDate", strCurrentDate)
                jsonObject.put("isFromCalender", false)
                val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val response = apiInterface.listAttendanceActivity(
                    companyId,
                    requestBody,
                    "Bearer $accessToken"
                )
                if (response.isSuccessful) {
                    // Every marker is removed from the map once today's activity has been fetched.
                    map?.clear()
                    val responseObject = JSONObject(response.body()!!.string())
                    if (responseObject.has("attendanceId")) {
                        attendanceId = responseObject.getString("attendanceId")
                    }
                    // Only a non-empty string is accepted; a JSON null or any other type results
                    // in "".
                    polyString = if (responseObject.has("polyString")) {
                        if (responseObject["polyString"] is String && responseObject.getString("polyString") != "") {
                            responseObject.getString("polyString")
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                    // getJSONArray throws if "details" is missing, which lands in the catch and
                    // shows the generic error.
                    val jsonArray = responseObject.getJSONArray("details")
                    addressInfoList.clear()
                    // Existing stops are appended only when the day already has details. The new
                    // customer stop is appended and updatePolyline runs either way.
                    if (jsonArray.length() > 0) {
                        // parsing customers data from json
                        for (i in 0 until jsonArray.length()) {
                            val details = jsonArray.getJSONObject(i)
                            if (details != null) {
                                val data = AddressInfoPojo()
                                // Each field is copied only when present, so missing keys keep the
                                // AddressInfoPojo defaults.
                                if (details.has("latitude")) {
                                    data.lat = details.getString("latitude")
                                }
                                if (details.has("longitude")) {
                                    data.lng = details.getString("longitude")
                                }
                                if (details.has("activityType")) {
                                    data.type = details.getString("activityType")
                                }
                                if (details.has("customerId")) {
                                    data.customerId = details.getString("customerId")
                                }
                                if (details.has("location")) {
                                    data.address = details.getString("location")
                                }
                                if (details.has("userInDetails")) {
                                    data.userInDetails = details.getJSONObject("userInDetails")
                                }
                                if (details.has("userOutDetails")) {
                                    data.userOutDetails = details.getJSONObject("userOutDetails")
                                }
                                addressInfoList.add(data)
                            }
                        }
                    }
                    // The new customer is always appended last, with type "customer" and editStop
                    // set. If the customer has no location, lat and lng become the text "null".
                    val data = AddressInfoPojo()
                    data.customerId = customer.id
                    data.address = customer.name + ", " + customer.address
                    data.lat = customer.location?.coordinates?.get(1).toString()
                    data.lng = customer.location?.coordinates?.get(0).toString()
                    data.type = "customer"
                    data.editStop = true
                    addressInfoList.add(data)
                    updatePolyline(polyString, customer)
                } else {
                    // Error handling switches to Main before calling logout, privacy-policy or
                    // message helpers.
                    withContext(Dispatchers.Main) {
                        when (response.code()) {
                            401 -> {
                                Util.logout(
                                    this@NearByCustomerActivity,
                                    response.errorBody()?.string() ?: ""
                                )
                            }

                            406 -> {
                                Util.updatePrivacyPolicy(
                                    this@NearByCustomerActivity,
                                    response.errorBody()?.string() ?: ""
                                )
                            }

                            412, 500 -> {
                                response.errorBody()?.apply {
                                    Util.displayMessage(
                                        JSONObject(string()).getString("message"),
                                        this@NearByCustomerActivity
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that coroutine cancellation still propagates instead
                // of being reported as an error.
                if (e is CancellationException) throw e
                // Any failure in the request or parsing is reported with a generic message.
                e.printStackTrace()
                Util.displayMessage(
                    this@NearByCustomerActivity.getString(R.string.something_went_wrong),
                    this@NearByCustomerActivity
                )
            }
        }
    }
}
