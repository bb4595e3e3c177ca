/*
 * Handles messages for the data-type screen: message 1 refreshes the list and enables the primary
 * button, message 2 refreshes it and disables the button, and any other value is only logged.
 * onMessage is synchronized, so two calls on one callback do not interleave.
 */
package com.quanonix.ui;

import android.os.Message;

import com.quanonix.log.Logger;

class PhoneInfoCallback implements MessageListener
{
	final ViewSelectDataType owner;
	
	 PhoneInfoCallback(ViewSelectDataType owner)
	{
		this.owner = owner;
	}
	
	 @Override
	public synchronized void onMessage(Message message) {
		Logger.info(owner.tag, "coming msg: " + message.what + ",arg1:" + message.arg1 + ",arg2:" + message.arg2 + ",obj:" + message.obj);
			switch (message.what) {
			case 1:
					owner.adapter.notifyDataSetChanged();
					owner.primaryButton.setClickable(true);
					owner.primaryButton.setEnabled(true);
				break;
			case 2:
				owner.adapter.notifyDataSetChanged();
				owner.primaryButton.setClickable(false);
				owner.primaryButton.setEnabled(false);
				break;
			default:
				break;
		}
	}
}
