/*
 * Fills the inherited m_TokenList with one table of element names, keyed by the numbers 5 to 42,
 * plus one entry for 255. ConvertXML installs this table for document ID 4052 and looks element
 * names up through getTokenID, where -1 marks an unknown name.
 */
package com.quanonix.wbxml;

public class DevInf11Token extends XMLToken
{
	public DevInf11Token()
	{
		//code page 0
		m_TokenList.put(5, "CTCap");
		m_TokenList.put(6, "CTType");
		m_TokenList.put(7, "DataStore");
		m_TokenList.put(8, "DataType");
		m_TokenList.put(9, "DevID");
		m_TokenList.put(10, "DevInf");
		m_TokenList.put(11, "DevTyp");
		m_TokenList.put(12, "DisplayName");
		m_TokenList.put(13, "DSMem");
		m_TokenList.put(14, "Ext");
		m_TokenList.put(15, "FwV");
		m_TokenList.put(16, "HwV");
		m_TokenList.put(17, "Man");
		m_TokenList.put(18, "MaxGUIDSize");
		m_TokenList.put(19, "MaxID");
		m_TokenList.put(20, "MaxMem");
		m_TokenList.put(21, "Mod");
		m_TokenList.put(22, "OEM");
		m_TokenList.put(23, "ParamName");
		m_TokenList.put(24, "PropName");
		m_TokenList.put(25, "Rx");
		m_TokenList.put(26, "Rx-Pref");
		m_TokenList.put(27, "SharedMem");
		m_TokenList.put(28, "Size");
		m_TokenList.put(29, "SourceRef");
		m_TokenList.put(30, "SwV");
		m_TokenList.put(31, "SyncCap");
		m_TokenList.put(32, "SyncType");
		m_TokenList.put(33, "Tx");
		m_TokenList.put(34, "Tx-Pref");
		m_TokenList.put(35, "ValEnum");
		m_TokenList.put(36, "VerCT");
		m_TokenList.put(37, "VerDTD");
		m_TokenList.put(38, "XNam");
		m_TokenList.put(39, "XVal");
		m_TokenList.put(40, "UTC");
		m_TokenList.put(41, "SupportNumberOfChanges");
		m_TokenList.put(42, "SupportLargeObjs");

		// 255 is stored in the same table as the element names, outside the run from 5 to 42.
		m_TokenList.put(255, "NULL");
	}
}
