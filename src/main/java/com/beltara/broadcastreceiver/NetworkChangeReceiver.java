package com.beltara.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltara.services.MessageService;
import com.beltara.services.ReportDataUpload;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

/**
 * Registered by App for connectivity and Wi-Fi changes. When the network is back, it restarts the
 * message service if it is down and, for a logged-in user, uploads the attendance and forms kept
 * offline.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            return;
        }
        try {
            if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
                context.startService(new Intent(context, MessageService.class));
            }
            if (PrefsUtil.fetchPrefBoolean(context, "login_details", "login_status") && !ReportDataUpload.isRunning) {
                Intent upload = new Intent(context, ReportDataUpload.class);
                upload.setAction(ReportDataUpload.UPLOAD_ATTENDANCE);
                context.startService(upload);
            }
        } catch (Exception e) {
            Util.printLog("NetworkChangeReceiver", "Service start failed: " + e.getMessage());
        }
    }
}
