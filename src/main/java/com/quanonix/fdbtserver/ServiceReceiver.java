/*
 * Sets the service's permissionGranted flag on every broadcast it receives, whatever the intent's
 * action.
 */
package com.quanonix.fdbtserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver{

	final FdbtService service;
	ServiceReceiver(FdbtService s){
		service = s;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		service.permissionGranted = true;
	}

}
