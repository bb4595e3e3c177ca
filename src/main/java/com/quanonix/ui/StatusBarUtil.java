/*
 * Builds and switches the themed window background behind a translucent status bar.
 * initStatusBarColor layers the theme color under a texture set down by the status bar height and
 * returns the LayerDrawable. switchStatusBarBackground later trims that color layer to the status
 * bar strip and swaps layer 100 and the action bar background by orientation. getStatusBarHeight
 * caches the height in a static field, and postRecreate defers recreating an activity to the next
 * animation frame.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;

public class StatusBarUtil {
	/**
	 * Cached pixel height; zero or less means it is not known yet, so the next call looks it up
	 * again.
	 */
	private static int statusBarHeight = 0;

	public static int getThemeColor(final Context c) {
		return HtcCommonUtil.getCommonThemeColor(c, 8);
	}
	
	public static int getStatusBarHeight(final Resources rs) {
		if (statusBarHeight <= 0) {
			try {
				// getIdentifier returns 0 when the dimension is absent; the size lookup then
				// throws, and the fixed fallback below applies.
				final int id = rs.getIdentifier("status_bar_height", "dimen",
						"android");
				statusBarHeight = rs.getDimensionPixelSize(id);
			} catch (final Exception e) {
				Logger.traceError("StockUtil",
						"getStatusBarHeight()... get status bar height failed: ",
						e);
				statusBarHeight = 75;
			}
		}
		Logger.trace("StockUtil", "getStatusBarHeight()... mStatusBarHeight = "
				+ statusBarHeight);
		return statusBarHeight;
	}

	public static LayerDrawable initStatusBarColor(final Context c,
			final Window w) {
		Logger.trace("StockUtil", "initStatusBarColorByLayerDrawable()...");
		final int themeColor = StatusBarUtil.getThemeColor(c);
		Log.v("devtrace", "categoryColor = " + Integer.toHexString(themeColor));
		final ColorDrawable colorDrawable = new ColorDrawable(themeColor);
		final Drawable textureDrawable = c.getResources().getDrawable(
				R.drawable.common_app_bkg);
		final Drawable[] layers = { colorDrawable, textureDrawable };
		final LayerDrawable layerDrawable = new LayerDrawable(layers);
		// With the texture inset from the top by the status bar height, the color layer shows only
		// in the status bar strip.
		layerDrawable.setLayerInset(1, 0,
				getStatusBarHeight(c.getResources()), 0, 0);
		// layer 0 gets id 100 so it can be swapped later
		layerDrawable.setId(0, 100);
		w.setBackgroundDrawable(layerDrawable);

		// Lets the window draw under the status bar, so the color layer shows behind it.
		w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		return layerDrawable;
	}

	public static void switchStatusBarBackground(final int orientation,
			final Resources resources, final LayerDrawable windowBkg,
			final ActionBarExt actionBar, final Drawable stockBkg,
			final Drawable statusbarTtDrawable,
			final Drawable statusbarTtBarDrawable,
			final Drawable stockActionBarBg) {
		Logger.trace("StockUtil", "switchStatusBarBkg()... orientation = "
				+ orientation + ", windowBkg = " + windowBkg
				+ ", statusbarTTDrawable = " + statusbarTtDrawable);
		// Anchors the bitmap at the top instead of filling the whole layer.
		if (statusbarTtDrawable instanceof BitmapDrawable) {
			((BitmapDrawable) statusbarTtDrawable).setGravity(Gravity.TOP);
		}

		// Example: with a 1920-pixel display height and a 75-pixel status bar, the bottom inset is
		// 1845, so layer 0 covers the top 75 pixels.
		if (windowBkg != null) {
			// limit the color layer to the status bar area
			windowBkg.setLayerInset(0, 0, 0, 0,
					resources.getDisplayMetrics().heightPixels
							- getStatusBarHeight(resources));
		}

		// With both status bar drawables given, landscape uses the stock backgrounds and portrait
		// uses the status bar drawables. Otherwise the stock ones are applied only when stockBkg
		// is set, and nothing is swapped if it is not.
		if (statusbarTtDrawable != null && statusbarTtBarDrawable != null) {
			if ((Configuration.ORIENTATION_LANDSCAPE == orientation)) {
				windowBkg.setDrawableByLayerId(100, stockBkg);
				actionBar.setBackgroundDrawable(stockActionBarBg);
			} else {
				windowBkg.setDrawableByLayerId(100, statusbarTtDrawable);
				actionBar.setBackgroundDrawable(statusbarTtBarDrawable);
			}

		} else {
			if (stockBkg != null) {
				windowBkg.setDrawableByLayerId(100, stockBkg);
				actionBar.setBackgroundDrawable(stockActionBarBg);
			}

		}
	}

	public static void postRecreate(final Activity activity,
			final boolean notifyTheme) {
		Logger.trace("StockUtil", "postRecreateRunnable()...");
		// postOnAnimation runs the recreation on the next animation frame, after the current
		// callback returns, not inside it.
		activity.getWindow().getDecorView()
				.postOnAnimation(new ThemeRecreateRunnable(activity, notifyTheme));
	}
}
