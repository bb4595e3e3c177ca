package com.quanonix.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One record (a contact, an event, a message ...): its fields grouped by type id, in the order
 * they were added. name and label name serialized files (ItemSerializer) that hold the record
 * or a part of it; both are empty for a record kept in memory.
 */
public class FieldSet implements Serializable {

	public Hashtable<Integer, ArrayList<Field>> fieldsByType = new Hashtable<Integer, ArrayList<Field>>();
	public String name = "";
	public String label = "";

	public void addField(Field field) {
		ArrayList<Field> list = fieldsByType.get(field.type);
		if (list == null) {
			list = new ArrayList<Field>();
			fieldsByType.put(field.type, list);
		}
		list.add(field);
	}

	public void addStringField(int type, String value) {
		addField(new Field(type, value));
	}

	public void addIntField(int type, int value) {
		addField(new Field(type, String.valueOf(value)));
	}

	/** Adds the fields of another set (shared, not copied) after those of the same type. */
	public void addAll(FieldSet other) {
		for (ArrayList<Field> list : other.fieldsByType.values()) {
			for (Field field : list)
				addField(field);
		}
	}

	public void removeType(int type) {
		fieldsByType.remove(type);
	}

	public void clear() {
		fieldsByType.clear();
	}

	/** The live list of fields of this type, or null when there is none. */
	public ArrayList<Field> getFields(int type) {
		return fieldsByType.get(type);
	}

	/** Number of fields, all types together. */
	public int countItems() {
		int count = 0;
		for (ArrayList<Field> list : fieldsByType.values())
			count += list.size();
		return count;
	}

	/**
	 * Number of provider rows the fields make: a company (4033) or a postal address (5100-5102)
	 * counts its children, any other field counts once.
	 */
	public int getFieldCount() {
		int count = 0;
		for (ArrayList<Field> list : fieldsByType.values()) {
			for (Field field : list) {
				int type = field.type.intValue();
				count += (type == 4033 || (type >= 5100 && type <= 5102)) ? field.children.size() : 1;
			}
		}
		return count;
	}

	/** Estimated size in bytes: two per character of every value. */
	public int getDataLength() {
		int size = 0;
		for (ArrayList<Field> list : fieldsByType.values()) {
			for (Field field : list)
				size += field.getDataLength();
		}
		return size;
	}
}
