/*
 * Base for combine processors: procValue reads a list of strings and appends its outputs to
 * m_result.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public abstract class CCmobineProcType {
	ArrayList<FieldValue> m_result = new ArrayList<FieldValue>();

	public abstract boolean procValue(ArrayList<String> str);
};
