/*
 * Builds an alert dialog whose show creates it and keeps it open on outside touches. It attaches a
 * DismissListener and registers the dialog with a DialogManager under the builder's tag, which
 * sets the manager's showing flag.
 */
package com.quanonix.ui;

import android.content.Context;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;

import com.quanonix.log.Logger;

public class DialogBuilder extends Builder {
	final DialogManager manager;
	private String tag = "";

	public DialogBuilder(final DialogManager dialogManager, final Context ctx,
			final String tag, final Bundle b) {
		super(ctx);
		manager = dialogManager;
		Logger.info(manager.tag, this.tag);
		this.tag = tag;
		// Replaces the manager's state bundle with b, so tag lists written later go into b.
		dialogManager.state = b;
	}

	@Override
	public HtcAlertDialog show() {

		Logger.info(manager.tag, "show");
		HtcAlertDialog ret = null;
		try {
			ret = this.create();
			ret.setCanceledOnTouchOutside(false);
			ret.show();
			final DismissListener listen = new DismissListener(this);
			ret.setOnDismissListener(listen);
			manager.registerDialog(ret, tag);
			manager.showing = true;
		} catch (final Exception e) {
			// Any failure during these steps returns null instead of the dialog.
			ret = null;
			e.printStackTrace();
		}

		return ret;
	}

}
