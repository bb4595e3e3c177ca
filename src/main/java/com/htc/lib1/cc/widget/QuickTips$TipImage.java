/*
 * Tip item that shows a Bitmap at its natural size. setAnchor builds a rect at the anchor point
 * from the bitmap's width and height, setBounds aligns it by the origin, and draw paints the
 * bitmap at that rect's top-left corner.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

public class QuickTips$TipImage extends QuickTips$AbstractTipItem {
    private Bitmap image;

    public QuickTips$TipImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    @Override
    public void destroy() {
        if (image != null) {
            // The item owns the bitmap: destroy recycles it, so it cannot be drawn or reused
            // afterwards.
            image.recycle();
            image = null;
        }
    }

    @Override
    public void draw(Canvas c) {
        Rect imageRect = getBounds();

        Paint paint = getPaint();
        // Only the top-left of the bounds is used; the bitmap is not scaled to them.
        c.drawBitmap(image, imageRect.left, imageRect.top, paint);
        if (Log.isLoggable("QuickTips", Log.VERBOSE)) {
            Paint arrowRectPaint = new Paint(paint);
            arrowRectPaint.setStyle(Paint.Style.STROKE);
            arrowRectPaint.setColor(0xffffff00);
            Log.d("QuickTips", "image rect=" + imageRect);
            c.drawRect(imageRect, arrowRectPaint);

            Paint locationPaint = new Paint(paint);
            locationPaint.setStyle(Paint.Style.FILL);
            locationPaint.setColor(0xffff00ff);
            c.drawCircle(imageRect.left, imageRect.top, 2f, locationPaint);
        }
    }

    @Override
    public void setAnchor(QuickTips$TipAnchor anchor) {
        Point location = anchor.getLocation();

        //setup item bounds.
        Rect imageRect = new Rect(location.x, location.y, location.x + this.image.getWidth(), location.y + this.image.getHeight());
        setBounds(imageRect);
    }
}
