/*
 * Arrow tip item that draws one of the shared arrow bitmaps from QuickTips.mArrowDrawable, picked
 * by its degree. setAnchor reads the anchor point and spans a rectangle from it to an end point
 * set by the bitmap's size and direction. setBounds then aligns that rectangle by the origin, and
 * draw paints the bitmap at the rectangle's top-left corner.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class QuickTips$TipArrow extends QuickTips$AbstractTipItem {
    public static final int DEGREE_0 = 0;
    public static final int DEGREE_45 = 45;
    public static final int DEGREE_90 = 90;
    public static final int DEGREE_135 = 135;
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_225 = 225;
    public static final int DEGREE_270 = 270;
    public static final int DEGREE_315 = 315;
    /**
     * Only 45, 90, 135, 225, 270 and 315 have bitmaps; 0 and 180 draw nothing.
     */
    private int degree;
    private Point start;
    private Point end;

    public QuickTips$TipArrow(int degree) {
        this.degree = degree;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void draw(Canvas canvas) {
        // Before setAnchor runs, getBounds yields an empty rect at 0,0.
        Rect arrowRect = getBounds();

        Paint paint = getPaint();
        canvas.save();
        // Case 0 and unlisted degrees such as 180 draw no bitmap, only the verbose debug shapes.
        switch (this.degree) {
            case 0:
                break;
            case 45:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(45)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
            case 90:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(90)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
            case 135:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(135)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
            case 225:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(225)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
            case 270:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(270)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
            case 315:
                canvas.drawBitmap(((BitmapDrawable) QuickTips.mArrowDrawable.get(315)).getBitmap(), arrowRect.left, arrowRect.top, paint);
                break;
        }
        canvas.restore();
        // With verbose logging on for the QuickTips tag, outlines the bounds in yellow and marks
        // the top-left corner in magenta.
        if (Log.isLoggable("QuickTips", Log.VERBOSE)) {
            Paint arrowRectPaint = new Paint(paint);
            arrowRectPaint.setStyle(Paint.Style.STROKE);
            arrowRectPaint.setColor(0xffffff00);
            Log.d("QuickTips", "tips arrow=" + arrowRect);
            canvas.drawRect(arrowRect, arrowRectPaint);

            Paint locationPaint = new Paint(paint);
            locationPaint.setStyle(Paint.Style.FILL);
            locationPaint.setColor(0xffff00ff);
            canvas.drawCircle(arrowRect.left, arrowRect.top, 2f, locationPaint);
        }
    }

    @Override
    public void setAnchor(QuickTips$TipAnchor anchor) {
        Point location = anchor.getLocation();
        start = new Point(location.x, location.y);
        // This default end is never unioned into arrowRect, so degrees 0 and 180 keep an empty
        // rect at the anchor point.
        end = new Point(start.x - 20, start.y);

        // Starts empty at the anchor point; union(x, y) grows it to take in the end point. Example
        // for 45 with a 30-high, 40-wide bitmap at (200,100): end is (170,140), so the rect
        // becomes (170,100,200,140).
        Rect arrowRect = new Rect(start.x, start.y, start.x, start.y);
        switch (this.degree) {
            // Signs set the side: 45 spans left and down, 135 right and down, 225 right and up,
            // 315 left and up.
            case 45:
                // The x extent uses the bitmap's intrinsic height and the y extent its width.
                end.x = start.x - ((BitmapDrawable) QuickTips.mArrowDrawable.get(45)).getIntrinsicHeight();
                end.y = start.y + ((BitmapDrawable) QuickTips.mArrowDrawable.get(45)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
            case 90:
                // 90 and 270 centre the arrow horizontally on the anchor by stepping back only
                // half the extent.
                end.x = start.x - ((BitmapDrawable) QuickTips.mArrowDrawable.get(90)).getIntrinsicHeight() / 2;
                end.y = start.y + ((BitmapDrawable) QuickTips.mArrowDrawable.get(90)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
            case 135:
                end.x = start.x + ((BitmapDrawable) QuickTips.mArrowDrawable.get(135)).getIntrinsicHeight();
                end.y = start.y + ((BitmapDrawable) QuickTips.mArrowDrawable.get(135)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
            case 225:
                end.x = start.x + ((BitmapDrawable) QuickTips.mArrowDrawable.get(225)).getIntrinsicHeight();
                end.y = start.y - ((BitmapDrawable) QuickTips.mArrowDrawable.get(225)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
            case 270:
                end.x = start.x - ((BitmapDrawable) QuickTips.mArrowDrawable.get(270)).getIntrinsicHeight() / 2;
                end.y = start.y - ((BitmapDrawable) QuickTips.mArrowDrawable.get(270)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
            case 315:
                end.x = start.x - ((BitmapDrawable) QuickTips.mArrowDrawable.get(315)).getIntrinsicHeight();
                end.y = start.y - ((BitmapDrawable) QuickTips.mArrowDrawable.get(315)).getIntrinsicWidth();
                arrowRect.union(end.x, end.y);
                break;
        }
        // Applies the origin shift; with the default origin 9 the rect is kept as is.
        setBounds(arrowRect);
    }
}
