/*
 * Records the position of the last clicked list item, which is -1 before any click, then calls the
 * onSelected hook for subclasses.
 */
package com.quanonix.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	public int selectedPosition = -1;

	void onSelected() {
		// for subclass use
	}

	@Override
	public void onItemClick(final AdapterView parent, final View v,
			final int position, final long id) {
		selectedPosition = position;

		onSelected();
	}
}
