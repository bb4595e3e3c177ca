/*
 * Holds one record value as an integer ID, a string payload and child Field properties, so values
 * can nest. Each SetX method calls Reset first, clearing the ID, payload and children, so a setter
 * replaces the whole value. Integers are stored through String.valueOf, and bytes are decoded with
 * the platform default charset.
 */
package com.quanonix.publicobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 类Field.长度可变的一条字段。
 * 此类对一条信息的描述
 */
public class Field implements Serializable {

    public Integer m_nID;// 该字段的信息

    public String m_strBuffer;// 该字段的数据

    public ArrayList<Field> m_property;

    public Field() {
        m_nID = 0;
        m_strBuffer = new String();
        m_property = new ArrayList<Field>();
        Reset();
    }

    /**
     * Copies the ID and payload. The property list is a new list but holds the same child Field
     * objects as objValue, so changes inside a child show in both.
     */
    public Field(Field objValue) {
        m_nID = 0;
        m_strBuffer = new String();
        m_property = new ArrayList<Field>();
        Reset();

        m_strBuffer = objValue.m_strBuffer;
        m_nID = objValue.m_nID;
        m_property.addAll(objValue.m_property);
    }


    public Field(Integer nID, String pszValue) {
        m_nID = new Integer(0);
        m_strBuffer = new String();
        m_property = new ArrayList<Field>();

        m_nID = nID;
        m_strBuffer = pszValue;
    }

    /**
     * Estimates size at two bytes per char plus the sizes of non-null children, recursively. For
     * example, payload "12" with one child "abc" gives 4 + 6 = 10.
     */
    public int GetFieldSize() {

        int iSize = 0;

        if (m_strBuffer != null)
            iSize += m_strBuffer.length() * 2;

        if (m_property != null) {
            int nCount = m_property.size();
            for (int i = 0; i < nCount; i++) {
                Field propertyField = m_property.get(i);
                if (propertyField != null) {
                    iSize += propertyField.GetFieldSize();
                }
            }
        }

        return iSize;
    }

    public void Reset() {
        m_nID = 0;
        m_strBuffer = new String("");
        m_property.clear();
    }

    public ArrayList<Field> GetProperty() {
        return m_property;
    }

    public boolean AddProperty(Field field) {
        return m_property.add(field);
    }

    /**
     * 设置字段信息.
     *
     * @param nID   字段名
     * @param nData 字段值
     * @return 是否成功
     */
    public boolean SetInt(int nID, int nData) {
        Reset();
        m_nID = nID;
        m_strBuffer = String.valueOf(nData);
        return true;
    }

    /**
     * 取得该字段的数据内容
     *
     * @return 数据内容
     */
    public int GetInt() {
        // Throws NumberFormatException if the payload is not a decimal int, for example after
        // SetStringData with text.
        return Integer.valueOf(m_strBuffer);
    }

    /**
     * 取得字段信息名.
     *
     * @return 字段信息名
     */
    public Integer GetID() {
        return m_nID;
    }

    public byte[] GetBinaryData(int len) {
        int nLen = m_strBuffer.length();
        byte[] data = m_strBuffer.getBytes();
        // Truncates only when 0 <= len < byte count. For payload "hello", len 3 gives 3 bytes,
        // while len -1 or 10 gives all 5.
        if (len >= 0 && len < data.length)
            return Arrays.copyOf(data, len);
        return data;
    }

    public boolean SetBinaryData(int nID, byte[] pszData, int nLen) {
        boolean bRet = false;

        // Null data or nLen <= 0 returns false and leaves the field unchanged; otherwise nLen is
        // capped at the array length.
        if (pszData != null && nLen > 0) {
            Reset();

            m_nID = nID;
            m_strBuffer = new String(pszData, 0, Math.min(nLen, pszData.length));
            bRet = true;
        }

        return bRet;
    }

    public boolean SetStringData(int nID, String sdata) {
        Reset();
        m_nID = nID;
        m_strBuffer = sdata;
        return true;
    }

    public boolean SetIntData(int nID, int data) {
        Reset();
        m_nID = nID;
        m_strBuffer = String.valueOf(data);
        return true;
    }

    public String GetStringData() {
        return m_strBuffer;
    }


    public int GetBufferLen() {
        return m_strBuffer.getBytes().length;
    }
}
