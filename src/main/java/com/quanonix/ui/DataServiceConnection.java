/*
 * Connects the read/write data view to the remote service. On connect it stores the service
 * interface, loads the view, registers the view's serviceCallback and opens the report only when
 * the service says it is not locked. On disconnect it only clears remoteService.
 */
package com.quanonix.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quanonix.log.Logger;
import com.quanonix.service.SvrAllStub;

class DataServiceConnection implements ServiceConnection {

	final ViewReadWriteData readWriteView;

	DataServiceConnection(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		Logger.debug(readWriteView.tag, "Service bound ");
		readWriteView.remoteService = SvrAllStub.asInterface(arg1);
		readWriteView.loadView();
		// Register a local listener for receiving message from service
		try {
			// A failed registration is printed and skipped, and the lock check below still runs.
			readWriteView.remoteService
					.registerCallback(readWriteView.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Any exception from isLocked or openReport is printed and skipped, so a failing lock
		// check leaves the report unopened.
		try {
			if (!readWriteView.remoteService.isLocked())
				readWriteView.openReport();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		Logger.debug(readWriteView.tag, "Service unbound ");
		readWriteView.remoteService = null;
	}
}
