/*
 * Bridges the remote service callback to the phone screen. Each DMIMessage is copied field by
 * field into a Message on activityState, so the screen's current message listener handles it on
 * that handler's thread.
 */
package com.quanonix.ui;

import com.quanonix.service.DMIMessage;
import com.quanonix.service.RemoteServiceCallbackStub;

class PhoneServiceCallback extends RemoteServiceCallbackStub
{
	final ViewSelectYourPhone owner;
	
	 PhoneServiceCallback(ViewSelectYourPhone owner)
	{
		this.owner = owner;
	}
	
	 @Override
	 public void onMessage(DMIMessage message) {
		// forward messages from the service to the activity handler
		owner.activityState.sendMessage(owner.activityState.obtainMessage(message.what, message.arg1, message.arg2, message.obj));
	}
}
