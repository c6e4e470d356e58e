/*
 * Shows survey responses as markers on a map centred on the device's last known location. onCreate
 * checks the location permissions, asking for any that are missing. Once they are granted, or at
 * once before Android M, it starts location updates and requests the map asynchronously.
 * onMapReady then turns on the my-location layer, moves the camera to Location.lastLatLng and adds
 * a marker for each response entry that has coordinates. The response comes from the "latLng"
 * intent extra and must be set before onMapReady runs. Denied permissions produce toasts and,
 * where a rationale applies, a new request.
 */
package com.beltara.activities

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.beltara.R
import com.beltara.databinding.ActivitySurveyAnalysisMapBinding
import com.beltara.models.SurveyAnalysisResponse
import com.beltara.models.SurveyResponseData
import com.beltara.services.Location
import com.beltara.utils.SessionManager

class SurveyAnalysisMapActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Assigned from the "latLng" extra in onCreate and iterated in onMapReady; being lateinit, it
     * must be assigned before the map becomes ready.
     */
    private lateinit var surveyAnalysisResponse: SurveyAnalysisResponse
    /**
     * Null until onMapReady; moveCamera and addMarker dereference it with !!, so they are only
     * called from onMapReady.
     */
    private var map: GoogleMap? = null
    private val binding by lazy {
        ActivitySurveyAnalysisMapBinding.inflate(layoutInflater)
    }
    private val locationPermissions = arrayOf(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * The safe cast yields null if the fragment is absent or of another type; getMapAsync is then
     * skipped and onMapReady never runs.
     */
    private val mapFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.surveyAnalysisMap) as? SupportMapFragment
    }
    private val sessionManager by lazy { SessionManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Runtime permission requests exist only from API 23 (M); below that, permissions are
        // granted at install, so the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True only when both permissions are already held; otherwise a request is started and
            // the flow resumes in onRequestPermissionsResult.
            if (requestLocationPermissions()) proceedAfterPermission()
        } else proceedAfterPermission()

        if (intent.hasExtra("latLng")) {
            surveyAnalysisResponse =
                intent.getSerializableExtra("latLng") as SurveyAnalysisResponse
        }
    }

    /**
     * Common continuation of every permission path: starting updates lets Location fill
     * lastLatLng, and getMapAsync later calls back onMapReady on this activity.
     */
    private fun proceedAfterPermission() {
        val location = Location()
        location.init(this)
        location.startLocationUpdates()
        mapFragment?.getMapAsync(this)
    }

    private fun moveCamera(latLng: LatLng) {
        try {
            // Zoom 15 is close, street-level detail; any exception here, including a null map, is
            // only printed.
            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Requests only the permissions not yet granted, in one dialog under PERMISSION_CODE; e.g.
     * coarse granted and fine missing requests fine alone and returns false.
     */
    private fun requestLocationPermissions(): Boolean {
        val ungrantedPermissions: MutableList<String> = ArrayList()
        for (i in locationPermissions.indices) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    locationPermissions[i]
                )) != PackageManager.PERMISSION_GRANTED
            ) {
                ungrantedPermissions.add(
                    locationPermissions[i]
                )
            }
        }
        return if (ungrantedPermissions.isEmpty()) {
            true
        } else {
            ActivityCompat.requestPermissions(
                this,
                ungrantedPermissions.toTypedArray(),
                PERMISSION_CODE
            )
            false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE) {
            // Holds only the denied permissions; LinkedHashMap keeps request order, so the toasts
            // appear in that order.
            val permissionResults: MutableMap<String, Int> = LinkedHashMap()
            var deniedCount = 0
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionResults[permissions[i]] =
                        grantResults[i]
                    deniedCount++
                }
            }
            // An empty grantResults, as when the request is interrupted, matches neither branch,
            // so nothing further happens.
            if (deniedCount != 0) {
                var askAgain = false
                for ((permName, _) in permissionResults) {
                    // True when the user denied without choosing not to be asked again, so asking
                    // again makes sense; after a permanent denial it is false and only the
                    // settings route remains.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        Toast.makeText(
                            this,
                            "Need map permissions",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        askAgain = true
                    } else {
                        Toast.makeText(
                            this,
                            "Give permissions from settings",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
                // The new request's result comes back into this same method.
                if (askAgain) requestLocationPermissions()
            } else if (grantResults.isNotEmpty()) proceedAfterPermission()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        if (map != null) {
            map!!.uiSettings.setMyLocationButtonEnabled(true)
            // Either fine or coarse permission is enough for the my-location layer; with neither,
            // the method returns before the camera and markers are set.
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                map!!.setMyLocationEnabled(true)
            } else {
                return
            }
            // Parsed as "lat,lng"; e.g. "12.5,77.6" gives LatLng(12.5, 77.6).
            val latLng = Location.lastLatLng
            val split = latLng.split(",")
            if (split.isNotEmpty()) {
                val lat = split[0].toDouble()
                val lng = split[1].toDouble()
                val lCurrent = LatLng(lat, lng)
                moveCamera(lCurrent)
            }
            for (data in surveyAnalysisResponse.data) {
                addMarker(data)
            }
        }
    }

    /**
     * Entries without coordinates get no marker; e.g. coordinates [77.6, 12.5] place the marker at
     * LatLng(12.5, 77.6), titled with the entry's _id.
     */
    private fun addMarker(data: SurveyResponseData) {
        val opt = MarkerOptions()
        if (data.coordinates != null) {
            // coordinates are stored as [longitude, latitude]
            val latLng = LatLng(
                data.coordinates!![1],
                data.coordinates!![0]
            )
            opt.position(latLng)
        }
        val title = "${data._id[0]}"
        opt.title(data._id)
        if (data.coordinates != null) map!!.addMarker(opt)
    }


    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise this activity's own permission
         * request.
         */
        private const val PERMISSION_CODE = 100
    }
}
