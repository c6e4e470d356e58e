package com.beltara.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.snackbar.Snackbar
import com.beltara.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * Handle click event for disabling edittext
 */
fun EditText.disableEditText() {
    // Not focusable, so the keyboard never opens, but still clickable so a click listener can
    // react to taps.
    isFocusable = false
    isFocusableInTouchMode = false
    isClickable = true
}

/**
 * Function to disable toggle button
 */
fun SwitchCompat.disableToggle() {
    isClickable = false
}

/**
 * Disable all touch events
 */
fun Activity.disableTouch() {
    // The whole window ignores touches until enableTouch clears this flag.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

/**
 * Disable view
 */
fun View.disableView() {
    isEnabled = false
}

/**
 * Function to enable toggle button
 */
fun SwitchCompat.enableToggle() {
    isClickable = true
}

/**
 * Enable all touch events
 */
fun Activity.enableTouch() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

/**
 * Enable view
 */
fun View.enableView() {
    isEnabled = true
}

/**
 * Showing the value with the string
 */
fun getFormattedValue(strFirst: String, strSecond: String): String {
    return String.format(Locale.getDefault(), "%s%s", strFirst, strSecond)
}

/**
 * View visibility
 */
fun View.handleVisibility() {
    // Toggles between VISIBLE and GONE; an INVISIBLE view becomes VISIBLE.
    visibility = if (this.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * Hide keyboard
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager: InputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * View hide
 */
fun View.hideView() {
    this.visibility = View.GONE
}

/**
 * View invisible
 */
fun View.invisibleView() {
    this.visibility = View.INVISIBLE
}

/**
 * Float to two point value
 */
fun Float.decimalToTwoDigits(): String {
    // CEILING rounds toward positive infinity: 1.231 gives "1.24" and -1.239 gives "-1.23".
    // Trailing zeros are dropped, so 2.0 gives "2". The separator follows the default locale.
    // The float's own decimal digits are rounded, so 33.33 stays "33.33" rather than rounding up
    // the binary value's tail.
    val df = DecimalFormat("#.##")
    df.roundingMode = RoundingMode.CEILING
    return df.format(BigDecimal(this.toString())).toString()
}

/**
 * Cating url place holder loading
 */
fun ImageView.loadImage(imageUrl: String) {
    // The memory cache is skipped, and the disk holds only the source data, so each load decodes
    // again and reapplies CircleCrop.
    Glide.with(this)
        .load(imageUrl)
        .centerCrop()
        .placeholder(R.mipmap.ic_user)
        .error(R.mipmap.ic_user)
        .fallback(R.mipmap.ic_user)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .transform(CircleCrop())
        .into(this)
}

/**
 * Cating url place holder loading normal
 */
fun ImageView.loadNormalImage(imageUrl: String) {
    Glide.with(this)
        .load(imageUrl)
        .centerCrop()
        .placeholder(R.drawable.btn_corner)
        .error(R.drawable.btn_corner)
        .fallback(R.drawable.btn_corner)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(this)
}

fun Context.openDialer(uri: Uri) {
    // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so no call
    // permission is needed.
    val dialIntent = Intent(Intent.ACTION_DIAL)
    try {
        dialIntent.data = uri
        startActivity(dialIntent)
    } catch (da: SecurityException) {
        Toast.makeText(this, "An error occurred", Toast.LENGTH_LONG)
            .show()
    } catch (e: ActivityNotFoundException) {
        // A device with no dialer app.
        Toast.makeText(this, "An error occurred", Toast.LENGTH_LONG)
            .show()
    }
}

fun Context.openMailApps(emailAddress: String) {
    val emailIntent = Intent(Intent.ACTION_SEND)
    emailIntent.type = "text/plain"
    // EXTRA_EMAIL expects a String array, even for one recipient.
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
    startActivity(emailIntent)

}

fun Context.openMap(lat: Double, lng: Double) {
    // "loc:" pins the exact coordinates. Double concatenation always uses '.' decimals, whatever
    // the locale.
    val uri: Uri = Uri.parse("http://maps.google.com/maps?q=loc:" + lat + "," + lng)
    val mapIntent: Intent = Intent(Intent.ACTION_VIEW, uri)

    // Pinned to the Maps app; if that app is not installed, nothing happens.
    mapIntent.setPackage("com.google.android.apps.maps")
    if (mapIntent.resolveActivity(packageManager) != null) {
        startActivity(mapIntent)
    }

}

/**
 * View snackBar
 */
fun View.showSnackBar(msg: String) {
    val snackBar = Snackbar.make(this, msg, Snackbar.LENGTH_LONG)
    val snackBarView: View = snackBar.view
    snackBarView.setBackgroundResource(R.drawable.appbar_color)
    // snackbar_text is the message TextView inside the Material Snackbar layout.
    val snackBarMsg: TextView = snackBarView.findViewById(R.id.snackbar_text)
    snackBarMsg.setTextColor(Color.WHITE)
    snackBarMsg.gravity = Gravity.CENTER_HORIZONTAL
    snackBar.show()
}

/**
 * End animation
 */
fun View.startEndAnimation(animation: Animation, onEnd: () -> Unit) {
    // An animation holds one listener, so this replaces any listener already set.
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {}

        override fun onAnimationRepeat(p0: Animation?) {}

        override fun onAnimationEnd(p0: Animation?) {
            onEnd()
        }
    })
    startAnimation(animation)
}

/**
 * View visibility
 */
fun View.visibleView() {
    this.visibility = View.VISIBLE
}

/**
 * The same as plain functions taking the view, as the screens call them. @JvmName keeps them
 * apart from the extensions, which compile to the same JVM signatures.
 */
@JvmName("visibleViewOf")
fun visibleView(view: View) = view.visibleView()

@JvmName("hideViewOf")
fun hideView(view: View) = view.hideView()

@JvmName("handleVisibilityOf")
fun handleVisibility(view: View) = view.handleVisibility()

@JvmName("invisibleViewOf")
fun invisibleView(view: View) = view.invisibleView()

@JvmName("disableViewOf")
fun disableView(view: View) = view.disableView()

@JvmName("disableTouchOf")
fun disableTouch(activity: Activity) = activity.disableTouch()

@JvmName("enableTouchOf")
fun enableTouch(activity: Activity) = activity.enableTouch()

@JvmName("disableToggleOf")
fun disableToggle(view: SwitchCompat) = view.disableToggle()

@JvmName("enableToggleOf")
fun enableToggle(view: SwitchCompat) = view.enableToggle()

@JvmName("showSnackBarOf")
fun showSnackBar(view: View, msg: String) = view.showSnackBar(msg)
