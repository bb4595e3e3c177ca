/*
 * Builds a TextFilter by class name, seeds it with the given text, and passes filter calls to it,
 * returning false when loading failed.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public class TextFilterLoader
{
	private TextFilter textFilter = null;
	
  
	public TextFilterLoader(String className, String text)
	{
		className = "C" + className;
		
		try
		{
			Class classobj = Class.forName("com.quanonix.atparser." + className);
			textFilter = ((TextFilter) classobj.getConstructor(new Class[0]).newInstance(new Object[0]));
			
			// hand the initial text to the filter
			StringBuffer buffer = new StringBuffer();	
			// The filter receives a new StringBuffer holding text; a null text appends the four
			// characters null.
			if (textFilter != null)
				textFilter.setBuffer(buffer.append(text));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
  
	public boolean filter(StringBuffer buffer, ArrayList filtedList)
	{
		if (textFilter == null) return false;
		
		return textFilter.filter(buffer, filtedList);
	}
}
