/*
 * Supplies rows for the data-type selection list, where each item is a Map whose keys pick the row
 * kind: "import_to" gives a separator, "spinner" gives a module row, and any other map gives a
 * check row. getView passes every row to buildView, which reuses convertView when one is given and
 * fills it from the map. Module rows also copy the chosen account summary and name from
 * ViewSelectDataType's static accounts list into modules 0 and 1 of the owner's phone info. Only
 * rows holding "title" or "spinner" accept clicks.
 */
package com.quanonix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanonix.R;
import com.quanonix.service.DMIPhone;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.List;
import java.util.Map;

class DataTypeAdapter extends BaseAdapter {
	final ViewSelectDataType owner;
	private List items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Keys read for check rows, in order: primary text, secondary text, and the checked Boolean.
	 */
	private String [] keys = {"title", "impMark", "checkbox"};
	private int currentPosition = 0;
	/**
	 * Type ids must stay within 0 to viewTypeCount - 1, as ListView requires of getItemViewType;
	 * adding a new type needs a larger count.
	 */
	private int viewTypeSeparator = 0;
	private int viewTypeModule = 1;
	private int viewTypeCheck = 2;
	private int viewTypeCount = 3;
	
	public DataTypeAdapter(ViewSelectDataType owner, Context context, List items)
	{
		this.owner = owner;
		this.items = items;
		this.context = context;
		
		inflater = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * Returns the row for position, or null when the map there is null. currentPosition is set
	 * first because the module branch reads the item before it, so a module row must not sit at
	 * position 0.
	 */
	View buildView(int position, View convertView)
	{
		View v = null;
		this.currentPosition = position;
		Map map = (Map)items.get(position);
		if(map == null)
		{
			return v;
		}
		else
		{
			int viewType = getItemViewType(position);
			
	    	// viewtype for separator
	    	if(viewType == viewTypeSeparator)
	    	{
	    		// ListView only passes back a recycled view of the same type, so casting
	    		// convertView to the separator class holds.
	    		if(convertView == null)
	    		{
	    			v = (HtcListItemSeparator)inflater.inflate(R.layout.htc_list_item_separator, null);
	    		}
	    		else
	    		{
	    			v = (HtcListItemSeparator)convertView;
	    		}
	    		
	    		// The label is a string resource id stored under "id_import_to"; a non-Integer
	    		// value leaves a recycled separator showing its earlier text.
	    		Object obj = map.get("id_import_to");
	    		if(obj instanceof Integer) {
	    		    String name = owner.getResString((Integer) obj);
	                HtcListItemSeparator separator = (HtcListItemSeparator)v;
	                separator.setText(0, name);
	    		}
	    	}
	    	else
	    	{
	    		v = null;
	    	}
			
			// viewtype for spinner
	    	if(viewType == viewTypeModule)
	    	{
	    		if(convertView == null)
	    		{
	    			v = (HtcListItem)inflater.inflate(R.layout.listitem_select_module, null);
	    		}
	    		else
	    		{
	    			v = (HtcListItem)convertView;
	    		}
	    		
	    		// id of the preceding data type (not used further)
	    		int modId = (Integer)((Map)items.get(currentPosition - 1)).get("id");
	    		
	    		DMIPhone.DMIPhoneModule mod;
	    		// Module 0 takes its summary and name from the account at selectionPb, and module
	    		// 1 from the one at selectionCal. Each module is overwritten only when both
	    		// strings are non-empty, and an empty accounts list skips the copy entirely.
	    		mod = owner.phoneInfo.getModule(0);
	    		if(mod != null && ViewSelectDataType.accounts.size() > 0) 
	    		{
		    		String summary = ((ViewSelectDataType.AccountData) ViewSelectDataType.accounts.get(ViewSelectDataType.selectionPb)).getSummary();
		    		String name    = ((ViewSelectDataType.AccountData) ViewSelectDataType.accounts.get(ViewSelectDataType.selectionPb)).getName();
		    		if(summary.length() > 0 && name.length() > 0)
		    		{
		    			mod.summary = summary;
		    			mod.name    = name;
		    		}
	    		}
	    		
	    		mod = owner.phoneInfo.getModule(1);
	    		if(mod != null && ViewSelectDataType.accounts.size() > 0) 
	    		{
		    		String calgroup  = ((ViewSelectDataType.AccountData) ViewSelectDataType.accounts.get(ViewSelectDataType.selectionCal)).getSummary();
		    		String calendar  = ((ViewSelectDataType.AccountData) ViewSelectDataType.accounts.get(ViewSelectDataType.selectionCal)).getName();
		    		if(calgroup.length() > 0 && calendar.length() > 0) {
		    			mod.summary = calgroup;
		    			mod.name    = calendar;
		    		}
	    		}
	    	}
	    	
	    	if(viewType == viewTypeCheck)
	    	{
	    		if(convertView == null)
	    		{
	    			v = inflater.inflate(R.layout.listitem_multi_check_right, null);
	    		}
	    		else
	    		{
	    			v = convertView;
	    		}
	    		
	    		HtcListItem2LineText mainLine = (HtcListItem2LineText) v.findViewById(R.id.text1);
	    		HtcCheckBox checkbox = (HtcCheckBox)v.findViewById(R.id.IVCheckBox);
	    		
	    		String title = "";
				Object obj = map.get(keys[0]);
	    		if(obj == null)
	    			title = "";
	    		else
	    			title = obj.toString();
	    		
	    		if(title == null) title = "";
	    		mainLine.setPrimaryText(title);
				
				// An absent or empty impMark hides the second line, so a recycled row drops any
				// earlier secondary text.
				obj = map.get(keys[1]);
	    		if(obj == null || obj.toString().length() == 0)
	    		{
	    			mainLine.setSecondaryTextVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			mainLine.setSecondaryText(obj.toString());
	    			mainLine.setSecondaryTextVisibility(View.VISIBLE);
	    		}
				
				// The "checkbox" value must be a Boolean, and an absent value means unchecked; the
				// state is set in both cases because the view may be recycled.
				obj = map.get(keys[2]);
	    		if(obj != null)
	    		{
	    			checkbox.setChecked((Boolean) obj);
	    		}
	    		else
	    		{
	    			checkbox.setChecked(false);
	    		}
	    	
	    		if(position == 0 || position > items.size() - 1 || ((Map)items.get(position - 1)).containsKey("title"))
				{
				}
				else
				{
				}
				
	    		if(position != items.size() - 1 && position < items.size() - 1)
				{
					if(!((Map)items.get(position + 1)).containsKey("title"))
					{
					}
					if(((Map)items.get(position + 1)).containsKey("spinner"))
					{
					}
	    		}
	    		
			}
			else
			{
			}
		}
		return v;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keys are tested in order, so a map with both "import_to" and "spinner" is a separator; for
	 * example, {"spinner": x} gives 1 and {"title": "Contacts"} gives 2.
	 */
	@Override
	public int getItemViewType(int position) {
		Map item = (Map)items.get(position);
		return (item.containsKey("import_to")) ? viewTypeSeparator : (item.containsKey("spinner")) ? viewTypeModule : viewTypeCheck;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView);
	}
	
	/**
	 * Separator rows carry neither key, so they are disabled; any row with "title" or "spinner" is
	 * clickable, whatever its view type.
	 */
	@Override
	public boolean isEnabled(int position) {
	    return ((Map)items.get(position)).containsKey("title") || ((Map)items.get(position)).containsKey("spinner");
	}
}
