/*
 * Starts listening on a worker thread. It arms the service's connection timeout and creates the
 * listening socket if none exists, closing the service when that fails. It starts an AcceptThread,
 * stored in obexConnection, only when none is there, so repeated starts reuse the running accept
 * loop.
 */
package com.quanonix.fdbtserver;

import com.quanonix.log.Logger;

class ListenerStartThread extends Thread {
	final FdbtService service;

	ListenerStartThread(FdbtService s) {
		service = s;
	}

	@Override
	public void run() {
		Logger.trace("FDBTService", "naname thread start here");
		Logger.debug("FDBTService", "Service startRfcommSocketListener");
		service.startTimeOut();

		if (service.serverSocket == null) {
			Logger.trace("FDBTService", "mServerSocket is null");
			if (!service.initSocket()) {
				service.closeService();
				return;
			}
		}

		Logger.debug("FDBTService", "Service SocketAcceptThread");

		if (service.obexConnection == null) {
			Logger.trace("FDBTService", "mAcceptThread is null");
			service.obexConnection = new AcceptThread(service);
			service.obexConnection.setName("BluetoothFDAcceptThread");
			service.obexConnection.start();
		}
		Logger.trace("FDBTService", "noname thread end here");

	}
}
