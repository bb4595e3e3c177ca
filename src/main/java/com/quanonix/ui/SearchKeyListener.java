/*
 * DialogManager attaches this key listener to registered dialogs. It consumes the search key by
 * returning true and returns false for every other key, so normal handling such as back still
 * applies.
 */
package com.quanonix.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
	final DialogManager manager;

	SearchKeyListener(final DialogManager dialogManager) {
		manager = dialogManager;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		boolean rVal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			rVal = true;
			break;
		default:
			rVal = false;
			break;

		}
		return rVal;
	}
}
