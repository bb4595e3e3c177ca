/*
 * Creates a single-value processor by reflection from "C" plus the given name in this package and
 * applies it to a buffer in place.
 */
package com.quanonix.atparser;

import com.quanonix.publicobj.Field;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CProcContext {
	private CProcType m_pProc =null;
	public CProcContext(String str)
	{
		if(str!=null)
		{
			String clazzName = "C"+str;
			try
			{
				Class<?> clazz=Class.forName("com.quanonix.atparser."+clazzName);
				Constructor<?> constructor=clazz.getConstructor();
				m_pProc=(CProcType)constructor.newInstance();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * The buffer's content is replaced by proc_value's output; with se_pdusms_stat, for example,
	 * "0" becomes "1" and true is returned. If no processor loaded, the buffer is untouched and
	 * false is returned. A null output leaves the text "null" in the buffer and returns false.
	 */
	public boolean get_result(StringBuffer val)
	{
		String str=val.toString();
		boolean z;
		if(m_pProc==null)
		{
			z=false;
		}
		else
		{
			String temp=m_pProc.proc_value(str);
			val.delete(0, val.length());	
			val.append(temp);
			z=temp==null?false:true;
		}
		return z;
	}
	
	/**
	 * Returns the processor's own m_properties list, so changes made through it are seen by the
	 * processor.
	 */
	public ArrayList<Field> get_properties()
	{
		return m_pProc.m_properties;
	}
}
