/*
 * List adapter that shows each string item as a two-line row with a radio button, checking only
 * the row at selectedIndex. setSelectedIndex redraws the list at once. setSelectedIndexSilently
 * only stores the index and leaves redrawing to the caller.
 */
package com.quanonix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quanonix.R;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;

public class SingleChoiceAdapter extends ArrayAdapter {
	Context context;
	ArrayList items;
	private LayoutInflater inflater;
	private int itemLayout = 0;
	/**
	 * -1 means no row is checked.
	 */
	private int selectedIndex = -1;

	public SingleChoiceAdapter(final Context context, final int resource,
			final ArrayList objects) {
		super(context, resource, objects);
		this.context = context;
		items = objects;
		itemLayout = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.notifyDataSetChanged();
	}

	public void setSelectedIndexSilently(final int selectedIndex) {
		this.selectedIndex = selectedIndex;

	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		String item = null;

		// Recycled rows are reused. Each bound row has its radio state set explicitly, so a
		// checked state left from an earlier row is cleared.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, parent, false);

		}
		View ret = convertView;

		try {
			// A non-String element throws ClassCastException here, which is caught; a null element
			// gives null too. Either way the row view becomes null.
			item = (String) items.get(pos);
		} catch (final Exception e) {
			item = null;
			e.printStackTrace();
		}
		if (item != null) {
			final HtcListItem2LineText t = ((HtcListItem2LineText) convertView
					.findViewById(R.id.text1));
			t.setPrimaryText(item);
			t.setSecondaryTextVisibility(View.GONE);
			((HtcRadioButton) convertView.findViewById(R.id.radioButton))
					.setChecked((selectedIndex == pos) ? true : false);

		} else {
			ret = null;
		}
		return ret;
	}

}
