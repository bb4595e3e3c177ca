// Stand-in for the HTC UI SDK's HtcListItem2LineText (com.htc.lib1.cc.widget): a list row with a
// primary and a secondary line of text.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private final TextView primary;
    private final TextView secondary;

    public HtcListItem2LineText(Context context) {
        this(context, null);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        primary = new TextView(context);
        primary.setTextAppearance(android.R.style.TextAppearance_Material_Medium);
        secondary = new TextView(context);
        secondary.setTextAppearance(android.R.style.TextAppearance_Material_Small);
        addView(primary);
        addView(secondary);
    }

    public void setPrimaryText(String s) {
        primary.setText(s);
    }

    public void setSecondaryText(String s) {
        secondary.setText(s);
    }

    public void setSecondaryTextVisibility(int visibility) {
        secondary.setVisibility(visibility);
    }
}
