package com.quanonix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanonix.log.Logger;
import com.quanonix.ui.PausableHandler;

/**
 * Base class for service modules. Without a service or handler, each helper logs a warning or
 * returns false or null instead of throwing.
 */
public class FunctionModule {
	protected String moduleName = "DMIFunctionModule";
	protected Service service = null;
	protected PausableHandler handler = null;

	protected Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		Intent result = null;
		// Returns null and registers nothing when no service is set.
		if (service != null)
			result = service.registerReceiver(receiver, filter);
		else
			Logger.warn(moduleName,
					"no service for this function module - r");
		return result;
	}

	/**
	 * An interrupt is printed and swallowed, and the thread's interrupt status is not restored.
	 */
	protected void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setService(Service service) {
		this.service = service;
	}

	protected void unregisterReceiver(BroadcastReceiver receiver) {
		if (service != null)
			service.unregisterReceiver(receiver);
		else
			Logger.warn(
					moduleName,
					"no service for this function module - u");
	}

	protected void sendBroadcast(Intent intent) {
		if (service != null)
			service.sendBroadcast(intent);
		else
			Logger.warn(
					moduleName,
					"no service for this function module - s");
	}

	
	public void setHandler(PausableHandler handler) {
		this.handler = handler;
	}

	
	protected boolean sendMessage(int code, Object param) {
		boolean result = false;
		// Returns false when no handler is set. Otherwise returns the handler's enqueue result.
		if (handler != null)
			result = handler.sendMessage(handler.obtainMessage(code, param));
		return result;
	}


	protected boolean sendMessageDelayed(int code, int delayMillis) {
		boolean result = false;
		if (handler != null)
			result = handler.sendEmptyMessageDelayed(code, delayMillis);
		return result;
	}

	protected boolean sendEmptyMessage(int code) {
		boolean result = false;
		if (handler != null)
			result = handler.sendMessage(handler.obtainMessage(code));
		return result;
	}

	public void onStart() {

	}

	public void onStop() {

	}

	/**
	 * True only means a handler existed, not that any message was removed.
	 */
	protected boolean removeMessages(int what) {
		boolean result = false;
		if (handler != null) {
			handler.removeMessages(what);
			result = true;
		}
		return result;
	}
}
