/*
 * Draws a text tip through a TextView that is built, measured and laid out when an anchor is set.
 * setAnchor must run before draw, since draw uses the renderer and bounds it creates. The item's
 * paint supplies the text color, typeface and pixel text size. Drawing clips to the bounds and
 * shifts the canvas so the view paints from the bounds' top-left corner.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class QuickTips$TipText extends QuickTips$AbstractTipItem {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * A width above zero fixes the text width in pixels; otherwise setAnchor stores the measured
     * width here, so later calls treat it as fixed.
     */
    private int width;
    private String text;
    /**
     * One of the ALIGN_ constants; other values leave the default gravity.
     */
    private int align = 0;

    private TextView renderer;

    public QuickTips$TipText(String text, int width) {
        this(text, ALIGN_LEFT, width);
    }

    public QuickTips$TipText(String text, int align, int width) {
        super();
        this.text = text;
        this.align = align;
        this.width = width;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void draw(Canvas canvas) {

        Rect r = getBounds();
        Paint p = getPaint();

        int translateX = r.left;
        int translateY = r.top;

        // The clip and translation are undone by restoreToCount, so later drawing on this canvas
        // is not affected.
        int saved = canvas.save();
        canvas.clipRect(r);

        canvas.translate(translateX, translateY);
        renderer.draw(canvas);
        canvas.restoreToCount(saved);

        // Outlines the bounds only when verbose logging is enabled for the QuickTips tag.
        if (Log.isLoggable("QuickTips", Log.VERBOSE)) {
            // draw full rect in yellow
            Paint pfullRect = new Paint(p);
            pfullRect.setColor(Color.YELLOW);
            pfullRect.setStyle(Paint.Style.STROKE);

            int base = r.top;

            Log.d("QuickTips", "tips rect=" + r);
            canvas.drawRect(r, pfullRect);

            // mark the top-left corner in magenta
            Paint pspoint = new Paint(p);
            pspoint.setStyle(Paint.Style.FILL);
            pspoint.setColor(0xFFFF00FF);
            canvas.drawCircle(r.left, r.top, 2, pspoint);
            Log.d("QuickTips", "tips descript=" + this.text);
        }
    }

    @Override
    public void setAnchor(QuickTips$TipAnchor anchor) {
        Point location = anchor.getLocation();

        Paint p = getPaint();

        // Each call builds a new TextView, using the host as its context.
        renderer = new TextView(anchor.tips.quickTips.host);
        renderer.setPadding(0, 0, 0, 0);
        renderer.setCompoundDrawablePadding(0);
        renderer.setIncludeFontPadding(false);

        renderer.setText(text);
        renderer.setTextColor(p.getColor());
        renderer.setTypeface(p.getTypeface());
        renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.getTextSize());

        // fix the text width when one is given
        if (width > 0) {
            renderer.setMaxWidth(width);
            renderer.setMinWidth(width);
        }
        renderer.measure(width > 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For example, width 0 with a measured width of 120 lays out from 0 to 120 and sets width
        // to 120.
        renderer.layout(0, 0, width > 0 ? width : (width = renderer.getMeasuredWidth()), renderer.getMeasuredHeight());
        int height = renderer.getMeasuredHeight();

        switch (align) {
            case ALIGN_CENTER:
                renderer.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case ALIGN_RIGHT:
                // Right gravity is applied only when the text fits on one line.
                if (renderer.getLineCount() == 1) {
                    renderer.setGravity(Gravity.RIGHT);
                }
                break;
        }
        // With an anchor at (10, 20), width 120 and height 30, the bounds are (10, 20, 130, 50).
        setBounds(new Rect(location.x, location.y, location.x + width, location.y + height));
    }

}
