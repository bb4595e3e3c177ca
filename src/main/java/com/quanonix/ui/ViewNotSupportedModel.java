/*
 * Final wizard step, at full progress, telling the user the phone model isn't supported.
 * checkParams needs a DMIPhone under phone_info and derives phoneModelName from it. initWidgets
 * leaves a single OK button, wired to the same ViewAppFinish listener the back key uses.
 */
package com.quanonix.ui;

import android.view.View;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIPhone;

public class ViewNotSupportedModel extends FooterViewController {

	String phoneModelName = "";
	DMIPhone phoneInfo;
	ButtonClickListener backListener = null;
	
	public ViewNotSupportedModel() {
		tag = "[not supported model]";
		activityClassName = this.getClass().getName();
	}
	
	@Override
	Boolean initWidgets() {
		Logger.info(tag, "set_view()");
		super.initWidgets();
		setFooterMode(1);
		
	    setButtonText(secondaryButton, R.string.UI_MSGBOX_BTN_OK, R.drawable.icon_btn_done_dark);
	    primaryButton.setVisibility(View.GONE);
		setStepProgress(5);

		String sTitle = getResources().getString(R.string.UI_NOTIFICATION_TITLE);
		titleView.setText(sTitle);
		tipView1.setText(R.string.UI_TIP_NoSuMo_3);
		
		// When dialogs are held, a retained instance re-shows them; otherwise invokeDialogMethods
		// runs them.
		if (dialogManager.count() > 0){
			if(hasActivityParam==true){
				dialogManager.showAll();
			}
			else{
				invokeDialogMethods();
			}
		}
		else if (containsDialogMethod("Dlg_close_bt")) {
			secondaryButton.setEnabled(false);
		}
		tipView2.setVisibility(View.GONE);
		
		secondaryButton.setOnClickListener(backListener);
    
		
		
		if( phoneInfo.configInfo.length() == 0)
		{
			String maker = (String) getParam("selPhoneMaker");
			String model = (String) getParam("selPhoneModel");
		}	
		else
		{
			String parts[] = phoneInfo.configInfo.split(",");
			if( parts.length > 1 )
			{			
				String maker = parts[0];
				String model = parts[1];
			}
		}
		
		return true;
	}

	@Override
	Boolean checkParams(Object[] params) {
		// Built before the phone_info check, so onBackKey can still reach ViewAppFinish when the
		// check fails.
		backListener = new ButtonClickListener(this, "com.quanonix.ui.ViewAppFinish");
		if (hasParam("phone_info") == false) {
			return false;
		}
	
		
		phoneInfo = ((DMIPhone)getParam("phone_info"));
		
		if( phoneInfo.phoneModel == null || phoneInfo.phoneModel.length() == 0 )
		{
			// Falls back to the Bluetooth device name when phoneModel is null or empty.
			phoneModelName    = phoneInfo.btDevice.name;
		}
		else {
			phoneModelName = phoneInfo.phoneModel;
		}
		
		return true;
	}
	
	@Override
	void onBackKey() {
		// backListener is set at the start of checkParams, so this branch only runs if back is
		// pressed before checkParams has run.
		if (null == backListener) {
			Logger.error(tag, "on_back_key,m_btnBackPress is null");
			closeApp = true;
			finish();
		} else {
			backListener.onClick(null);
		}
	}

	

	
	
}
