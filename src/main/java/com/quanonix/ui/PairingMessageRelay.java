/*
 * Passes each remote service callback message on to the pairing view, re-posting it through
 * activityState's obtainMessage and sendMessage with the same what, arg1, arg2 and obj.
 */
package com.quanonix.ui;

import com.quanonix.service.DMIMessage;
import com.quanonix.service.RemoteServiceCallbackStub;

class PairingMessageRelay extends RemoteServiceCallbackStub {

	final ViewPairingWith pairingView;

	PairingMessageRelay(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onMessage(DMIMessage msg) {
		pairingView.activityState.sendMessage(pairingView.activityState.obtainMessage(
				msg.what, msg.arg1, msg.arg2, msg.obj));
	}

}
