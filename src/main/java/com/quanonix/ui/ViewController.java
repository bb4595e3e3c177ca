/*
 * Abstract base for the app's wizard screens, using the innerMemory parameter map, activityParam
 * bundle and dialogManager it inherits from BaseActivity. onPreInit installs a custom action bar
 * with a title and a progress bar, reads the close flag, may create the dialog manager, and then
 * calls initialize, whose default runs loadView. loadView calls the subclass's checkParams, sets
 * the layout and then calls initWidgets; a failed check ends the app. Subclasses override the
 * back, orientation and menu hooks, and innerMemory and activityParam are kept in saved instance
 * state.
 */
package com.quanonix.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.util.HashMap;

public abstract class ViewController extends BaseActivity {
	
	/**
	 * Log tag; the subclasses shown overwrite it in their constructor or in initWidgets.
	 */
	String tag = "ViewController(abstract)";
//abstract method begin ----------------------------------------
	abstract Boolean initWidgets();	// you must realize this method to init widget in new view
	/**
	 * loadView always passes null, so implementations read their inputs from innerMemory through
	 * hasParam and getParam; false finishes the app.
	 */
	abstract Boolean checkParams(Object[] params);	// you must realize this method for checking params
//abstract method end   ----------------------------------------	
	

	
	
//method begin ------------------------------------
	/* putParam("p1", 1); */
	void putParam(String key, Object object) {
		innerMemory.put(key, object);
	}
	
	boolean buildMenu(Menu menu){
		return false;
	}

	boolean handleMenuItem(MenuItem item){
		return false;
	}

	/* prepareMenu(menu); */
	boolean prepareMenu(Menu menu){
		return false;
	}

	/* hasParam("p1") ? true:false; */
	boolean hasParam(String key) {
		if (innerMemory.containsKey(key)) {
			return true;
		}
		return false;
	}
	
	/* getParam("p1"); */
	Object getParam(String key) {
		// Returns null both for a missing key and for a key stored with null; use hasParam to tell
		// these apart.
		if (innerMemory.containsKey(key)) {
			return innerMemory.get(key);
		}
		return null;
	}
	
	void setStepProgress(int iStep)
	{
		// Looks up the step bar in the screen layout, not the action-bar progressBar field. Steps
		// 1 to 5 are worth 20% each, so step 3 gives 60; any other value leaves the bar unchanged.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.stepProgress);
		switch(iStep)
		{
			case 1:
				progressBar.setProgress(20);
				break;
			case 2:
				progressBar.setProgress(40);
				break;
			case 3:
				progressBar.setProgress(60);
				break;
			case 4:
				progressBar.setProgress(80);
				break;
			case 5:
				progressBar.setProgress(100);
				break;
		}
	}
	
	
	
//method end   ------------------------------------
	
	
//field begin -------------------------------------
	
	protected int contentLayoutId = R.layout.framelayout_general;
	/**
	 * 0 shows only contentLayoutId, -1 makes loadView skip setContentView, and any other value is
	 * a layout inflated into the DMIContent holder.
	 */
	protected int dmiLayoutId = 0;
	ActionBar actionBar2 = null;
	ActionBarContainer customContainer = null;
	TextView titleView = null;
	ProgressBar progressBar = null;
	
	
//field end ---------------------------------------

	public String getResString(int nId)
	{
		return getResources().getString(nId);
	}
	@Override
    protected void onPreInit() {
		super.onPreInit();
		Logger.debug(tag, "doViewControllerOnCreate, in");
		
		// titleView and progressBar come from the inflated action_bar view before initialize runs,
		// so subclass initWidgets can set the title.
		actionBar2 = getActionBar();
		actionBar = new ActionBarExt(this, actionBar2);
		customContainer = actionBar.getCustomContainer();
		View actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
		titleView = (TextView) actionBarView.findViewById(R.id.primary_title);
		progressBar = (ProgressBar) actionBarView.findViewById(R.id.processing_bar);
		customContainer.addView(actionBarView);
		
		// restoreParam dereferences activityParam, so it must be set when onPreInit runs; closeApp
		// is read before the view loads.
		restoreParam();

		// One-shot flag: it is cleared here, and on that pass no DialogManager is built even when
		// hasActivityParam is set.
		if (skipInit) {
			skipInit = false;
		} else if (hasActivityParam){
			dialogManager = new DialogManager(activityParam);
		}
		
		initialize();

		Logger.debug(tag, "doViewControllerOnCreate, out");
    }
	
	
	// when set, the next onPreInit skips creating the dialog manager once
	public static boolean skipInit = false;
	

	/** Sets the screen's content up once its layout is in place; loadView calls it. */
	Boolean registerFinishReceiver() {
		// Returns true and does nothing else; loadView ignores the result.
		return true;
	}

