/*
 * Builds the same code-to-tag table as MetInf11Token and adds one more entry, 0x16, with lookups
 * served by the inherited XMLToken methods.
 */
package com.quanonix.wbxml;

public class MetInf12Token extends XMLToken {

    public MetInf12Token()
    {
        m_TokenList.put(0x05,"Anchor");
        m_TokenList.put(0x06,"EMI");
        m_TokenList.put(0x07,"Format");
        m_TokenList.put(0x08,"FreeID");
        m_TokenList.put(0x09,"FreeMem");
        m_TokenList.put(0x0A,"Last");
        m_TokenList.put(0x0B,"Mark");
        m_TokenList.put(0x0C,"MaxMsgSize");
        m_TokenList.put(0x0D,"Mem");
        m_TokenList.put(0x0E,"MetInf");
        m_TokenList.put(0x0F,"Next");
        m_TokenList.put(0x10,"NextNonce");
        m_TokenList.put(0x11,"SharedMem");
        m_TokenList.put(0x12,"Size");
        m_TokenList.put(0x13,"Type");
        m_TokenList.put(0x14,"Version");


        m_TokenList.put(0x15,"MaxObjSize");
        // Only code beyond MetInf11Token's table: there, getTokenTag(0x16) is null and
        // getTokenID("FieldLevel") is -1.
        m_TokenList.put(0x16,"FieldLevel");


        m_TokenList.put(0xFF,"NULL");
    }
}
