// Stand-in for the HTC UI SDK's HtcListItem1LineTextProgressBar (com.htc.lib1.cc.widget): a list
// row with a line of text, a stamp text beside it and a progress bar below.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HtcListItem1LineTextProgressBar extends LinearLayout {
    private final TextView primary;
    private final TextView stamp;
    private final ProgressBar progressBar;

    public HtcListItem1LineTextProgressBar(Context context) {
        this(context, null);
    }

    public HtcListItem1LineTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(context);
        primary = new TextView(context);
        stamp = new TextView(context);
        line.addView(primary, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        line.addView(stamp);
        addView(line);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar);
    }

    public void setPrimaryText(int resId) {
        primary.setText(resId);
    }

    public void setPrimaryText(String s) {
        primary.setText(s);
    }

    public void setStampText(String s) {
        stamp.setText(s);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
