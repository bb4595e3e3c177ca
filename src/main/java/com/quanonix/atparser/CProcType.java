/*
 * Base for single-value processors: proc_value maps one string to another, and m_properties
 * carries extra fields exposed by the context.
 */
package com.quanonix.atparser;

import com.quanonix.publicobj.Field;

import java.util.ArrayList;

public abstract class CProcType {
	public abstract String proc_value(String str) ;
	// 自定义属性放这里
	public ArrayList<Field> m_properties = new ArrayList<Field>();
};
