/*
 * Applies the service's state changes on the handler's thread, driven by message codes posted from
 * other threads and the OBEX server. Code 1 starts the listener only when the adapter is enabled
 * and otherwise closes the service. Code 2 closes it on user timeout, and 5004 cancels the timeout
 * once a client connects. Code 5005 stores the item count in cachedTime, 5000 stops the OBEX
 * session and 5006 stops the service for the stored start id. Other codes are only logged.
 */
package com.quanonix.fdbtserver;

import android.os.Handler;
import android.os.Message;

import com.quanonix.log.Logger;

class ServiceHandler extends Handler {
	final FdbtService service;

	ServiceHandler(FdbtService s) {
		service = s;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.debug("FDBTService", "Handler(): got msg=" + msg.what);

		switch (msg.what) {
		case 1:
			Logger.trace("FDBTService", "receive msg: START_LISTENER");
			if (service.mAdapter.isEnabled()) {
				Logger.trace("FDBTService", "bluetooth adapter is enbaled");
				service.startRfcommSocketListener();
			} else {
				Logger.trace("FDBTService", "bluetooth adapter is disenbaled");
				service.closeService();
			}
			break;
		case 2:
			Logger.trace("FDBTService", "receive msg: USER_TIMEOUT");
			service.closeService();
			break;
		case 5004:
			Logger.trace("FDBTService", "receive msg: MSG_SESSION_CONNECTED");
			service.stopTimeOut();
			break;
		case 5005:
			Logger.trace("FDBTService", "receive msg: MSG_ITEM_COUNT, itemCount is "
					+ String.valueOf(msg.arg1));
			FdbtService.cachedTime = msg.arg1;
			break;
		case 5000:
			Logger.trace("FDBTService", "receive msg: MSG_SERVERSESSION_CLOSE");
			service.stopObexServerSession();
			break;
		case 5006:
			Logger.trace("FDBTService", "receive msg: MSG_SERVICE_CLOSE");
			if (service.stopSelfResult(service.mStartId)) {
				Logger.debug("FDBTService", "successfully stopped  service");
			}
			break;
		}
		Logger.trace("FDBTService", "exit handleMessage");
	}
}
