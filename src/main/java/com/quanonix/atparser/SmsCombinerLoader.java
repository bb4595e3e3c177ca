/*
 * Wraps an SmsCombiner picked by class name, passing combine to it, or returning false when none
 * loaded.
 */
package com.quanonix.atparser;

import com.quanonix.data.FieldSetList;

public class SmsCombinerLoader
{
	private SmsCombiner smsCombiner = null;

	/**
	 * Loads com.quanonix.atparser.C<className>. A null name or load failure leaves combine
	 * returning false.
	 */
	public SmsCombinerLoader(String className)
	{
		if(className != null)
		{
			className = "C"+className;
			try
			{
				Class classobj = Class.forName("com.quanonix.atparser." + className);
				// The name gets a C prefix, so se_sms_combine loads Cse_sms_combine; a public
				// no-argument constructor is required.
				smsCombiner = ((SmsCombiner)classobj.getConstructor(new Class[0]).newInstance(new Object[0]));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean combine(FieldSetList itemList)
	{
		if (smsCombiner == null) return false;
		return smsCombiner.combine(itemList);
	}
}
