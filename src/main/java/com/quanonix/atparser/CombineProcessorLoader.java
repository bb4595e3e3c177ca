/*
 * Loads a CombineProcessor subclass by name through reflection and runs it, clearing its items
 * before each run and copying them into the target afterwards.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public class CombineProcessorLoader
{
	private CombineProcessor combineProcessor = null;

	/**
	 * The class must be com.quanonix.atparser.C<className>. Any load failure leaves the
	 * processor null, so run returns false.
	 */
	public CombineProcessorLoader(String className)
	{
		if(className != null)
		{
			className = "C"+className;
			try
			{
				Class classobj = Class.forName("com.quanonix.atparser." + className);
				combineProcessor = ((CombineProcessor)classobj.getConstructor(new Class[0]).newInstance(new Object[0]));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean run(ArrayList source,ArrayList target)
	{
		if (combineProcessor == null)
			return false;
		else
		{
			// Clearing first keeps results from a previous run out of target; with a null target
			// the processor still runs and its result is returned.
			combineProcessor.items.clear();

			boolean rlt = combineProcessor.process(source);

			if(target!=null)
				target.addAll(combineProcessor.items);

			return rlt;
		}
	}
}
