/*
 * Passes each message from the remote service callback on to the read/write view. It re-posts the
 * message with the same what, arg1, arg2 and obj through activityState's obtainMessage and
 * sendMessage.
 */
package com.quanonix.ui;

import com.quanonix.service.DMIMessage;
import com.quanonix.service.RemoteServiceCallbackStub;

class DataMessageRelay extends RemoteServiceCallbackStub {

	final ViewReadWriteData readWriteView;

	DataMessageRelay(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onMessage(DMIMessage msg) {
		readWriteView.activityState.sendMessage(readWriteView.activityState.obtainMessage(
				msg.what, msg.arg1, msg.arg2, msg.obj));
	}

}
