/*
 * Pulls data over OBEX. onBeforeRead connects the transport with retries, exchanges CONNECT, pulls
 * the object one or more times through receiveData, then sends DISCONNECT. The outcome is left in
 * resultCode and waitingForUi, and closeAndNotify(false) is called after each caught outcome.
 * awaitReady supplies the pause before a connect retry.
 */
package com.quanonix;

import com.quanonix.bluetooth.BluetoothConfig;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;
import com.quanonix.obex.ObexSession;
import com.quanonix.obex.ObexSessionBase;

import java.util.UUID;

// OBEX read thread used on Android.
public class androidReadThread extends ObexReadThread {
	private final String tag = "androidReadThread";
	/**
	 * Filled from the session's connection id on the first receiveData call; it sets how many
	 * pulls onBeforeRead makes in total.
	 */
	private int retryCount = 0;
	/**
	 * Lets awaitReady skip the port probe on its first call.
	 */
	private boolean firstRun = true;

	public androidReadThread(SyncSession session) {
		super(session);
	}

	// Sends requests and parses the responses until the session reports
	// that the transfer is finished.
	protected int receiveData(boolean first) throws ObexCancelException,
			ObexStatusException {
		if (!((ObexSessionBase) session).isConnected()) {
			throw new ObexStatusException(3, session.getResponseCode());
		}
		int r;
		do {
			if (isStopped()) {
				throw new ObexCancelException();
			}
			byte req[] = session.buildGetObjectPacket();
			if (req == null || req.length == 0) {
				throw new ObexStatusException(4, session.getResponseCode());
			}
			DataBuffer resp = new DataBuffer();
			// Send or receive failures, including non-zero results, are all rethrown as
			// ObexStatusException code 4, so the method only returns 0.
			try {
				int sent = connection.send(req, 20000);
				checkResult(sent, 1);
				if (sent != 0) {
					throw new SyncMLException();
				}
				r = connection.receive(resp, 60000);
				checkResult(r, 1);
				if (r != 0) {
					throw new SyncMLException();
				}
			} catch (Exception ex) {
				throw new ObexStatusException(4, session.getResponseCode());
			}
			if (!session.parseGetObjectResponse(resp.data)) {
				throw new ObexStatusException(5, session.getResponseCode());
			}
			if (first) {
				retryCount = session.getConnectionId();
			}
		} while (!session.isSuccess());
		return r;
	}

	@Override
	protected void onBeforeRead() {
		// Assumes failure until every step has run.
		resultCode = 1;
		// Allows up to four connect rounds: a round fails only when the retry attempt throws a
		// CommandException, and the fourth failure throws.
		int maxTries = 3;

		boolean connected = true;

		try {
			// connect, retrying after a failed attempt
			while (true) {
				connected = true;
				try {
					try {
						// A failed first attempt is retried once, after closing the connection and
						// awaitReady's pause.
						connectFirstUuid();
					} catch (UiException ex) {
						closeAndNotify(false);
						awaitReady();
						connectFirstUuid();
					} catch (Exception ex) {
						closeAndNotify(false);
						awaitReady();
						connectFirstUuid();
					}
				} catch (CommandException exIgnored) {
					connected = false;
				}

				if (connected) {
					break;
				}
				if (maxTries-- <= 0) {
					throw new SyncMLException();
				}
			}

			beforeConnect();
			shouldShowProgress();

			if (isStopped()) {
				throw new ObexCancelException();
			}
			session = createSession(sessionType);
			byte req[] = session.buildConnectPacket();
			if (req == null || req.length == 0) {
				throw new ObexStatusException(1,
						session.getResponseCode());
			}
			DataBuffer resp = new DataBuffer();
			try {
				Logger.log("Enter ObexConnectSend");
				int r = connection.send(req, 20000);
				checkResult(r, 1);
				if (r != 0) {
					throw new SyncMLException();
				}
				Logger.log("Exit ObexConnectSend");
				Logger.log("Enter ObexConnectRecv");
				r = connection.receive(resp, 20000);
				checkResult(r, 1);
				if (r != 0) {
					throw new SyncMLException();
				}
				Logger.log("Exit ObexConnectRecv");
			} catch (Exception ex) {
				throw new ObexStatusException(1,
						session.getResponseCode());
			}

			// Sent once the CONNECT reply has arrived, before it is parsed.
			handler
					.sendMessage(handler.obtainMessage(406, 16, 0));
			if (!session.parseConnectResponse(resp.data)) {
				throw new ObexStatusException(2,
						session.getResponseCode());
			}
			receiveData(true);
			// E.g. retryCount 3 gives receiveData(true) and then two more calls; 0 or 1 gives no
			// more calls.
			for (int i = 1; i < retryCount; i++) {
				receiveData(false);
			}

			byte[] disconnectRequest = session.buildDisconnectPacket();
			// Errors during disconnect are ignored, so they never change the result.
			try {
				connection.send(disconnectRequest, 20000);
				connection.receive(resp, 2000);
			} catch (Exception ex) {
			}

			resultCode = 0;
		} catch (UiException ex) {
			// A UI exception gives 103 and sets waitingForUi; cancellation gives 4, and anything
			// else gives 1.
			waitingForUi = true;
			logError(1);
			resultCode = (103);
		} catch (ObexCancelException ex) {
			Logger.trace(tag, "Cancel Msg!!!");
			resultCode = (4);
		} catch (Exception ex) {
			ex.printStackTrace();
			logError(1);
			resultCode = (1);
		}

		closeAndNotify(false);
	}

	@Override
	protected ObexSessionBase createSession(int sessionType) {
		return new ObexSession(sessionType);
	}

	@Override
	protected void awaitReady() throws InterruptedException {

		// Every call waits 200 ms and then 4 s. Later calls probe the service port in between, and
		// if the probe throws a UiException they return early without the 4 s wait.
		Thread.sleep(200);
		if (firstRun == false) {
			UUID uid = UUID.fromString(BluetoothConfig.SERVICE_UUID);
			try {
				connection.openPort(uid, true);
				connection.close();
			} catch (UiException ex) {
				ex.printStackTrace();
				return;
			}
		}

		Thread.sleep(4000);
		connection.close();
		firstRun = false; // we're no longer the first run
	}
}
