/*
 * Tracks dialogs by tag in two parallel lists. After each change it copies the tag list into the
 * state bundle under the key DMIDialogManager. registerDialog adds a dialog only for a new tag.
 * removeDialog, removeAll and showAll act on the tracked dialogs, and findDialog looks them up by
 * tag.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.quanonix.log.Logger;

import java.util.ArrayList;

public class DialogManager {
	ArrayList dialogs = new ArrayList();
	ArrayList tags = new ArrayList();
	public Bundle state = new Bundle();
	String tag = "DMIDialogManager";
	boolean showing = false;

	/**
	 * A null bundle keeps the empty one created above.
	 */
	public DialogManager(final Bundle b) {
		if (b != null) {
			state = b;
		}
	}

	public void showAll() {
		Logger.info(tag, "showAll,m_dialogs.size()," + dialogs.size());
		for (int i = 0; i < dialogs.size(); i++) {
			((Dialog) dialogs.get(i)).show();
		}
	}

	public void removeDialog(final Dialog dialog) {
		for (int i = 0; i < dialogs.size(); i++) {
			// tags are kept parallel to dialogs, so both go at the same index
			if (dialogs.get(i) == dialog) {
				// Matching is by identity, so only that exact dialog instance is dismissed and
				// dropped.
				dialog.dismiss();
				dialogs.remove(i);
				tags.remove(i);
				state.putStringArrayList("DMIDialogManager", tags);
				return;
			}
		}
	}

	public void registerDialog(final Dialog dialog, final String tag) {
		// A duplicate tag leaves the dialog untracked and without the search key listener.
		if (!tags.contains(tag)) {
			dialogs.add(dialog);
			tags.add(tag);
			state.putStringArrayList("DMIDialogManager", tags);
			Logger.info(this.tag, "reg dialog: " + dialog.toString());
			dialog.setOnKeyListener(new SearchKeyListener(this));

		}
	}

	public void removeAll(final boolean bClear) {

		Logger.info(this.tag, "remove all,bClear:" + bClear);
		for (int i = 0; i < dialogs.size(); i++) {
			try {
				((Dialog) dialogs.get(i)).dismiss();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// When bClear is false the dialogs are only dismissed and stay tracked, so showAll can
		// show them again.
		if (bClear) {
			dialogs.clear();
			tags.clear();
			state.putStringArrayList("DMIDialogManager", tags);
		}
	}

	public boolean containsTag(final String tag) {
		return tags.contains(tag);

	}

	public int count() {
		return dialogs.size();

	}

	public Dialog findDialog(final String tag) {
		final int position = tags.indexOf(tag);
		// indexOf returns the first match; tags are unique because registerDialog skips
		// duplicates.
		if (position != -1) {
			return (Dialog) dialogs.get(position);
		} else {
			return null;
		}

	}

}
