package com.quanonix.data;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;

/** The parser thread adds records while the writer thread takes them from the end and removes them. */
public class FieldSetListTest {

	@Test
	public void recordsAddedWhileOthersAreRemovedAreEachTakenOnce() throws Exception {
		final FieldSetList list = new FieldSetList();
		final int total = 20000;
		Thread parser = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < total; i++) {
					FieldSet set = new FieldSet();
					set.addIntField(1, i);
					list.addSet(set);
				}
			}
		};
		parser.start();
		HashSet<String> taken = new HashSet<String>();
		while (parser.isAlive() || list.size() > 0) {
			for (int idx = list.size() - 1; idx >= 0; idx--) {
				taken.add(list.get(idx).getFields(1).get(0).value);
				list.removeAt(idx);
			}
		}
		assertEquals(total, taken.size());
	}
}
