/*
 * Serializable list of IndexedItem selections; addItem appends without checking for duplicates.
 */
package com.quanonix.ui;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
class SelectionList implements Serializable {
	public ArrayList items = new ArrayList();

	public void removeItem(final Integer ind) {
		// Walks backwards so a removal does not skip the next element; every item with a matching
		// index is removed.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (((IndexedItem) items.get(i)).index.equals(ind)) {
				items.remove(i);
			}
		}
	}

	public void addItem(final Integer ind, final String l) {
		items.add(new IndexedItem(ind, l));
	}

}
