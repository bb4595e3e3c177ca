/*
 * A view pager that shows the QuickTips pages and handles closing them. setQuickTips installs a
 * fresh TipsPagerAdapter for the given QuickTips. The content views then draw from that QuickTips
 * and write back the close press region and accessibility regions, which this pager reads in its
 * touch and hover handlers. Closing by tapping the close region, or by the back, center or enter
 * keys, calls QuickTips.onClose. If that returns true, it calls userClose and sets launchPage1.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lib1.cc.R$string;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuickTips$TipsPager extends HtcViewPager {
    private boolean keygauardRegsted;
    private boolean listenerRegsted;
    private Context mContext;
    /**
     * Cached page views; each TipsPagerAdapter replaces this with a new list.
     */
    List mPages;
    private QuickTips$TipsPager$LifecycleListener listener;
    /**
     * When true, the next setQuickTips reinstalls the adapter even for the same QuickTips.
     */
    boolean launchPage1;
    QuickTips quickTips;
    /**
     * Set on touch down and cleared when the pointer moves outside the close press region, so a
     * tap closes only if no move after the down leaves that region.
     */
    boolean closeTips;
    /**
     * Last region announced, compared by reference so hovering within one region is announced
     * once.
     */
    private Rect lastTargetRect;
    /**
     * Static, so every pager shares this map, and each new pager's constructor replaces it.
     */
    static Map mBitMaps;

    public QuickTips$TipsPager(final Context context) {
        super(context);
        this.keygauardRegsted = false;
        this.listenerRegsted = false;
        this.launchPage1 = true;
        this.closeTips = false;
        this.lastTargetRect = null;
        this.mContext = context;
        this.setAdapter(new QuickTips$TipsPager$TipsPagerAdapter(this, context));
        QuickTips$TipsPager.mBitMaps = new HashMap();
        this.setOnPageChangeListener(new QuickTips$TipsPager$1(this));
        this.listener = new QuickTips$TipsPager$LifecycleListener(this);
    }

    /**
     * Invalidating each child too means a redraw request on the pager also redraws every attached
     * page view.
     */
    public void invalidate() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            final View child = this.getChildAt(i);
            if (child != null) {
                child.invalidate();
            }
        }
        super.invalidate();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onHoverEvent(final MotionEvent motionEvent) {
        // Acts only on hover move (7) and hover enter (9).
        if (motionEvent.getAction() == 7 || motionEvent.getAction() == 9) {
            if (this.quickTips.mClosePressRegion != null && this.quickTips.mClosePressRegion.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                if (this.lastTargetRect != this.quickTips.mClosePressRegion) {
                    this.announceForAccessibility(this.quickTips.mResources.getString(R$string.details_page_close));
                    this.lastTargetRect = this.quickTips.mClosePressRegion;
                }
            }
            else if (this.quickTips.acbInfors != null) {
                // Each containing rect that differs from the last one is announced, so overlapping
                // regions may all be spoken and the last match is remembered. lastTargetRect is
                // not reset when the pointer leaves every region, so coming back to the same
                // region is not announced again.
                for (final QuickTips$AccessbilityInfo accessbilityInfo : (List<QuickTips$AccessbilityInfo>)this.quickTips.acbInfors) {
                    if (accessbilityInfo.tagetRect.contains((int)motionEvent.getX(), (int)motionEvent.getY()) && this.lastTargetRect != accessbilityInfo.tagetRect) {
                        this.announceForAccessibility(accessbilityInfo.decription);
                        this.lastTargetRect = accessbilityInfo.tagetRect;
                    }
                }
            }
        }
        return super.onHoverEvent(motionEvent);
    }

    public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
        switch (n) {
            default: {
                return super.onKeyUp(n, keyEvent);
            }

            // Back, D-pad center and Enter close the tips when onClose agrees. A new adapter then
            // drops the cached pages, and the key is consumed.
            case 4:
            case 23:
            case 66: {
                if (this.quickTips.onClose()) {
                    this.quickTips.userClose();
                    this.launchPage1 = true;
                    this.closeTips = true;
                    this.setAdapter(new QuickTips$TipsPager$TipsPagerAdapter(this, this.mContext));
                    return true;
                }
                return super.onKeyUp(n, keyEvent);
            }
        }
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean b = true;
        switch (motionEvent.getAction()) {
            // Touch down arms closeTips.
            case 0: {
                this.closeTips = true;
                b = super.onTouchEvent(motionEvent);
                break;
            }
            case 1: {
                // An armed release inside the press region returns true without reaching the
                // pager's own handling, whether or not onClose allows the close.
                if (this.closeTips && this.quickTips.mClosePressRegion != null && this.quickTips.mClosePressRegion.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                    if (this.quickTips.onClose()) {
                        if (Log.isLoggable("QuickTips", 3)) {
                            Log.d("QuickTips", "Tips Close");
                        }
                        this.quickTips.userClose();
                        this.launchPage1 = true;
                        break;
                    }
                    break;
                }
                else {
                    b = super.onTouchEvent(motionEvent);
                    break;
                }
            }
            case 2: {
                // Moving outside the press region disarms the close for the rest of this gesture.
                if (this.quickTips.mClosePressRegion != null && !this.quickTips.mClosePressRegion.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                    this.closeTips = false;
                }
                b = super.onTouchEvent(motionEvent);
                break;
            }
            default: {
                b = super.onTouchEvent(motionEvent);
                break;
            }
        }
        return b;
    }

    /**
     * A null QuickTips is ignored. When the instance changes or launchPage1 is set, the adapter is
     * rebuilt, the current item is reset and notifyDataSetChanged clears the page cache.
     * launchPage1 ends up true, so the next call rebuilds as well unless other code clears it.
     */
    public void setQuickTips(final QuickTips quickTips) {
        if (quickTips == null) {
            return;
        }
        if (this.quickTips != quickTips || this.launchPage1) {
            this.quickTips = quickTips;
            this.setAdapter(new QuickTips$TipsPager$TipsPagerAdapter(this, this.mContext));
            this.setCurrentItem(-1);
            this.getAdapter().notifyDataSetChanged();
        }
        this.launchPage1 = true;
    }

}
