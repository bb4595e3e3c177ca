/*
 * Timer task that vibrates the activity's vibrator for the given duration, unless the ringer is in
 * silent mode or no vibrator is set; it shows no toast.
 */
package com.quanonix.ui;

import android.media.AudioManager;

import java.util.TimerTask;

class DelayedToastTask extends TimerTask
{
	final BaseActivity activity;
	final int duration;

	DelayedToastTask(BaseActivity activity, int duration) {
		this.activity = activity;
		this.duration = duration;
	}

	@Override
	public void run() {
		boolean silent = (activity.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
		if (!(silent) && (activity.vibrator != null))
			activity.vibrator.vibrate(duration);
	}
}
