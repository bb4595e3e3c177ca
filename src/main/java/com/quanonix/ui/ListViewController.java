/*
 * Footer screen whose content is a list view. It can have a non-selectable header inflated from
 * dmiLayoutId.
 */
package com.quanonix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quanonix.R;
import com.htc.lib1.cc.widget.HtcListView;

abstract class ListViewController extends FooterViewController {

	HtcListView listView = null;

	public ListViewController() {
		
		contentLayoutId = R.layout.framelayout_listview;	
		// Runs after the parent constructor and clears the layout id it set, so no header is added
		// unless a subclass sets a non-zero id.
		dmiLayoutId = 0;
	}

	
	@Override
	Boolean initWidgets() {
		Boolean ret = false;
		// The parent binds the title, tips and footer before the list is looked up.
		ret = super.initWidgets();
		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (HtcListView) this.findViewById(R.id.ListViewSelect);
		if (dmiLayoutId != 0) {
			final View dmiView = inflater.inflate(dmiLayoutId, null, true);
			dmiView.setFocusable(false);
			listView.setHeaderDividersEnabled(true);
			// Null data and false make the header row non-selectable.
			listView.addHeaderView(dmiView, null, false);
		}

		return ret;
	}

}
