/*
 * Builds a dialog asking the user to change device settings so that notifications keep arriving,
 * with a message naming the device maker and product. Each of its four controls first dismisses
 * the dialog and then acts. One just closes it, one opens system Settings, one opens an
 * instruction page in a browser, and one asks for the app to be exempted from battery
 * optimization. All of this is set up in onCreateDialog, which also marks the host activity's
 * window secure when the session disallows screenshots.
 */
package com.beltara.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.beltara.R
import com.beltara.utils.SessionManager
import com.beltara.utils.Util

class ShowNotificationAlertDialog : DialogFragment(){

    private var viewCache: HashMap<*, *>? = null
    private lateinit var sessionManager: SessionManager
    private lateinit var crossIcon : ImageView
    private lateinit var goToSetting : TextView
    private lateinit var viewInstruction : TextView
    private lateinit var alertContent : TextView
    private lateinit var letsAppPlay : TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
        val factory = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = factory.inflate(R.layout.activity_show_notification_alert, null, false)
        sessionManager = SessionManager(requireActivity())
        // The flag is set on the activity's window, not the dialog's own window. It is not cleared
        // here, so it stays in place after the dialog closes.
        if(!sessionManager.screenshotEnabled){
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        crossIcon = view.findViewById(R.id.imgCrossIcon)
        goToSetting = view.findViewById(R.id.goToSetting)
        viewInstruction = view.findViewById(R.id.viewInstruction)
        alertContent = view.findViewById(R.id.alertContentTV)
        letsAppPlay = view.findViewById(R.id.letsAppPlay)


        // The pieces are joined with no separator around the two strings, so any spacing must come
        // from the string resources. For example, maker M and product P give msg + "M P" + concat.
        alertContent.text = getString(R.string.notification_alert_msg)+Build.MANUFACTURER+" "+Build.PRODUCT+getString(R.string.notification_alert_msg_concat)

        crossIcon.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        goToSetting.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
                val intent = Intent(Settings.ACTION_SETTINGS)
                // Starts Settings in a new task so it opens as a separate screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        })

        viewInstruction.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {

                dismiss()
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://wiki.example/notification-instructions"))
                startActivity(browserIntent)
            }
        })

        letsAppPlay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
                // The battery-optimization exemption exists only from API 23. On older devices
                // this button just closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent()
                    val packageName = requireActivity().packageName
                    val pm: PowerManager =
                        requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
                    // If the app is already exempt, the user gets a message instead of a repeated
                    // system request.
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        // The system request screen needs the package scheme URI to know which app
                        // to exempt.
                        intent.data = Uri.parse("package:$packageName")
                        startActivity(intent)
                    } else {
                        val name = resources.getString(R.string.permission_already_given)
                        Util.displayMessage(name, requireActivity())
                    }
                }

            }
        })

        // Uses the custom view as the dialog body. The controls inside the view close the dialog,
        // since it has no builder buttons.
        builder.setView(view)
        return builder.create()

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache!=null){
            viewCache!!.clear()
        }
    }
}
