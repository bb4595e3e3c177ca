/*
 * Accepts one Bluetooth connection on a worker thread: it blocks on the service's listening
 * socket, takes the service file lock, records the remote device and starts the OBEX server
 * session, then ends. It shares serverSocket, connSocket and connectedDevice with other threads,
 * so each pass re-checks serverSocket for null. After an exception it retries with a one-second
 * pause. For one specific read-failure message it first rebuilds the listening socket once the
 * adapter is on again.
 */
package com.quanonix.fdbtserver;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.quanonix.log.Logger;

import java.io.IOException;

class AcceptThread extends Thread {
	private boolean stopRequested = false;
	final FdbtService service;

	AcceptThread(FdbtService s) {
		service = s;
	}

	private void closeServerSocket() {
		Logger.trace("FDBTService", "enter function closeServerSocket");

		if (service.serverSocket != null) {
			try {
				service.serverSocket.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
			service.serverSocket = null;
		}
		Logger.trace("FDBTService", "exit function closeServerSocket");

	}

	/**
	 * The order matters. The flag is set first, so the exception that accept throws on the closed
	 * socket is not treated as a retry case and the loop ends. Then interrupt wakes the thread if
	 * it is in one of its one-second sleeps.
	 */
	void shutdown() {
		Logger.trace("FDBTService", "enter function shutdown");

		stopRequested = true;
		closeServerSocket();
		interrupt();
		Logger.trace("FDBTService", "exit function shutdown");

	}

	@Override
	public void run() {
		Logger.trace("FDBTService", "SocketAcceptTread start here");

		// False on the first pass, so the first accept starts at once. It is set after any
		// exception and never cleared, so every later pass waits a second first.
		boolean needSleep = false;
        Logger.debug("FDBTService", "Service SocketAcceptThread run");

		while (!stopRequested) {
			try {
				if (service.serverSocket == null) {// may be another thread safly
						// close server,so check null is needed
					Logger.trace("FDBTService", "mServerSocket is null");
					break;
				}

				if (needSleep) {// when running server ,restart accept and
						// usually wait for a while
					Thread.sleep(1000);
				}
				Logger.debug("FDBTService", "Service mServerSocket.accept");
				Logger.error("FDBTService",
						"waiting for connection request from remote device");

				service.connSocket = service.serverSocket.accept(); // block
																	// here

				Logger.error("FDBTService", "received a connection request");

				try {
					// A connection is served only while the file lock can be taken. Otherwise the
					// socket is closed and the loop goes back to accept, so a busy service turns
					// the caller away instead of queuing it.
					if (!service.acquireFileLock()) {
						Logger.error("FDBTService",
								"RW Service is working must be wait");
						if (service.connSocket != null) {
							service.connSocket.close();
							service.connSocket = null;
						}
						continue;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					if (service.connSocket != null) {
						service.connSocket.close();
						service.connSocket = null;
					}
					Logger.error("FDBTService", "lock file failed must be wait");
					continue;
				}

				service.connectedDevice = service.connSocket.getRemoteDevice();
				if (service.connectedDevice == null) {
					Logger.trace("FDBTService", "getRemoteDevice() = null");
					break;
				}

				FdbtService.cachedName = service.connectedDevice.getName();
				Logger.trace("FDBTService", "remote device name is "
						+ FdbtService.cachedName);
				if (TextUtils.isEmpty(FdbtService.cachedName)) {
					FdbtService.cachedName = "Device";
				}
				service.startObexServerSession();
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.debugWithCause("FDBTService", "Accept exception: ", ex.getCause());
				if (!stopRequested) {
					needSleep = true;
					// Only this exact message, compared case-insensitively, rebuilds the listening
					// socket. Other exceptions just retry accept on the existing socket after the
					// sleep.
					if ("read failed, socket might closed or timeout, read ret: -1"
							.equalsIgnoreCase(ex.getMessage())) {
						Logger.error("FDBTService", "Server Socket must be reset");

						closeServerSocket();
						int state = BluetoothAdapter.getDefaultAdapter()
								.getState();
						while (!stopRequested
								&& BluetoothAdapter.STATE_ON != state) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							state = BluetoothAdapter.getDefaultAdapter()
									.getState();
						}

						Logger.trace("FDBTService", "bluetooth adapter state is "
								+ state);
						if (BluetoothAdapter.STATE_ON == state) {
							try {
								Logger.trace("FDBTService",
										"create bluetooth listening");
								// If this listen call throws, serverSocket stays null and the next
								// pass breaks out of the loop.
								service.serverSocket = service.mAdapter
										.listenUsingRfcommWithServiceRecord(
												"QuanonixDMI",
												FdbtService.DMI_UUID);
							} catch (Exception e) {
								e.printStackTrace();
								service.serverSocket = null;
							}
						}
					}
				}
			}
		}

		service.releaseFileLock();

		Logger.trace("FDBTService", "SocketAcceptTread end here");

	}

}
