/*
 * Shared base for tip items that keeps the paint, the origin flags and the placed bounds. It also
 * moves a rectangle laid out from the anchor point so that it is aligned by the origin. Subclasses
 * build a rect at the anchor location in setAnchor and pass it to setBounds, which runs
 * deltaOrigin before storing it.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Paint;
import android.graphics.Rect;

public abstract class QuickTips$AbstractTipItem implements QuickTips$TipItem {
    private Paint paint;
    private Rect bounds;
    private int origin;
    
    public QuickTips$AbstractTipItem() {
        // 9 is 1|8, the left and top flags, so deltaOrigin leaves the rect unmoved.
        this.origin = 9;
    }

    /*
     * tips view origin is default set to left top.
     * 
     * @return Rect
     */
    protected Rect deltaOrigin(Rect locationRect) {
        Rect rect = new Rect(locationRect);
        int curOrigin = this.getOrigin();
        // Example: rect (100,50,140,70) with origin 34, which is 2|32, shifts left 20 and up 20 to
        // (80,30,120,50).
        switch (curOrigin & 7) {
	        case 1:
	            break;
	        case 2:
	            rect.offset(-locationRect.width()/2, 0);
	            break;
	        case 4:
	            rect.offset(-locationRect.width(), 0);
	            break;
            default:
            	throw new RuntimeException("Unknown origin location: 0x"+Integer.toHexString(curOrigin));
        }
        
        switch (curOrigin & 0x38) {
	        case 8:
	           break;
	        case 16:
	           rect.offset(0, -locationRect.height()/2);
	           break;
	        case 32:
	           rect.offset(0, -locationRect.height());
	           break;
	        default:
	        	throw new RuntimeException("Unknown origin location: 0x"+Integer.toHexString(curOrigin));
        }
        return rect;
    }
    
    @Override
    public Rect getBounds() {
        if (bounds == null) {
            bounds = new Rect();
        }
        return bounds;
    }
    
    public int getOrigin() {
        return origin;
    }
    
    public Paint getPaint() {
        return paint;
    }
    
    @Override
    public QuickTips$TipItem originate(int origin) {
        this.origin = origin;
        return this;
    }
    
    protected void setBounds(Rect bounds) {
        this.bounds = deltaOrigin(bounds);
    }
    
    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
