/*
 * Each property reads its key from one private preferences file on every access. Setters write
 * with apply(), so the new value is readable at once while the disk write finishes in the
 * background.
 */
package com.ralleria.calendar.pro.helpers

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.ralleria.calendar.pro.R

/**
 * The module's settings in its own SharedPreferences file: the session values the app hands to
 * MainActivity and the colours.
 */
open class BaseConfig(val context: Context) {
    /**
     * Protected so Config adds its keys to the same file.
     */
    protected val prefs = context.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE)

    /**
     * The session values below read as empty text until the app stores them.
     */
    var userId: String
        get() = prefs.getString("user_id", "")!!
        set(userId) = prefs.edit().putString("user_id", userId).apply()

    var companyId: String
        get() = prefs.getString("company_id", "")!!
        set(companyId) = prefs.edit().putString("company_id", companyId).apply()

    var accessToken: String
        get() = prefs.getString("access_token", "")!!
        set(accessToken) = prefs.edit().putString("access_token", accessToken).apply()

    var clientId: String
        get() = prefs.getString("client_id", "")!!
        set(clientId) = prefs.edit().putString("client_id", clientId).apply()

    var deviceId: String
        get() = prefs.getString("device_id", "")!!
        set(deviceId) = prefs.edit().putString("device_id", deviceId).apply()

    // The app's server, e.g. https://host; the REST paths are absolute (/business/services/...).
    var serverUrl: String
        get() = prefs.getString("server_url", "")!!
        set(serverUrl) = prefs.edit().putString("server_url", serverUrl).apply()

    /**
     * Read-only alias of serverUrl, with no key of its own.
     */
    val baseUrl: String
        get() = serverUrl

    // The ClientId header of requests.
    val requestClientId: String
        get() = clientId

    var screenshotEnabled: Boolean
        get() = prefs.getBoolean("screenshot_enabled", false)
        set(screenshotEnabled) = prefs.edit().putBoolean("screenshot_enabled", screenshotEnabled).apply()

    /**
     * Read-only alias of screenshotEnabled, which is off by default.
     */
    val isScreenshotAllowed: Boolean
        get() = screenshotEnabled

    /**
     * Colours are stored as ARGB ints.
     */
    var textColor: Int
        get() = prefs.getInt("text_color", Color.DKGRAY)
        set(textColor) = prefs.edit().putInt("text_color", textColor).apply()

    var backgroundColor: Int
        get() = prefs.getInt("background_color", Color.WHITE)
        set(backgroundColor) = prefs.edit().putInt("background_color", backgroundColor).apply()

    /**
     * The default comes from the colorPrimary resource; updateColors paints the action bar with
     * this value.
     */
    var primaryColor: Int
        get() = prefs.getInt("primary_color", ContextCompat.getColor(context, R.color.colorPrimary))
        set(primaryColor) = prefs.edit().putInt("primary_color", primaryColor).apply()
}
