/*
 * Keeps a map from integer codes to tag names that subclass constructors fill, and looks it up
 * both ways: by code through a hash lookup, by tag through a scan.
 */
package com.quanonix.wbxml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLToken {

    protected HashMap<Integer,String> m_TokenList = new HashMap<Integer,String>();

    public String  getTokenTag(int nToken)
    {
        return m_TokenList.get(nToken);
    }

    public int getTokenID(String strTag)
    {
        int    intValue = -1;
        Iterator<Map.Entry<Integer, String>> it = m_TokenList.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, String> en = it.next();
            // Exact, case-sensitive match; -1 comes back when nothing matches, including on an
            // empty map.
            if(en.getValue().compareTo(strTag)==0)
            {
                intValue =  en.getKey();
                break;
            }
        }
        return intValue;
    }
}
