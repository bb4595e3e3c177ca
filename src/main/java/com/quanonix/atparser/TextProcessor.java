/*
 * Base for string transforms, with a results list for extra output.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public abstract class TextProcessor
{

	public ArrayList results = new ArrayList() ;

	public TextProcessor()
	{
		
	}

	public abstract String transform(String inputStr);

}
