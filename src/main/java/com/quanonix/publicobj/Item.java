/*
 * Groups Fields into one record, keyed by field ID in a Hashtable. Each list keeps every Field
 * added under that ID in insertion order, so one ID can repeat. The AddFieldX helpers build a
 * Field through its setters and route it through AddField; AppendItem routes another Item's Fields
 * the same way, sharing those Field objects. GetItemSize and GetFieldCount walk all lists, and the
 * Hashtable's unspecified enumeration order does not affect their sums.
 */
package com.quanonix.publicobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 类Item.内部数据库记录定义。
 * 此类对应一条数据库中的记录，由多个字段和类型组成。
 */
public class Item implements Serializable {

    public Hashtable<Integer, ArrayList<Field>> m_objFieldArray; // 字段信息

    public Item() {
        m_objFieldArray = new Hashtable<Integer, ArrayList<Field>>();
    }

    public int GetItemSize() {

        int iSize = 0;

        if (m_objFieldArray == null || m_objFieldArray.isEmpty()) {
            return iSize;
        }

        Enumeration<ArrayList<Field>> enumFieldList = m_objFieldArray.elements();

        while (enumFieldList.hasMoreElements()) {
            ArrayList<Field> fieldList = enumFieldList.nextElement();
            int nCount = fieldList.size();
            for (int i = 0; i < nCount; i++) {
                Field curField = fieldList.get(i);
                iSize += curField.GetFieldSize();
            }
        }

        return iSize;
    }

    public void Reset() {
        m_objFieldArray.clear();
    }

    /**
     * The Field's ID must be non-null, as Hashtable rejects null keys, and the result is always
     * true. Putting an existing list again leaves that same list mapped.
     */
    public boolean AddField(Field objField) {

        boolean bSuc = false;
        ArrayList<Field> arrlist = null;

        if (m_objFieldArray.containsKey(objField.GetID())) {
            arrlist = m_objFieldArray.get(objField.GetID());
            arrlist.add(objField);
        } else {
            arrlist = new ArrayList<Field>();
            arrlist.add(objField);
        }

        bSuc = true;
        m_objFieldArray.put(objField.GetID(), arrlist);

        return bSuc;
    }

    public int GetFieldCount() {
        int fldCount = 0;
        int i = 0;
        ArrayList<Field> arrlist = null;
        Enumeration<ArrayList<Field>> enm = m_objFieldArray.elements();
        while (enm.hasMoreElements()) {
            arrlist = enm.nextElement();
            int nCount = arrlist.size();
            // In each ID list only the first Field decides the count. A listed ID adds its
            // property count and moves on to the next Field, while any other ID adds the whole
            // list size and stops. For example, a list of three ID-7 fields adds 3, and a 4033
            // list whose fields hold 2 and 5 properties adds 7.
            for (i = 0; i < nCount; i++) {
                Field tmpField = arrlist.get(i);
                // fields with these IDs count their properties instead of themselves
                if (tmpField.GetID() == 4033 || tmpField.GetID() == 5102
                        || tmpField.GetID() == 5100
                        || tmpField.GetID() == 5101) {
                    fldCount += tmpField.m_property.size();
                } else {
                    fldCount += arrlist.size();
                    break;
                }
            }
        }
        return fldCount;
    }

    public ArrayList<Field> getFields(int id) {
        ArrayList<Field> filed = null;
        // Returns null, not an empty list, when no Field has this ID.
        filed = this.m_objFieldArray.get(id);
        return filed;
    }

    /**
     * 添加一条二进制的方式添加字段
     *
     * @param nID    　字段名。
     * @param pszData 　字段值。
     * @return 是否添加成功
     */
    public boolean AddFieldBinary(int nID, byte[] pszData, int nLen) {
        boolean bSuc = false;

        // ID 0 or null data adds nothing and returns false; nLen <= 0 is rejected inside
        // SetBinaryData.
        if (nID != 0 && pszData != null) {
            Field field = new Field();
            bSuc = field.SetBinaryData(nID, pszData, nLen);
            bSuc = bSuc && AddField(field);
        }

        return bSuc;
    }

    /**
     * 添加一条以字符串的方式添加字段
     *
     * @param nID    　字段名。
     * @param strData 　字段值。
     * @return 是否添加成功
     */
    public boolean AddFieldString(int nID, String strData) {
        boolean bSuc = false;

        Field field = new Field();
        bSuc = field.SetStringData(nID, strData);
        // The result is AddField's, so this returns true even when strData is null.
        bSuc = AddField(field);

        return bSuc;
    }

    /**
     * 添加一条以整数的方式添加字段
     *
     * @param nID   　字段名。
     * @param nData 　字段值。
     * @return 是否添加成功
     */
    public boolean AddFieldIntData(int nID, int nData) {
        boolean bSuc = false;

        Field field = new Field();
        String strData = String.valueOf(nData);
        bSuc = field.SetStringData(nID, strData);
        bSuc = AddField(field);

        return bSuc;
    }

    /**
     * 删除字段
     *
     * @param nID 　字段名。
     */
    public void DeleteField(int nID) {
        // Removes every Field stored under nID at once.
        m_objFieldArray.remove(nID);
    }

    public void AppendItem(Item item) {
        Enumeration<ArrayList<Field>> enumFieldList = item.m_objFieldArray.elements();
        int i = 0;
        while (enumFieldList.hasMoreElements()) {
            ArrayList<Field> fieldList = enumFieldList.nextElement();
            int nCount = fieldList.size();
            for (i = 0; i < nCount; i++)
                AddField(fieldList.get(i));

        }
    }
}
