/*
 * Rebuilds module selections from stored operation history for one phone and device. While holding
 * a lock on a string literal, it loads the history and sends the whole map as 308. It then marks
 * each phone module whose stored revision for this device is 1 and whose handler has items, and
 * sends the list as 309. queryRunning is cleared after the lock is released.
 */
package com.quanonix.service;

import com.quanonix.ui.NestedIntMap;

import java.util.ArrayList;
import java.util.HashMap;

class QueryThread extends Thread
{
    final QueryManager owner;

    QueryThread(QueryManager querymanager)
    {
        owner = querymanager;
    }

    @Override
    public void run()
    {
        // String literals are interned, so all code that locks on this same literal shares the
        // monitor and runs one at a time.
        synchronized ("DMI Service - Query")
        {
            HashMap hashmap = new HashMap();
            NestedIntMap nestedintmap = OpHistoryStore.loadHistory(owner.service, owner.phone);
            // If the device address has no entry, the map stays empty and no module is selected.
            boolean flag = nestedintmap.containsKey(owner.device.address);

            if (true == flag)
            {
                hashmap = (HashMap)nestedintmap.get(owner.device.address);
            }
            String s1 = "DMI Service - Query";
            String s2 = (new StringBuilder("pre-op-result:")).append(hashmap).toString();
            com.quanonix.log.Logger.info(s1, s2);
            DMIMsgParam dmimsgparam = new DMIMsgParam();
            dmimsgparam.text = nestedintmap.toString();
            owner.sendMessage(308, dmimsgparam);
            ArrayList arraylist = new ArrayList();
            for (int i = 0; i < owner.phone.modules.size(); i++) {
                Integer integer = owner.phone.modules.get(i).moduleType;
                DMIPhone.DMIPhoneModule module = owner.phone.findModule(integer.intValue());
                // Example: stored {3=1, 5=2} with modules 3, 5 and 7. Module 3 is selected only if
                // its handler has items, 5 gets revision 2 but stays unselected, and 7 is
                // untouched.
                if (!hashmap.containsKey(integer))
                {
                    continue;
                }
                module.revision = (Integer)hashmap.get(integer);
                if (module.revision != 1)
                {
                    continue;
                }
                if (module.createHandler(owner.service, integer).getItemCount() == 0)
                {
                    continue;
                }
                module.selected = true;
                arraylist.add(module);
            }

            DMIMsgParam selectedParam = new DMIMsgParam();
            selectedParam.modules = arraylist;
            owner.sendMessage(309, selectedParam);
        }
        // This clears the flag even though startHistoryQuery never sets it.
        owner.queryRunning = false;
    }
}
