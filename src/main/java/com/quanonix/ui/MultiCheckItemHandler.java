/*
 * Keeps a SelectionList in step with clicks on CheckedTextView rows. A row seen unchecked is added
 * with its text; a checked one is removed by position.
 */
package com.quanonix.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.quanonix.log.Logger;

public class MultiCheckItemHandler implements AdapterView.OnItemClickListener {

	protected SelectionList selection = new SelectionList();

	public void setSelection(final SelectionList s) {
		// Null is ignored, keeping the current list.
		if (s != null) {
			selection = s;
		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View v,
			final int position, final long id) {
		// Rows must be CheckedTextView, or this cast throws.
		final CheckedTextView checkView = (CheckedTextView) v;
		Logger.info("CMultiCheckHandle", "item:" + checkView.getText() + "clicked");
		if (!checkView.isChecked()) {
			selection.addItem(position, checkView.getText().toString());
		} else {
			selection.removeItem(position);
		}

	}

}
