/*
 * Reassembles multipart messages. Sets that carry a part identifier are grouped by their type 2
 * field value and then by that identifier. Each group's parts are sorted by the index field, and
 * their first type 7 values are joined into the first part, which alone is kept. Sets without the
 * identifier field pass through unchanged, ahead of the merged sets. The caller's list is then
 * cleared and refilled with the result.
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

class Cnokia_sms_combine implements SmsCombiner {

	// field type identifying the parts of one multipart message
	private int combineKey = 999001;
	/**
	 * This key is handed to the comparator that orders the parts of each group.
	 */
	int indexKey = 999002;
	private int otherKey = 999003;

	private String logTag = "Cnokia_sms_combine";

	public Cnokia_sms_combine() {
	}

	@Override
	public boolean combine(FieldSetList dataList) {
		FieldSetList result = new FieldSetList();
		int size = dataList.size();
		HashMap<Integer, HashMap<Integer, ArrayList<FieldSet>>> buckets = new HashMap<Integer, HashMap<Integer, ArrayList<FieldSet>>>();
		for(int i = 0; i < size; i++) {
			FieldSet fs = dataList.get(i);
			ArrayList<Field> combinefields = null;
			Integer combineid = 0;
			
			combinefields = fs.fieldsByType.get(combineKey);

			// A missing identifier field marks a standalone message; an identifier field that is
			// present but empty puts the set in group 0.
			if(combinefields == null){
				combineid = -1;
			}else if(combinefields.size() > 0) {
				combineid = (combinefields.get(0)).getIntValue();
			}
			
			ArrayList<Field> groupfields = fs.fieldsByType.get(2);
			Integer gid = 0;
			if(groupfields.size() > 0) {
				gid = (groupfields.get(0)).getIntValue();
			}

			if(combineid == -1) {
				result.addSet(fs);
			}
			else if(buckets.containsKey(gid)) {
				HashMap<Integer, ArrayList<FieldSet>> group = buckets.get(gid);
				if(group.containsKey(combineid)) {
					
					ArrayList<FieldSet> bucket = group.get(combineid);
					bucket.add(fs);
				}else {
					
					ArrayList<FieldSet> bucket = new ArrayList<FieldSet>();
					bucket.add(fs);
					group.put(combineid, bucket);
				}
			} else {
				HashMap<Integer, ArrayList<FieldSet>> group = new HashMap<Integer, ArrayList<FieldSet>>();
				
				ArrayList<FieldSet> bucket = new ArrayList<FieldSet>();
				bucket.add(fs);
				group.put(combineid, bucket);
				buckets.put(gid, group);
			}
		}
		
		Iterator<Map.Entry<Integer, HashMap<Integer, ArrayList<FieldSet>>>> iterator = buckets.entrySet().iterator();
		while(iterator.hasNext()) {

			Map.Entry<Integer, HashMap<Integer, ArrayList<FieldSet>>> me = iterator.next();

			
			HashMap<Integer, ArrayList<FieldSet>> group = me.getValue();
			Iterator<Map.Entry<Integer, ArrayList<FieldSet>>> igroup=group.entrySet().iterator();
			while(igroup.hasNext())
			{
				Map.Entry<Integer, ArrayList<FieldSet>> megroup=igroup.next();
				ArrayList<FieldSet> bucket=megroup.getValue();
				// The bucket is sorted in place by index before joining, so arrival order does not
				// matter and the set that is kept is the lowest-indexed part.
				Collections.sort(bucket,new IndexComparator(indexKey));
				String resultcontent = "";
				
				for(int i = 0; i < bucket.size(); i++) {
					
					FieldSet fs = bucket.get(i);
					ArrayList<Field> contentfields = null;
					
					contentfields = fs.fieldsByType.get(7);
					if(contentfields.size() > 0){
						// For example, parts indexed 2 and 1 holding "lo" and "Hel" join as
						// "Hello"; a part with an empty content field adds nothing.
						resultcontent += contentfields.get(0).value;
					}
				}
				
				if(Integer.valueOf(bucket.size()) > 0) {
					// The joined text overwrites the first part's own content field, so every
					// other field of the merged message comes from that part alone.
					if((Integer.valueOf(bucket.get(0).fieldsByType.get(7).size())) > 0){
						(bucket.get(0).fieldsByType.get(7).get(0)).value =resultcontent;
						result.addSet(bucket.get(0));					    
					}
					else{
						Logger.d(logTag, "Content size error!");
					}
					
				}
				else{
					Logger.d(logTag, "ItemList size Error!");
				}
				
			}
		}

		dataList.clear();
		dataList.addAllSets(result.items);

		return true;
	}
}
