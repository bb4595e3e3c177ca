package com.quanonix.data;

import java.util.ArrayList;

/**
 * The records passed from a parser thread to the writer thread. Every method locks the list, so
 * one thread may add while another reads and removes; code that walks {@link #items} directly
 * should hold the same lock.
 */
public class FieldSetList {

	public ArrayList<FieldSet> items = new ArrayList<FieldSet>();

	public synchronized int size() {
		return items.size();
	}

	public synchronized FieldSet get(int index) {
		return items.get(index);
	}

	public synchronized void addSet(FieldSet set) {
		items.add(set);
	}

	public synchronized void addAllSets(ArrayList<FieldSet> sets) {
		items.addAll(sets);
	}

	public synchronized void removeAt(int index) {
		items.remove(index);
	}

	public synchronized void clear() {
		items.clear();
	}
}
