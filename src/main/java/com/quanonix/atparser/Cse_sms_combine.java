/*
 * Merges SMS content of field type 7 that is spread across several FieldSets, rewriting the
 * caller's list in place. Items are grouped by their first type 2 value, then by their idIndex
 * value, then by their type 3 text, then by their groupIndex value; items with no idIndex value
 * skip grouping and are kept unchanged. Within each innermost group, content is joined in runs
 * whose length is that group's key, and each joined text replaces the content of the run's first
 * item, which is the only item kept.
 */
package com.quanonix.atparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.log.Logger;

// sms content with 7 field type may span several items
// field type 2 is the outer grouping key

class Cse_sms_combine implements SmsCombiner
{	
	/**
	 * An item's first value under this key enables grouping; items without one are passed through
	 * unchanged.
	 */
	private int idIndex=999001;
	/**
	 * Key used to order a complete group before its content is joined.
	 */
	int seqIndex = 999002;
	/**
	 * Its value is both the group key and the run length, so an item carrying 3 is joined with two
	 * others.
	 */
	private int groupIndex=999003;

	private String tag = "Cse_sms_combine";

	public Cse_sms_combine()
	{
	}

	/**
	 * Puts content into the first type-7 field of the item at idx and adds that item to
	 * returnList; the other items of the run are not added. An index out of range or an item with
	 * no type-7 field only logs.
	 */
	private void appendGroup(ArrayList itemList,Integer idx,String content,FieldSetList returnList)
	{
		if(Integer.valueOf(itemList.size()) > idx)
		{
			if(Integer.valueOf(((ArrayList)((FieldSet)itemList.get(idx)).fieldsByType.get(7)).size()) > 0)
			{
				((Field) ((ArrayList)((FieldSet)itemList.get(idx)).fieldsByType.get(7)).get(0)).value = content;
				returnList.addSet((FieldSet)itemList.get(idx)); 
			}
			else
			{
				//Error
				Logger.d(tag,"Content size error!");
			}
		}
		else
		{
			//Error
			Logger.d(tag,"ItemList size Error!");
		}
	}
	@Override
	public boolean combine(FieldSetList itemList)
	{
		FieldSetList rlt = new FieldSetList();
		FieldSet fs;
		int itm = 0 ;
		// both keys keep their last value when an item has no entry for them
		int nContact = 0;
		int sortIndex = -1;
		
		int 										iResultSize = 0;
		iResultSize = itemList.size() ;
		HashMap<Integer, HashMap<Integer, ArrayList>> smsNewGroup = new HashMap<Integer, HashMap<Integer, ArrayList>>();
		for (itm=0;itm<iResultSize;itm++){
			fs = itemList.get(itm);

			// nContact is not reset, so an item without a type 2 value joins the previous item's
			// contact group (0 before any).
			if(((ArrayList)fs.fieldsByType.get(2)).size()>0)
				nContact = ((Field) ((ArrayList)fs.fieldsByType.get(2)).get(0)).getIntValue();

			// Unlike nContact, sortIndex starts again at -1 for each item.
			if(null == (ArrayList) fs.fieldsByType.get(idIndex))
				sortIndex = -1 ;
			else if (((ArrayList) fs.fieldsByType.get(idIndex)).size() > 0)
			{
				sortIndex = ((Field) ((ArrayList)fs.fieldsByType.get(idIndex)).get(0)).getIntValue();
			}
			else
				sortIndex = -1 ;

			if (-1 == sortIndex)
			{
				rlt.addSet(fs);
				continue;
			}
			
			if (smsNewGroup.containsKey(nContact))
			{
				HashMap<Integer, ArrayList> inGroup = smsNewGroup.get(nContact);
				if(!inGroup.containsKey(sortIndex))
				{
					ArrayList subItemList = new ArrayList();
					subItemList.add(fs);
					inGroup.put(sortIndex, subItemList);
				}
				else
				{
					(inGroup.get(sortIndex)).add(fs);
				}
			}
			else
			{
				HashMap<Integer, ArrayList> inGroup = new HashMap<Integer, ArrayList>();
				ArrayList subItemList = new ArrayList();

				subItemList.add(fs);
				inGroup.put(sortIndex, subItemList);
				smsNewGroup.put(nContact, inGroup);
			}
		}	

		java.util.Iterator<Map.Entry<Integer, HashMap<Integer,ArrayList>>> itThread =  smsNewGroup.entrySet().iterator();
		while(itThread.hasNext())
		{			   
			java.util.Iterator<Map.Entry<Integer, ArrayList>> it = ((HashMap<Integer, ArrayList>)((java.util.Map.Entry)itThread.next()).getValue()).entrySet().iterator();
			
			while (it.hasNext())
			{
				Map.Entry<Integer, ArrayList> pairs = it.next();
				ArrayList inTids = pairs.getValue();
				//1. catagory 
				HashMap<String, ArrayList> catagoryItem = new HashMap<String, ArrayList>();
				HashMap<Integer, ArrayList> catagoryItemIndex = new HashMap<Integer, ArrayList>();
				int iItems = inTids.size();
				for(int id = 0;id<iItems;id++){
					// Items with no type 3 value share the empty-string category.
					ArrayList ftFileds = (ArrayList) ((FieldSet) inTids.get(id)).fieldsByType.get(3);
					String nID ;
					if ((null != ftFileds) && (ftFileds.size()>0))
						nID = ((Field)ftFileds.get(0)).value ;
					else
						nID = "" ;

					if (!catagoryItem.containsKey(nID))
					{
						ArrayList catagoryList = new ArrayList();
						catagoryList.add(inTids.get(id));
						catagoryItem.put(nID, catagoryList);
					}
					else
					{
						(catagoryItem.get(nID)).add(inTids.get(id));
					}
				}

				// 2. group by the groupIndex field
				Iterator<Map.Entry<String, ArrayList>> itIndex = catagoryItem.entrySet().iterator();
				while(itIndex.hasNext())
				{
					ArrayList indexs = (itIndex.next()).getValue();
					int index =0;
					Integer group = 0;
					catagoryItemIndex.clear();
					int iIndexs = indexs.size();
					for(index = 0;index<iIndexs;index++){
						ArrayList ftFileds = (ArrayList) ((FieldSet) indexs.get(index)).fieldsByType.get(groupIndex);
						if ((null != ftFileds) && (ftFileds.size()>0))
							group = ((Field)ftFileds.get(0)).getIntValue();
						else
							group = 0 ;

						if (!catagoryItemIndex.containsKey(group))
						{
							ArrayList catagoryIndexItem = new ArrayList();
							catagoryIndexItem.add(indexs.get(index));
							catagoryItemIndex.put(group, catagoryIndexItem);
						}
						else
						{
							(catagoryItemIndex.get(group)).add(indexs.get(index));
						}
					}

					// 3. combine data in the brother group
					Iterator<Map.Entry<Integer, ArrayList>> itIdx  = catagoryItemIndex.entrySet().iterator();
					while(itIdx.hasNext())
					{
						{
							// Each group key walks only the items that carry that key.
							Map.Entry<Integer, ArrayList> groupEntry = itIdx.next();
							ArrayList singleGroup = groupEntry.getValue();
							Integer key = groupEntry.getKey() ;
							// Sorting happens only when the group holds exactly key items, so a
							// group of 6 items with key 3 keeps arrival order.
							if(key ==singleGroup.size()){
								Collections.sort(singleGroup,new IndexComparator(seqIndex));
							}			
							String ct = "";
							int iStart = 0 ;
							int index1 = 1 ;
							int iGroup =0;
							int iSingleGroup = singleGroup.size();
							for(iGroup =0 ;iGroup<iSingleGroup ; iGroup++)
							{
								ArrayList spValues = (ArrayList) ((FieldSet) singleGroup.get(iGroup)).fieldsByType.get(7);
								if ((null != spValues) && (spValues.size()>0))
									ct += ((Field)spValues.get(0)).value;

								// Key 0 comes from items with no groupIndex value and never closes
								// a run here, so the trailing check below joins the whole group
								// into its first item.
								if(key != 0 && ((iGroup+1)%key )==0){
									appendGroup(singleGroup,iStart,ct,rlt);
									index1++;
									iStart  = key *(index1 -1);
									ct ="";
								}		
							}

							// index1-1 is the number of runs written. For example, key 3 with 7
							// items gives 2 runs, and 6 < 7 holds, so the trailing run is written.
							if((key*(index1-1) )<singleGroup.size()){
								appendGroup(singleGroup, iStart,ct, rlt);
							}	
						}
					}
				}
			}	
		}
		// The caller's list now holds the pass-through items, then the combined ones in HashMap
		// order.
		itemList.clear();
		itemList.addAllSets(rlt.items);
		
		return true;
	}
}
