/*
 * Fills the inherited code-to-tag map with a fixed table of element names keyed by single-byte
 * codes, so the XMLToken lookups can translate codes to tags and tags to codes for this
 * vocabulary. All work happens in the constructor, and each instance builds its own map.
 */
package com.quanonix.wbxml;

public class DevInf12Token extends XMLToken {

    public DevInf12Token()
    {
        // Codes start at 0x05 and nothing is mapped below that, so getTokenTag returns null for
        // 0x00 through 0x04.
        m_TokenList.put(0x05,"CTCap");
        m_TokenList.put(0x06,"CTType");
        m_TokenList.put(0x07,"DataStore");
        m_TokenList.put(0x08,"DataType");
        m_TokenList.put(0x09,"DevID");
        m_TokenList.put(0x0A,"DevInf");
        m_TokenList.put(0x0B,"DevTyp");
        m_TokenList.put(0x0C,"DisplayName");
        m_TokenList.put(0x0D,"DSMem");
        m_TokenList.put(0x0E,"Ext");
        m_TokenList.put(0x0F,"FwV");
        m_TokenList.put(0x10,"HwV");
        m_TokenList.put(0x11,"Man");
        m_TokenList.put(0x12,"MaxGUIDSize");
        m_TokenList.put(0x13,"MaxID");
        m_TokenList.put(0x14,"MaxMem");
        m_TokenList.put(0x15,"Mod");
        m_TokenList.put(0x16,"OEM");
        m_TokenList.put(0x17,"ParamName");
        m_TokenList.put(0x18,"PropName");
        m_TokenList.put(0x19,"Rx");
        m_TokenList.put(0x1A,"Rx-Pref");
        m_TokenList.put(0x1B,"SharedMem");
        m_TokenList.put(0x1C,"Size");
        m_TokenList.put(0x1D,"SourceRef");
        m_TokenList.put(0x1E,"SwV");
        m_TokenList.put(0x1F,"SyncCap");
        m_TokenList.put(0x20,"SyncType");
        m_TokenList.put(0x21,"Tx");
        m_TokenList.put(0x22,"Tx-Pref");
        m_TokenList.put(0x23,"ValEnum");
        m_TokenList.put(0x24,"VerCT");
        m_TokenList.put(0x25,"VerDTD");
        m_TokenList.put(0x26,"XNam");
        m_TokenList.put(0x27,"XVal");
        m_TokenList.put(0x28,"UTC");
        m_TokenList.put(0x29,"SupportNumberOfChanges");
        m_TokenList.put(0x2A,"SupportLargeObjs");

        m_TokenList.put(0x2B,"Property");
        m_TokenList.put(0x2C,"PropParam");
        m_TokenList.put(0x2D,"MaxOccur");
        m_TokenList.put(0x2E,"NoTruncate");

        // There is no entry for 0x2F, so getTokenTag(0x2F) yields null; the table resumes at 0x30.
        m_TokenList.put(0x30,"Filter-Rx");
        m_TokenList.put(0x31,"FilterCap");
        m_TokenList.put(0x32,"FilterKeyword");
        m_TokenList.put(0x33,"FieldLevel");

        m_TokenList.put(0x34,"SupportHierarchicalSync");

        // 0xFF maps to the literal text "NULL", not Java null, so getTokenID("NULL") returns 255
        // rather than -1.
        m_TokenList.put(0xFF,"NULL");
    }

}
