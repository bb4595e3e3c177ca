/*
 * Remembers the last clicked list position in m_pos, which stays -1 until the first click.
 */
package com.quanonix.ui;

import android.view.View;
import android.widget.AdapterView;

class CSingleSelectHandle implements AdapterView.OnItemClickListener {
    public int      m_pos = -1;
    
    void additional_op(){
    	
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The hook runs before m_pos changes, so a subclass still sees the previous position
    	// there.
    	additional_op();
        m_pos = position;
    }
    
}
