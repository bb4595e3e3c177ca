/*
 * Holds one SyncML data item being received or sent. It keeps the item's text, a source or box
 * string, its ID, a phone-side ID, a result code, its operation, its data type, and whether all of
 * its chunks have arrived. ItemStorage appends chunks through appendVxxString and marks the item
 * finished when no more data is expected. getVxxString converts the stored text through
 * ConvertWBXML whenever binHex is set.
 */
package com.quanonix.syncml;

import com.quanonix.wbxml.ConvertWBXML;

/******************************************************************************
 * @FileName：[Item.java]
 * @Description： SyncML协议数据项(Person\Message\...)
 * @Notes：
 ****************************************************************************/
public class Item
{

	/**
	 * Starts at 3 and changes only through setRetryTimes; nothing in this class counts it down.
	 */
	protected int retryTimes = 3;
	/**
	 * Stored text as received. It starts empty rather than null so appendVxxString can concatenate
	 * from the first chunk.
	 */
	protected String vxxString = "";
	protected String vxxStringBak = "";
	protected String parentBoxString = ""; // 用来存放文件路径或是短信息的收件箱
	protected String vxxID = ""; // 用来存放文件名或是短信息的ID
	protected String phoneMemory = ""; // 用来在下行更新后存放手机上数据的ID
	protected String resultString = ""; // 返回结果 
	protected boolean finished = false;
	protected int operation = Const.Operation.NONE;
	/**
	 * False by default, so getVxxString returns the stored text unchanged unless the flag is set.
	 */
	protected boolean binHex = false;
	protected String dataType = "";
	

	public boolean isBinHex()
	{
		return binHex;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String vDataType)
	{
		dataType = vDataType;
	}

	public void setBinHex(boolean vIsBinHex)
	{
		binHex = vIsBinHex;
	}

	public int getRetryTimes()
	{
		return retryTimes;
	}

	public void setRetryTimes(int vRetryTimes)
	{
		retryTimes = vRetryTimes;
	}

	/**
	 * Converts on every call when binHex is set and never modifies the stored string. The flag
	 * decides how all chunks appended so far are read, so set it before reading.
	 */
	public String getVxxString()
	{
		String realContent;
		if(binHex)
		{
			realContent = ConvertWBXML.ByteXStringW2StringW(vxxString);
		}
		else
		{
			realContent = vxxString;
		}
		return realContent;
	}

	public void setVxxString(String vVxxString)
	{
		vxxString = vVxxString;
	}

	/**
	 * Builds the full text when an item arrives in several chunks; each call creates a new string
	 * holding everything so far.
	 */
	public void appendVxxString(String vVxxString )
	{
		vxxString += vVxxString;
	}

	public String getVxxStringBak()
	{
		return vxxStringBak;
	}

	public void setVxxStringBak(String vVxxStringBak)
	{
		vxxStringBak = vVxxStringBak;
	}

	public String getParentBoxString()
	{
		return parentBoxString;
	}

	public void setParentBoxString(String vParentBoxString)
	{
		parentBoxString = vParentBoxString;
	}

	public String getVxxID()
	{
		return vxxID;
	}

	public void setVxxID(String vVxxID)
	{
		vxxID = vVxxID;
	}

	public String getPhoneMemory()
	{
		return phoneMemory;
	}

	public void setPhoneMemory(String vPhoneMemory)
	{
		phoneMemory = vPhoneMemory;
	}

	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean vFinished)
	{
		finished = vFinished;
	}

	public int getOperation()
	{
		return operation;
	}

	public void setOperation(int vOperation)
	{
		operation = vOperation;
	}

}
