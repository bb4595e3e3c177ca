/*
 * Forwards Bluetooth broadcasts to FdbtService as start commands, copying the broadcast's extras
 * and adding its action under the "action" extra. Adapter state and scan mode changes are dropped.
 * Every other action starts the service.
 */
package com.quanonix.fdbtserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

public class BTServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A broadcast without an action is logged and goes no further.
        if (action == null) {
            Logger.debug("BTServiceReceiver", "action is null");
            return;
        }
        Logger.verbose("BTServiceReceiver", action);
        Intent intentService = new Intent();
        intentService.putExtras(intent);
        intentService.setClass(context, FdbtService.class);
        // Added after putExtras, so it overwrites any original extra of the same name; FdbtService
        // reads it back in onStartCommand and parseIntent.
        intentService.putExtra("action", action);

        // adapter state and scan mode changes do not start the service
        boolean startService = false;
        if(!action.equals("android.bluetooth.adapter.action.STATE_CHANGED")
            && !action.equals("android.bluetooth.adapter.action.SCAN_MODE_CHANGED")) {
            if(action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                startService = true;
            } else {
                startService = true;
            }
        }
        Logger.debug("BTServiceReceiver", "startService is " + String.valueOf(startService));
        if(startService) {
            try {
                // Any exception from starting the service is printed and dropped, so onReceive
                // still returns normally.
                context.startService(intentService);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
