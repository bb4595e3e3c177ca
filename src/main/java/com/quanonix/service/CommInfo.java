/*
 * Holds one record read from the model XML: its communication and info strings plus a map from
 * module type to ModuleRule. clear() resets all three so one instance can be reused while
 * scanning.
 */
package com.quanonix.service;

import java.util.HashMap;
import java.util.Set;

class CommInfo
{

    final QueryManager owner;
    String communication;
    String info;
    HashMap modules;

    CommInfo(QueryManager querymanager)
    {
        owner = querymanager;
        modules = new HashMap();
    }

    void clear()
    {
        communication = "";
        info = "";
        modules.clear();
    }

    @Override
    public String toString()
    {
        // Appends "type===policy " for each entry in map iteration order, casting each value to
        // ModuleRule, so modules must hold only ModuleRule values.
        String s = "  has Module:";
        for (String s1 : (Set<String>) modules.keySet())
        {
            s = (new StringBuilder(String.valueOf(s))).append(s1).append("===").append(((ModuleRule)modules.get(s1)).policy).append(" ").toString();
        }

        return (new StringBuilder("communication:")).append(communication).append("  info:").append(info).append(" ").append(s).toString();
    }
}
