/*
 * Loads a splitter named "C" plus spliter_type from this package by reflection, configures it once
 * with para, and delegates split to it.
 */
package com.quanonix.atparser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CSplitProcContext {
	private CISpliter m_pSpliter =null;
	
	public CSplitProcContext(String spliter_type,String para)
	{
		// There is no null check on spliter_type, so null looks up a class named Cnull; any
		// loading failure is printed, and split then returns false.
		String clazzName="C"+spliter_type;
		try
		{
			Class<?> clazz=Class.forName("com.quanonix.atparser."+clazzName);
			Constructor<?> constructor=clazz.getConstructor();
			m_pSpliter=(CISpliter)constructor.newInstance();
			StringBuffer sb=new StringBuffer();
			// para is wrapped in a new StringBuffer, and a null para becomes the text "null".
			if(m_pSpliter!=null)
				m_pSpliter.set_para(sb.append(para));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public boolean split(StringBuffer data,ArrayList<String> saveto)
	{
		return (m_pSpliter==null?false:m_pSpliter.do_split(data, saveto));
	}
	public static void main(String[] args)
	{
		new CSplitProcContext("CRegexSpliter","");
		System.out.println();
		
	}
}
