/*
 * Handles taps on the data-type list. It finds the tapped map in ViewSelectDataType.dataTypes,
 * toggles its "checkbox" flag and mirrors the change into the inherited selection list. It then
 * refreshes the import button and stores the selection. An unchecked row marked as imported is not
 * checked; tapping it opens the duplicate-data dialog instead.
 */
package com.quanonix.ui;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quanonix.R;
import com.quanonix.log.Logger;

import java.util.HashMap;

public class DataTypeItemClickListener extends MultiCheckItemHandler {
	final ViewSelectDataType owner;
	HashMap item = null;
	boolean imported = false;
	int position = 0;
	
	public DataTypeItemClickListener(ViewSelectDataType owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// Header rows shift ListView positions, so the header count is subtracted before indexing
		// dataTypes.
		position = pos - owner.listView.getHeaderViewsCount();
		owner.setSelectIndex(position);
		item = (HashMap) ViewSelectDataType.dataTypes.get(position);
		
		if(item.get("impMark").toString().equalsIgnoreCase(owner.getResString(R.string.UI_IMPORTED)))
		{
			Logger.info(owner.tag, "click imported item");
			imported = true;
		}
		else
			imported = false;
		
		// The row's current flag decides the branch: an unchecked row is selected, and a checked
		// one is removed from the selection.
		if(item.get("checkbox").equals(false))	// select
		{
			Logger.info(owner.tag, "select item");
			if(imported)
			{
				// If a dialog is already showing, the click returns at once, so no second
				// duplicate-data dialog opens and the selection is not stored again.
				if(owner.dialogManager.showing) return;
				owner.Dlg_duplicate_data();
			}
			else
			{
				item.put("checkbox", true);
				int typeId = (Integer)item.get("id");
				// Types 4 and 5 need mounted external storage. Otherwise the check is undone and a
				// toast asks the user to insert or mount the card, so the type is not added to the
				// selection.
				if((typeId == 4) || (typeId == 5))
				{
					// check SD-card exist
					String state = android.os.Environment.getExternalStorageState();
					
					if(state.equals(Environment.MEDIA_MOUNTED))
					{
						selection.addItem(typeId, item.get("title").toString());
					}
					else if (state.equals(Environment.MEDIA_REMOVED))
					{
						item.put("checkbox", false);
						Toast.makeText(owner, owner.getResString(R.string.UI_INSERT_SD_CARD), Toast.LENGTH_LONG).show();
					}
					else if (state.equals(Environment.MEDIA_BAD_REMOVAL))
					{
						item.put("checkbox", false);
						Toast.makeText(owner, owner.getResString(R.string.UI_INSERT_SD_CARD), Toast.LENGTH_LONG).show();
					}
					else
					{
						item.put("checkbox", false);
						Toast.makeText(owner, owner.getResString(R.string.UI_MOUNT_SD_CARD), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					selection.addItem(typeId, item.get("title").toString());
				}
				owner.adapter.notifyDataSetChanged();
			}
		}
		else	// un-select
		{
			Logger.info(owner.tag, "un-select item");
			int typeId = (Integer) item.get("id");
			selection.removeItem(typeId);
			item.put("checkbox", false);
			owner.adapter.notifyDataSetChanged();
		}
		
		owner.updateImportButton();
		
		// pbap phone with a selection: show pbap dialog
		if(owner.phoneInfo.phoneType.toUpperCase().startsWith("PBAP_TYPE_")&&selection.items.size()!=0)
			owner.Dlg_pbap();
		
		// The same selection object is stored both in the static selectedItems field and under
		// "m_dtselectedItems" in activityParam.
		ViewSelectDataType.selectedItems = selection;
		owner.activityParam.putSerializable("m_dtselectedItems", ViewSelectDataType.selectedItems);
	}
}
