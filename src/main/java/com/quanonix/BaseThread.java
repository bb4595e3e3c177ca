/*
 * Base class for the transfer worker threads. It keeps state that every worker shares through
 * static fields (last status, pause flag and three looper threads), plus a handler, context,
 * active flag and result code for each instance. Subclasses report a failed step through
 * checkResult, which logs it and calls the onFailure hook.
 */
package com.quanonix;

import android.content.Context;
import android.os.Handler;

import com.quanonix.log.Logger;

public class BaseThread extends Thread {
	/**
	 * This field is static, so one setLastStatus call on any thread changes it for all threads; -1
	 * means nothing has set it since startThreads last reset it.
	 */
	public static int lastStatus = -1;
	public static boolean paused = false;
	protected static LooperThread sendThread = new LooperThread();
	protected static LooperThread recvThread = new LooperThread();
	protected static LooperThread parseThread = new LooperThread();
	protected Handler handler;
	protected Boolean stopFlag = false;
	protected Context context = null;
	protected int sessionType = 0;
	public Boolean active = false;
	/**
	 * Starts at 1, so a thread counts as failed until it stores 0.
	 */
	public int resultCode = 1;

	public BaseThread() {
		active = true;
	}

	protected void onFailure(String msg) {
	}

	// Logs the type of the error that occurred.
	protected void logError(int errType) {
		Logger.notice("BaseThread", "*****Enter method:ASSERT()," + "errType:"
				+ errType);

		Logger.notice("BaseThread", "Exit method:ASSERT()");
	}

	// Reports a non-zero error code; two device error codes are ignored
	// unless the error type is 1 or 2.
	protected void checkResult(int errCode, int errType) {
		Logger.trace("BaseThread", "Enter method:ASSERT()," + "errCode:" + errCode
				+ ",errType:" + errType);
		if (errCode != 0) {
			Logger.notice("BaseThread", "*********Failed! errorcode:" + errCode);
			if (errType == 1) {
				onFailure("");
			} else if (errType == 2) {
				onFailure("");
			} else if (20034 != errCode
					&& 20004 != errCode) {
				onFailure("");
			}
			Logger.trace("BaseThread", "Exit method:ASSERT()");
		}
	}

	public synchronized void setLastStatus(int status) {
		lastStatus = status;
	}
}
