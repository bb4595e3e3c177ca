/*
 * Base controller for screens built on the main layout. It resolves the shared title, tip texts,
 * back/next buttons, list, progress bar and app title from m_parentWindow. It also adjusts widths
 * on configuration change. Subclasses can swap the layout in their own initializer, which runs
 * after this one.
 */
package com.quanonix.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanonix.R;

abstract class GeneralViewCtrl extends ViewController {
	
	{
		m_layoutID = (R.layout.layout_main_ui);
	}
	
	LinearLayout		m_progressImgLayout = null;
	TextView			m_title = null;
	TextView			m_text1 = null;
	TextView			m_text2 = null;
	
	Button				m_ibtnBack = null;
	Button				m_ibtnNext = null;
	
	ListView			m_selectView = null;
	
	LinearLayout		m_appTitle = null;
	
	ProgressBar 		m_progressBarWait = null;
	
	/**
	 * Each lookup yields null when the current layout lacks that ID, so subclasses with other
	 * layouts get null fields rather than an error.
	 */
	@Override
	Boolean init_ctrl() {
		
		m_title = (TextView)m_parentWindow.findViewById(R.id.TextViewStepTitle);
		m_text1 = (TextView)m_parentWindow.findViewById(R.id.TextViewTips1);
		m_text2 = (TextView)m_parentWindow.findViewById(R.id.TextViewTips2);
		
		m_ibtnBack = (Button)m_parentWindow.findViewById(R.id.ButtonBack);
		m_ibtnNext = (Button)m_parentWindow.findViewById(R.id.ButtonNext);
		
		m_selectView = (ListView)m_parentWindow.findViewById(R.id.ListViewSelect);
		
		m_progressBarWait = (ProgressBar)m_parentWindow.findViewById(R.id.ProgressBarTitle);
		
		m_appTitle = (LinearLayout)m_parentWindow.findViewById(R.id.LinearLayoutAppTitle);
		return true;
	}

   /**
    * This needs init_ctrl to have run first, because it dereferences m_ibtnNext and m_title. The
    * float dimensions are truncated, so 120.7 becomes a width of 120.
    */
   void op_for_config_change(){
	   super.op_for_config_change();
	   if(m_parentWindow.findViewById(R.id.HIDE_SINGLEBTN_MARK) != null){
		   m_ibtnNext.setWidth((int)m_parentWindow.getResources().getDimension(R.dimen.SingleBTN_WIDTH));
	   }
	   m_title.setWidth((int)m_parentWindow.getResources().getDimension(R.dimen.Title_Text_Width));
   }
}//class
