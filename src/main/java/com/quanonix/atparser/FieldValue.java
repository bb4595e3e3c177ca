/*
 * A value string with a list of Field properties. The no-argument constructor gives "" and an
 * empty list, and the third constructor keeps the list it is passed.
 */
package com.quanonix.atparser;

import com.quanonix.publicobj.Field;

import java.util.ArrayList;

public class FieldValue
{
	public FieldValue()
	{
		properties = new ArrayList<Field>();
		val = "";
	}
	public FieldValue(String _val)
	{
		properties = new ArrayList<Field>();
		val = _val;
	}
	public FieldValue(String _val,ArrayList<Field> _properties)
	{
		properties = _properties;
		val = _val;
	}
	public String val;
	public ArrayList<Field> properties;	
}
