package com.quanonix.ui;

import java.util.TimerTask;

/**
 * Timer task that decrements timeoutCount on every run and shows the activity's toast while the
 * count was still above zero. For example, a count of 2 gives two shows, and the third run calls
 * cancelTimers.
 */
class RepeatToastTask extends TimerTask
{
	final BaseActivity activity;

	RepeatToastTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if(activity.timeoutCount-- <= 0)
		{
			activity.cancelTimers();
		}
		else if(null != activity.toast)
		{
			activity.toast.show();
		}
	}
}
