// Stand-in for the HTC UI SDK's HtcEmptyView (com.htc.lib1.cc.widget): a vertical layout whose
// first child is its text; children from the layout file follow it.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcEmptyView extends LinearLayout {
    private final TextView text;

    public HtcEmptyView(Context context) {
        this(context, null);
    }

    public HtcEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        text.setAllCaps(true);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }

    public void disableAllCaps() {
        text.setAllCaps(false);
    }
}
