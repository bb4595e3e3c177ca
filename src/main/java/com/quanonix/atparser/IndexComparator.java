package com.quanonix.atparser;

import java.util.ArrayList;
import java.util.Comparator;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;

/**
 * Orders FieldSets ascending by the given key's field, treating an empty entry as 0. Each
 * FieldSet must hold a list for that key.
 */
public class IndexComparator implements Comparator{
	
	final int key;
	public IndexComparator(int key){
		this.key=key;
	}
	public int compareItems(FieldSet a, FieldSet b)
	{
		Integer p1;
		ArrayList fs1 = (ArrayList) a.fieldsByType.get(key);

		p1 = Integer.valueOf(0);
		if (fs1.size() > 0) {
			p1 = Integer.valueOf(((Field)fs1.get(0)).getIntValue());
		}

		ArrayList fs2 = (ArrayList) b.fieldsByType.get(key);
		Integer p2 =  Integer.valueOf(0);
		if (fs2.size() > 0) {
			p2 = Integer.valueOf(((Field)fs2.get(0)).getIntValue());
		}
					  

		// The subtraction keeps the right sign only while the two values differ by less than 2^31.
		return p1.intValue() - p2.intValue();
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((FieldSet)o1,(FieldSet)o2);
	}

}
