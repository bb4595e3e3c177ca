/*
 * Runs before the data-type screen's navigation button acts. An empty selection sets the inherited
 * enabled flag to false and, when no data type can still be selected, shows the all-imported
 * dialog. Otherwise, enabled is set to true.
 */
package com.quanonix.ui;

import android.app.Activity;

import com.quanonix.service.DMIPhone;

import java.util.ArrayList;
import java.util.List;

class ReadWriteNavListener extends ButtonClickListener {
	final ViewSelectDataType owner;
	
	public ReadWriteNavListener(ViewSelectDataType owner, Activity activity, String tag) {
		super(activity, tag);
		
		this.owner = owner;
	}

	@Override
	void onPreClick() {
		if(owner.itemClickListener.selection.items.size() <= 0)
		{
			enabled = false;
			if(!owner.hasDataTypeCanSelect)
				owner.Dlg_all_import();
		}
		else
		{
			enabled = true;
			
			List<DMIPhone.DMIPhoneModule> selectedMods = new ArrayList<DMIPhone.DMIPhoneModule>();
			SelectionList list = owner.itemClickListener.selection;
			
			DMIPhone.DMIPhoneModule receiveMod;
			// Each selected item's index names a module in phoneInfo; that module joins
			// selectedMods in selection order, and its progress entry is reset to 0.
			for(int i = 0; i < list.items.size(); i++)
			{
				IndexedItem tmp = (IndexedItem)list.items.get(i);
				receiveMod = owner.phoneInfo.getModule(tmp.index);
				selectedMods.add(receiveMod);
				String modName = owner.phoneInfo.getModule(tmp.index).getTypeName(owner);
				owner.moduleProgress.setProgress(modName, 0);
			}
			
			owner.putParam("selectedMods", selectedMods);
		}
	}
}
