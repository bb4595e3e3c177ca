package com.quanonix.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of a record: a type id, its text value and nested child fields (e.g. the parts of an
 * address or the rules of a recurrence).
 */
public class Field implements Serializable {

	public Integer type;
	public String value;
	public ArrayList<Field> children = new ArrayList<Field>();

	public Field() {
		this(0, "");
	}

	public Field(Integer type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public Integer getType() {
		return type;
	}

	/** Throws NumberFormatException unless the value is a decimal integer. */
	public int getIntValue() {
		return Integer.parseInt(value);
	}

	public void setTypeAndValue(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public void addChild(Field child) {
		children.add(child);
	}

	/** Two bytes per character, children included. */
	int getDataLength() {
		int size = value != null ? value.length() * 2 : 0;
		for (Field child : children) {
			if (child != null)
				size += child.getDataLength();
		}
		return size;
	}
}
