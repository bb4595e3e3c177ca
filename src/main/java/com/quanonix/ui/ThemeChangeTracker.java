package com.quanonix.ui;

import com.htc.lib1.cc.util.HtcCommonUtil.ThemeChangeObserver;

/**
 * Records whether a theme change callback arrived with value 1 or 0; other values are ignored. The
 * flag stays set until setChanged(false) clears it.
 */
public class ThemeChangeTracker implements ThemeChangeObserver
{
	private boolean changed = false;

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isChanged()
	{
		return changed;
	}

	@Override
	public void onThemeChange(int theme)
	{
		if (1 == theme || theme == 0)
		{
			changed = true;
		}
	}
}
