package com.quanonix.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quanonix.log.Logger;
import com.quanonix.service.SvrAllStub;

/**
 * Connects ViewSelectYourPhone to the remote service. It stores the interface, loads the view,
 * then registers for callbacks.
 */
class PhoneServiceConnection implements ServiceConnection {

	final ViewSelectYourPhone owner;
	
    PhoneServiceConnection(ViewSelectYourPhone owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.
    	Logger.info(owner.tag, "Service bound ");
        owner.remoteService = SvrAllStub.asInterface(service);
        // The view is loaded before registerCallback, so no service callback can reach it before
        // it exists.
        owner.loadView();
        try {
			owner.remoteService.registerCallback(owner.serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Called when the connection with the service has been
        // unexpectedly disconnected.
    	Logger.info(owner.tag, "Service unbound ");
        // remoteService is null after a disconnect, so callers must check it before use.
        owner.remoteService = null;
    }
}
