/*
 * Calls the adapter's hidden isSspEnabled for an address, returning null if the call fails,
 * otherwise the holder's value, which defaults to false.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;

public class BtSspChecker extends HiddenApiRunner {
	public BtSspChecker(final BluetoothAdapter adapter) {
		super(adapter);
	}
	
	public Boolean getSspEnabled(final String address) {
		ResultHolder holder = new ResultHolder(Boolean.valueOf(false));
		if (invokeHiddenApi("isSspEnabled", holder, address)) {
			return (Boolean)holder.value;
		} else {
			return null;
		}
	}
}
