/*
 * On boot completion, wipes the "oobe" preferences, the file BaseActivity.clearOobePrefs also
 * clears.
 */
package com.quanonix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quanonix.log.Logger;

public class BootCompletedReceiver extends BroadcastReceiver {
	SharedPreferences prefs;
	@Override
	public void onReceive(Context context,Intent intent) {
		// The action match ignores case; any other action does nothing.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {				
		Logger.debug("BootCompletedReceiver", "BootCompletedReceiver :" + intent.getAction());
		prefs = context.getSharedPreferences("oobe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
		}
	}

}
