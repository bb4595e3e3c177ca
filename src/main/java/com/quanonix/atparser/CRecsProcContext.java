/*
 * Loads a records processor named "C" plus the given string from this package by reflection and
 * passes it an ItemArray. If loading fails, the error is printed and proc_records returns false.
 */
package com.quanonix.atparser;

import com.quanonix.publicobj.ItemArray;

import java.lang.reflect.Constructor;

public class CRecsProcContext {
	private CIRecsProcType m_pRecsProc =null;
	public CRecsProcContext(String str)
	{
		if(str!=null)
		{
			String clazzName = "C"+str;
			try
			{
				Class<?> clazz=Class.forName("com.quanonix.atparser."+clazzName);
				Constructor<?> constructor=clazz.getConstructor();
				m_pRecsProc=(CIRecsProcType)constructor.newInstance();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	public boolean proc_records(ItemArray smss)
	{
		return m_pRecsProc==null?false:m_pRecsProc.proc_records(smss);		
	}

}
