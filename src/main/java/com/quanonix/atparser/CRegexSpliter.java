package com.quanonix.atparser;

import java.util.ArrayList;

/**
 * The record splitter named RegexSpliter in AtEngine.xml: its SolutionParameter is the regular
 * expression that separates the slices of a record.
 */
public class CRegexSpliter implements CISpliter {
	private String separator;

	@Override
	public void set_para(StringBuffer str_para)
	{
		separator = str_para.toString();
	}

	@Override
	public boolean do_split(StringBuffer str, ArrayList<String> saveTo)
	{
		for (String slice : str.toString().split(separator))
			saveTo.add(slice);
		return true;
	}
}
