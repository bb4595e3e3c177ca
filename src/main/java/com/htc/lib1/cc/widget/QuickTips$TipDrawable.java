/*
 * Tip item that shows a Drawable. setAnchor sizes a rect from the anchor point by the drawable's
 * intrinsic width and height and aligns it by the origin, and draw stretches the drawable to those
 * bounds.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class QuickTips$TipDrawable extends QuickTips$AbstractTipItem {
    private Drawable image;

    public QuickTips$TipDrawable(Drawable drawable) {
        this.image = drawable;
    }

    @Override
    public void destroy() {
        // Releases only the reference; unlike the bitmap item, nothing is recycled.
        if (image != null) {
            image = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect imageRect = getBounds();

        Paint paint = getPaint();
        // Bounds are reset on every draw since the drawable scales to whatever bounds it holds.
        image.setBounds(imageRect);
        image.draw(canvas);
        if (Log.isLoggable("QuickTips", Log.VERBOSE)) {
            Paint imageRectPaint = new Paint(paint);
            imageRectPaint.setStyle(Paint.Style.STROKE);
            Log.d("QuickTips", "tips image=" + imageRect);
            imageRectPaint.setColor(0xffffff00);
            canvas.drawRect(imageRect, imageRectPaint);

            Paint locationPaint = new Paint(paint);
            locationPaint.setStyle(Paint.Style.FILL);
            locationPaint.setColor(0xffff00ff);
            canvas.drawCircle(imageRect.left, imageRect.top, 2f, locationPaint);
        }
    }

    @Override
    public void setAnchor(QuickTips$TipAnchor anchor) {
        Point location = anchor.getLocation();

        // setup item bounds.
        Rect itemRect = new Rect(location.x, location.y, location.x + this.image.getIntrinsicWidth(), location.y + this.image.getIntrinsicHeight());
        setBounds(itemRect);
    }
}
