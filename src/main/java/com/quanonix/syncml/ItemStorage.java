/*
 * Collects incoming SyncML items for one data store and holds the outgoing ones. OnDataRecved
 * assembles chunked Add and Replace data into Items. Once an item is complete and its data type
 * fits the store's content type, it passes the item's text to ParseThread. InItemFinished checks
 * the count the other side announced against the items received. SetRet and SetMemory record
 * status codes and phone-side IDs on outgoing items by ID, and Clean resets both directions for a
 * new session.
 */
package com.quanonix.syncml;

import com.quanonix.ParseThread;

import java.util.ArrayList;

/******************************************************************************
 * @FileName：[ItemStorage.java]
 * @Description：保存需要上传或下载的人
 * @Notes：
 ****************************************************************************/
public class ItemStorage
{
	protected String contentType = "";
	/**
	 * The announced count is meaningful only while inNumberOfItemSetted is true.
	 */
	protected int inNumberOfItems = 0;
	protected boolean inNumberOfItemSetted = false;
	protected ArrayList<Item> inItemArray = new ArrayList<Item>();
	protected ArrayList<Item> outItemArray = new ArrayList<Item>();
	/**
	 * Position in outItemArray kept for callers; nothing in this class advances it.
	 */
	protected int outItemIndex = 0;
	protected boolean outNumberOfItemGetted = false;
	/**
	 * Data type of the item being assembled. It is reset to null when a new item starts, so a type
	 * from the previous item never carries over, and a chunk without a type keeps the one set
	 * earlier for the same item.
	 */
	private String inItemType = null;
	
	public String getContentType()
	{
		return contentType;
	}
	
	public void setContentType(String vContentType)
	{
		contentType = vContentType;
	}	

	public int getCurrentInItemCount()
	{
		return inItemArray.size();
	}

	/**
	 * Returns 0 until setInNumberOfItems is called, and also after setInNumberOfItemSetted(false)
	 * even though the old count is still stored.
	 */
	public int getInNumberOfItems()
	{
		return inNumberOfItemSetted?inNumberOfItems:0;
	}
	
	public void setInNumberOfItems(int vInItemNumber)
	{
		inNumberOfItemSetted = true;
		inNumberOfItems = vInItemNumber;
	}		
	
	public boolean isInNumberOfItemSetted()
	{
		return inNumberOfItemSetted;
	}
	
	public void setInNumberOfItemSetted(boolean vInNumberOfItemSetted)
	{
		inNumberOfItemSetted = vInNumberOfItemSetted;
	}	
	
	public ArrayList<Item> getInItemArray()
	{
		return inItemArray;
	}
	
	public void setInItemArray(ArrayList<Item> vInItemArray)
	{
		inItemArray = vInItemArray;
	}

	public ArrayList<Item> getOutItemArray()
	{
		return outItemArray;
	}

	public void setOutItemArray(ArrayList<Item> vOutItemArray)
	{
		outItemArray = vOutItemArray;
	}


	public int getOutItemIndex()
	{
		return outItemIndex;
	}
	
	public void setOutItemIndex(int vOutItemIndex)
	{
		outItemIndex = vOutItemIndex;
	}
	
	public boolean isOutNumberOfItemGetted()
	{
		return outNumberOfItemGetted;
	}
	
	public void setOutNumberOfItemGetted(boolean vOutNumberOfItemGetted)
	{
		outNumberOfItemGetted = vOutNumberOfItemGetted;
	}

	/**
	 * Reading the count also marks it as fetched, so a call just to inspect it still changes
	 * outNumberOfItemGetted.
	 */
	public int getOutNumberOfItems()
	{
		outNumberOfItemGetted = true;
		return outItemArray.size();
	}
	
	public String GetLastInItemID()
	{
		String ID = null;
		
		int nIdx = inItemArray.size();
		if (nIdx > 0)
		{
			Item pItem = inItemArray.get(nIdx - 1);
			ID = pItem.getVxxID();
		}
		
		return ID;
	}

