/*
 * Closes the sockets through the service, then shuts down and joins the accept thread held in
 * obexConnection. It clears the shared socket fields and posts message 5006, on which
 * ServiceHandler stops the service. The join makes the stop message wait for the accept loop to
 * end.
 */
package com.quanonix.fdbtserver;

import com.quanonix.log.Logger;

import java.io.IOException;

class CloseMonitorThread extends Thread {
	final FdbtService service;
	CloseMonitorThread (FdbtService s){
		service = s;
	}
	@Override
	public void run() {
		Logger.trace("FDBTService", "SocketCloseMonitor run");

		try {
			service.closeSocket(true, true);
		} catch (IOException e) {
			Logger.debugWithCause("FDBTService", "CloseSocket error: ", e.getCause());
		}

		if (service.obexConnection != null) {
			try {
				service.obexConnection.shutdown();
				service.obexConnection.join();
				service.obexConnection = null;
			} catch (InterruptedException ex) {
				Logger.debugWithCause("FDBTService", "mAcceptThread close error", ex.getCause());
			}
		}
		service.serverSocket = null;
		service.connSocket = null;

		service.mHandler.sendMessage(service.mHandler.obtainMessage(5006));
		Logger.trace("FDBTService", "SocketCloseMonitor out");

	}
}
