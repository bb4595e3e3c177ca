package com.quanonix.wbxml;

import java.util.Arrays;

/**
 * A byte buffer with a read cursor (setData, get...) and an append end (set..., getData).
 * Integers are WBXML mb_u_int32: 7 bits a byte, most significant first, the top bit set on every
 * byte but the last.
 */
public class BinArray
{
	protected byte[] m_Data;
	protected int m_nSize = 0;
	protected int m_nPos = 0;

	public BinArray()
	{
		this(64);
	}

	public BinArray(int nCapacity)
	{
		m_Data = new byte[nCapacity];
	}

	public void setData(byte[] data)
	{
		m_Data = data;
		m_nSize = data.length;
		m_nPos = 0;
	}

	public byte[] getData()
	{
		return Arrays.copyOf(m_Data, m_nSize);
	}

	public int getRemainSize()
	{
		return m_nSize - m_nPos;
	}

	public int getByte()
	{
		return m_Data[m_nPos++] & 0xFF;
	}

	public int getInt32()
	{
		int nRet = 0;
		int b;
		do
		{
			b = getByte();
			nRet = (nRet << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return nRet;
	}

	/** An inline string up to and with its 0 terminator. */
	public byte[] getStringA()
	{
		return getStringA(getRemainSize());
	}

	/** As getStringA, reading at most nMax bytes. */
	public byte[] getStringA(int nMax)
	{
		int nEnd = m_nPos;
		int nLimit = Math.min(m_nSize, m_nPos + nMax);
		while (nEnd < nLimit && m_Data[nEnd] != 0)
			nEnd++;
		if (nEnd < nLimit)
			nEnd++;
		return getBinData(nEnd - m_nPos);
	}

	public byte[] getBinData(int nLen)
	{
		byte[] ret = Arrays.copyOfRange(m_Data, m_nPos, m_nPos + nLen);
		m_nPos += nLen;
		return ret;
	}

	public void setByte(int b)
	{
		if (m_nSize == m_Data.length)
			m_Data = Arrays.copyOf(m_Data, m_Data.length * 2 + 1);
		m_Data[m_nSize++] = (byte) b;
	}

	public void setInt32(int n)
	{
		int nShift = 28;
		while (nShift > 0 && (n >>> nShift) == 0)
			nShift -= 7;
		for (; nShift > 0; nShift -= 7)
			setByte(((n >>> nShift) & 0x7F) | 0x80);
		setByte(n & 0x7F);
	}

	/** The string's bytes and a 0 terminator. */
	public void setStringA(byte[] data)
	{
		setBinData(data);
		setByte(0);
	}

	public void setBinData(byte[] data)
	{
		for (byte b : data)
			setByte(b);
	}
}
