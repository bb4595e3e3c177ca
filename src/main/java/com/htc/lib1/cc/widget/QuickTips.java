package com.htc.lib1.cc.widget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.lib1.cc.R$dimen;
import com.htc.lib1.cc.R$drawable;
import com.htc.lib1.cc.R$style;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.view.tabbar.TabBarUtils$color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Full-screen popup that keeps one QuickTips$Tips page per requested page. Its content view is
 * repainted when a target view's bounds change.
 */
public class QuickTips extends PopupWindow implements View.OnLayoutChangeListener {
    private static final String LOG_TAG = "QuickTips";
    /**
     * Target id for the whole screen rather than a view. The TipAnchor constructor taking a Point
     * passes this same value, -10000.
     */
    public static final int VIEW_ID_SCREEN = -10000;
    private static final int VIEW_ID_NONE = -1;
    /**
     * Direction values are indices 0 to 3, not degrees. setDirection stores any int without a
     * range check.
     */
    public static final int DIRECTION_0 = 0;
    public static final int DIRECTION_90 = 1;
    public static final int DIRECTION_180 = 2;
    public static final int DIRECTION_270 = 3;
    private int mDirection = DIRECTION_0;
    private static int mOverlayColor;
    
    /**
     * Shared by every instance and filled only by the first constructor that finds it null, keyed
     * by arrow degree. TipArrow reads it directly, so no arrow can be laid out or drawn before a
     * QuickTips has been constructed.
     */
    static Map mArrowDrawable;
    static int mAlignMarginSmall;
    static int mAlignMarginMiddle;
    static int mAlignMarginLarge;
    
    private static Typeface font;
    private static float fontSize = 30f;
    private TextPaint mPaint;

    private String mPageName;
    int mPageCount;
    Activity host;
    List mTips;
    Resources mResources;
    
    List acbInfors;
    Rect mCloseRegion;
    Rect mClosePressRegion;
    Drawable mCloseButtonBitmap;
    /**
     * A single pager is shared by all instances and built from the application context. dismiss
     * releases it by clearing its quick tips, so only one set of tips should own it at a time.
     */
    static QuickTips$TipsPager mTipsPager;
    
    int bgBackgroundOverlay = 0;
    
    boolean mDrawClose = true;

    /**
     * QuickTips Constructor.
     * <p>Notes: </p>
     * <ul>
     * <li>Create tips with default name and default page count.</li>
     * </ul>
     * @param activity activity that request quick tips.
     */
    public QuickTips(Activity activity) {
        this(activity, null, 1);
    }
    
    /**
     * QuickTips Constructor.
     * <p>Notes: </p>
     * <ul>
     * <li>Create tips with default name and specific page count.</li>
     * <li>Page index start from 0.</li>
     * </ul>
     * @param activity activity that request quick tips.
     * @param pageCount count of pages will be created.
     */
    public QuickTips(Activity activity, int pageCount) {
        this(activity, null, pageCount);
    }
    
    /**
     * QuickTips Constructor.
     * <p>Notes: </p>
     * <ul>
     * <li>Create a tip with specific name.</li>
     * <li>Page index start from 0.</li>
     * </ul>
     * @param activity activity that request quick tips.
     * @param pageName
     */
    public QuickTips(Activity activity, String pageName) {
        this(activity, pageName, 1);
    }
    
