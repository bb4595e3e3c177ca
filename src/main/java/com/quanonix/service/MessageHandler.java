package com.quanonix.service;

import android.os.Message;
import android.os.RemoteException;

import com.quanonix.ui.PausableHandler;

final class MessageHandler extends PausableHandler {

    @Override
    public void handleMessage(Message msg) {
    	// While paused, messages are copied into DMIService.clients under its lock for
    	// ServiceBinder to replay later.
    	if (this.paused) {
			synchronized (DMIService.clients) {
				DMIMessage mi = new DMIMessage();
				mi.copyFromMessage(msg);
				DMIService.clients.add(mi);
	    	}
    	} else {
	        // Broadcast the message to all registered clients.
	        final int N = DMIService.remoteCallbacks.beginBroadcast();
	        for (int i=0; i<N; i++) {
	            try {
					// A copy is needed because the Message is recycled after handleMessage
					// returns. Each client gets its own copy, and with no clients the message is
					// dropped, not cached.
					DMIMessage mi = new DMIMessage();
					mi.copyFromMessage(msg);
	                ((RemoteServiceCallback) DMIService.remoteCallbacks.getBroadcastItem(i)).onMessage(mi);
	            } catch (RemoteException e) {
	                // The RemoteCallbackList will take care of removing
	                // the dead object for us.
	            }
	        }
	        // Must follow every beginBroadcast, or the next broadcast fails.
	        DMIService.remoteCallbacks.finishBroadcast();
    	}
    }
	
}
