/*
 * Tracks multi-choice list clicks in a ListData of position and text pairs.
 */
package com.quanonix.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

public class CMultiCheckHandle implements AdapterView.OnItemClickListener  {
    protected ListData    m_selectedItems = new ListData();
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView t = (CheckedTextView)view;
        Log.d("CMultiCheckHandle", "item:"+t.getText()+"clicked");
        // An unchecked view adds its position and text, and nothing prevents duplicates; a checked
        // view removes every entry with that position.
        if(!t.isChecked()){
            m_selectedItems.add(position, t.getText().toString());
        }
        else {
            m_selectedItems.removeByIndex(position);
        }
    }
}
