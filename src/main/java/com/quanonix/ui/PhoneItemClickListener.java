/*
 * Turns the tapped ListView position into a list index without header rows, stores it in the
 * adapter and under targetPhoneSelector, and then passes it to ItemClickListener. The onSelected
 * hook records the base class's selectedPosition on the screen and enables the Next and primary
 * buttons.
 */
package com.quanonix.ui;

import android.view.View;
import android.widget.AdapterView;

class PhoneItemClickListener extends ItemClickListener
{
	final ViewSelectYourPhone owner;

	PhoneItemClickListener(ViewSelectYourPhone owner) {
		this.owner = owner;
	}

	@Override
	void onSelected()
	{
		owner.setSelectedIndex(selectedPosition);
		owner.setNextButtonEnabled(true);
		owner.primaryButton.setClickable(true);
		owner.primaryButton.setEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		int pos = position - owner.listView.getHeaderViewsCount();
		owner.deviceAdapter.setSelectedIndex(pos);
		owner.putParam("targetPhoneSelector", pos);
		super.onItemClick(parent, view, pos, id);
	}
}
