/*
 * Draws one page of the tips pager: a tinted overlay over the whole view, then that page's tip
 * rotated to the QuickTips direction, with the close icon in the top-right corner of the rotated
 * space. TipsContentView reads its tip, overlay alpha, direction and close icon from the QuickTips
 * held by its pager. On each draw it writes back into that QuickTips the close icon's drawing
 * bounds and the close press region, which the pager's touch and hover handling test. Because
 * onDraw rebuilds those regions, they match the page drawn most recently.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.FrameLayout;

class QuickTips$TipsPager$TipsContentView extends FrameLayout {
    /**
     * Position of this page in the pager, and the index into quickTips.mTips that onDraw draws.
     */
    private int mPageIndex;
    /**
     * One paint is reused for the overlay fill and the debug cross lines, and its color is set
     * again on each draw.
     */
    private Paint bp;
    final QuickTips$TipsPager tipsPager;

    public QuickTips$TipsPager$TipsContentView(final QuickTips$TipsPager tipspager, final int pageIndex, final Context context) {
        super(context);
        this.bp = new Paint();
        this.tipsPager = tipspager;
        this.mPageIndex = pageIndex;
        this.setBackground(new ColorDrawable(0));
    }

    /**
     * Places the close icon and its touch target for the current direction. The icon rectangle
     * sits at the top-right corner of the space it is drawn in: its right edge is width minus the
     * margin, and its bottom is the margin plus the icon height. onDraw passes the swapped width
     * for directions 1 and 3, so this is the rotated top-right. The press region uses unrotated
     * view coordinates. It is a square of twice the icon size in the screen corner where that
     * rotated top-right lands: top-right for 0, bottom-right for 1, bottom-left for 2 and top-left
     * for 3. Any other direction leaves every value 0, which gives empty rectangles.
     */
    private void meaureCloseButtonData(final QuickTips quickTips, final int width, final int height) {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        // Full-screen flag is checked, but the result is not used.
        if (quickTips != null && (quickTips.host.getWindow().getAttributes().flags & 0x400) != 0x0) {
        }
        if (quickTips != null) {
            switch (quickTips.getDirection()) {
                case 0: {
                    n3 = width - QuickTips.mAlignMarginSmall;
                    n2 = n3 - quickTips.mCloseButtonBitmap.getIntrinsicWidth();
                    n4 = 0 + QuickTips.mAlignMarginSmall;
                    n = n4 + quickTips.mCloseButtonBitmap.getIntrinsicHeight();
                    n5 = width - quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    n7 = width;
                    n8 = 0 + quickTips.mCloseButtonBitmap.getIntrinsicHeight() * 2;
                    break;
                }
                case 1: {
                    n3 = width - QuickTips.mAlignMarginSmall;
                    n2 = n3 - quickTips.mCloseButtonBitmap.getIntrinsicWidth();
                    n4 = QuickTips.mAlignMarginSmall;
                    n = n4 + quickTips.mCloseButtonBitmap.getIntrinsicHeight();
                    n5 = this.getMeasuredWidth() - quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    n6 = this.getMeasuredHeight() - quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    n7 = this.getMeasuredWidth();
                    n8 = this.getMeasuredHeight();
                    break;
                }
                case 2: {
                    n3 = width - QuickTips.mAlignMarginSmall;
                    n2 = n3 - quickTips.mCloseButtonBitmap.getIntrinsicWidth();
                    n4 = QuickTips.mAlignMarginSmall;
                    n = n4 + quickTips.mCloseButtonBitmap.getIntrinsicHeight();
                    n5 = 0;
                    n6 = this.getMeasuredHeight() - quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    n7 = quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    n8 = this.getMeasuredHeight();
                    break;
                }
                case 3: {
                    n3 = width - QuickTips.mAlignMarginSmall + 0;
                    n2 = n3 - quickTips.mCloseButtonBitmap.getIntrinsicWidth();
                    n4 = QuickTips.mAlignMarginSmall;
                    n = n4 + quickTips.mCloseButtonBitmap.getIntrinsicHeight();
                    n6 = 0;
                    n5 = 0;
                    n7 = quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2 + 0;
                    n8 = 0 + quickTips.mCloseButtonBitmap.getIntrinsicWidth() * 2;
                    break;
                }
            }
            // mCloseRegion is in rotated drawing coordinates and only serves as icon bounds inside
            // onDraw's rotated canvas. The pager's touch and hover tests use mClosePressRegion
            // instead.
            quickTips.mCloseRegion = new Rect(n2, n4, n3, n);
            quickTips.mCloseButtonBitmap.setBounds(quickTips.mCloseRegion);
            quickTips.mClosePressRegion = new Rect(n5, n6, n7, n8);
        }
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        // Records whether the unrotated view is portrait. This decides the margin ratio and is
        // passed to prepareTips.
        final boolean b = measuredWidth < measuredHeight;
        if (this.tipsPager.quickTips != null) {
            // An overlay value from 1 to 255 becomes the alpha byte of black; for example 128 <<
            // 24 gives 0x80000000. A value of 0 or above 255 falls back to a fixed default color.
            if (this.tipsPager.quickTips.bgBackgroundOverlay == 0x0 || this.tipsPager.quickTips.bgBackgroundOverlay > 255) {
                this.bp.setColor(-1728053248);
            }
            else {
                this.bp.setColor(this.tipsPager.quickTips.bgBackgroundOverlay << 24);
            }
            // A page with no tip at this index draws nothing at all, not even the overlay.
            if (this.mPageIndex < this.tipsPager.quickTips.mTips.size()) {
                final QuickTips$Tips tips = (QuickTips$Tips)this.tipsPager.quickTips.mTips.get(this.mPageIndex);
                canvas.drawRect(0.0f, 0.0f, (float)measuredWidth, (float)measuredHeight, this.bp);
                // The save count lets restoreToCount undo the rotation and translation below, so
                // they do not carry into later drawing on this canvas.
                final int save = canvas.save();
                switch (this.tipsPager.quickTips.getDirection()) {
                    case 1: {
                        // A quarter turn about the center, followed by a shift of half the
                        // width/height difference, maps a height-by-width drawing space onto the
                        // view. For example, a 1080x1920 view rotates about (540,960) and shifts
                        // by (-420,420), and the tip is laid out as 1920x1080, which is why width
                        // and height are swapped afterwards.
                        canvas.rotate(90.0f, measuredWidth / 2, measuredHeight / 2);
                        canvas.translate((measuredWidth - measuredHeight) / 2, (measuredHeight - measuredWidth) / 2);
                        final int n = this.getMeasuredHeight();
                        measuredHeight = this.getMeasuredWidth();
                        measuredWidth = n;
                        break;
                    }
                    case 2: {
                        // A half turn keeps the view's own size, so no shift or swap is needed.
                        canvas.rotate(180.0f, measuredWidth / 2, measuredHeight / 2);
                        break;
                    }
                    case 3: {
                        canvas.rotate(270.0f, measuredWidth / 2, measuredHeight / 2);
                        canvas.translate((measuredWidth - measuredHeight) / 2, (measuredHeight - measuredWidth) / 2);
                        final int n2 = this.getMeasuredHeight();
                        measuredHeight = this.getMeasuredWidth();
                        measuredWidth = n2;
                        break;
                    }
                }
                // Runs after the swap, so the close icon lands at the top-right of the rotated
                // space.
                this.meaureCloseButtonData(this.tipsPager.quickTips, measuredWidth, measuredHeight);
                // With verbose logging on, a cross through the center is drawn to check the
                // layout.
                if (Log.isLoggable("QuickTips", 2)) {
                    this.bp.setColor(-12303292);
                    canvas.drawLine(0.0f, (float)(measuredHeight / 2), (float)measuredWidth, (float)(measuredHeight / 2), this.bp);
                    canvas.drawLine((float)(measuredWidth / 2), 0.0f, (float)(measuredWidth / 2), (float)measuredHeight, this.bp);
                }
                tips.setBounds(0, 0, measuredWidth, measuredHeight);
                // Portrait in directions 0 or 2 uses ratio 1, and every other case uses drawing
                // width over height. For example, a 1920x1080 landscape view in direction 0 gives
                // 1.78, and a 1080x1920 portrait view in direction 1, after the swap, also gives
                // 1.78.
                if (b && this.tipsPager.quickTips.getDirection() != 1 && this.tipsPager.quickTips.getDirection() != 3) {
                    tips.setMarginRatio(1.0f);
                }
                else {
                    tips.setMarginRatio(measuredWidth / (float)measuredHeight);
                }
                // Tip content and accessibility regions are cleared and rebuilt on every draw, so
                // the regions that hover handling reads belong to the last page drawn.
                tips.clear();
                if (this.tipsPager.quickTips.acbInfors != null) {
                    this.tipsPager.quickTips.acbInfors.clear();
                }
                this.tipsPager.quickTips.prepareTips(b, tips);
                this.tipsPager.quickTips.prepareTips(b, tips, this.mPageIndex);
                tips.draw(canvas);
                // The icon uses the bounds set by meaureCloseButtonData and is drawn inside the
                // rotated canvas.
                if (this.tipsPager.quickTips.mDrawClose) {
                    this.tipsPager.quickTips.mCloseButtonBitmap.draw(canvas);
                }
                canvas.restoreToCount(save);
            }
        }
    }
}
