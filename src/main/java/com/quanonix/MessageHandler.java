/*
 * Forwards each message to the owning LooperThread's current listener, read at delivery time; a
 * message that arrives with no listener is dropped.
 */
package com.quanonix;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final LooperThread owner;

	MessageHandler(LooperThread lt) {
		super();
		this.owner = lt;
	}

	@Override
	public void handleMessage(Message msg) {
		MessageListener listener = owner.listener;
		if (listener != null) {
			listener.handle(msg);
		}
	}
}
