/*
 * Pairs a list index with its display name and orders items by index, so a null index makes
 * compareTo throw.
 */
package com.quanonix.ui;

class ListItem implements Comparable<ListItem>{
	Integer index;
	String itemName;
	
	public ListItem(Integer i, String n){
		index = i;
		itemName = n;
	}
	
	@Override
    public int compareTo(ListItem arg0) {
        return index.compareTo(arg0.index);
    }
	
}
