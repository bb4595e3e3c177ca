package com.quanonix.ui;

import android.app.Activity;

import com.quanonix.log.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;

/**
 * Recreates an activity when run. When notifyTheme is set it first calls
 * HtcCommonUtil.notifyChange with value 4. StatusBarUtil.postRecreate schedules it.
 */
class ThemeRecreateRunnable implements Runnable {
	private Activity activity = null;
	private boolean notifyTheme = false;

	public ThemeRecreateRunnable(final Activity a, final boolean isNotify) {
		this.activity = a;
		this.notifyTheme = isNotify;
	}

	@Override
	public void run() {
		if (notifyTheme) {
			HtcCommonUtil.notifyChange(activity, 4);
		}

		// recreate destroys and rebuilds the activity, so its views and theme are set up again.
		activity.recreate();
		Logger.trace("StockUtil", "RecreateRunnable.run()...");
	}
}
