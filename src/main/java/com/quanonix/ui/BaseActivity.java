/*
 * Base activity for the app's screens, sharing state through static fields and the "dmi_temp_var"
 * preferences. onCreate runs onPrepare and applies theme and font scale. A fresh launch whose
 * stored running screen already matches this class finishes at once. Otherwise it restores or
 * creates innerMemory and activityParam, builds the DialogManager and system services, registers
 * the "FinishActivity" receiver, runs onPreInit and sets up the status bar drawables. The screen
 * name is stored on create and on each onStop, and cleared on finish and destroy. onDestroy
 * removes dialogs, cancels timers and, when closeApp is set, kills the process.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.widget.Toast;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class BaseActivity extends Activity {
    
    /**
     * Used by startToastTimers: both timers first fire after 5000 ms, then the repeat timer fires
     * every 3000 ms (at 5 s, 8 s, 11 s). TIMEOUT_SEC is copied into timeoutCount on each start.
     */
    private static final int DELAY_TIME = 5000;
    private static final int RUN_INTERVAL = 3000;
    private static final int TIMEOUT_SEC = 30;

    private String logTag = BaseActivity.class.getSimpleName();
    
    Integer listItemLayout = R.layout.listitem_single_check;
    PowerManager.WakeLock wakeLock = null;
    public DialogManager dialogManager = null; // members of DialogManager
    BroadcastReceiver finishReceiver = null;
    Vibrator vibrator = null;
    Toast toast = null;
    Timer repeatTimer = null; // timer to execute periodically
    Timer delayTimer = null; // timer to execute after a delay
    AudioManager audioManager = null;
    Bundle activityParam = null;           // store the activity parameters
    PausableHandler activityState = null;
    /**
     * When false, registerFinishActivityReceiver registers nothing; onCreate reads it after
     * onPrepare, so set it in the constructor or onPrepare.
     */
    public boolean receiverEnabled = true;
    private int initialIndex = 0;
    private int indexStep = 1;

    /**
     * Static map shared by every screen. On restore, onCreate replaces it with the map saved under
     * "m_innerMem" and creates it if still null. releaseResources clears it for all screens at
     * once.
     */
    public static HashMap innerMemory = null;
    /**
     * Read in onDestroy: when true it is reset, the "oobe" preferences are cleared and the process
     * is killed.
     */
    public static boolean closeApp = false;

    /**
     * Static; set when onCreate restores an activityParam bundle and cleared in onStop and
     * onDestroy. In onDestroy it decides whether the listed entry screens also remove their
     * dialogs.
     */
    public static boolean hasActivityParam = false;
    public static boolean sharedFlag = false;
    /**
     * Static. Set when every module of a transfer has finished; the finish sends result -1 then.
     */
    public static boolean resultOk = false;

    protected boolean appleDevice = false;

    /**
     * When true, startActivityWithTransition finishes this screen after starting the next one.
     */
    protected boolean finishOnJump = true;
    protected boolean themeChanged = false;

    /**
     * Flag indicate there is another activity to jump, 
     * in this case, we will not retrieve HTC font scale and theme change flag
     */
    protected boolean jumpPending = false;
    
    com.quanonix.provider.StateDbHelper dataProvider;
    SharedPreferences oobePrefs;							// preference that store the switch data

    ActionBarExt actionBar = null;
    private Resources resources = null;
    private LayerDrawable actionBarBackground = null;
    private Drawable baseLayer = null;
    private Drawable baseLayerCopy = null;
    private Drawable primaryTexture = null;
    private Drawable secondaryTexture = null;
    private ThemeChangeTracker themeObserver = null;
    /**
     * Baseline read in onCreate after the configured scale is applied; checkThemeChange compares
     * the current setting against it.
     */
    private float fontScale;

    ServiceConnection serviceConnection = null;
    Intent pendingIntent = null;

	com.quanonix.service.SvrAllInterface remoteService = null;            
	String tempActivityName = "";
	/**
	 * Subclasses set this to their class name; onCreate checks whether the stored running screen
	 * name contains it.
	 */
	String activityClassName = "";	
	
    int timeoutCount = 0;

	/**
	 * Only senders holding the given permission reach the receiver. The receiver instance is
	 * created once and reused. A registration error is printed and ignored, leaving the screen
	 * without the receiver.
	 */
	private void registerFinishActivityReceiver() {
    	// register a finish receiver
		if (receiverEnabled) {
			try {
				if (finishReceiver == null) {
					finishReceiver = new FinishActivityReceiver(this); 
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("FinishActivity");
				this.registerReceiver(finishReceiver, filter,
				    	"fd.transferdata.broadcast", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
    }

    /**
     * Nulling the field after unregistering makes a second call do nothing; errors are printed and
     * ignored.
     */
    private void unregisterFinishReceiver() {
			// un-register finishReceiver
		try {
			if (finishReceiver != null) {
				this.unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Return the running activity name if it is one from the list,
     * or the running activity name itself if no list is given.
     * @param activityNameList list to search
     * @return the running activity name, or an empty string if it is not in the list
     */
    protected String getRunningActivity(String[] activityNameList) {
		SharedPreferences sp = getSharedPreferences("dmi_temp_var", Context.MODE_PRIVATE);
		String strCurName = sp.getString("CurActivityName", "");

		Logger.debug(logTag, String.format("getRunningActivity, current activity name:%s", strCurName));
		String result = strCurName;
		// A null list returns the stored name unfiltered. With a list, the stored name is returned
		// only if some entry is a substring of it.
		if (activityNameList != null) {
			result = "";
			for(String actName: activityNameList) {
				// This is a substring test. A stored "com.quanonix.ui.ViewReport" matches the
				// entry "ViewReport". An empty stored name matches no non-empty entry.
				if (strCurName.contains(actName)) {
					result = strCurName;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Check whether the given dialog method is in the stored dialog method list.
	 */
	protected boolean containsDialogMethod(String methodName) {
		boolean result = false;
		if (methodName != null) {
			// Reads the same "DMIDialogManager" list that invokeDialogMethods runs, so
			// activityParam must exist, as it does after onCreate's normal path. A null name or a
			// missing or empty list gives false.
			ArrayList<String> methodList = activityParam.getStringArrayList("DMIDialogManager");
			if (methodList != null && methodList.size() != 0) {
				result = methodList.contains(methodName);
			}
		}
		return result;
	}

	/**
	 * Reads, increments and writes back "run_count"; the first call stores 1 because the default
	 * is 0. commit writes synchronously.
	 */
	void increaseRunCount() {
		SharedPreferences cfgPref = getSharedPreferences("dmi_cfg", Context.MODE_PRIVATE);
		int runCount = cfgPref.getInt("run_count", 0) + 1;
		SharedPreferences.Editor editor = cfgPref.edit();
		editor.putInt("run_count", runCount);
		editor.commit();
		Logger.debug(logTag, String.format("%d(st/nd/rd/th) time use DMI", runCount));
	}

	// call Activity.onCreate directly, without the setup of this class
	protected void callSuperOnCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/**
	 * Move the tasks whose top activity matches one of the names to the front.
	 */
	protected void bringTasksToFront(String[] activityNames) {
		// Each running task whose top activity's short name contains any given name is moved
		// forward with the home screen; a task matching two names is moved twice.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo info : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
			String topActivity = info.topActivity.toShortString();
			for (String actName : activityNames) {
				if (topActivity.indexOf(actName) > -1) {
					Logger.debug(logTag,
							String.format("moveTaskToFront, activity name:%s.", info.baseActivity.getClassName()));
					activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
				}
			}
		}
	}
	
	/**
	 * Deletes internal files whose names start with "fditem_". A failed delete is only logged. An
	 * exception ends the scan silently, leaving later files in place.
	 */
	void deleteStaleFiles() {
		try {
			String[] files = fileList(); // all files in the application internal folder
			for (int i = 0; i < files.length; i++) {
				String filename = files[i];
				if (filename.startsWith("fditem_")) {
					Logger.debug(logTag, String.format("unexpected file :%s -> delete", filename));
					if (!deleteFile(filename)) { // remove the file
						Logger.debug(logTag, String.format("unexpected file :%s -> delete failed!", filename));	
					}
				}
			}		
		} catch (Exception e) {
			// ignore it
		}
	}
	      
	/**
	 * The DMIUI and ViewSelectOldPhoneModel screens are excluded by substring, so they never
	 * replace the stored name.
	 */
	protected void saveCurrentActivityName() {
		String curActivityName = this.getClass().getName();
		if (!curActivityName.contains("com.quanonix.ui.DMIUI") 
				&& !curActivityName.contains("com.quanonix.ui.ViewSelectOldPhoneModel")) {
			SharedPreferences dataPref = getSharedPreferences("dmi_temp_var", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = dataPref.edit();
			editor.putString("CurActivityName", curActivityName);
			editor.commit();	
		} else {			
			Logger.debug(logTag, String.format("saveVarTemp, NOT save. current activity:%s", curActivityName));
		}
	}
	
	/**
	 * Clears the whole "dmi_temp_var" file, not just the screen name, with the same two
	 * exclusions.
	 */
	protected void clearTempVars() {
		String curActivityName = this.getClass().getName();
		if (!curActivityName.contains("com.quanonix.ui.DMIUI")
				&& !curActivityName.contains("com.quanonix.ui.ViewSelectOldPhoneModel")) {
			// clear all the temporary variables
			SharedPreferences dataPref = getSharedPreferences("dmi_temp_var", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = dataPref.edit();
			editor.clear();
			editor.commit();
		} else {			
			Logger.debug(logTag, String.format("clearVarTemp, NOT clear. current activity:%s", curActivityName));
		}	
	}
		
    /**
     * Hook called with the saved state right after Activity.onCreate, before theme setup and the
     * early-finish check, so it runs even for a screen that finishes at once.
     */
    protected void onPrepare(Bundle bundle) {
    }
            
    /**
     * Hook called after the services and finish receiver are set up and before the status bar
     * drawables; skipped when onCreate finishes early.
     */
    protected void onPreInit() {
    }
            
    /**
     * Hook called in onDestroy after the temporary preferences are cleared and before dialogs are
     * removed.
     */
    protected void onExtraDestroy() {
    }
          
    /**
     * Returns true only when jumpPending skips the check, otherwise false even when a change was
     * found. A font scale different from the onCreate value, or a change flagged by the tracker,
     * sets themeChanged, resets the tracker and posts a recreate that is told whether the theme
     * itself changed.
     */
    protected boolean checkThemeChange() {
    	boolean result = false;
    	if (jumpPending) {
    	    Logger.debug(logTag, String.format("checkThemeId, will not check as need to jump another activity."));
    	    return true;
    	}
    	
		try {
			boolean checkResult = HtcWrapConfiguration.checkHtcFontscaleChanged(this, fontScale);
			boolean isThemeChanged = themeObserver.isChanged();
			Logger.verbose(logTag, "onResume()... checkResult = " + checkResult + ", isThemeChanged = " + isThemeChanged);
			if (checkResult || isThemeChanged) {
			    themeChanged = true;
			    themeObserver.setChanged(false);
			    StatusBarUtil.postRecreate(this, isThemeChanged);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    public void superOnBackPressed() {
    	super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Reapplies font scale and common resources, then picks the status bar background for the
    	// new orientation from the drawables kept since onCreate.
    	HtcWrapConfiguration.applyHtcFontscale(this);
    	HtcCommonUtil.updateCommonResConfiguration(this);
    	StatusBarUtil.switchStatusBarBackground(newConfig.orientation, resources,
    			actionBarBackground, actionBar,
    			baseLayer, primaryTexture, secondaryTexture, baseLayerCopy);
	}

	/**
	 * True only when the "manufacturer" extra is present and equals the fixed lowercase value
	 * exactly; the comparison is case-sensitive.
	 */
	protected boolean isAppleDevice(Intent pIntent) {
    	return pIntent.hasExtra("manufacturer")
        	&& pIntent.getStringExtra("manufacturer").equals("apple");
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Logger.info(logTag, "on Create");
    	super.onCreate(savedInstanceState);
		
		onPrepare(savedInstanceState);
		HtcCommonUtil.initTheme(this, 0);
		HtcWrapConfiguration.applyHtcFontscale(this);
		fontScale = getResources().getConfiguration().fontScale;
        
		String[] activityList = {"ViewReadWriteData","ViewReport"};
	    // Fresh launches only. If the stored name is a ViewReadWriteData or ViewReport screen and
	    // contains activityClassName, the DMIUI or ViewSelectOldPhoneModel task is brought forward
	    // and this instance finishes. Example: stored "com.quanonix.ui.ViewReport" with
	    // activityClassName "com.quanonix.ui.ViewReport" finishes, but with
	    // "com.quanonix.ui.DMIUI" it continues. On finishing, the else branch is skipped, so
	    // activityParam, dialogManager and the theme fields stay null.
	    if (getRunningActivity(activityList).contains(activityClassName) && savedInstanceState == null) {//if the ViewReadWriteData is running, bring it to front and exit immediately
	    	bringTasksToFront(new String[] {"DMIUI", "ViewSelectOldPhoneModel"});
	    	finish();
	    } else {
	    	saveCurrentActivityName();
		    // On restore, the saved map replaces the static innerMemory for every screen, and a
		    // saved activityParam sets hasActivityParam.
		    if (savedInstanceState != null) {
		    	Logger.info(logTag, String.format("onCreate, ready to restore envirment."));
				if (savedInstanceState.containsKey("m_innerMem")) {
					Logger.info(logTag, "Restore all paramter");
					innerMemory = (HashMap) savedInstanceState.getSerializable("m_innerMem");
				}
				if (savedInstanceState.containsKey("activityParam")) {
					hasActivityParam = true;
					Logger.info(logTag, "Restore current paramter");
					activityParam = savedInstanceState.getBundle("activityParam");
				}
		    } else {
		    	Logger.info(logTag, String.format("onCreate, NO need to restore envirment."));
		    	
		    	//clear preference of the oobe when launched with the DMI flag
		    	if (getIntent().getStringExtra("DMIFLAG") != null) {
		    		clearOobePrefs(); 
		    	}
		    }
			
			if(innerMemory==null)
			{
				innerMemory= new HashMap(); 
			}
			
			appleDevice = isAppleDevice(getIntent());
			
	        if (activityParam == null) {
				activityParam = new Bundle();
			}
			    	
	    	if (activityState == null) {
	    		activityState = new PausableHandler();
	    	}
		
	    	if (dialogManager == null) {
				Logger.info("DMI", "DialogManager created!!");
				// Built after activityParam exists because it is passed in.
				dialogManager = new DialogManager(activityParam);
			}
	    	
	    	audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	    	
	    	PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
	    	wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DMI");	    	
	    	
	    	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    	
	    	registerFinishActivityReceiver();    	
	    	
	        onPreInit();

			resources = getResources();
            // Registered for theme indexes 0 and 1; onDestroy unregisters the same two.
            themeObserver = new ThemeChangeTracker();
            HtcCommonUtil.registerThemeChangeObserver(this, 0, themeObserver);
            HtcCommonUtil.registerThemeChangeObserver(this, 1, themeObserver);
            actionBarBackground = StatusBarUtil.initStatusBarColor(this, getWindow());
            baseLayer = actionBarBackground.getDrawable(0);
            // mutate gives baseLayer its own state so later changes do not reach drawables sharing
            // it; the drawable built from that state is a separate copy passed alongside it.
            baseLayerCopy = baseLayer.mutate().getConstantState().newDrawable();
            primaryTexture = HtcCommonUtil.getCommonThemeTexture(this, 0);
            secondaryTexture = HtcCommonUtil.getCommonThemeTexture(this, 2);
            StatusBarUtil.switchStatusBarBackground(resources.getConfiguration().orientation, resources,
                    actionBarBackground, actionBar,
                    baseLayer, primaryTexture, secondaryTexture, baseLayerCopy);
            Logger.verbose(logTag,  "onCreate()... mActionBarTTDrawable = " + primaryTexture + ", mActionBarTTDrawable = " + secondaryTexture);		
	    	Logger.debug(logTag,"exit onCreate");	    		    	
	    }
	}

	/**
	 * BootCompletedReceiver clears this same "oobe" file on boot.
	 */
	void clearOobePrefs() {
        Logger.warn(logTag, "clearSharedPreferences");
	    oobePrefs = getSharedPreferences("oobe", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = oobePrefs.edit();
	    editor.clear();
        editor.commit();
	}
		
	/**
	 * Null checks and resetting to null make repeated calls harmless and let startToastTimers
	 * create fresh timers.
	 */
	void cancelTimers() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}		
	}
	
	/**
	 * Invoke methods from the passed method list
	 */
	protected void invokeDialogMethods() {
	    // Each name must be a no-argument method declared on the runtime class itself, since
	    // getDeclaredMethod does not search superclasses. The first failure ends the loop: with
	    // the list ["a", "b"] and no method a, the NoSuchMethodException is printed and b never
	    // runs.
	    ArrayList<String> methodList = activityParam.getStringArrayList("DMIDialogManager");	    
	    if (methodList == null || methodList.size() == 0) {
	    	return;
	    }
	    try {
	    	for (String methodName : methodList) {
	    		Method method = this.getClass().getDeclaredMethod(methodName);
	    		method.invoke(this);
	    	}
	    } catch (NoSuchMethodException e) {
	    	e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	    	e.printStackTrace();
	    } catch (IllegalAccessException e) {
	    	e.printStackTrace();
	    } catch (InvocationTargetException e) {
	    	e.printStackTrace();
	    }	    
	}

	/**
	 * The static flag affects every screen; it is also stored in activityParam as "m_close_app",
	 * so activityParam must already exist.
	 */
	public void setCloseApp(boolean pCloseApp) {
		this.closeApp = pCloseApp;
		activityParam.putBoolean("m_close_app", pCloseApp);
	}

	@Override
    public void onDestroy() {
		Logger.info(logTag, "onDestroy,m_close_app:" + this.closeApp);		
    	Logger.info(this.getClass().getName(), "onDestroy()");
    	clearTempVars();
		onExtraDestroy();
		if (dialogManager != null) {
			// Without a restored bundle, dialogs are removed unless this is one of the listed
			// entry screens; with one, they are always removed.
			if (!hasActivityParam) {
				if (!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.ViewImportData") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.DMIUI") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.ViewSelectManufacturer") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.ViewSelectModel") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.ViewIsMyPhoneSupported") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.DMIUI") &&
						!this.getClass().getName().equalsIgnoreCase("com.quanonix.ui.ViewSelectOldPhoneModel")) {    
					dialogManager.removeAll(false);
				}
			} else {
				dialogManager.removeAll(false);
			}
		}

		cancelTimers();
		if (closeApp){
			// Reset first so the static flag does not carry over to the next screen.
			closeApp = false;
			clearOobePrefs(); //clear all the data saved in the oobe preferences
			
			releaseResources();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		hasActivityParam = false;

		unregisterFinishReceiver();    	
		super.onDestroy(); 
    	
		if (themeObserver != null) {
		    HtcCommonUtil.unregisterThemeChangeObserver(0, themeObserver);
		    HtcCommonUtil.unregisterThemeChangeObserver(1, themeObserver);
		}
		actionBarBackground = null;
		baseLayer = null;
		primaryTexture = null;
		secondaryTexture = null;
		themeObserver = null;
    	Logger.debug(logTag, "exit onDestory");
	}
	
	void releaseResources() {
		Logger.debug(logTag, "recycle");
		if (innerMemory != null) {
			innerMemory.clear();			
		}			
		if (dialogManager != null) {
			dialogManager.removeAll(true);
		}	
		repeatTimer = null;
		delayTimer = null;
		toast = null;
		vibrator = null;
	    wakeLock = null;
	}
    
    @Override
	public void finish() {
		// The isFinishing check makes repeated calls clear the temporary preferences and reach
		// Activity.finish only once.
		if (!this.isFinishing()) {
			clearTempVars();	
			super.finish();
		}
	}

	@Override
    protected void onPause() {
    	Logger.debug(logTag, "enter onPause");

		// Pairs with onResume: the remote service is set enabled while this screen is paused
		// without finishing, and disabled again on resume.
		if (!this.isFinishing() && remoteService != null) {
			  try {
				  remoteService.setEnabled(true);
			  } catch (RemoteException e) {
				  e.printStackTrace();
			  }
		}
    		
       super.onPause();
	   Logger.debug(logTag, "exit onPause");
	}
    
	@Override
    protected void onResume() {
		Logger.debug(logTag, "enter onResume");    	
    	   
       if (remoteService != null) {
         try {
           remoteService.setEnabled(false);
         } catch (RemoteException e) {
           e.printStackTrace();
         }
       }
    		
       super.onResume();
       checkThemeChange();
       Logger.debug(logTag, "exit onResume");
	}
		
	@Override
	protected void onStop() {
		Logger.debug(logTag, "enter function onStop");
		//clear the hasActivityParam flag
		hasActivityParam = false;
		// Saved again on each stop, so the stored name follows the last stopped screen other than
		// the two excluded ones.
		saveCurrentActivityName();
		super.onStop();

		Logger.debug(logTag,"exit function onStop");				
	}
	
    /**
     * Creates the toast, a one-shot DelayedToastTask after DELAY_TIME and a RepeatToastTask
     * starting after DELAY_TIME and repeating every RUN_INTERVAL; cancelTimers stops all three.
     */
    void startToastTimers(String pToastMsg, int pToastType) {
		toast = Toast.makeText(this, pToastMsg, Toast.LENGTH_LONG);
    			
		delayTimer = new Timer();
		delayTimer.schedule(new DelayedToastTask(this, pToastType), DELAY_TIME);   // execute once
			
		repeatTimer = new Timer();
		timeoutCount = TIMEOUT_SEC;  // reset
		repeatTimer.schedule(new RepeatToastTask(this), DELAY_TIME, RUN_INTERVAL); // execute periodically			
	}
			
			
	/**
	 * Start the activity with a slide transition and finish this one if finishOnJump is set.
	 * @param pIntent
	 * @param pAnimCode "open" for the open animation, otherwise the close animation is used
	 */
	void startActivityWithTransition(Intent pIntent, String pAnimCode)
	{
		this.startActivity(pIntent);
		
		// A ViewReadWriteData target gets no animation. Otherwise "open" in any letter case picks
		// the open slide, and anything else, including null, picks the close slide.
		if (pIntent.getComponent().getClassName().equals("com.quanonix.ui.ViewReadWriteData"))
		{
			this.overridePendingTransition(0, 0); 
		}
		else if ("open".equalsIgnoreCase(pAnimCode)) 
		{
			this.overridePendingTransition(R.anim.slide_open_enter, R.anim.slide_open_exit);
		} 
		else 
		{
			this.overridePendingTransition(R.anim.slide_close_enter, R.anim.slide_close_exit);
		}
		
		if (finishOnJump) {
			this.finish();			
		}
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * The code travels as the "resultcode" extra, and only receivers holding the given permission
	 * get the broadcast.
	 */
	public void sendFinishBroadcast(int code) {
		Intent intent = new Intent();
		intent.setAction("com.quanonix.FinishOOBEActivity");
		intent.putExtra("resultcode", code);
		this.sendBroadcast(intent, "fd.transferdata.broadcast");
		Logger.debug(this.logTag, "send broadcast,resultcode is:"
				+ intent.getIntExtra("resultcode", 0));
	}
}
