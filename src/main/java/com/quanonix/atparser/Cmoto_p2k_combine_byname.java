/*
 * Merges field sets that share a value in the grouping field, producing one set per value, and
 * refills the caller's list with the merged sets. The first pass buckets each set by its first
 * grouping field's value, and sets without that field are left out of the result. The second pass
 * copies each bucket's fields into a fresh set. Type 1 and type 2 fields come from the first
 * member only, and the grouping field is dropped from every member.
 */
package com.quanonix.atparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;

class Cmoto_p2k_combine_byname implements SmsCombiner {

	// field type whose value groups the entries to be merged
	private int combineKey = 999001;

	public Cmoto_p2k_combine_byname() {
	}

	@Override
	public boolean combine(FieldSetList dataList) {
		FieldSetList result = new FieldSetList();
		HashMap<String, ArrayList<FieldSet>> buckets = new HashMap<String, ArrayList<FieldSet>>();
		int size = dataList.size();
		for(int i = 0; i < size; i++) {
			FieldSet fs = dataList.get(i);

			
			ArrayList<Field> combinefields = fs.getFields(combineKey);
			if(combinefields.size() > 0) {
				
				String key = (combinefields.get(0)).getValue();
				
				if (buckets.containsKey(key)) {
					
					ArrayList<FieldSet> bucket = buckets.get(key);
					bucket.add(fs);
				} else {
					
					ArrayList<FieldSet> bucket = new ArrayList<FieldSet>();
					bucket.add(fs);
					buckets.put(key, bucket);
				}
			}
		}

		
		// Buckets are read in HashMap order, so the merged sets come out in no fixed order.
		Iterator<Map.Entry<String, ArrayList<FieldSet>>> itbucket = buckets.entrySet().iterator();
		while(itbucket.hasNext()) {
			Map.Entry<String, ArrayList<FieldSet>> mebucket = itbucket.next();

			
			ArrayList<FieldSet> bucket = (mebucket.getValue());

			
			FieldSet entryfs = new FieldSet();
			
			entryfs.clear();
			
			for(int i=0; i<bucket.size(); i++) {
				
				FieldSet fs = bucket.get(i);
				if(i>0) {
					// only the first entry keeps its entry numbers
					fs.removeType(1);
					fs.removeType(2);
				}
				fs.removeType(combineKey);
				
				entryfs.addAll(fs);
			}
			
			result.addSet(entryfs);
		}

		
		dataList.clear();
		dataList.items.addAll(result.items);

		return true;
	}
}
