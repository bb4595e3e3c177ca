package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

/**
 * Anchor which locate the content location.
 * <p>
 * Notes:
 * <ul>
 * <li>Anchor and content can be one-to-one,many-to-one,one-to-many</li>
 * <li>Anchor can check it-self is attached a view or not and refactor region
 * and location.</li>
 * </ul>
 */
public class QuickTips$TipAnchor {
    /**
     * A mode combines one of LEFT/CENTER/RIGHT (mask 7) with one of TOP/MIDDLE/BOTTOM (mask 56).
     * The default 9 is LEFT|TOP.
     */
    public static final int ANCHOR_MODE_LEFT = 1;
    public static final int ANCHOR_MODE_CENTER = 2;
    public static final int ANCHOR_MODE_RIGHT = 4;
    public static final int ANCHOR_MODE_TOP = 8;
    public static final int ANCHOR_MODE_MIDDLE = 16;
    public static final int ANCHOR_MODE_BOTTOM = 32;
    private int anchorMode;
    private Point relativeLocation;
    private Point location;
    QuickTips$Tips tips;
    private View targetView;
    private int targetViewId;
    private Rect targetRect;
    private QuickTips$TipItem targetItem;
    private QuickTips$TipItem content;

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param targetViewId
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, int targetViewId) {
        this(tips, targetViewId, 9);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param targetViewId
     * @param anchorMode
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, int targetViewId, int anchorMode) {
        this(tips, targetViewId, anchorMode, null);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param targetViewId
     * @param anchorMode
     * @param offset
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, int targetViewId, int anchorMode, Point offset) {
        this.tips = tips;
        this.targetViewId = targetViewId;
        this.anchorMode = anchorMode;
        // The caller's Point is kept, not copied, so changing it before the first getLocation
        // moves the anchor.
        this.relativeLocation = offset == null ? new Point() : offset;
        // The target view is looked up once, here. Later changes to the hierarchy are not picked
        // up.
        this.targetView = tips.getView(targetViewId);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param targetViewId
     * @param offset
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, int targetViewId, Point offset) {
        this(tips, targetViewId, 9, offset);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param location
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, Point location) {
        // -10000 equals QuickTips.VIEW_ID_SCREEN.
        this(tips, -10000, 9, location);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param hightLightRect
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, Rect hightLightRect) {
        this(tips, hightLightRect, 9);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param hightLightRect
     * @param achorMode
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, Rect hightLightRect, int achorMode) {
        this(tips, hightLightRect, achorMode, null);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param highLightRect
     * @param anchorMode
     * @param point
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, Rect highLightRect, int anchorMode, Point point) {
        this.tips = tips;
        // The rect is kept by reference, and its values are read only on the first getLocation.
        this.targetRect = highLightRect;
        this.anchorMode = anchorMode;
        this.relativeLocation = point == null ? new Point() : point;
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param hightLightRect
     * @param offset
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, Rect hightLightRect, Point offset) {
        this(tips, hightLightRect, 9, offset);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param item
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, QuickTips$TipItem item) {
        this(tips, item, 9);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param item
     * @param anchorMode
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, QuickTips$TipItem item, int anchorMode) {
        this(tips, item, anchorMode, null);
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param item
     * @param anchorMode
     * @param point
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, QuickTips$TipItem item, int anchorMode, Point point) {
        this.tips = tips;
        // Item bounds are read on the first getLocation. The target item must already have its
        // bounds set, through its own setAnchor, before content is attached to this anchor.
        this.targetItem = item;
        this.anchorMode = anchorMode;
        this.relativeLocation = point == null ? new Point() : point;
    }

    /**
     * Anchor Constructor.
     * <p>
     * Notes:
     * </p>
     * <ul>
     * <li>Anchor and content can be one-to-one, many-to-one, one-to-many</li>
     * <li>Anchor can check it-self is attached a view or not and refactor
     * region and location.</li>
     * </ul>
     * 
     * @param tips
     * @param item
     * @param offset
     */
    public QuickTips$TipAnchor(QuickTips$Tips tips, QuickTips$TipItem item, Point offset) {
        this(tips, item, 9, offset);
    }

    private void setLocation(Point p) {
        this.location = p;
    }

    /**
     * Destroy anchor.
     */
    public void destroy() {
        if (targetView != null) targetView.removeOnLayoutChangeListener(tips.quickTips);
        // Destroying the content too means a TipImage recycles its bitmap here.
        if (content != null) {
            content.destroy();
        }
    }

    /**
     * Draw anchor.
     * 
     * @param c
     */
    public void draw(Canvas c) {
        // Debug outlines are drawn only when verbose logging is on for the tag. This reads the
        // location field directly, so getLocation must already have run; setContent ensures that
        // through the content's setAnchor.
        if (Log.isLoggable("QuickTips", Log.VERBOSE)) {
            Paint paint = new Paint(tips.quickTips.getPaint());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff00ff00);
            if (targetItem == null) {
                c.drawCircle(this.location.x, this.location.y, 4f, paint);
                if (targetRect != null) {
                    Log.d("QuickTips", "highlight rect=" + targetRect);
                    c.drawRect(targetRect, paint);
                } else {
                    Log.d("QuickTips", "highlight rect =" + tips.getViewRect(targetViewId, targetView));
                    c.drawRect(tips.getViewRect(targetViewId, targetView), paint);
                }
                paint.setColor(0xff00ffff);
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(location.x, location.y, 5f, paint);
            }
        }
        if(content!=null){
            content.draw(c);
        }
    }

    /**
     * location of anchor attached.
     * 
     * @return
     */
    public Point getLocation() {
        // Computed once and cached. Later changes to the target's bounds or to the offset are not
        // reflected.
        if (this.location != null)
            return location;
        Point offset = this.relativeLocation;
        int x, y;
        int width, height;
        // Precedence is the target item first, then the explicit rect, then the view rect from the
        // tips.
        if (targetItem != null) {
            Rect itemRect = targetItem.getBounds();
            x = itemRect.left;
            y = itemRect.top;
            width = itemRect.width();
            height = itemRect.height();
        } else if (targetRect != null) {
            x = targetRect.left;
            y = targetRect.top;
            width = targetRect.width();
            height = targetRect.height();
        } else {
            Rect hightLightRect = tips.getViewRect(targetViewId, targetView);
            x = hightLightRect.left;
            y = hightLightRect.top;
            width = hightLightRect.width();
            height = hightLightRect.height();
        }
        // For example, target (100,50)-(300,150) with mode CENTER|BOTTOM (34) and offset (0,10)
        // gives x = 100 + 200/2 = 200 and y = 50 + 100 + 10 = 160. A mode without exactly one bit
        // per group throws.
        this.location = new Point();
        switch (this.anchorMode & 7) {
            case 1:
                this.location.x = x + offset.x;
                break;
            case 2:
                this.location.x = x + (width / 2) + offset.x;
                break;
            case 4:
                this.location.x = x + width + offset.x;
                break;
            default:
                throw new RuntimeException("Unknown anchor mode: 0x" + Integer.toHexString(this.anchorMode));
        }
        switch (this.anchorMode & 56) {
            case 8:
                this.location.y = y + offset.y;
                break;
            case 16:
                this.location.y = y + (height / 2) + offset.y;
                break;
            case 32:
                this.location.y = y + height + offset.y;
                break;
            default:
                throw new RuntimeException("Unknown anchor mode: 0x" + Integer.toHexString(this.anchorMode));
        }
        setLocation(this.location);
        return location;
    }

    /**
     * set content, content was attached which anchor.
     * 
     * @param content
     */
    public void setContent(QuickTips$TipItem content) {
        // The content gets the shared quick-tips paint and is laid out at once by setAnchor, which
        // computes this anchor's location. A null content throws here. A replaced content is not
        // destroyed.
        content.setPaint(tips.quickTips.getPaint());
        content.setAnchor(this);
        this.content = content;
    }
}
