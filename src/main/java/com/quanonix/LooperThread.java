package com.quanonix;

import android.os.Handler;
import android.os.Looper;

import com.quanonix.log.Logger;

/**
 * The handler stays null until run() creates it, so sendMessage and postMessage throw before the
 * thread has started looping.
 */
public class LooperThread extends Thread {
	public Handler handler = null;
	MessageListener listener;

	public void quitLooper() {
		Logger.trace("BaseThread", "getLooper().quit()");
	}

	/**
	 * Starts the thread only if it has not been started yet. The listener is replaced on every call.
	 */
	public void register(MessageListener msgListener) {
		listener = msgListener;
		if (getState() == Thread.State.NEW) {
			start();
		}
	}

	/**
	 * Drops the listener: later messages are ignored.
	 */
	public void unregister() {
		listener = null;
	}

	public boolean post(int msgId, int arg1, int arg2) {
		return handler.sendMessage(handler.obtainMessage(msgId, arg1, arg2));
	}

	public boolean postMessage(int msgId, Object arg) {
		return handler.sendMessage(handler.obtainMessage(msgId, arg));
	}

	@Override
	public void run() {
		Looper.prepare();

		Logger.verbose("BaseThread", "enter run");
		handler = new MessageHandler(this);
		Looper.loop();
	}
}
