/*
 * Receives the hourly alarm that BootComplete registers, and starts MessageService when its flag
 * says it is not running or when the running instance reports no server connection.
 */
package com.beltara.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltara.services.MessageService;

public class AlarmBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Short-circuit order matters here, because getInstance() is reached only when
            // isMessageServiceRunning is true.
            if (!MessageService.isMessageServiceRunning || !MessageService.getInstance().isConnectedToServer) {
                Intent service = new Intent(context, MessageService.class);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