    /**
     * QuickTips Constructor.
     * <p>Notes: </p>
     * <ul>
     * <li>Create tips with specific name and specific page count.</li>
     * <li>Page index start from 0.</li>
     * </ul>
     * @param activity
     * @param pageName
     * @param pageCount
     */
    public QuickTips(Activity activity, String pageName, int pageCount) {
        // The popup content is an empty LinearLayout. Tips are drawn in the separate pager window
        // that addTipsView adds.
        super(new LinearLayout(activity));
        this.mPageName = pageName;
        mPageCount = pageCount;
        host = activity;
        mTips = new ArrayList();
        // A pageCount of zero or less leaves mTips empty, so no page exists to take anchors.
        for (int i=0;i<pageCount;i++) {
            mTips.add(new QuickTips$Tips(this));
        }
        mResources = activity.getResources();
        if (mArrowDrawable == null) {
            mArrowDrawable = new HashMap();
            mArrowDrawable.put(45,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_top_right));
            mArrowDrawable.put(90,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_up));
            mArrowDrawable.put(135,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_top_left));
            mArrowDrawable.put(225,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_bottom_left));
            mArrowDrawable.put(270,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_down));
            mArrowDrawable.put(315,(BitmapDrawable)mResources.getDrawable(R$drawable.tips_arrow_bottom_right));
        }
        
        mCloseButtonBitmap = mResources.getDrawable(R$drawable.tips_close_btn);
        // These margins are static and are overwritten by every construction. The most recently
        // constructed instance's resources decide them for all instances, truncated to whole
        // pixels.
        mAlignMarginSmall = (int)mResources.getDimension(R$dimen.tips_align_margin_s);
        mAlignMarginMiddle = (int)mResources.getDimension(R$dimen.tips_align_margin_m);
        mAlignMarginLarge = (int)mResources.getDimension(R$dimen.tips_align_margin_l);
        
        // Also static, so the last construction wins. mPaint takes the value at this point, per
        // instance.
        mOverlayColor = TabBarUtils$color.overlay(activity);
        mPaint = new TextPaint();
        // The overlay color is set after the text appearance so it is the color the paint ends
        // with.
        HtcResUtil.setTextAppearance(activity, R$style.title_primary_l, mPaint);
        mPaint.setColor(mOverlayColor);
        
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        
        // The pager is configured once, and later instances reuse it as it is. It takes focus
        // itself while its descendants are blocked from focus.
        if (mTipsPager == null) {
            mTipsPager = new QuickTips$TipsPager(activity.getApplicationContext());
            mTipsPager.setFocusable(true);
            mTipsPager.setFocusableInTouchMode(true);
            mTipsPager.setOrientation(LinearLayout.HORIZONTAL);
            mTipsPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mTipsPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }
    
    /**
     * host activity.
     * @return host activity.
     */
    private Activity getHost() {
        return host;
    }
    
    /**
     * direction of quick tips show.
     * @return
     */
    final int getDirection() {
        return mDirection;
    }
    
    /**
     * default paint in quick tips.
     * <p>Notes:</p>
     * <ul>
     * <li>Call by sub-items for draw sub-item, such as text.</li>
     * </ul>
     * @return
     */
    final Paint getPaint() {
        return mPaint;
    }
    
    /**
     * can add tips view.
     */
    private void addTipsView() {
        WindowManager.LayoutParams params;
        ((KeyguardManager) host.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        WindowManager wm = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        // Adding only when the pager has no parent keeps a repeated call from adding the same view
        // twice, which WindowManager rejects.
        if (mTipsPager.getParent() == null) {
            // Translucent full-screen sub-panel above the activity window that dims what is behind
            // it by 0.3.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
            params.dimAmount = 0.3f;
            // The hash code in the title tells windows of different instances apart.
            params.setTitle("QuickTipsRenderWindow:" + Integer.toHexString(this.hashCode()));
            wm.addView(mTipsPager, params);
            mTipsPager.requestFocus();
        }
    }
    
    /**
     * can remove tips view.
     */
    private void removeTipsView() {
        WindowManager wm = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        if (mTipsPager.getParent() != null) {
            // removeViewImmediate detaches synchronously, so the pager has no parent before its
            // owner is cleared and can be added again on a later show.
            wm.removeViewImmediate(mTipsPager);
        }
    }
    
    @Override
    public void dismiss() {
        Log.d(LOG_TAG, "Tips Dismiss");
        // A second dismiss, or one while not showing, does nothing. Pages are cleared before the
        // pager window is removed.
        if (isShowing()) {
            for (Iterator tips = mTips.iterator();tips.hasNext();) {
                ((QuickTips$Tips)tips.next()).clear();
            }

            removeTipsView();

            // Drops the shared pager's reference to this instance and so to its activity.
            mTipsPager.setQuickTips(null);
            super.dismiss();
        }
    }
    
    /**
     * Tips will be closed.
     * <p>Notes:</p>
     * <ul>
     * <li>Can be override if you want add some custom operations before it closed.</li> 
     * <li>true is default.</li>
     * </ul> 
     * @return true: can close;false: can not close.
     */
    protected boolean onClose() {
        return true;
    }
    
    /**
     * Tips will be show.
     * <p>Notes:</p>
     * <ul>
     * <li>Can be override if you want add some custom operations before it show.</li> 
     * <li>true is default.</li>
     * </ul> 
     * @return true: can show;false: can not show.
     */
    protected boolean onShow() {
        return true;
    }
    
    /**
     * Can add custom anchor to the tips.
     * <p>Notes:</p>
     * <ul>
     * <li>Subclass can override for addAnchor to add custom anchor to the tips.</li>
     * </ul> 
     * @param isShow true: in showing;false: in dismissing.
     * @param tips tips-page which the anchor attach to.
     */
    protected void prepareTips(boolean isShow, QuickTips$Tips tips) {
    }
    
    /**
     * Can add custom anchor to the tips.
     * <p>Notes:</p>
     * <ul>
     * <li>Subclass can override for addAnchor to add custom anchor to the tips.</li>
     * </ul> 
     * @param isShow true: in showing;false: in dismissing.
     * @param tips tips-page which the anchor attach to.
     * @param direction tips direction.
     */
    protected void prepareTips(boolean isShow, QuickTips$Tips tips, int direction) {
    }
    
    /**
     * Anchors register this as a layout listener on target views, and TipAnchor.destroy
     * unregisters it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        for (Iterator tips = mTips.iterator();tips.hasNext();) {
            for (Iterator anchors = ((QuickTips$Tips)tips.next()).anchors.iterator();anchors.hasNext();anchors.next()) {
                Rect oldRegion = new Rect(oldLeft, oldTop, oldRight, oldBottom);
                Rect newRegon = new Rect(left, top, right, bottom);
                if (!oldRegion.equals(newRegon)) {
                    newRegon.union(oldRegion);
                    getContentView().invalidate(newRegon);
                    break;
                }
            }
        }
    }

    /**
     * Set background overlay alpha.
     * <p>Notes:</p>
     * <ul>
     * <li>0 is default.</li>
     * <li>Range: 0 - 100 </li>
     * </ul> 
     * @param alpha
     */
    public void setBackgroundOverlay(int alpha) {
        // Maps a percentage to 0-255 with integer division: 50 gives 127 and 100 gives 255. There
        // is no clamping, so 120 gives 306.
        this.bgBackgroundOverlay = alpha*255/100;
    }
    
    /**
     * Set direction for show tips.    
     * @param direction
     */
    public void setDirection(int direction) {
        // Takes effect on the pager's next draw, which invalidate requests.
        this.mDirection = direction;
        mTipsPager.invalidate();
    }
    
    public void show() {
        Log.e(LOG_TAG,"com.htc.widget.QuickTips had deprecated from Sense60, please use com.htc.widget.quicktips.QuickTipPopup instead of it ");
    }

    /**
     * Sets mDrawClose before dismissing. dismiss does nothing if the popup is not showing.
     */
    protected void userClose() {
        mDrawClose = true;
        this.dismiss();
    }
}
