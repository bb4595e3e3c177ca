/*
 * Creates a combine processor by reflection from the class named "C" plus the given string in this
 * package and runs it on a list of strings. The processor's m_result is cleared before each run,
 * so outputs from different calls never mix.
 */
package com.quanonix.atparser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CCombineProcContext {
	private CCmobineProcType m_pCombineProc =null;
	public CCombineProcContext(String str)
	{
		if(str!=null)
		{
			String clazzName = "C"+str;
			try
			{
				// If the class is missing, lacks a public no-argument constructor or is not a
				// CCmobineProcType, the error is only printed, and both getters then give an empty
				// value or false.
				Class<?> clazz=Class.forName("com.quanonix.atparser."+clazzName);
				Constructor<?> constructor=clazz.getConstructor();
				m_pCombineProc=(CCmobineProcType)constructor.newInstance();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	public FieldValue get_result(ArrayList<String> args)
	{
		FieldValue res=new FieldValue();
		if(m_pCombineProc!=null)
		{
			m_pCombineProc.m_result.clear();
			boolean result=m_pCombineProc.procValue(args);
			// The first output is returned only when procValue succeeds and produced one;
			// otherwise the new FieldValue with an empty value is returned.
			res=!result?res:(m_pCombineProc.m_result.size()==0)?res:m_pCombineProc.m_result.get(0);
		}
		
		return res;
	}
	
	public boolean get_results(ArrayList<String> argsIn,ArrayList<FieldValue> argsOut)
	{
		boolean result;
		if(m_pCombineProc==null)
		{
			result=false;
		}
		else
		{
			m_pCombineProc.m_result.clear();
			result=m_pCombineProc.procValue(argsIn);
			if(argsOut!=null)
			{
				// Outputs are appended even when procValue returns false, and argsOut is not
				// cleared first.
				argsOut.addAll(m_pCombineProc.m_result);
			}
		}
		return result;
	}
}
