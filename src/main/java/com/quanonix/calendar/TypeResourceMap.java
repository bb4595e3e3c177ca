package com.quanonix.calendar;

import com.quanonix.R;

import java.util.HashMap;

/**
 * Field type id to the string resource of its label, for the values that end up as labelled
 * lines ("label : value") in a contact's note or as custom labels.
 */
class TypeResourceMap {

	private static TypeResourceMap instance = null;
	private final HashMap<Integer, Integer> labels = new HashMap<Integer, Integer>();

	private TypeResourceMap() {
		put(R.string.IDS_PHONETIC_FIRST_NAME, 8);
		put(R.string.IDS_PHONETIC_MIDDLE_NAME, 9);
		put(R.string.IDS_PHONETIC_LAST_NAME, 10);
		put(R.string.IDS_NICKNAME, 4005);
		put(R.string.IDS_LABEL_NOTE, 4002);
		put(R.string.IDS_LABEL_HOME_ADDRESS, 5100);
		put(R.string.IDS_LABEL_WORK_ADDRESS, 5101);
		put(R.string.IDS_LABEL_OTHER_ADDRESS, 5102);
		put(R.string.IDS_LABEL_STREET, 2002, 2010, 2032);
		put(R.string.IDS_LABEL_EXTENDED_ADDRESS, 2020);
		put(R.string.IDS_LABEL_CITY, 2004, 2012, 2034);
		put(R.string.IDS_LABEL_REGION, 2005, 2007, 2013, 2015, 2035, 2037);
		put(R.string.IDS_LABEL_POSTCODE, 2006, 2014, 2036);
		put(R.string.IDS_LABEL_COUNTRY, 2008, 2016, 2038);
	}

	private void put(int resId, int... types) {
		for (int type : types)
			labels.put(type, resId);
	}

	static synchronized TypeResourceMap getInstance() {
		if (instance == null)
			instance = new TypeResourceMap();
		return instance;
	}

	/** Null when the type has no label. Other phone numbers, IMs and address lines share one. */
	Integer getResourceId(Integer type) {
		Integer resId = labels.get(type);
		if (resId != null)
			return resId;
		int t = type.intValue();
		if (t >= 100 && t <= 999)
			return R.string.IDS_LABEL_PHONE;
		if (t >= 4022 && t <= 4030)
			return R.string.IDS_LABEL_IM;
		if (t >= 2000 && t <= 2999)
			return R.string.IDS_LABEL_ADDRESS;
		return null;
	}
}
