/*
 * Builds a tag table identical to SyncML11Token's for codes 0x05 through 0x34 and 0xFF, then
 * extends it with codes 0x35 through 0x3C. Each instance fills its own inherited map in the
 * constructor, and all lookups run through the XMLToken methods. A code is decoded with this table
 * or with SyncML11Token's, and only this one knows the added codes.
 */
package com.quanonix.wbxml;

public class SyncML12Token extends XMLToken{

    public SyncML12Token()
    {
        m_TokenList.put(0x05, "Add");
        m_TokenList.put(0x06, "Alert");
        m_TokenList.put(0x07, "Archive");
        m_TokenList.put(0x08, "Atomic");
        m_TokenList.put(0x09, "Chal");
        m_TokenList.put(0x0A, "Cmd");
        m_TokenList.put(0x0B, "CmdID");
        m_TokenList.put(0x0C, "CmdRef");
        m_TokenList.put(0x0D, "Copy");
        m_TokenList.put(0x0E, "Cred");
        m_TokenList.put(0x0F, "Data");
        m_TokenList.put(0x10, "Delete");
        m_TokenList.put(0x11, "Exec");
        m_TokenList.put(0x12, "Final");
        m_TokenList.put(0x13, "Get");
        m_TokenList.put(0x14, "Item");
        m_TokenList.put(0x15, "Lang");
        m_TokenList.put(0x16, "LocName");
        m_TokenList.put(0x17, "LocURI");
        m_TokenList.put(0x18, "Map");
        m_TokenList.put(0x19, "MapItem");
        m_TokenList.put(0x1A, "Meta");
        m_TokenList.put(0x1B, "MsgID");
        m_TokenList.put(0x1C, "MsgRef");
        m_TokenList.put(0x1D, "NoResp");
        m_TokenList.put(0x1E, "NoResults");
        m_TokenList.put(0x1F, "Put");
        m_TokenList.put(0x20, "Replace");
        m_TokenList.put(0x21, "RespURI");
        m_TokenList.put(0x22, "Results");
        m_TokenList.put(0x23, "Search");
        m_TokenList.put(0x24, "Sequence");
        m_TokenList.put(0x25, "SessionID");
        m_TokenList.put(0x26, "SftDel");
        m_TokenList.put(0x27, "Source");
        m_TokenList.put(0x28, "SourceRef");
        m_TokenList.put(0x29, "Status");
        m_TokenList.put(0x2A, "Sync");
        m_TokenList.put(0x2B, "SyncBody");
        m_TokenList.put(0x2C, "SyncHdr");
        m_TokenList.put(0x2D, "SyncML");
        m_TokenList.put(0x2E, "Target");
        m_TokenList.put(0x2F, "TargetRef");
        // Same as in SyncML11Token, the phrase itself is the tag, and getTokenID with this exact
        // text returns 0x30.
        m_TokenList.put(0x30, "Reserved for future use");
        m_TokenList.put(0x31, "VerDTD");
        m_TokenList.put(0x32, "VerProto");
        m_TokenList.put(0x33, "NumberOfChanges");
        m_TokenList.put(0x34, "MoreData");


        // Entries from here to 0x3C are absent from SyncML11Token, so decoding them with that
        // table yields null; for example, 0x3B gives "Move" here and null there, and
        // getTokenID("Move") gives -1 there.
        m_TokenList.put(0x35, "Field");
        m_TokenList.put(0x36, "Filter");
        m_TokenList.put(0x37, "Record");
        m_TokenList.put(0x38, "FilterType");
        m_TokenList.put(0x39, "SourceParent");
        m_TokenList.put(0x3A, "TargetParent");
        m_TokenList.put(0x3B, "Move");
        m_TokenList.put(0x3C, "Correlator");

        // The text "NULL" at 0xFF is returned by getTokenTag like any other tag and is found by
        // getTokenID.
        m_TokenList.put(0xFF, "NULL");
    }
}
