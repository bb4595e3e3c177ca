/*
 * Base screen for activities with a three-button footer. The constructor picks the general layout,
 * and initWidgets binds the title and tip views, then calls setFooterMode. setFooterMode binds
 * primaryButton, midButton and secondaryButton to footer views by orientation, then sets their
 * visibility and labels. In landscape, primary holds footer_button_next and secondary holds
 * footer_button_back; portrait reverses this. setFooterListeners reads the enabled state of the
 * buttons already bound, so initWidgets or setFooterMode must run first.
 */
package com.quanonix.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.quanonix.R;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

abstract class FooterViewController extends ViewController {
	TextView tipView1 = null;
	TextView tipView2 = null;

	HtcFooterButton primaryButton = null;
	HtcFooterButton secondaryButton = null;
	HtcFooterButton midButton = null;
	
	public FooterViewController() {			
		dmiLayoutId = R.layout.layout_general_ui;
	}

	void setFooterListeners(final View.OnClickListener backLn,
			final View.OnClickListener midLn, final View.OnClickListener nextLn) {

		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

			// The enabled states are read from the buttons bound earlier and copied onto the ones
			// found next, so a disabled button stays disabled after rebinding.
			final boolean lefteState = primaryButton.isEnabled();
			final boolean rightState = secondaryButton.isEnabled();

			primaryButton = (HtcFooterButton) findViewById(R.id.footer_button_next);
			midButton = (HtcFooterButton) findViewById(R.id.footer_button_mid);
			secondaryButton = (HtcFooterButton) findViewById(R.id.footer_button_back);

			// Listeners follow the field, not the view id: nextLn goes to whichever view
			// secondaryButton now holds.
			secondaryButton.setOnClickListener(nextLn);

			primaryButton.setOnClickListener(backLn);

			secondaryButton.setEnabled(rightState);

			primaryButton.setEnabled(lefteState);

		} else {

			final boolean lefteState = primaryButton.isEnabled();
			final boolean rightState = secondaryButton.isEnabled();

			primaryButton = (HtcFooterButton) findViewById(R.id.footer_button_back);
			midButton = (HtcFooterButton) findViewById(R.id.footer_button_mid);
			secondaryButton = (HtcFooterButton) findViewById(R.id.footer_button_next);

			secondaryButton.setOnClickListener(nextLn);
			primaryButton.setOnClickListener(backLn);

			secondaryButton.setEnabled(rightState);
			primaryButton.setEnabled(lefteState);
		}
		
		primaryButton.setVisibility(View.VISIBLE);
		secondaryButton.setVisibility(View.VISIBLE);
		// The mid button is hidden here whatever mode was set before.
		midButton.setVisibility(View.GONE);
		
		if (primaryButton != null)
			setButtonText(primaryButton, R.string.UI_MSGBOX_BTN_BACK, R.drawable.icon_btn_previous_dark);
		if (secondaryButton != null)
			setButtonText(secondaryButton, R.string.UI_BTN_Next, R.drawable.icon_btn_previous_dark);
	}

	void setButtonText(final HtcFooterButton btn, int label, int icon) {

		// A label is applied only when it is a positive resource id.
		if (label > 0)
			btn.setText(label);
	}

	/**
	 * 
	 * @param mode
	 *            footer mode: 1 shows only the secondary button, 3 shows all
	 *            three buttons, any other value shows primary and secondary
	 */
	void setFooterMode(final int mode) {
		// Rebinds the three button fields for the current orientation before their visibility is
		// changed.
		unregisterFinishReceiver();
		

		// initWidgets passes 2, which falls to the default branch.
		switch (mode) {
		case 1:
			primaryButton.setVisibility(View.GONE);
			midButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.VISIBLE);
			
			break;
		case 3:
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.VISIBLE);
			midButton.setVisibility(View.VISIBLE);
			break;

		default:
			midButton.setVisibility(View.GONE);
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.VISIBLE);

			break;

		}

		if (primaryButton != null)
			setButtonText(primaryButton, R.string.UI_MSGBOX_BTN_BACK, R.drawable.icon_btn_previous_dark);
		if (secondaryButton != null)
			setButtonText(secondaryButton, R.string.UI_BTN_Next, R.drawable.icon_btn_previous_dark);
	}

	/**
	 * Reassigns the three footer button fields from the layout by current orientation.
	 * setFooterMode calls it first, so later steps act on the views of the current layout.
	 */
	void unregisterFinishReceiver() {
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			primaryButton = (HtcFooterButton) findViewById(R.id.footer_button_next);
			midButton = (HtcFooterButton) findViewById(R.id.footer_button_mid);
			secondaryButton = (HtcFooterButton) findViewById(R.id.footer_button_back);
		} else {
			primaryButton = (HtcFooterButton) findViewById(R.id.footer_button_back);
			midButton = (HtcFooterButton) findViewById(R.id.footer_button_mid);
			secondaryButton = (HtcFooterButton) findViewById(R.id.footer_button_next);
		}
	}

	@Override
	Boolean initWidgets() {
		Boolean ret = false;
		
		HtcOverlapLayout overlapView = (HtcOverlapLayout) this.findViewById(R.id.main_view);
		// main_view is optional; the call is made only when it exists.
		if(overlapView!=null)
			overlapView.isActionBarVisible(false); 
		
		ret = true;
		titleView.setText(R.string.app_name);		
		
		tipView1 = (TextView) findViewById(R.id.TextViewTips1);	
		tipView2 = (TextView) findViewById(R.id.TextViewTips2);
		// Shows the footer with primary and secondary visible and the mid button hidden.
		setFooterMode(2);
	
		return ret;
	}
}
