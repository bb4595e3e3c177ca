/*
 * Keeps a list of Items where each method locks on this instance, so single calls from several
 * threads do not interleave. A count followed by GetItemAt takes two separate locks, and another
 * thread can change the list in between.
 */
package com.quanonix.publicobj;

import java.util.ArrayList;

/**
 * 类ItemArray.内部数据库的表。
 * 此类表示一个数据库。
 */
public class ItemArray {

    public ArrayList<Item> m_objItemArray;

    public ItemArray() {
        m_objItemArray = new ArrayList<Item>();
        Reset();
    }

    public void Reset() {
        synchronized (this) {
            m_objItemArray.clear();
        }
    }

    public boolean AddItem(Item objItem) {
        boolean bSuc;
        synchronized (this) {
            bSuc = m_objItemArray.add(objItem);
        }
        return bSuc;
    }

    public boolean RemoveItem(int Index) {
        synchronized (this) {
            boolean bSuc = false;
            // Index >= size returns false, but a negative Index still reaches remove and throws
            // IndexOutOfBoundsException.
            if (Index < m_objItemArray.size()) {
                Object obj = m_objItemArray.remove(Index);
                if (obj != null) {
                    bSuc = true;
                }
            }
            return bSuc;
        }
    }

    public boolean AddItem(ArrayList<Item> objItemArray) {
        synchronized (this) {
            return m_objItemArray.addAll(objItemArray);
        }
    }

    /**
     * 得到记录条数。
     *
     * @return 记录条数
     */
    public int GetItemCount() {
        int iCount = 0;
        synchronized (this) {
            iCount = m_objItemArray.size();
        }

        return iCount;
    }

    /**
     * 取得指定记录
     *
     * @param nIdx 记录位置
     * @return 该记录
     */
    public Item GetItemAt(int nIdx) {
        synchronized (this) {
            // Throws IndexOutOfBoundsException for nIdx outside 0 to count-1.
            return m_objItemArray.get(nIdx);
        }
    }
}
