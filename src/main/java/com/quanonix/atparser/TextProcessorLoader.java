package com.quanonix.atparser;

import java.util.ArrayList;

public class TextProcessorLoader
{
	private TextProcessor textProcessor = null;

	/**
	 * Loads com.quanonix.atparser.C<className>. On failure textProcessor stays null.
	 */
	public TextProcessorLoader(String className)
	{
		if(className != null)
		{

			className = "C"+className;
			try
			{
				Class classobj = Class.forName("com.quanonix.atparser." + className);
				textProcessor = ((TextProcessor)classobj.getConstructor(new Class[0]).newInstance(new Object[0]));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires a loaded processor; otherwise textProcessor is null here.
	 */
	public ArrayList getResults()
	{
		return textProcessor.results;
	}

	public boolean applyTo(StringBuffer text)
	{
		boolean result = false;
		String inputStr = text.toString();
		if (textProcessor != null) {
			String outStr = textProcessor.transform(inputStr);
			// A null output leaves the buffer as it was and false is returned.
			if(outStr!=null ) {
				text.delete(0, text.length());
				text.append(outStr);
				result = true;
			}
		}
		return result;
	}
}
