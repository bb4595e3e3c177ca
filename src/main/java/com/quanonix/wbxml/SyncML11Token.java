/*
 * Fills the inherited map with tag names for every code from 0x05 through 0x34 with no gaps, plus
 * 0xFF, so XMLToken can turn codes into element names and back. Each instance builds its own map
 * in the constructor. SyncML12Token repeats these same entries and appends more.
 */
package com.quanonix.wbxml;

public class SyncML11Token extends XMLToken{

    public SyncML11Token()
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
        // 0x30 is a real entry whose tag is this phrase, so getTokenTag(0x30) returns the phrase
        // and getTokenID with exactly this text returns 0x30.
        m_TokenList.put(0x30, "Reserved for future use");
        m_TokenList.put(0x31, "VerDTD");
        m_TokenList.put(0x32, "VerProto");
        m_TokenList.put(0x33, "NumberOfChanges");
        m_TokenList.put(0x34, "MoreData");


        // 0xFF maps to the string "NULL", not to Java null, so getTokenTag(0xFF) returns non-null
        // text, and getTokenID("NULL") finds 255.
        m_TokenList.put(0xFF, "NULL");
    }
}