	/**
	 * Only ADD and REPLACE chunks are stored; any other operation leaves the lists unchanged and
	 * just returns the current count. A chunk continues the last item while that item is
	 * unfinished; otherwise a new Item starts with szID as both its ID and its phone memory.
	 * Example: three chunks with bExitMoreData true, true, false build one item from three appends
	 * and forward it once, after the last chunk.
	 */
	public int OnDataRecved(String strType, int nOperation, String szData, String szID, String szSource, boolean bExitMoreData, boolean bIsBinHex)
	{
		if(nOperation == Const.Operation.ADD || nOperation == Const.Operation.REPLACE) // Replace和Add都被算作Add
		{
			Item pItem = null;
			int nInCount = inItemArray.size();
			if (nInCount > 0)
			{
				pItem = inItemArray.get(nInCount - 1);
				if (pItem.isFinished())
					pItem = null;
			}
			if (pItem == null)
			{
				pItem = new Item();
				pItem.setVxxID(szID);
				pItem.setPhoneMemory(szID);
				inItemArray.add(pItem);
				inItemType = null;
			}
			// Set again on every chunk, so the last chunk's flag decides how the whole accumulated
			// text is decoded.
			pItem.setBinHex(bIsBinHex);
			if(szData != null && szData.length() > 0)
			{
				pItem.appendVxxString(szData);
			}
			if (szSource != null && szSource.length() > 0)
			{
				pItem.setParentBoxString(szSource);
			}
			
			if (strType != null)
			{
				pItem.setDataType(strType);
				inItemType = strType;
			}

			if(bExitMoreData)
			{
				pItem.setFinished(false);
			}
			else
			{
				pItem.setFinished(true);
			}

			// When both the item type and contentType are non-empty, the text goes to ParseThread
			// only if contentType contains the type as a substring; for example, type vcard within
			// contentType text/x-vcard passes. When either is empty, or no type was given, the
			// text is always forwarded.
			if (pItem.isFinished())
			{
				if (inItemType != null && contentType.length() > 0 && inItemType.length() > 0)
				{
					if (contentType.indexOf(inItemType) != -1)
					{
						ParseThread.addStringItem(pItem.getVxxString());
					}
				}
				else
				{
					ParseThread.addStringItem(pItem.getVxxString());
				}
			}
		}

		// The count includes an item that is still waiting for more chunks.
		return inItemArray.size();
	}
	
	/**
	 * True when there is nothing to send or when the last outgoing item is finished; earlier items
	 * are not checked.
	 */
	public boolean OutItemFinished()
	{
		boolean bret = false;

		int nOutCount = outItemArray.size();
		if(nOutCount == 0)
			bret = true;
		else
		{
			Item pItem = outItemArray.get(nOutCount - 1);
			bret = pItem.isFinished();
		}

		return bret;
	}	
	
	/**
	 * False until a count has been announced. For example, with a count of 2, one received item
	 * gives false, while two or more give the last item's finished flag.
	 */
	public boolean InItemFinished()
	{
		boolean bret = false;
		
		if (inNumberOfItemSetted)
		{
			if(inNumberOfItems == 0) // 服务器无数据，算作完成
			{
				bret = true;
			}
			else
			{

				int nInCount = inItemArray.size();
				// 如果item数目已经足够，则验证最后一个item，如果不足够，则必然还没有完成
				if(inNumberOfItems <= nInCount)
				{
					Item pItem = inItemArray.get(nInCount - 1);
					bret = pItem.isFinished();
				}
			}	
		}
		
		return bret;
	}	

	/**
	 * Replaces both lists instead of clearing them, so lists handed out earlier by the getters
	 * keep their contents; contentType and inItemType are left as they are.
	 */
	public void Clean()
	{
		inNumberOfItems = 0;
		inNumberOfItemSetted = false;
		inItemArray = new ArrayList<Item>();

		outItemArray = new ArrayList<Item>();
		outItemIndex = 0;
		outNumberOfItemGetted = false;
	}

	/**
	 * Linear search that updates only the first item with a matching ID and ignores an unknown ID;
	 * szID must not be null, because compareTo is called on it.
	 */
	public void SetRet(String szID, String szRetCode)
	{
		int nCount = outItemArray.size();
		for(int i=0; i<nCount; i++)
		{
			Item pItem = outItemArray.get(i);
			if(szID.compareTo(pItem.getVxxID())== 0)
			{
				pItem.setResultString(szRetCode);
				break;
			}
		}
	}

	/**
	 * Same lookup as SetRet, matching on the item ID, but it stores the phone-side ID instead of a
	 * result code.
	 */
	public void  SetMemory(String szUID, String szMemoryID)
	{
		int nCount = outItemArray.size();
		for(int i=0; i<nCount; i++)
		{
			Item pItem = outItemArray.get(i);
			if(szUID.compareTo(pItem.getVxxID())== 0)
			{
				pItem.setPhoneMemory(szMemoryID);
				break;
			}
		}
	}
}
