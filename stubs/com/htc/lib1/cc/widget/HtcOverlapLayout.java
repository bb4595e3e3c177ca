// Stand-in for the HTC UI SDK's HtcOverlapLayout (com.htc.lib1.cc.widget): a frame whose content
// is pushed below the action bar while the action bar is visible.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {

    public HtcOverlapLayout(Context context) {
        super(context);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isActionBarVisible(boolean visible) {
        int top = 0;
        TypedValue value = new TypedValue();
        if (visible && getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            top = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
