/*
 * Serializable pair of an integer index and a label, ordered by index alone; the label plays no
 * part in sorting.
 */
package com.quanonix.ui;

import java.io.Serializable;

@SuppressWarnings("serial")
class IndexedItem implements Serializable, Comparable {
	Integer index;
	String label;

	public IndexedItem(final Integer i, final String l) {
		index = i;
		label = l;
	}

	public int compareIndex(final IndexedItem item) {
		return (index.compareTo(item.index));
	}

	@Override
	public int compareTo(final Object arg0) {
		// For example, index 2 against index 5 gives a negative result. An argument that is not an
		// IndexedItem throws ClassCastException.
		final IndexedItem target = (IndexedItem) arg0;
		return compareIndex(target);

	}
}
