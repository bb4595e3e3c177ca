package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * {@hide}
 */
public interface QuickTips$TipItem {
    /**
     * Location values are distinct single bits, so a horizontal and a vertical choice can be OR-ed
     * into one anchorLocation.
     */
    public static final int LOCATION_LEFT = 0x01;
    public static final int LOCATION_CENTER = 0x02;
    public static int LOCATION_RIGHT = 0x04;
    public static int LOCATION_TOP = 0x08;
    public static int LOCATION_BOTTOM = 0x20;
    public static int LOCATION_MIDDLE = 0x10;

    public void draw(Canvas canvas);

    public void setAnchor(QuickTips$TipAnchor anchor);

    public void destroy();

    public Rect getBounds();

    public void setPaint(Paint paint);

    /**
     * repeat item as a new TipItem, it may be NULL if TipItem is never layouted
     */
    public QuickTips$TipItem originate(int anchorLocation);
}
