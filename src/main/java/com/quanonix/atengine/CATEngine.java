/*
 * Loads one Policy node from the AtEngine.xml asset and uses its settings to turn raw text into
 * Items of Fields. get_policy_xml must run first to set m_cfgRoot. pre_proc then reads the entry
 * regex, split, records and skip settings, and eat_xml indexes the field descriptors. proc_at_data
 * cuts the text into entries with the entry regex, and proc_entry splits each entry into slices
 * and maps each 1-based slice position to its Field descriptors. m_atSlices and m_innerVals are
 * reset at the start of every proc_entry call, so check_limit and get_combine_arg only ever see
 * the entry being processed.
 */
package com.quanonix.atengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.quanonix.atparser.CCombineProcContext;
import com.quanonix.atparser.CProcContext;
import com.quanonix.atparser.CRecsProcContext;
import com.quanonix.atparser.CSplitProcContext;
import com.quanonix.atparser.DecodeUtils;
import com.quanonix.atparser.FieldValue;
import com.quanonix.atparser.conditionCheck;
import com.quanonix.log.Logger;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;
import com.quanonix.publicobj.ItemArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class CATEngine{
	/**
	 * Null until get_policy_xml runs, and also null when no Policy element has the requested key.
	 */
	Node            m_cfgRoot = null;
	Context         m_app = null;
	/**
	 * Pattern whose capture group 1 is one entry, read from EntryRegEx.
	 */
	String			m_entryRegex = new String();
    CSplitProcContext m_Spliter = null;
    
    /**
     * Stays null when RecordsProcSolution is absent or its construction throws, so every use is
     * null-checked.
     */
    CRecsProcContext  m_MuliProc = null;   
    /**
     * Slices of the current entry, filled by the splitter and read by check_limit and
     * conditionCheck.
     */
    ArrayList<String> m_atSlices = new ArrayList<String>(); 
    /**
     * Values from the current entry keyed by InnerID, which get_combine_arg looks up for combine
     * fields.
     */
    HashMap<Integer, String>		m_innerVals = new HashMap<Integer, String>();
    
    //skip function
    ArrayList<Integer>  m_skipSlicePos = new ArrayList<Integer>();    // 1-based slice positions to skip
    String              m_skipSliceCondition = null;                  // condition description
    
    String              m_combine1Record = null;
    
    /**
     * When true, records are handed out unprocessed as uncompleted, and the records solution runs
     * later through CombineMultiFields.
     */
    Boolean m_bMergeContactsByName = false;
    /**
     * Keys are 1-based slice positions; several Field nodes may share one position and are kept in
     * document order.
     */
    HashMap<Integer, ArrayList<Node> > m_smartFields = new HashMap<Integer, ArrayList<Node> >(); // by ATIndex
    List<Node>			m_combineNodes = null;
    
	public CATEngine( Context parent )
	{
		m_app = parent;
	}
	
	
    /**
     * Returns false only when opening or parsing the asset throws; a key that matches no Policy
     * still returns true, with m_cfgRoot left null.
     */
    public Boolean get_policy_xml( String phoneID )
    {
    	Log.d("at engine", "get_policy_xml()");
    	AssetManager assetMgr = m_app.getAssets();
    	InputStream  phoneTipsXml = null;
    	try
    	{
    		phoneTipsXml = assetMgr.open( "AtEngine.xml") ;
    		SAXReader  xmlReader = new SAXReader();   
            Document  xmldoc = xmlReader.read( phoneTipsXml );  
            m_cfgRoot = xmldoc.selectSingleNode("/Config/Policy[@key='"+phoneID+"']");
    	}catch( Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}finally
    	{
    		// Closing in finally releases the stream on both the success and the failure path, and
    		// any error from close is ignored.
    		if( phoneTipsXml != null )
    		{
    			try { phoneTipsXml.close(); } catch( Exception e ) {}
    		}
    	}
    	return true;
    }
    
    void prtOneField( Field oneField )
    {
    	// Output is produced only when reporting is enabled; otherwise this method does nothing.
    	if( Logger.ENABLE_REPORT == true )
    	{
	    	int id = oneField.m_nID;
	    	String val = oneField.m_strBuffer;
	    	Log.d("at engine", String.format("**exe %d - > %s", id, val));
	    	
	    	for ( int i = 0; i < oneField.m_property.size(); i++)
	    	{
	    		Field property = oneField.m_property.get(i);
	    		int pid = property.m_nID;
	    		String pval = property.m_strBuffer;
	    		Log.d("at engine", String.format("\tproperty:**exe %d - > %s", pid, pval));
	    		
	    	}
    	}
    }
    
    public Boolean pre_proc()
    {
    	Log.d("at engine", "pre_proc()");
     	m_entryRegex = m_cfgRoot.selectSingleNode("EntryRegEx").getText();
     	
     	//parse slice proc
    	String strSpliterName = m_cfgRoot.selectSingleNode("ParseSolution/SolutionName").getText();
    	String strSpliterPara = m_cfgRoot.selectSingleNode("ParseSolution/SolutionParameter").getText();
    	
    	m_Spliter = new CSplitProcContext( strSpliterName, strSpliterPara);
 
    	if( null == m_Spliter )
    	{
    		return false;
    	}
    	 
    	// records solution
    	try
    	{
    		// RecordsProcSolution is optional, and any exception here is swallowed, leaving
    		// m_MuliProc null.
    		String strRecordsProcName = m_cfgRoot.selectSingleNode("RecordsProcSolution").getText();
    		m_MuliProc = new CRecsProcContext( strRecordsProcName );

    	}catch( Exception e )
    	{
    		
    	}
    	
    	// Skip slice 
    	try
    	{
    		Node nodeSkipDesp = m_cfgRoot.selectSingleNode("Skip");
    		if( null != nodeSkipDesp )
    		{
	    		String strSkipSlicesPos = m_cfgRoot.selectSingleNode("Skip").getText();
	    		if ( strSkipSlicesPos.length() != 0  )
	    		{
					// Skip text such as "3,5" yields positions [3, 5]; a token that is not a
					// number throws, and the catch below then also drops the condition attribute.
					String[] t = strSkipSlicesPos.split(",");
					for ( int i = 0; i < t.length; i ++)
					{
						m_skipSlicePos.add(Integer.parseInt( t[i]));
					}
	    		}
	    		Element e =(Element) nodeSkipDesp;
				if ( e.attribute("condition") != null )
				{
					String strValue = e.attributeValue("condition");
					m_skipSliceCondition = strValue;
				}
					
				Log.i("at engine", "slices:" + m_skipSlicePos.toString() + " condition:" + m_skipSliceCondition);
    		}
    	}catch (Exception e )
    	{
    		
    	}
    	
    	try
    	{
    		// A missing node throws and lands in the catch; any text other than "true", ignoring
    		// case, also gives false.
    		String strValue = m_cfgRoot.selectSingleNode("MergeContactsByName").getText();
    		if( strValue.compareToIgnoreCase("true") == 0 )
    		{
    			m_bMergeContactsByName = true;
    		}else
    		{
    			m_bMergeContactsByName = false;
    		}
    	}
    	catch (Exception e )
    	{
    		m_bMergeContactsByName = false;
    	}
    	

    	// Runs last, after the scalar settings, to build the field index that proc_entry needs.
    	eat_xml();
    	return true;
    }
    
    
    void eat_xml()
    {
    	List<Node> fieldNodes = m_cfgRoot.selectNodes("Fields/Field");
        
    	int nCount = fieldNodes.size();
    	for( int i = 0; i < nCount; i ++ )
    	{
    		Node fieldNode = fieldNodes.get(i);
	        Element  e = (Element)fieldNode;
	        // Field nodes without ATIndex are never indexed, so they produce no output.
	        if( null != e.attribute("ATIndex") )
    		{
    			// Example: two Field nodes with ATIndex="2" become the map entry 2 -> [first,
    			// second].
    			Integer atIndex = Integer.parseInt(e.attributeValue("ATIndex"));
    			if( m_smartFields.containsKey(atIndex) == true )
    			{
    				ArrayList<Node> nodes = m_smartFields.get(atIndex);
    				nodes.add(fieldNode);
    			}else
    			{
    				ArrayList<Node> nodes = new ArrayList<Node>();
					nodes.add(fieldNode);
					m_smartFields.put(atIndex, nodes);
    			}
    		}
    	}
    	
    	//init combine Field
    	m_combineNodes =m_cfgRoot.selectNodes("Fields/CombineField");
    }
    
    
    
    public Boolean proc_at_data( int contentType, byte[] datastream, Integer dataSize, ItemArray iaCompleteItem, ItemArray iaUnCompletedItem )
    {
    	Log.d("at engine", "proc_at_data()");
    	
    	// Bytes are decoded with the platform default charset; dataSize is not consulted.
    	String data = new String( datastream );
    	ArrayList<String> entries = new ArrayList<String>(); 
    	CRegexHelper.match_single_group_loop( data, m_entryRegex, entries );
    	
    	ItemArray tempItemArray = new ItemArray();
    	
    	int nCount = entries.size();
		for( int i = 0 ; i < nCount; i ++ )
		{
			Item		oneRecord = new Item();
			// The first failing entry aborts the whole call, and neither output array receives any
			// record from this call.
			if ( false == proc_entry( entries.get(i), oneRecord, i) )
			{
				return false;
			}

			// Records that produced no fields are dropped.
			if ( oneRecord.GetFieldCount() != 0 )
			{
				Log.d("at engine", String.format("field count:%d", oneRecord.GetFieldCount()));
				tempItemArray.AddItem( oneRecord);
			}
		}
    	
		// In merge mode, records go out raw so they can be joined with later data before
		// proc_records runs.
		if( m_bMergeContactsByName == true )
		{
			iaUnCompletedItem.AddItem( tempItemArray.m_objItemArray);
		}else
		{
	    	if ( m_MuliProc != null )
	    	{
	    		m_MuliProc.proc_records( tempItemArray );
	    	}
	    	
	    	iaCompleteItem.AddItem( tempItemArray.m_objItemArray );
		}
		
		Log.d("at engine", "proc_at_data() ... finish");
		return true;
    }
    
    /**
     * Runs the records solution over the accumulated uncompleted records; used to finish the
     * records that merge mode left unprocessed.
     */
    public void  CombineMultiFields( ItemArray iaUnCompleted)
    {
    	if ( m_MuliProc != null )
    	{
    		m_MuliProc.proc_records( iaUnCompleted );
    	}
    }
    
    
    Boolean proc_entry(  String data, Item	entryFields, int iEntryIndex )
    {
    	Log.d("at engine",  "proc_entry(); data : " + data);
    	
    	if ( m_Spliter == null )
    	{
    		return false;
    	}
    	
    	StringBuffer  sb = new StringBuffer( );
    	sb.append( data );
    	// Shared buffers are cleared so that slices and InnerID values from the previous entry
    	// cannot leak into this one.
    	m_atSlices.clear();
    	m_innerVals.clear();
    	m_Spliter.split( sb, m_atSlices );
    	if ( m_atSlices.size() == 0 )
    	{
    		// An entry that splits into zero slices counts as a failure for the whole proc_at_data
    		// call.
    		return false;
    	}
    	
    	int nCount = m_atSlices.size();
    	for ( int atindex = 0 ; atindex < nCount; atindex ++ )
    	{
    		//test Skip!
    		if ( (m_skipSlicePos.indexOf( atindex + 1 ) >=0  ))
    		{
    			if ( true == conditionCheck.check(m_skipSliceCondition, m_atSlices, iEntryIndex ))
    			{
    				Log.i("at engine", "skip some position because of bored repeat");
    				continue;
    			}
    		}

    		ArrayList<Node> atDespNodes = m_smartFields.get( atindex+1 );
    		if( null == atDespNodes )
    		{
    			continue;
    		}
    		
    		int nLen= atDespNodes.size();
    		for ( int i = 0; i < nLen; i ++)
    		{
    			Node pDespNode = atDespNodes.get(i);
    			if ( true != check_limit( pDespNode ))
    			{
    				continue;
    			}
    			
    			String content = new String();
    			ArrayList<Field> properties = new ArrayList<Field>();
    			content = proc_value(pDespNode, m_atSlices.get(atindex), properties );
    			Element e = (Element)pDespNode;
    			// A descriptor with ExeID becomes an output Field; without ExeID, an InnerID
    			// stores the value for combine fields, and a later slice with the same InnerID
    			// overwrites it.
    			if( null != e.attribute("ExeID"))
    			{
    				Field	oneField = new Field();
    				Integer iExeID = Integer.parseInt(e.attributeValue("ExeID"));
    				oneField.SetStringData( iExeID ,content);
    				oneField.m_property = properties;
    				// A field is kept only if it has text or at least one property.
    				if ( oneField.m_strBuffer.length() != 0  || oneField.m_property.size() != 0 )
    				{
    					prtOneField(oneField);
	    				entryFields.AddField( oneField);
    				}
    			}else
    			{
    				if ( null != e.attribute("InnerID"))
    				{
    					Integer iInnerID = Integer.parseInt(e.attributeValue("InnerID"));
    					m_innerVals.put(iInnerID, content);
    					Log.d("at engine", String.format("InnerID[ %d ] =  %s", iInnerID, content));
    				}
    			}
    		}
    	}	
    	
    	Log.d("at engine", "start proc combine fields");
    	// Combine fields run after all slices, so m_innerVals holds every InnerID value of the
    	// entry.
    	nCount = m_combineNodes.size();
    	for( int i =0; i < nCount; i ++ )
    	{
    		Node CombineDespNode = m_combineNodes.get(i);
    		if ( true != check_limit( CombineDespNode))
    		{
    			continue;
    		}
    		
    		ArrayList<FieldValue> results = new ArrayList<FieldValue>();
    		proctype_combine_value( CombineDespNode, results);
    		List<Node> exeIDNodes = CombineDespNode.selectNodes("Result/ExeID");
    		// Results pair with ExeIDs by position, so the node is skipped when there are fewer
    		// results than ExeIDs; for example, two ExeIDs and three results use results 0 and 1.
    		if ( exeIDNodes.size() > results.size() )
    		{
    			continue;
    		}
    		
    		int nLen = exeIDNodes.size();
    		for ( int iIDLoop = 0; iIDLoop < nLen; iIDLoop ++ ) 
	    	{
    			Field	oneField = new Field();
    			Node exeIDNode = exeIDNodes.get(iIDLoop);
	    		String strExeID = new String( exeIDNode.getText() );
	    		Integer iExeID = Integer.parseInt(strExeID);
	    		oneField.SetStringData( iExeID, results.get(iIDLoop).val );
	    		oneField.m_property = results.get(iIDLoop).properties;
	    		if (oneField.m_strBuffer.length() != 0 || oneField.m_property.size() != 0)
	    		{
	    			entryFields.AddField( oneField );
	    			prtOneField(oneField);
	    		}
	    	}
    	}
    	
    	return true;
    }
    
    
    /**
     * Passes only if every Limit child's text equals the slice at its 1-based ATIndex; a node
     * without Limit children passes. Example: <Limit ATIndex="1">SM</Limit> passes only when the
     * first slice is exactly "SM".
     */
    Boolean check_limit( Node pFieldNode )
    {
    	Boolean  result = new Boolean(true);
    	List<Node> pLimitDespNodes = pFieldNode.selectNodes("Limit");
    	int nstSize = m_atSlices.size();
    	
    	int nCount = pLimitDespNodes.size();
    	for( int i = 0; i < nCount; i ++ )
    	{
    		Node pLimitDespNode = pLimitDespNodes.get(i);
    		Element  e = (Element)pLimitDespNode;

    		String   attrValue = e.attributeValue("ATIndex");
    		if( null == attrValue )
    		{
    			// A Limit without ATIndex fails at once; out-of-range indexes and mismatches also
    			// fail but let the loop finish.
    			result = false;
    			break;
    		}
    		
    		Integer iATIndex = Integer.parseInt(attrValue );
    		
    		if ( iATIndex > nstSize || iATIndex <= 0  )
    		{
    			result = false;
    			continue;
    		}
    		if (  true != m_atSlices.get( iATIndex - 1 ).equals( pLimitDespNode.getText() ))
    		{
    			result = false;
    			continue;
    		}
    	}
    	return result;
    }

    
    
    
    /**
     * Without a Content child the slice is returned unchanged; otherwise the steps run in a fixed
     * order of quote strip, then decode, then ProcType, so decoding sees the value without its
     * quotes.
     */
    String proc_value( Node pDespNode, String atSliceData, ArrayList<Field> properties )
    {
    	Node pContentDespNode = pDespNode.selectSingleNode("Content");
    	String  final_result = new String(atSliceData);
    	if ( null == pContentDespNode )
    	{
    		final_result = atSliceData;
    		return final_result;
    	}
    	
    	Element  e = (Element)pContentDespNode;
    	{
    		// Any InColon attribute trims the value; the first and last characters are removed
    		// only for "true" and a length of at least 2. Example: ` "ABC" ` becomes "ABC".
    		if ( null != e.attribute("InColon"))
    		{
    			String  val = e.attributeValue("InColon");
    			
    			final_result = final_result.trim();
    			// strip the enclosing quote characters
    			if ( true == val.equalsIgnoreCase("true")
    				&& final_result.length() >=2 )
	    		{
	    			final_result = final_result.substring(1, final_result.length() - 1 );
	    		}
    		}
    		if ( null != e.attribute("Encode"))
    		{
    			String decodeType = e.attributeValue("Encode");
    			DecodeUtils  decoder = new DecodeUtils();
    			final_result = decoder.decode(decodeType, final_result);
    		}
    		if ( null != e.attribute("ProcType"))
    		{
    			String  procType = e.attributeValue("ProcType");
    			// The value goes through a StringBuffer so that the proc can rewrite it in place,
    			// and the rewritten text is read back.
    			StringBuffer sb = new StringBuffer();
    			sb.append(final_result);
				proctype_single_value( procType, sb, properties);
				final_result =  sb.toString();
    		}
    	}
    	return final_result;
    }
    
    /**
     * The proc rewrites val in place and its properties are appended to the caller's list; the
     * method returns true in every case.
     */
    Boolean proctype_single_value(String procType, StringBuffer  val, ArrayList<Field> properties )
    {
    	{
    		CProcContext proc = new CProcContext( procType );
    		proc.get_result( val );
    		properties.addAll( proc.get_properties() );
    	}	
    	return true;
    }
    
    Boolean proctype_combine_value( Node CombineDespNode, ArrayList<FieldValue> results )
	{
		// Without ProcType this returns false and adds no results, so the caller skips the node
		// whenever it lists any ExeID.
		Boolean result = false;
		Element  e =(Element) CombineDespNode;
		if( null != e.attribute("ProcType"))
		{
			String procType = e.attributeValue("ProcType");
			//arg
			List<Node> InnerIDNodes = CombineDespNode.selectNodes("InnerID");
			ArrayList<String> args= new ArrayList<String>();
			get_combine_arg( InnerIDNodes , args);
			
			//proc logic
			CCombineProcContext proc = new CCombineProcContext(procType);
			result = proc.get_results( args, results);			
		}
    	
    	return result;
	}
    /**
     * Collects InnerID values in node order and stops at the first ID not captured for this entry,
     * returning false with only the earlier values in args. Example: IDs 1 and 2 with only 1
     * captured give [value1] and false.
     */
    Boolean get_combine_arg( List<Node> InnerNodes, ArrayList<String> args )
    {
    	args.clear();
    	int nCount = InnerNodes.size();
    	for( int i =0; i < nCount; i ++ )
    	{
    		Integer iInnerID = Integer.parseInt(InnerNodes.get(i).getText());
    		if( m_innerVals.containsKey(iInnerID) == false )
    		{
    			return false;
    		}
    		
    		args.add(m_innerVals.get(iInnerID));
    	}
    	
    	return true;
    }   
}