	// hw back press
	@Override
	public void onBackPressed() {
		Logger.info(tag, this.getClass().getName() + "[Back] pressed");
		// super.onBackPressed is not called, so the activity is not finished by default; each
		// screen's onBackKey decides what back does.
		onBackKey();
		Logger.debug(tag, "exit onBackPressed");
	}

//config orientation -----------------

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(tag, this.getClass().getName() + "config changed");
		super.onConfigurationChanged(newConfig);

		// Runs after super has applied the new configuration, so getOrientation inside the hook
		// reports the new value.
		onOrientationChanged();
	}

//options menu -----------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		buildMenu(menu);
		// Returns true whatever buildMenu returns, so the menu is always shown; the next two
		// callbacks likewise treat every item as handled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		handleMenuItem(item);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		prepareMenu(menu);
		return true;
	}

//onRestoreInstanceState/onSaveInstanceState ----------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.debug(tag, "enter onRestoreInstanceState");
		if (savedInstanceState != null) {
			// Each value is replaced only if its key, as written by onSaveInstanceState, is
			// present, and this happens before super runs.
			if (savedInstanceState.containsKey("m_innerMem")) {
				innerMemory = (HashMap<String, Object>) savedInstanceState
						.getSerializable("m_innerMem");
			}
			if (savedInstanceState.containsKey("activityParam")) {
				activityParam = savedInstanceState.getBundle("activityParam");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
		Logger.debug(tag, "exit onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(tag, "enter onSaveInstanceState");
		outState.putSerializable("m_innerMem", innerMemory);
		outState.putBundle("activityParam", activityParam);
		super.onSaveInstanceState(outState);
		Logger.debug(tag, "exit onSaveInstanceState");
	}
	
	
//activity life --------------------------------------------------------	

	@Override
	public void onResume() {
		Logger.debug(tag, this.getClass().getName() + ",onResume");
		Logger.debug(tag, "app resume");
		recoverDialogs();
		super.onResume();
		Logger.debug(tag, "exit onResume");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Logger.debug(tag, this.getClass().getName() + "app on retain non configuraion instance");
		// Returns Boolean true as the retained object; hasActivityParam lets screens re-show held
		// dialogs with showAll.
		hasActivityParam = true;
		return hasActivityParam;
	}
	
	
	
	
	// default work of this function
	protected void initialize() {
		loadView();
	}

	void restoreParam() {
		// m_close_app defaults to false when absent.
		Logger.debug(tag,"restoreParam:" + activityParam.toString());
		closeApp = activityParam.getBoolean("m_close_app", false);
		Logger.info(tag, String.format("restoreParam, m_close_app:%s",closeApp));
	}

	
	/**
	 * By default back does nothing unless a subclass overrides this.
	 */
	void onBackKey() {
		
	}



	void onOrientationChanged() {
	}

	void recoverDialogs() {
		if (dialogManager != null) {
			int count = dialogManager.dialogs.size();
			Logger.info("DMI", "dialogs reged to this view :" + count);

			// Each registered dialog that is showing is hidden and shown again to redisplay it on
			// resume; dialogs that are not showing are left alone.
			for (int i = 0; i < count; i++) {
				Dialog dlg = (Dialog) dialogManager.dialogs.get(i);
				if ( dlg.isShowing() ) {
					Logger.info("DMI", "recovery dialog :" + dlg.toString());
					dlg.hide();
					dlg.show();
				}
			}
		}
	}
	
	public Integer getOrientation() {
		int iRet = -1;
		iRet = getResources().getConfiguration().orientation;
		return iRet;
	}
	

	
	public void loadView() {
		
		// params stays null, so checkParams receives null on every call.
		Object[] params = null;

		if (checkParams(params) == true) {
			if (dmiLayoutId != -1) {
				setContentView(contentLayoutId);

				if (dmiLayoutId != 0) {
					// add this view to 'DMIContent' holder
					ViewGroup layout = (ViewGroup) findViewById(R.id.DMIContent);
					// Inflated with no parent, so the root's layout_ attributes are not applied;
					// if the holder is missing, the view is not added.
					View view = getLayoutInflater().inflate(dmiLayoutId, null);
					if (layout != null)
						layout.addView(view);
				}
			}

			// Runs even when dmiLayoutId is -1 and no layout was set here.
			initWidgets();

			registerFinishReceiver();
		} else {
			Logger.warn(tag,"maybe retart phone or reinstall apk");
			Logger.warn(tag," can not started! (short of args?)");
			// A failed check ends the whole app, not just this screen.
			AppFinisher.getInstance().finishApp(this);
		}
	}
}
