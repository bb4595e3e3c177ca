/*
 * Base for pluggable list processors; process fills items with results.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public abstract class CombineProcessor
{
	ArrayList items = new ArrayList() ;

	public CombineProcessor()
	{
	}

	public abstract boolean process(ArrayList<String> paramArrayList);
}
