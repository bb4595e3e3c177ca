/*
 * Adapts CATEngine to IParser. initModule builds the engine, loads the policy and runs pre_proc,
 * returning 0 on success and 1 on failure, and it must run before the other methods. The parse
 * methods and CombineMultiFields forward to the engine.
 */
package com.quanonix.atengine;

import android.content.Context;
import android.util.Log;

import com.quanonix.IParser;
import com.quanonix.publicobj.ItemArray;

public class CATParser implements IParser {
	String TAG = "at parser";
	CATEngine  m_parser = null;
	
	public CATParser( )
	{
		
	}
	@Override
	public int  initModule(Context application, int contentType, String parsePolicy ) 
	{
		Log.e( TAG, "parse policy:"+ parsePolicy);
		Log.d( TAG, "initModule()");
		m_parser = new CATEngine(application);
		if ( false == m_parser.get_policy_xml( parsePolicy ) )
		{
			return 1;
		}
		
		if ( false ==  m_parser.pre_proc() )
		{
			return 1;
		}
		
		Log.d( TAG, "initModule()...finish");
		return 0;
	}
	
	@Override
	public  int  parse(int contentType, byte[] result,int reslength, ItemArray iaCompleteItem, ItemArray iaUnCompletedItem)
	{
		// The engine's Boolean result is discarded, so parse returns 0 even when an entry fails.
		m_parser.proc_at_data(contentType,result, reslength, iaCompleteItem, iaUnCompletedItem);
		return 0;
	}

	@Override
	public  int  parse(int contentType, String content, ItemArray iaCompletedItem, ItemArray iaUnCompletedItem)
	{
		// Encodes with the default charset, which the engine also uses to decode.
		byte[] bytes = content.getBytes();
		return  parse( contentType, bytes, bytes.length, iaCompletedItem, iaUnCompletedItem );
	}


	@Override
	public void CombineMultiFields(ItemArray iaUnCompleted) {
		m_parser.CombineMultiFields( iaUnCompleted);
	}

}
