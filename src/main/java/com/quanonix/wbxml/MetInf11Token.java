/*
 * Loads the inherited map with codes 0x05 through 0x15 and 0xFF, each paired with a tag name, for
 * lookup through the XMLToken methods.
 */
package com.quanonix.wbxml;

public class MetInf11Token extends XMLToken {

    public MetInf11Token()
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

        // The text "NULL" is a real tag here, so getTokenID("NULL") gives 255.
        m_TokenList.put(0xFF,"NULL");
    }

}
