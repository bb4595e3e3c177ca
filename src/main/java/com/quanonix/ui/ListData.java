/*
 * Unordered list of index and name pairs with lookup and removal by name or by index.
 */
package com.quanonix.ui;

import java.util.ArrayList;

class ListData {
    public ArrayList<ListItem> 		m_list;
    {
        m_list = new ArrayList<ListItem>();
    }
    
	//search list to remove target item
	public void removeByName(String n)
	{
		for (int i=0; i<m_list.size(); i++)
		{
			if(m_list.get(i).itemName.equals(n))
			{
				// Decrementing i after removal re-checks the element that shifted into slot i; for
				// a, a, b, removing a deletes both copies.
				m_list.remove(i--);
			}
		}
	}
	
	public void removeByIndex(Integer idx)
	{
		for (int i=0; i<m_list.size(); i++)
		{
			Integer cur = m_list.get(i).index;
			// compare by value, not by reference
			if(cur == null ? idx == null : cur.equals(idx))
			{
				m_list.remove(i--);
			}
		}
	}
	
	public void add(Integer i, String n)
	{
		m_list.add(new ListItem(i, n));
	}
	
	/**
	 * Returns on the first match; an item with a null name makes equals throw here.
	 */
	public boolean contains(String n)
	{
		for (int i=0; i<m_list.size(); i++)
			if(m_list.get(i).itemName.equals(n))
				return true;
		
		return false;
	}
	
}//class
