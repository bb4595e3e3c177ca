/*
 * Reads an object over OBEX. runObexSession opens the port and sends a connect packet. It then
 * sends get-object requests built by an AbstractObexSession until the session reports success or a
 * response code whose low seven bits equal 68, and ends with a disconnect whose failure is only
 * logged. createSession picks the session class from sessionType, while awaitReady and
 * beforeConnect are empty hooks run before and after connecting. onBeforeRead repeats the whole
 * session up to 10 times, but only when retryEnabled is set and the failure came from the first
 * get-object exchange.
 */
package com.quanonix;

import com.quanonix.log.Logger;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.obex.ObexConnectSession;
import com.quanonix.obex.ObexDisconnectSession;
import com.quanonix.obex.AbstractObexSession;

public class ObexReadThread extends ReadThread {
	protected AbstractObexSession session = null;
	private final String TAG = "ObexReadThread";
	protected boolean retryEnabled = false;
	private boolean retryRequested = false;

	public ObexReadThread(SyncSession session) {
		super(session);
	}

	private void runObexSession() {
		// Starts as failure, so any exit before the final assignment reports 1 unless a handler
		// sets another code.
		resultCode = 1;

		try {
			awaitReady();

			connectFirstUuid();
			beforeConnect();
			shouldShowProgress();

			if (isStopped()) {
				throw new ObexCancelException();
			}

			session = createSession(sessionType);

			byte[] strwrite = session.buildConnectPacket();
			if (strwrite == null || strwrite.length == 0) {
				throw new ObexStatusException(
						1,
						session.getResponseCode());
			}

			DataBuffer Data = new DataBuffer();

			try {
				Logger.debug(TAG, "Enter ObexConnectSend");
				int nrc = connection.send(strwrite, 20000);

				checkResult(nrc, 1);
				if (nrc != 0) {
					throw new SyncMLException();
				}

				Logger.debug(TAG, "Exit ObexConnectSend");
				Logger.debug(TAG, "Enter ObexConnectRecv");

				Logger.debug(TAG, "Begin recv");
				nrc = connection.receive(Data, 60000);
				Logger.debug(TAG, "End recv");
				checkResult(nrc, 1);
				if (nrc != 0) {
					Logger.debug(TAG, "throw new SyncMLException();");
					throw new SyncMLException();
				}

				Logger.debug(TAG, "Exit ObexConnectRecv");
			} catch (Exception e) {
				Logger.warn(TAG, e.getMessage());
				Logger.debug(
						TAG,
						"throw new OBEXException(OBEXException.OBEX_CONNECTSTREAM,obex.getObexErrorCode());");
				throw new ObexStatusException(
						1,
						session.getResponseCode());
			}

			handler.sendMessage(handler.obtainMessage(
					406, 16, 0));
			if (session.parseConnectResponse(Data.data) == false) {
				Logger.debug(
								TAG,
								"throw new OBEXException(OBEXException.OBEX_RESPONSESTREAM,obex.getObexErrorCode());");
				throw new ObexStatusException(
						2,
						session.getResponseCode());
			}
			if (session.buildPutPacket() == false) {
				Logger.debug(
								TAG,
								"throw new OBEXException(OBEXException.OBEX_INIT,obex.getObexErrorCode());");
				throw new ObexStatusException(3,
						session.getResponseCode());
			}

			// Cleared at the end of each pass, so only a failure in the first get-object exchange
			// sets retryRequested.
			boolean firstTrial = true;
			while (true) {
				Logger.debug(TAG, "enter while(true)");
				if (isStopped()) {
					Logger.debug(TAG, "throw new CancelException();");
					throw new ObexCancelException();
				}
				strwrite = session.buildGetObjectPacket();
				if (strwrite == null || strwrite.length == 0) {
					Logger.debug(
									TAG,
									"throw new OBEXException(OBEXException.OBEX_OBJECTSTREAM,obex.getObexErrorCode());");
					throw new ObexStatusException(
							4,
							session.getResponseCode());
				}
				Data = new DataBuffer();

				try {
					Logger.debug(TAG, "do connection.Send");
					int nrc = connection.send(strwrite, 20000);
					Logger.debug(TAG, "do ASSERT");
					checkResult(nrc, 1);
					if (nrc != 0) {
						Logger.debug(TAG, "throw new SyncMLException();");
						throw new SyncMLException();
					}

					Logger.debug(TAG, "do connection.recv");
					nrc = connection.receive(Data, 60000);

					checkResult(nrc, 1);
					if (nrc != 0) {
						// only a failure on the first request asks for a retry
						if (firstTrial) {
							retryRequested = true;
						}

						Logger.debug(TAG, "throw new SyncMLException();");
						throw new SyncMLException();
					}
				} catch (Exception e) {
					if (firstTrial) {
						retryRequested = true;
					}
					Logger.warn(TAG, e.getMessage());
					Logger.debug(
									TAG,
									"throw new OBEXException(OBEXException.OBEX_OBJECTSTREAM,obex.getObexErrorCode());");
					throw new ObexStatusException(
							4,
							session.getResponseCode());
				}

				boolean flag = session.parseGetObjectResponse(Data.data);
				Logger.debug(TAG, "flag = " + flag);
				// Only the low seven bits are compared, so response codes 0xC4 and 0x44 both match
				// 68. Such a reply passes even when parsing fails and ends the loop as if
				// successful.
				boolean bnoFound = ((session.getResponseStream().getResponseCode() & 0x7f) == 68)
						? true
						: false;
				Logger.debug(TAG, "bcmdNoFound = " + bnoFound);
				if (!flag && !bnoFound) {

					Logger.debug(
									TAG,
									"throw new OBEXException(OBEXException.OBEX_GETERROR,obex.getObexErrorCode());");
					throw new ObexStatusException(
							5,
							session.getResponseCode());
				}

				// Errors from isSuccess or the disconnect step are only logged, and the loop then
				// sends the next get-object request.
				try {
					Logger.debug(TAG, "obex.IsFinished() = " + session.isSuccess());
					Logger.debug(TAG, "bcmdNoFound = " + bnoFound);
					if (session.isSuccess() || bnoFound) {

						strwrite = session.buildDisconnectPacket();
						try {
							Logger.debug(TAG, "do connection.Send");
							int nrc = connection.send(strwrite, 20000);

							Logger.debug(TAG, "do connection.recv");
							nrc = connection.receive(Data, 20000);
							// The disconnect reply is parsed only when the receive succeeded with
							// data, and its outcome does not change resultCode.
							if ((nrc == 0)
									&& Data.data.length > 0) {
								session.parseDisconnectResponse(Data.data);
							}
						} catch (Exception e) {
							Logger.warn(TAG, e.getMessage());
						}

						break;
					}
				} catch (Exception e) {
					Logger.warn(TAG, e.getMessage());
				}

				firstTrial = false;
			}
			resultCode = 0;
		}
		catch (UiException e) {
			Logger.debug(TAG, "ExceptionForUI : " + e.getMessage());
			uiError = true;
			logError(1);
			resultCode = 103;
		} catch (ObexCancelException e) {

			Logger.debug(TAG, "CancelException : " + e.getMessage());

			Logger.notice(TAG, "Cancel Msg!!!");
			resultCode = 4;
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage());
			e.printStackTrace();
			logError(1);
			resultCode = 1;

		}

		closeAndNotify(false);
	}
	
	protected  void beforeConnect()  throws CommandException{};
	
	protected void shouldShowProgress() {
   	 	connection.setResponseChecker(new ObexLengthFilter(this));	
	};	   
   
	protected void awaitReady() throws InterruptedException{};

	@Override
	protected void onBeforeRead() {
		// Each attempt is a full session including closeAndNotify, so a retried read notifies once
		// per attempt. Success (0) and cancel (4) stop at once. Any other result is retried only
		// when retryEnabled is set and the attempt set retryRequested, for at most 10 attempts.
		int trials = 10;
		while (trials-- > 0) {
			retryRequested = false;

			runObexSession();

			if (resultCode == 0) {
				break;
			} else if (resultCode == 4) {
				break;
			} else {
				if (retryEnabled && retryRequested) {
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Type 0 gets an ObexDisconnectSession, types 1 and 6 get an ObexConnectSession, and any other
	 * type gets null.
	 */
	protected AbstractObexSession createSession(int sessionType) {
		AbstractObexSession session = null;
		if (sessionType == 0) {
			session = new ObexDisconnectSession();
		} else if (1 == sessionType
				|| 6 == sessionType) {
			session = new ObexConnectSession();
		}

		return session;
	}

}
