/*
 * Connects the pairing view to the remote service. On connect it stores the service interface,
 * loads the view and registers serviceCallback so service messages reach the view. On disconnect
 * it unregisters that callback and clears remoteService.
 */
package com.quanonix.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quanonix.log.Logger;
import com.quanonix.service.SvrAllStub;

class PairingServiceConnection implements ServiceConnection {

	final ViewPairingWith pairingView;

	PairingServiceConnection(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		Logger.debug(pairingView.tag, "Service bound ");
		pairingView.remoteService = SvrAllStub.asInterface(arg1);
		pairingView.loadView();
		// Register a local listener for receiving message from service
		try {
			// Registration comes after loadView, so messages through this callback cannot arrive
			// before the view is loaded; a failure is printed and ignored.
			pairingView.remoteService
					.registerCallback(pairingView.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		Logger.debug(pairingView.tag, "Service unbound ");

		try {
			// Unregistering must happen before remoteService is set to null, because it needs the
			// old reference; a RemoteException is printed and ignored.
			pairingView.remoteService
					.unregisterCallback(pairingView.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		pairingView.remoteService = null;
		
	}

}
